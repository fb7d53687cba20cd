import javax.microedition.lcdui.Graphics;

// File: Screen.java
// Purpose: Base of every screen on GameCanvas's stack: painting, keys, visibility,
//          and the modal run of the screens that wait for the player.
public abstract class Screen {
    /**
     * True by default, so redraw() repaints unless a screen turns it off.
     */
    public boolean repaintNeeded = true;
    public boolean visible;
    // Set by a modal screen's keys when the player is done with it.
    protected boolean done;
    private boolean running;

    public void paintFrame(Graphics g, boolean fullRepaint) {
    }

    // Paints the screen into the back buffer.
    protected void paintCurrentState(Graphics g) {
    }

    public void onKeyInput(int key, int gameAction) {
    }

    protected void handleKeyReleased(int key, int gameAction) {
    }

    public void show() {
        this.visible = true;
    }

    public final void hide() {
        this.visible = false;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    // Repaints the canvas now when the screen asks for it.
    public final void redraw() {
        if (this.repaintNeeded) {
            GameCanvas.repaintNow();
        }
    }

    // Puts the screen on top of the stack and repaints it until the player is done.
    // GameCanvas shows every screen on the stack again after a pause: that only makes it visible.
    protected final void runModal() {
        this.visible = true;
        // A second call while the loop runs only makes the screen visible again.
        if (this.running) {
            return;
        }
        this.running = true;
        // Cleared before each run, so a screen can be run modally more than once.
        this.done = false;
        GameCanvas.pushScreen(this);
        while (!this.done) {
            GameCanvas.repaintNow();
            // Repaints about every 50 ms until a key sets done.
            DeviceUtil.sleepMillis(50L);
        }
        GameCanvas.popScreen();
        this.visible = false;
        this.running = false;
    }

    // A key that confirms: FIRE, 5 or a soft key.
    protected static final boolean isConfirm(int key, int gameAction) {
        // Codes -5, -6 and -7 and game action 9: the keys the level reads, plus -7.
        return gameAction == 9 || key == -5 || key == -6 || key == -7;
    }
}
