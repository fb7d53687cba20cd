import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// File: GameMain.java
// Purpose: Main game screen managing the game loop and all game states:
//          splash screens, title screen, main menu, options and slot selection.
public final class GameMain extends Screen {
    /**
     * Entries 0 and 1 are filled during splash phase 1; the title and menu painting read
     * palettes[0].
     */
    public static int[][] palettes;
    /**
     * States used here: 0 splash (by phase), 2 menu backdrop, 3 black while Hero runs, 4 title, 5
     * menu, 6 post-game. The default 0 makes initialize's redraws show the splash pages.
     */
    private int state;
    private int loopCode;
    private ItemList titleLogo;
    private ItemList logoSprites;
    /**
     * Set to 1 by onKeyInput only in states 5 and 6; selectSlot resets it to 0 before waiting on
     * it.
     */
    private int keyHit;
    private int phase = 0;
    /**
     * Third byte of config.dat; read and written back unchanged.
     */
    private byte configFlags;
    private boolean inputPending;
    /**
     * Not stored in config.dat, so it is true again on every start.
     */
    public boolean hintsOn = true;
    public String labelsText;
    public String statsText;
    public String scoreText;
    public String ratingText;
    // Frame tick counter used for blinking text animation.
    public int frameTick;

    // Initializes all game resources (fonts, sprites, palettes, save file).
    public final void initialize() throws Exception {
        if (!GameCanvas.hasBackBuffer()) {
            GameCanvas.createBackBuffer();
        }
        this.keyHit = 0;
        DeviceUtil.setBacklight(true);
        DeviceUtil.startTimer();

        // Load fonts.
        TextRenderer.loadFont("fontSmall");
        TextRenderer.loadFont("console");
        // Must be loaded before the first redraw, because splash phases 0-3 read its item sizes
        // and draw its items.
        this.logoSprites = new ItemList("logos.lmb");
        palettes = new int[2][];

        // Load text strings.
        TextRenderer.loadTexts("txts.str");

        // Show the splash screen sequence.
        this.repaintNeeded = true;
        // Each phase starts the timer, redraws, then calls sleepRemaining(3000); the fontBig and
        // palette work below runs while page 1 is showing.
        DeviceUtil.startTimer();
        this.phase = 0;
        redraw();
        DeviceUtil.sleepRemaining(3000);
        DeviceUtil.startTimer();
        this.phase = 1;
        redraw();

        // Load the big font and create palettes for menus.
        TextRenderer.loadFont("fontBig");
        TextRenderer.selectFont("fontSmall");
        palettes[0] = TextRenderer.createPalette();
        // Only entries 1 and 2 of each fresh palette are overridden; the rest keep createPalette's
        // values.
        palettes[0][1] = -3998849;
        palettes[0][2] = -13798051;
        palettes[1] = TextRenderer.createPalette();
        palettes[1][1] = -7752108;
        palettes[1][2] = -14922179;

        DeviceUtil.sleepRemaining(3000);
        DeviceUtil.startTimer();
        this.phase = 2;
        redraw();
        // These defaults are overwritten below by the values in config.dat.
        DeviceUtil.setSoundEnabled(true);
        DeviceUtil.setVibrationEnabled(true);
        DeviceUtil.sleepRemaining(3000);
        DeviceUtil.startTimer();
        this.phase = 3;
        redraw();
        DeviceUtil.sleepRemaining(3000);
        DeviceUtil.startTimer();
        this.phase = 4;
        redraw();
        DeviceUtil.sleepRemaining(3000);

        // Transition out of splash screens.
        this.state = 2;
        // Storage must exist and be initialized before any record is opened.
        if (!RmsStorage.exists()) {
            RmsStorage.create("rmsFileSystem.bin", 1);
        }
        RmsStorage.init();

        // Load saved configuration (vibration, sound, flags).
        RmsStorage rs = new RmsStorage("config.dat");
        rs.open();
        DataInputStream dis = rs.openInput();
        // The byte order vibration, sound, flags must match what saveConfig writes.
        DeviceUtil.setVibrationEnabled(dis.readByte() == 1);
        DeviceUtil.setSoundEnabled(dis.readByte() == 1);
        this.configFlags = dis.readByte();
        rs.close();

        // Release temporary logo sprites.
        this.logoSprites.release();
        this.logoSprites = null;
    }

    // Loads the title screen image if it is not loaded yet.
    public final void loadTitle() throws Exception {
        if (this.titleLogo == null) {
            this.titleLogo = new ItemList("title.lmb");
        }
    }

    // Releases the title screen image.
    public final void unloadTitle() {
        if (this.titleLogo != null) {
            this.titleLogo.release();
        }
        this.titleLogo = null;
    }

    // Main game loop - handles the menu flow, slot selection, and settings screens.
    public final void runMainLoop() throws Exception {
        initialize();
        this.inputPending = false;
        // Starts at the title page regardless of the state initialize left.
        this.state = 4;

        while (true) {
            // Load small font for consistent rendering.
            TextRenderer.loadFont("fontSmall");
            DeviceUtil.startTimer();

            // Increment frame counter for animations.
            this.frameTick++;
            // Wraps at 100, a multiple of 10, so the 5-on/5-off blink keeps its rhythm across the
            // wrap.
            if (this.frameTick >= 100) {
                this.frameTick = 0;
            }

            // Load title screen sprites and paint the initial title screen.
            if (this.titleLogo == null) {
                loadTitle();
                if (GameCanvas.getBackBufferGraphics() != null) {
                    GameCanvas.getBackBufferGraphics().setColor(0);
                    GameCanvas.getBackBufferGraphics().fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    paintLogos(GameCanvas.getBackBufferGraphics(), 0);
                }
            }

            this.repaintNeeded = true;
            redraw();
            // About 100 ms per pass, so one blink phase lasts roughly half a second.
            DeviceUtil.sleepRemaining(100);
            // Reset every pass; only the exit choice sets it to 4.
            this.loopCode = 0;

            // Title screen state - wait for any key press.
            if (this.state == 4) {
                // inputPending is cleared at the end of each pass, so only a key pressed since the
                // previous pass moves on.
                if (this.inputPending) {
                    this.state = 5;
                }
            }
            // Menu state - show main menu and handle selection.
            else if (this.state == 5) {
                this.repaintNeeded = false;

                // Create the main menu dialog.
                Dialog menuDialog = new Dialog(5, 85, "fontBig", "fontBig", palettes[0], palettes[1], 111, 6, true, TextRenderer.getText(100), this.titleLogo);
                menuDialog.show();

                this.repaintNeeded = true;
                TextRenderer.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                // Menu indexes: 0 continue, 1 new game, 2 options, 3 and 4 text boxes, 5 exit.
                byte menuResult = menuDialog.result();

                switch (menuResult) {
                    case 0:
                    case 1: {
                        // Continue a saved slot (0) or start a new game in a slot (1) - choose a save slot.
                        String[] slotLabels = new String[6];
                        // Slots are 1-based (reg1.dat to reg5.dat); dialog index 2 means reg3.dat,
                        // and index 5 is the back entry.
                        for (int i = 0; i < 5; i++) {
                            slotLabels[i] = readRegLabel(i + 1);
                        }
                        slotLabels[5] = TextRenderer.getText(80);

                        Dialog slotDialog = new Dialog(5, 85, "fontBig", "fontSmall", palettes[0], palettes[1], slotLabels, true, TextRenderer.getText(102), this.titleLogo);
                        slotDialog.show();
                        slotDialog.close();
                        byte slotResult = slotDialog.result();

                        if (slotResult == 5) {
                            // Back - do nothing, return to menu.
                            break;
                        }

                        boolean proceed = true;

                        // For a new game (menuResult == 1), check if the slot already has progress.
                        if (menuResult == 1) {
                            // A slot counts as empty only when its label equals text 108, which
                            // readRegLabel returns for a zero level byte.
                            if (!readRegLabel(slotResult + 1).equals(TextRenderer.getText(108))) {
                                // Slot has progress - ask to confirm overwriting it.
                                String confirmMsg = TextRenderer.getText(106) + "~" + readRegLabel(slotResult + 1) + "~" + TextRenderer.getText(107);
                                // Show a confirm dialog with two options.
                                Dialog confirmDialog = new Dialog(5, 85, "fontSmall", "fontBig", palettes[0], palettes[1], 97, 2, true, confirmMsg, this.titleLogo);
                                confirmDialog.show();
                                confirmDialog.close();
                                // Only choice 0 confirms; any other result cancels the new game.
                                proceed = (confirmDialog.result() == 0);
                            }

                            // For a new game, ask whether hints are on.
                            if (proceed) {
                                Dialog hintsDialog = new Dialog(5, 85, "fontBig", "fontBig", palettes[0], palettes[1], true, TextRenderer.getText(8), this.titleLogo);
                                hintsDialog.show();
                                // Choice 0 turns hints on.
                                this.hintsOn = (hintsDialog.result() == 0);
                                hintsDialog.close();
                            }
                        }

                        if (proceed) {
                            // Continuing (menuResult == 0) needs a slot that is not empty.
                            if (menuResult == 0 && readRegLabel(slotResult + 1).equals(TextRenderer.getText(108))) {
                                // Slot is empty - show "empty slot" message.
                                MessageBox emptyMsg = new MessageBox(5, 85, 130, GameCanvas.height - 55, "fontSmall", TextRenderer.getText(109), palettes[0], 0, 20, TextRenderer.getText(110), this.titleLogo);
                                emptyMsg.show();
                                emptyMsg.close();
                            } else {
                                // Start the selected game mode (new or continued).
                                this.state = 2;
                                GameCanvas.paintTo(this);
                                redraw();
                                DeviceUtil.sleepMillis(400L);
                                this.repaintNeeded = false;
                                menuDialog.close();
                                System.gc();
                                selectSlot(slotResult + 1, menuResult == 1);
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Options menu - let the player toggle sound, vibration, and hints.
                        int optionChoice = 0;
                        // Repeats until Back is chosen; each pass rebuilds the labels so they show
                        // the current On/Off values.
                        do {
                            String separator = " ";
                            String[] optionLabels = new String[4];

                            // Build option labels with current state (On/Off).
                            for (int i = 0; i < 3; i++) {
                                // Texts 6-8 are the three option names; text 10 or 11 is appended
                                // for on or off.
                                optionLabels[i] = TextRenderer.getText(6 + i);
                            }
                            optionLabels[0] = optionLabels[0] + (DeviceUtil.isSoundEnabled() ? (separator + TextRenderer.getText(10)) : (separator + TextRenderer.getText(11)));
                            optionLabels[1] = optionLabels[1] + (DeviceUtil.isVibrationEnabled() ? (separator + TextRenderer.getText(10)) : (separator + TextRenderer.getText(11)));
                            optionLabels[2] = optionLabels[2] + (this.hintsOn ? (separator + TextRenderer.getText(10)) : (separator + TextRenderer.getText(11)));
                            optionLabels[3] = TextRenderer.getText(119);

                            // Show the options dialog.
                            Dialog optionsDialog = new Dialog(6, 85, "fontBig", "fontBig", palettes[0], palettes[1], optionLabels, true, TextRenderer.getText(113), this.titleLogo);
                            optionsDialog.show();
                            optionsDialog.close();

                            switch (optionsDialog.result()) {
                                case 0: {
                                    // Toggle sound.
                                    Dialog soundDialog = new Dialog(5, 85, "fontBig", "fontBig", palettes[0], palettes[1], true, TextRenderer.getText(6), this.titleLogo);
                                    soundDialog.show();
                                    DeviceUtil.setSoundEnabled(soundDialog.result() == 0);
                                    soundDialog.close();
                                    break;
                                }
                                case 1: {
                                    // Toggle vibration.
                                    Dialog vibDialog = new Dialog(5, 85, "fontBig", "fontBig", palettes[0], palettes[1], true, TextRenderer.getText(7), this.titleLogo);
                                    vibDialog.show();
                                    DeviceUtil.setVibrationEnabled(vibDialog.result() == 0);
                                    vibDialog.close();
                                    break;
                                }
                                case 2: {
                                    // Toggle hints.
                                    Dialog hintsToggle = new Dialog(5, 85, "fontBig", "fontBig", palettes[0], palettes[1], true, TextRenderer.getText(8), this.titleLogo);
                                    hintsToggle.show();
                                    this.hintsOn = (hintsToggle.result() == 0);
                                    hintsToggle.close();
                                    break;
                                }
                                case 3:
                                    // Back - exit options menu.
                                    optionChoice = 1;
                                    break;
                            }

                            // Runs after every choice, Back included, so sound and vibration
                            // changes are stored at once; hintsOn is not written.
                            saveConfig();
                            optionsDialog.close();
                        } while (optionChoice == 0);
                        break;
                    }
                    case 3: {
                        // Show a text box.
                        MessageBox aboutBox = new MessageBox(5, 85, 130, GameCanvas.height - 55, "fontSmall", TextRenderer.getText(33), palettes[0], 0, 20, TextRenderer.getText(114), this.titleLogo);
                        aboutBox.show();
                        aboutBox.close();
                        break;
                    }
                    case 4: {
                        // Show a text box.
                        MessageBox help = new MessageBox(5, 85, 130, GameCanvas.height - 55, "fontSmall", TextRenderer.getText(14), palettes[0], 0, 20, TextRenderer.getText(115), this.titleLogo);
                        help.show();
                        help.close();
                        break;
                    }
                    case 5:
                        // Exit - leave the main loop.
                        this.loopCode = 4;
                        TextRenderer.releaseFont("fontSmall");
                        break;
                }

                this.state = 5;
            }

            this.inputPending = false;
            if (this.loopCode == 4) {
                // The only way out of the loop; the back buffer is released and storage committed
                // before returning.
                GameCanvas.releaseBackBuffer();
                RmsStorage.commit();
                return;
            }
        }
    }

    // Saves the current game configuration (vibration, sound, flags) to RMS.
    public final void saveConfig() throws Exception {
        RmsStorage rs = new RmsStorage("config.dat");
        rs.open();
        DataOutputStream dos = rs.openOutput();
        // Three bytes, in the order initialize reads them.
        dos.writeByte(DeviceUtil.isVibrationEnabled() ? 1 : 0);
        dos.writeByte(DeviceUtil.isSoundEnabled() ? 1 : 0);
        dos.writeByte(this.configFlags);
        dos.close();
        rs.close();
    }

    // Reads a save file progress byte (0=empty, 1-12=level, 13=complete).
    public final int readRegValue(int slot) throws Exception {
        RmsStorage rs = new RmsStorage("reg" + slot + ".dat");
        rs.open();
        DataInputStream dis = rs.openInput();
        byte progress = dis.readByte();
        dis.close();
        rs.close();
        // The signed byte is widened to int.
        return progress;
    }

    // Reads a save file and creates a human-readable label with level and score.
    public final String readRegLabel(int slot) throws Exception {
        String label = "";
        RmsStorage rs = new RmsStorage("reg" + slot + ".dat");
        rs.open();
        DataInputStream dis = rs.openInput();
        byte level = dis.readByte();
        if (level == 0) {
            label = TextRenderer.getText(108);
        } else {
            label = label + TextRenderer.getText(103) + ": ";
            // Levels 1-9 get a leading space so one- and two-digit levels line up: 7 becomes " 7",
            // while 12 stays "12".
            label = label + (level <= 9 ? " " : "");
            label = label + level + "   " + TextRenderer.getText(56) + ": ";
            // The score int is read only for non-empty slots, so an empty record needs just the
            // level byte.
            label = label + dis.readInt();
        }
        dis.close();
        rs.close();
        return label;
    }

    // Handles the game flow after a slot is chosen.
    // Runs the mode screen for certain progress values, then the Hero screen.
    public final void selectSlot(int slot, boolean isNewGame) {
        // Starts at 2 so the loop continues unless the game or the final message sets 1, 3 or 4.
        int resultCode = 2;
        try {
            do {
                System.gc();
                this.repaintNeeded = false;

                // Read the slot's progress from RMS; a new game starts at 0.
                int progress = isNewGame ? 0 : readRegValue(slot);

                // Map progress to a mode screen id.
                int modeId = -1;
                // Only progress 0, 6, 7, 9 and 13 have a mode screen, mapped to 0-4; other values
                // go straight to play.
                switch (progress) {
                    case 0: modeId = 0; break;
                    case 6: modeId = 1; break;
                    case 7: modeId = 2; break;
                    case 9: modeId = 3; break;
                    case 13: modeId = 4; break;
                }

                // If a mode screen id was found, run that mode screen.
                if (modeId != -1) {
                    // The title images are freed for the mode screen and reloaded right after it.
                    unloadTitle();
                    DeviceUtil.playMusic("menu", true);
                    System.gc();

                    // Create and run the ModeScreen.
                    ModeScreen modeScreen = new ModeScreen(modeId);
                    modeScreen.run();
                    DeviceUtil.stopMusic();
                    System.gc();
                }

                loadTitle();
                this.state = 2;
                DeviceUtil.stopMusic();

                // If progress is below 13, play the game from this slot.
                if (progress < 13) {
                    this.repaintNeeded = true;
                    redraw();
                    this.repaintNeeded = false;
                    unloadTitle();
                    System.gc();
                    // Title and back buffer are both freed before Hero is built, and both are
                    // rebuilt after it returns.
                    GameCanvas.releaseBackBuffer();
                    System.gc();

                    // Create the Hero screen for gameplay.
                    System.out.println("imageMenu: " + this.titleLogo);
                    Hero hero = new Hero((byte) slot, isNewGame, this.hintsOn);
                    this.state = 3;

                    // Run the hero screen (handles all game logic).
                    hero.run();

                    // After the hero finishes, read the result code.
                    resultCode = hero.resultIndex;

                    // Capture stats and score for the post-game screen.
                    this.statsText = "" + hero.statStrength + "~" + hero.statWisdom + "~" + hero.statAgility + "~" + hero.statCharm + "~" + hero.statLuck;
                    this.scoreText = "" + (hero.statStrength + hero.statWisdom + hero.statAgility + hero.statCharm + hero.statLuck);
                    this.ratingText = "" + hero.rating;

                    // Release hero resources.
                    hero.release();
                    System.gc();
                    DeviceUtil.sleepMillis(100L);
                    this.state = 2;

                    // Show the post-game screen until the player presses confirm.
                    GameCanvas.createBackBuffer();
                    loadTitle();
                    TextRenderer.loadFont("fontSmall");
                    this.repaintNeeded = true;
                    redraw();
                    this.repaintNeeded = false;
                    System.gc();
                    // Results 1, 3 and 4 end the loop and skip the post-game screen.
                    if (resultCode != 1 && resultCode != 4 && resultCode != 3) {
                        TextRenderer.selectFont("fontSmall");
                        this.labelsText = TextRenderer.getText(151);
                        // Cleared first so a key pressed earlier does not dismiss the screen at
                        // once.
                        this.keyHit = 0;
                        this.state = 6;
                        this.repaintNeeded = true;

                        // Wait for the player to press the confirm key.
                        do {
                            DeviceUtil.startTimer();
                            redraw();
                            DeviceUtil.sleepRemaining(100);
                        } while (this.keyHit != 1);
                    }

                    // Prepare for the next game loop iteration.
                    this.state = 2;
                    this.repaintNeeded = true;
                    redraw();
                    this.repaintNeeded = false;
                    this.keyHit = 0;
                    // Later passes read the saved progress instead of starting over.
                    isNewGame = false;
                    this.state = 0;
                }

                // If progress > 12, the game is completed - show the final message.
                if (progress > 12) {
                    // Forces the loop to end after the final message.
                    resultCode = 4;
                    MessageBox congrats = new MessageBox(5, 85, 130, GameCanvas.height - 55, "fontSmall", TextRenderer.getText(121), palettes[0], 0, 20, null, this.titleLogo);
                    System.out.println("Final: 85");
                    congrats.show();
                    congrats.close();
                }

                // Loop again unless the result code is 1, 3 or 4.
            } while (resultCode != 1 && resultCode != 4 && resultCode != 3);
        } catch (Exception e) {
            // Any failure ends the slot flow and falls through to restore the menu state below.
            e.printStackTrace();
        }

        this.state = 2;
        this.repaintNeeded = true;
        redraw();
    }

    // Main paint method for the GameMain screen.
    // Paints different content depending on the current state.
    public final void paintFrame(Graphics g, boolean fullRedraw) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        // state 0: Splash screen sequence (logos).
        if (this.state == 0) {
            // phase stays at 4 after initialize, so later state-0 paints show only text 177 and
            // never read the released logoSprites.
            switch (this.phase) {
                case 0:
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    TextRenderer.setPalette(new int[]{0, -16777216, 0, 0});
                    TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY + (this.logoSprites.itemHeight(0) / 2) + 20, 3,
                            TextRenderer.wrapText(TextRenderer.getText(0), GameCanvas.width));
                    break;

                case 1:
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    TextRenderer.setPalette(new int[]{0, -16777216, 0, 0});
                    TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - (this.logoSprites.itemHeight(1) / 2) - 20, 3,
                            TextRenderer.wrapText(TextRenderer.getText(1), GameCanvas.width));
                    break;

                case 2:
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    TextRenderer.setPalette(new int[]{0, -16777216, 0, 0});
                    TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - (this.logoSprites.itemHeight(2) / 2) - 20, 3,
                            TextRenderer.wrapText(TextRenderer.getText(2), (GameCanvas.width * 2) / 3));
                    break;

                case 3:
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    break;

                case 4: {
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

                    String copyright = TextRenderer.wrapText(TextRenderer.getText(177), GameCanvas.width);
                    TextRenderer.setPalette(new int[]{0, -16777216, 0, 0});
                    TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY, 3, copyright);
                    break;
                }
            }

            // Paint the current splash logo sprite.
            if (this.logoSprites != null && this.phase < 4) {
                // Phase 4 draws no sprite, and the null check covers the time after logoSprites is
                // released.
                this.logoSprites.drawItem(g, this.phase, GameCanvas.centerX, GameCanvas.centerY, 3, 0);
            }

        // State 2: Menu background (title screen with menu dialog backdrop).
        } else if (this.state == 2) {
            paintMenuBackground(g);
            // Also repaints the back buffer so the next blit matches; this needs a non-null
            // Graphics, so states 2 and 6 assume the back buffer exists.
            paintMenuBackground(GameCanvas.getBackBufferGraphics());

        // State 6: Post-game screen with a message and the stat display.
        } else if (this.state == 6) {
            paintMenuBackground(g);
            paintMenuBackground(GameCanvas.getBackBufferGraphics());
            TextRenderer.selectFont("fontSmall");

            // Fill the lower half of the screen.
            g.setColor(0);
            // With height 208, centerY is 104 and the fill covers rows 106 to 205, clear of the
            // center line and of the border at row 207.
            g.fillRect(1, GameCanvas.centerY + 2, GameCanvas.width - 2, GameCanvas.centerY - 4);

            // Draw the message (bottom-left).
            TextRenderer.drawText(g, 3, GameCanvas.height - 3, 36, this.labelsText);

            // Draw the score summary (bottom-right).
            TextRenderer.drawText(g, GameCanvas.width - 3, GameCanvas.height - 3, 40, this.statsText + "~" + this.scoreText + "~" + this.ratingText);

        // State 3: Hero screen (game running). Just paints black background.
        } else if (this.state == 3) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }

        // State 4: Title screen (press any button).
        if (this.state == 4) {
            // Checked separately from the chain above; state 4 always starts from a cleared black
            // screen.
            if (this.titleLogo != null) {
                // Draw the title logo sprites.
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                paintLogos(g, 0);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            }

            // Blink the "press any button" text every ~10 frames.
            if (this.frameTick % 10 < 5) {
                TextRenderer.selectFont("fontBig");
                TextRenderer.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                TextRenderer.setPalette(palettes[0]);
                TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY, 3, 101);
            }
        }
    }

    // Paints the menu background: title logo in the top half,
    // a text line below the center and a green frame.
    public final void paintMenuBackground(Graphics g) {
        // Clear the screen.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

        // Draw title logo in the top half.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.centerY);
        paintLogos(g, 0);

        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        // Draw text 32 below the center.
        TextRenderer.selectFont("fontBig");
        TextRenderer.setPalette(palettes[0]);
        // Placed 40 px below the center line.
        TextRenderer.drawText(g, GameCanvas.width / 2 - 1, GameCanvas.centerY + 40, 33, 32);

        // Draw a green border around the screen.
        g.setColor(43520);
        g.drawRect(0, 0, GameCanvas.width - 1, GameCanvas.height - 1);
        // Draw a horizontal green line at the center.
        g.drawLine(0, GameCanvas.centerY, GameCanvas.width, GameCanvas.centerY);
    }

    // Renders all title logo sprites stacked downward from a vertical offset.
    public final void paintLogos(Graphics g, int shakeOffset) {
        if (this.titleLogo != null) {
            for (int i = 0; i < this.titleLogo.count(); i++) {
                // Rows are spaced by item 0's height, so items of a different height overlap or
                // leave gaps.
                this.titleLogo.drawItem(g, i, GameCanvas.centerX, shakeOffset + i * this.titleLogo.itemHeight(0), 17, 0);
            }
        }
    }

    // Paints the current state into the given graphics (used for the back buffer).
    protected final void paintCurrentState(Graphics g) {
        // Called from GameCanvas.paintTo; only state 2 has a backdrop, and every other state gives
        // plain black.
        switch (this.state) {
            case 2:
                paintMenuBackground(g);
                return;
            default:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                return;
        }
    }

    // Handles key input: marks input as pending and sets the confirm flag where needed.
    public final void onKeyInput(int key, int gameAction) {
        // Any key counts for the title page; runMainLoop clears this flag each pass.
        this.inputPending = true;

        // In the menu state, a confirm key sets the key flag.
        if (gameAction == 9 || key == -5 || key == Canvas.KEY_NUM5) {
            // A confirm is code 9, key -5 or key 5, and it counts only in the menu state.
            if (this.state == 5) {
                this.keyHit = 1;
            }
        }

        // From post-game screen, any input dismisses it.
        if (this.state == 6) {
            // Any key ends the post-game wait in selectSlot.
            this.keyHit = 1;
        }
    }

}
