import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// File: GameCanvas.java
// Purpose: Main rendering canvas that manages screen rendering, input handling,
//          backbuffer double-buffering, and screen stack management.
public final class GameCanvas extends FullCanvas {
    /**
     * Single canvas shared by every screen; repaintNow and the lifecycle callbacks need
     * initInstance to have run first.
     */
    private static GameCanvas instance;
    /**
     * Width, height and centers are read once at creation and never updated; for a 176x208 screen
     * centerX is 88 and centerY 104, and an odd width of 175 gives 87.
     */
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    /**
     * Fixed capacity of 10 with no growth: an eleventh pushScreen throws
     * ArrayIndexOutOfBoundsException, as does popScreen on an empty stack.
     */
    private static Screen[] screenStack;
    private static int stackSize;
    private static Image backBuffer;
    /**
     * Guards backBuffer between paintTo on the calling thread and paint on the event thread; only
     * changed through tryLock and unlock.
     */
    private static boolean drawLock;
    private static boolean needsFullRepaint;
    /**
     * Keys currently down: digits 0-9 use bits 0-9, pound bit 10, star bit 11, the three negative
     * codes bits 16-18, and direction codes 1-9 bits 19-27.
     */
    private static int heldKeys;

    // Initializes the canvas once (creates instance and screen stack) and makes it current.
    public static final void initInstance() {
        if (instance == null) {
            instance = new GameCanvas();
            GameCanvas.width = instance.getWidth();
            GameCanvas.height = instance.getHeight();
            GameCanvas.centerX = GameCanvas.width / 2;
            GameCanvas.centerY = GameCanvas.height / 2;
            GameCanvas.screenStack = new Screen[10];
            GameCanvas.stackSize = 0;
            GameCanvas.backBuffer = null;
            GameCanvas.drawLock = false;
            GameCanvas.needsFullRepaint = true;
            GameCanvas.heldKeys = 0;
        }
        // Runs on every call, so a second call brings this canvas back to the display without
        // resetting the stack or sizes.
        Display.getDisplay(AppLink.midlet).setCurrent(instance);
    }

    // Pushes a screen onto the screen stack (last screen is the active one).
    public static final void pushScreen(Screen screen) {
        screenStack[stackSize++] = screen;
    }

    // Pops the top screen off the stack.
    public static final void popScreen() {
        // Nulls the vacated slot so the popped screen is no longer referenced from the stack.
        screenStack[--stackSize] = null;
    }

    // Forces an immediate canvas repaint.
    public static final void repaintNow() {
        instance.repaint();
        // serviceRepaints blocks until the pending paint has finished, so the frame is on screen
        // when this returns.
        instance.serviceRepaints();
    }

    // Creates the back buffer for double-buffered rendering.
    public static final void createBackBuffer() {
        try {
            if (backBuffer == null) {
                // A failed creation is only printed; backBuffer then stays null, and every user
                // below checks for null.
                backBuffer = Image.createImage(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Releases the back buffer.
    public static final void releaseBackBuffer() {
        // Drops the reference only; getBackBufferGraphics returns null until createBackBuffer runs
        // again.
        backBuffer = null;
    }

    // Returns true if the back buffer is allocated.
    public static final boolean hasBackBuffer() {
        return backBuffer != null;
    }

    // Returns the back buffer graphics context for drawing off-screen.
    public static final Graphics getBackBufferGraphics() {
        // Image.getGraphics creates a new Graphics on each call, so color and clip set on one
        // result do not carry over to the next.
        return backBuffer == null ? null : backBuffer.getGraphics();
    }

    // Paints a specific screen into the back buffer (used for double-buffering).
    // Locks with tryLock to avoid concurrent rendering.
    public static final void paintTo(Screen screen) {
        if (backBuffer != null) {
            // Spins until the lock is free instead of skipping, so the requested state always
            // reaches the buffer.
            while (!tryLock()) {
            }
            try {
                screen.paintCurrentState(backBuffer.getGraphics());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when painting threw, because the catch swallows the exception, so the
            // lock is released.
            unlock();
        }
    }

    // Tries to acquire the draw lock (synchronized non-blocking).
    public static final synchronized boolean tryLock() {
        // Both lock methods synchronize on the class, so this test and set cannot interleave
        // between threads.
        if (!drawLock) {
            drawLock = true;
            return true;
        }
        return false;
    }

    // Releases the draw lock (synchronized).
    public static final synchronized void unlock() {
        drawLock = false;
    }

    // Called when the canvas is hidden (app in background).
    // Pauses all screens, forces full repaint on resume, and clears key state.
    protected final void hideNotify() {
        for (int i = 0; i < stackSize; i++) {
            screenStack[i].hide();
        }
        // Makes the next paint pass true to every visible screen once the app is back in the
        // foreground.
        needsFullRepaint = true;
        // Key releases that happen while hidden are not delivered to this canvas, so their bits
        // would otherwise stay set.
        heldKeys = 0;
    }

    // Called when the canvas is shown (app returning to foreground).
    // Resumes all screens.
    protected final void showNotify() {
        for (int i = 0; i < stackSize; i++) {
            screenStack[i].show();
        }
    }

    // Paints all visible screens in the stack from bottom to top.
    // Renders the backbuffer first, then each visible screen.
    public final void paint(Graphics g) {
        try {
            g.setClip(0, 0, width, height);
            // Blit the back buffer to screen if available.
            if (backBuffer != null && tryLock()) {
                g.drawImage(backBuffer, 0, 0, 20);
                unlock();
            }
            // Paint each visible screen in the stack.
            for (int i = 0; i < stackSize; i++) {
                if (screenStack[i].isVisible()) {
                    screenStack[i].paintFrame(g, needsFullRepaint);
                }
            }
            // Cleared only after every screen got the flag; if a screen throws, it stays true for
            // the next paint.
            needsFullRepaint = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handles key press events.
    // Translates the physical key to an action and game action,
    // sets the held key bit, and notifies the top visible screen.
    public final void keyPressed(int keyCode) {
        int action = keyToAction(keyCode);
        int gameAction = keyToGameAction(keyCode);
        // Held bits are updated before any screen is told, even when no screen receives the event.
        setKeyBit(action, gameAction, true);
        // Only the top screen gets input, and none while it is hidden; lower screens never receive
        // keys.
        if (stackSize > 0 && screenStack[stackSize - 1].isVisible()) {
            screenStack[stackSize - 1].onKeyInput(action, gameAction);
        }
    }

    // Handles key release events.
    // Clears the held key bit and notifies the top visible screen.
    public final void keyReleased(int keyCode) {
        int action = keyToAction(keyCode);
        int gameAction = keyToGameAction(keyCode);
        setKeyBit(action, gameAction, false);
        if (stackSize > 0 && screenStack[stackSize - 1].isVisible()) {
            screenStack[stackSize - 1].handleKeyReleased(action, gameAction);
        }
    }

    // Maps a raw key code to an action code for screen-specific key handling.
    // Handles numeric keys (0-9, *, #), mapped hardware keys, and softkeys.
    private int keyToAction(int keyCode) {
        switch (keyCode) {
            case KEY_POUND:
            case KEY_STAR:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
            case -7:
            case -6:
            case -5:
                // MIDP digit codes are 48-57, pound 35 and star 42, so these pass-through values
                // never clash with the direction constants returned below.
                return keyCode;
            default:
                switch (getGameAction(keyCode)) {
                    // Canvas constants are UP=1, LEFT=2, RIGHT=5 and DOWN=6; FIRE and the GAME
                    // keys yield 0 here.
                    case UP: return UP;
                    case LEFT: return LEFT;
                    case RIGHT: return RIGHT;
                    case DOWN: return DOWN;
                }
                return 0;
        }
    }

    // Maps a raw key code to a direction code (1-8) or fire (9), 0 if none.
    // Numeric keys are mapped directly, other keys through the canvas game action.
    private int keyToGameAction(int keyCode) {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case KEY_POUND:
            case KEY_STAR:
                // These keys return before getGameAction, so they carry no direction even if the
                // device assigns them one.
                return 0;
            case KEY_NUM0:
                return 0;
            // Keypad layout: 2, 8, 4 and 6 give 1-4 like UP, DOWN, LEFT and RIGHT below; the
            // corner keys 1, 3, 7 and 9 give 5-8, and 5 gives 9 like FIRE.
            case KEY_NUM1:
                return 5;
            case KEY_NUM2:
                return 1;
            case KEY_NUM3:
                return 6;
            case KEY_NUM4:
                return 3;
            case KEY_NUM5:
                return 9;
            case KEY_NUM6:
                return 4;
            case KEY_NUM7:
                return 7;
            case KEY_NUM8:
                return 2;
            case KEY_NUM9:
                return 8;
        }
        // Reached only for keys outside the numeric set, so codes 5-8 never come from here.
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case DOWN:
                return 2;
            case FIRE:
            case GAME_A:
            case GAME_B:
            case GAME_C:
            case GAME_D:
                // FIRE and GAME_A through GAME_D all collapse to code 9.
                return 9;
        }
        return 0;
    }

    // Updates the held-key bitmask based on the action and game action.
    // Each key mapped to a unique bit for combined key state tracking.
    private void setKeyBit(int action, int gameAction, boolean pressed) {
        int mask = 0;
        // Hardware direction actions (1, 2, 5, 6) match no case here, so only their gameAction bit
        // is set. Example: KEY_NUM5 gives 32 plus 134217728 from code 9.
        switch (action) {
            case KEY_POUND: mask = 1024; break;
            case KEY_STAR: mask = 2048; break;
            case KEY_NUM0: mask = 1; break;
            case KEY_NUM1: mask = 2; break;
            case KEY_NUM2: mask = 4; break;
            case KEY_NUM3: mask = 8; break;
            case KEY_NUM4: mask = 16; break;
            case KEY_NUM5: mask = 32; break;
            case KEY_NUM6: mask = 64; break;
            case KEY_NUM7: mask = 128; break;
            case KEY_NUM8: mask = 256; break;
            case KEY_NUM9: mask = 512; break;
            case -7: mask = 131072; break;
            case -6: mask = 65536; break;
            case -5: mask = 262144; break;
        }
        switch (gameAction) {
            case 1: mask |= 524288; break;
            case 2: mask |= 1048576; break;
            case 3: mask |= 2097152; break;
            case 4: mask |= 4194304; break;
            case 5: mask |= 8388608; break;
            case 6: mask |= 16777216; break;
            case 7: mask |= 33554432; break;
            case 8: mask |= 67108864; break;
            case 9: mask |= 134217728; break;
        }
        if (pressed) {
            heldKeys |= mask;
        } else {
            // Clears every bit of this key, including its gameAction bit, even when another held
            // key shares that bit; key 2 and a hardware UP both set bit 19.
            heldKeys &= ~mask;
        }
    }

}
