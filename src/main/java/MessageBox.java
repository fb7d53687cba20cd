import javax.microedition.lcdui.Graphics;

// File: MessageBox.java
// Purpose: A modal text box over the title art: a title, and the text wrapped to the box,
//          scrolled with UP/DOWN where it is longer than the box; FIRE, 5 or a soft key close it.
public final class MessageBox extends Screen {
    private int x;
    private int y;
    private int width;
    private int height;
    private String font;
    private String text;
    private int[] palette;
    // The first line shown (0 is the text's top).
    private int firstLine;
    // The Graphics anchor of the text at the box's top left corner (20: TOP | LEFT).
    private int anchor;
    private String title;
    private ItemList titleArt;

    public MessageBox(int x, int y, int width, int height, String font, String text, int[] palette, int firstLine, int anchor, String title, ItemList titleArt) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.text = text;
        this.palette = palette;
        this.firstLine = firstLine;
        this.anchor = anchor;
        this.title = title;
        this.titleArt = titleArt;
    }

    // Runs the box until the player closes it.
    public final void show() {
        TextRenderer.selectFont(this.font);
        this.text = TextRenderer.wrapText(this.text, this.width - 6);
        runModal();
    }

    public final void close() {
        this.text = null;
        this.titleArt = null;
    }

    // The top of the text and the count of lines that the box shows.
    private int[] textArea() {
        int top = this.y;
        if (this.title != null) {
            TextRenderer.selectFont("fontBig");
            top += TextRenderer.fontHeight() + 2;
        }
        TextRenderer.selectFont(this.font);
        return new int[]{top, (Math.min(this.y + this.height, GameCanvas.height - 2) - top) / TextRenderer.fontHeight()};
    }

    public final void paintFrame(Graphics g, boolean fullRepaint) {
        Dialog.paintBackground(g, this.titleArt, this.y);
        TextRenderer.setPalette(this.palette);
        if (this.title != null) {
            TextRenderer.selectFont("fontBig");
            TextRenderer.drawText(g, this.x, this.y, 20, this.title);
        }
        int[] area = textArea();
        TextRenderer.setClip(this.x, area[0], this.width, area[1] * TextRenderer.fontHeight());
        TextRenderer.drawText(g, this.x + 3, area[0] - this.firstLine * TextRenderer.fontHeight(), this.anchor, this.text);
        TextRenderer.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public final void onKeyInput(int key, int gameAction) {
        int shown = textArea()[1];
        int lines = TextRenderer.measure(this.text)[1] / TextRenderer.fontHeight();
        if (gameAction == 1 && this.firstLine > 0) {
            this.firstLine--;
        } else if (gameAction == 2 && this.firstLine < lines - shown) {
            this.firstLine++;
        } else if (isConfirm(key, gameAction)) {
            this.done = true;
        }
    }
}
