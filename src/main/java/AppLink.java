import javax.microedition.midlet.MIDlet;

// File: AppLink.java
// Purpose: The MIDlet that the phone starts: makes the GameCanvas current, puts GameMain
//          on its screen stack and runs the main loop in a thread of its own; ends with it.
public final class AppLink extends MIDlet implements Runnable {
    public static AppLink midlet;
    private Thread thread;

    public AppLink() {
        midlet = this;
    }

    protected final void startApp() {
        GameCanvas.initInstance();
        // startApp runs again after every pause; only the first call starts the main loop thread,
        // so one game runs at a time.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void run() {
        GameMain game = new GameMain();
        GameCanvas.pushScreen(game);
        game.show();
        try {
            game.runMainLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached however the loop ends, even by an exception, so the MIDlet always closes with
        // its game.
        notifyDestroyed();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
