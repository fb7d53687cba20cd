import javax.microedition.lcdui.Graphics;

// File: ModeScreen.java
// Purpose: A story screen between levels: the story text of its id (0 the intro, 1-3 between
//          levels, 4 the ending), wrapped to the screen, until FIRE, 5 or a soft key.
public final class ModeScreen extends Screen {
    // The story texts in txts.str, and after them the line that says how to go on.
    private static final int FIRST_STORY_TEXT = 130;
    private String story;

    public ModeScreen(int id) {
        this.story = TextRenderer.getText(FIRST_STORY_TEXT + id);
    }

    public final void run() {
        TextRenderer.loadFont("fontSmall");
        TextRenderer.selectFont("fontSmall");
        this.story = TextRenderer.wrapText(this.story, GameCanvas.width - 12);
        runModal();
    }

    public final void paintFrame(Graphics g, boolean fullRepaint) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        TextRenderer.selectFont("fontSmall");
        TextRenderer.setPalette(GameMain.palettes[0]);
        TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY, 3, this.story);
        TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.height - 4, 33, FIRST_STORY_TEXT + 5);
    }

    public final void onKeyInput(int key, int gameAction) {
        if (isConfirm(key, gameAction)) {
            this.done = true;
        }
    }
}
