import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// File: Hero.java
// Purpose: The game itself, a stand-in world: a level is a row of monsters met one after
//          another, fought with FIRE; the left soft key or 0 opens the character sheet.
//          Finishing a level saves the slot and ends run(); so do dying and quitting.
public final class Hero extends Screen {
    // The weapons' names (text ids) and figures: min and max damage, hit %, range, weight, value.
    public static int[] weaponNameIds = {140, 141, 142, 143, 144};
    /**
     * Row i goes with weaponNameIds[i] and weaponsOwned[i]; row 0 is the weapon every new game
     * owns, and drops never give it.
     */
    public static int[][] weaponStats = {
        {1, 4, 90, 1, 1, 5},
        {2, 7, 85, 1, 3, 20},
        {3, 9, 75, 1, 6, 35},
        {2, 8, 90, 6, 2, 40},
        {4, 12, 80, 2, 8, 90}
    };
    // 1 quit, 2 level finished, 3 died.
    public int resultIndex;
    public int statStrength;
    public int statWisdom;
    public int statAgility;
    public int statCharm;
    public int statLuck;
    public int rating;
    // Strength, wisdom, agility, charm, luck, vigour, pack room.
    public int[] stats = {4, 3, 3, 3, 3, 4, 50};
    /**
     * One count per item; a drop adds to a random one and names it with text 62 plus its index.
     */
    public byte[] items = {2, 1, 0, 1, 0, 0, 0};
    public boolean[] weaponsOwned = new boolean[weaponNameIds.length];
    public byte selectedWeapon;
    public Creature character;
    public int killPoints;
    public int treasurePoints;
    public int questPoints;
    public int explorePoints;
    public int bonusPoints;
    public int levelPoints;
    public String notesText;
    public String musicName = "level";
    // Hints on the level screen.
    public boolean extraOption;
    // Set by the character sheet: 6 when the player quits.
    public int gameState;
    public int gameSubState;
    public int gameStateParam;
    private byte slot;
    private int level;
    private Creature monster;
    private int monstersLeft;
    private int monsterCount;
    private String lastBlow = "";
    private int pendingKey;
    private ItemList portrait;

    // A new game starts at level 1 and is saved at once; a continued one is read from the slot.
    public Hero(byte slot, boolean newGame, boolean hints) throws Exception {
        this.slot = slot;
        this.extraOption = hints;
        if (newGame) {
            this.level = 1;
            this.weaponsOwned[0] = true;
            // Saved at once, so the slot holds level 1 before the first fight.
            save();
        } else {
            RmsStorage rs = new RmsStorage("reg" + slot + ".dat");
            rs.open();
            DataInputStream dis = rs.openInput();
            // Fields come in exactly the order save() writes them; level and stats are single
            // bytes, so only values from -128 to 127 come back as written.
            this.level = dis.readByte();
            // The stored score is skipped; score() sums it again from the points read below.
            dis.readInt();
            for (int i = 0; i < this.stats.length; i++) {
                this.stats[i] = dis.readByte();
            }
            dis.readFully(this.items);
            for (int i = 0; i < this.weaponsOwned.length; i++) {
                this.weaponsOwned[i] = dis.readBoolean();
            }
            this.selectedWeapon = dis.readByte();
            this.killPoints = dis.readInt();
            this.treasurePoints = dis.readInt();
            this.questPoints = dis.readInt();
            this.explorePoints = dis.readInt();
            this.bonusPoints = dis.readInt();
            this.levelPoints = dis.readInt();
            dis.close();
            rs.close();
        }
    }

    // Writes the slot: the level to play, the score, then the hero.
    private void save() throws Exception {
        RmsStorage rs = new RmsStorage("reg" + this.slot + ".dat");
        rs.open();
        DataOutputStream dos = rs.openOutput();
        // Any change to this order must be made in the constructor's reading too.
        dos.writeByte(this.level);
        dos.writeInt(score());
        for (int i = 0; i < this.stats.length; i++) {
            dos.writeByte(this.stats[i]);
        }
        dos.write(this.items);
        for (int i = 0; i < this.weaponsOwned.length; i++) {
            dos.writeBoolean(this.weaponsOwned[i]);
        }
        dos.writeByte(this.selectedWeapon);
        dos.writeInt(this.killPoints);
        dos.writeInt(this.treasurePoints);
        dos.writeInt(this.questPoints);
        dos.writeInt(this.explorePoints);
        dos.writeInt(this.bonusPoints);
        dos.writeInt(this.levelPoints);
        dos.close();
        rs.close();
    }

    private int score() {
        return this.killPoints + this.treasurePoints + this.questPoints + this.explorePoints + this.bonusPoints + this.levelPoints;
    }

    // Plays the level until it is finished, the hero dies or the player quits.
    public final void run() throws Exception {
        this.portrait = new ItemList("portrait.lmb");
        TextRenderer.loadFont("fontSmall");
        DeviceUtil.playMusic(this.musicName, true);
        // Strength makes the attack, agility the defence, vigour the health; each level starts with full health.
        this.character = new Creature(this.stats[0], this.stats[2], 20 + 10 * this.stats[5]);
        // Two monsters on levels 1 and 2, three from level 3, four from level 6.
        this.monsterCount = 2 + this.level / 3;
        this.monstersLeft = this.monsterCount;
        nextMonster();
        GameCanvas.pushScreen(this);
        show();
        while (this.resultIndex == 0) {
            DeviceUtil.startTimer();
            // Only the last key since the previous pass counts; clearing it makes each press act
            // once.
            int key = this.pendingKey;
            this.pendingKey = 0;
            if (key == -6) {
                openSheet();
            } else if (key == -5) {
                attack();
            }
            GameCanvas.repaintNow();
            DeviceUtil.sleepRemaining(75);
        }
        GameCanvas.popScreen();
        hide();
        // The attributes and score are copied out for whoever reads the result after run()
        // returns.
        this.statStrength = this.stats[0];
        this.statWisdom = this.stats[1];
        this.statAgility = this.stats[2];
        this.statCharm = this.stats[3];
        this.statLuck = this.stats[4];
        this.rating = score();
    }

    private void nextMonster() {
        // Attack is 2 + 2 * level / 3, multiplied before dividing: level 1 gives 2, level 2 gives
        // 3, level 6 gives 6. Health is 3 at level 1 and 6 at level 6.
        this.monster = new Creature(2 + 2 * this.level / 3, this.level / 6, 3 + this.level / 2);
        this.notesText = TextRenderer.getText(103) + " " + this.level + ": " + this.monstersLeft + " " + TextRenderer.getText(128);
    }

    // One round: the hero's blow with the selected weapon, then the monster's if it still lives.
    public final void attack() throws Exception {
        int[] weapon = weaponStats[this.selectedWeapon];
        // A hit when the 1 to 100 roll is at most the weapon's hit %: 90 hits 90 times in 100.
        if (DeviceUtil.randomInRange(1, 100) <= weapon[2]) {
            // The weapon's damage roll plus the hero's attack; the text shows what takeBlow
            // reports as dealt.
            int damage = this.monster.takeBlow(DeviceUtil.randomInRange(weapon[0], weapon[1]) + this.character.attack);
            this.lastBlow = TextRenderer.getText(123) + " -" + damage;
        } else {
            this.lastBlow = TextRenderer.getText(124);
        }
        // Only a monster still alive strikes back, and its blow ends the round, so the kill below
        // is not reached.
        if (this.monster.health.value > 0) {
            int damage = this.character.takeBlow(this.monster.attack);
            this.lastBlow = this.lastBlow + "~" + TextRenderer.getText(125) + " -" + damage;
            if (damage > 0) {
                DeviceUtil.vibrate(200);
            }
            if (this.character.health.value == 0) {
                this.resultIndex = 3;
            }
            return;
        }
        // Kill points grow with the level: 10 on level 1, 30 on level 3.
        this.killPoints += 10 * this.level;
        this.lastBlow = this.lastBlow + "~" + TextRenderer.getText(126) + "~" + drop();
        // Counts down first: with 2 monsters, the second kill reaches zero and ends the level.
        if (--this.monstersLeft > 0) {
            nextMonster();
            return;
        }
        // The last monster ends the level: one attribute grows, and the slot goes on to the next.
        this.levelPoints += 50 * this.level;
        // Index 0 to 5 raises one of the six attributes up to vigour, never pack room.
        this.stats[DeviceUtil.randomInRange(0, 5)]++;
        this.level++;
        // Saved after the level grows, so continuing the slot starts the next level. Dying or
        // quitting saves nothing, so the slot keeps its last finished level.
        save();
        this.resultIndex = 2;
    }

    // What a killed monster leaves: treasure, one more of an item, a weapon not owned yet, or nothing.
    private String drop() {
        // Rolls 1 to 4 give treasure, 5 to 7 an item, 8 a weapon if the one drawn is not owned
        // yet, 9 and 10 nothing.
        int roll = DeviceUtil.randomInRange(1, 10);
        if (roll <= 4) {
            this.treasurePoints += 5 * this.level;
            return TextRenderer.getText(120);
        }
        if (roll <= 7) {
            int item = DeviceUtil.randomInRange(0, this.items.length - 1);
            this.items[item]++;
            return TextRenderer.getText(62 + item);
        }
        // Drawn from 1 up, so the starting weapon never drops.
        int weapon = DeviceUtil.randomInRange(1, this.weaponsOwned.length - 1);
        if (roll == 8 && !this.weaponsOwned[weapon]) {
            this.weaponsOwned[weapon] = true;
            return TextRenderer.getText(weaponNameIds[weapon]);
        }
        // Nothing leaves an empty last line after the kill text.
        return "";
    }

    // Shows the character sheet over the level, the screens beneath paused, and comes back.
    private void openSheet() throws Exception {
        // The current Displayable is taken to be the GameCanvas; hiding it pauses the level's
        // screens while the sheet runs its own loop.
        GameCanvas canvas = (GameCanvas) Display.getDisplay(AppLink.midlet).getCurrent();
        canvas.hideNotify();
        CharacterScreen sheet = new CharacterScreen(this.portrait, this);
        GameCanvas.pushScreen(sheet);
        sheet.runLoop();
        GameCanvas.popScreen();
        canvas.showNotify();
        // The sheet sets 6 when the player quits.
        if (this.gameState == 6) {
            this.resultIndex = 1;
        }
    }

    public final void release() {
        DeviceUtil.stopMusic();
        this.portrait.release();
        this.portrait = null;
    }

    public final void paintFrame(Graphics g, boolean fullRepaint) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        TextRenderer.selectFont("fontSmall");
        TextRenderer.setPalette(GameMain.palettes[0]);
        int row = TextRenderer.fontHeight();
        TextRenderer.drawText(g, GameCanvas.centerX, 4, 17, TextRenderer.getText(103) + " " + this.level);
        // The monster's number: with 3 monsters and 2 left this shows 2/3.
        paintBar(g, 4 + row, TextRenderer.getText(122) + " " + (this.monsterCount - this.monstersLeft + 1) + "/" + this.monsterCount, this.monster, 0xCC2222);
        // Each bar takes a label row and a bar row plus 4 pixels, so the blocks start at 4 + row,
        // 8 + 3 rows and 12 + 5 rows.
        paintBar(g, 8 + 3 * row, TextRenderer.getText(60), this.character, 0x22AA22);
        TextRenderer.drawText(g, GameCanvas.centerX, 12 + 5 * row, 17, this.lastBlow);
        if (this.extraOption) {
            // Anchor 33 is HCENTER | BOTTOM, so the hint sits 4 pixels above the bottom edge; 17
            // above is HCENTER | TOP.
            TextRenderer.drawText(g, GameCanvas.centerX, GameCanvas.height - 4, 33, 127);
        }
    }

    // A label with the health, and a bar of the health left.
    private void paintBar(Graphics g, int y, String label, Creature who, int color) {
        int row = TextRenderer.fontHeight();
        TextRenderer.drawText(g, 8, y, 20, label + ": " + who.health.value + "/" + who.maxHealth);
        g.setColor(color);
        // Multiplied before dividing, so low health still fills a part: on a 176 pixel screen 3 of
        // 6 health fills 80 of 160 pixels.
        g.fillRect(8, y + row, (GameCanvas.width - 16) * who.health.value / who.maxHealth, row - 4);
        g.setColor(0x666666);
        g.drawRect(8, y + row, GameCanvas.width - 16, row - 4);
    }

    /**
     * The codes -6 and -5 are the ones run() tests; KEY_NUM0 stands for -6, and game action 9 for
     * -5.
     */
    public final void onKeyInput(int key, int gameAction) {
        if (key == -6 || key == Canvas.KEY_NUM0) {
            // Only stored here: run() acts on it on its next pass.
            this.pendingKey = -6;
        } else if (key == -5 || gameAction == 9) {
            this.pendingKey = -5;
        }
    }
}
