/*
 * Runs a modal character sheet that blocks in runLoop until the player leaves. runLoop lays the
 * boxes out once. Each frame it applies the one key action stored by onKeyInput, redraws, sleeps
 * out the rest of 75 ms and advances an animation tick, stopping when state becomes 1 or 2.
 * applyPendingAction turns the action code into a change of state, a cursor move, or a change to
 * the hero's selected weapon or settings. paintFrame repaints every box when asked or when dirty
 * is set; otherwise it repaints only the portrait and the boxes tied to the current state, so
 * their highlight and frame keep pulsing. Leaving through state 1 also writes new game-state
 * values into the shared Hero.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CharacterScreen
  extends Screen
{
  // 3 is the main menu, 4 to 8 its sub pages; 1 and 2 leave the screen
  private byte state;
  /**
   * Box bounds, computed once in initLayout. Portrait, score, info and menu stack in the left
   * column; stats, items and detail stack in the right column, with 2-pixel gaps between boxes.
   */
  private int panelX;
  private int panelY;
  private int panelWidth;
  private int panelHeight;
  private int scoreX;
  private int scoreY;
  private int scoreWidth;
  private int scoreHeight;
  private int portraitX;
  private int portraitY;
  private int portraitWidth;
  private int portraitHeight;
  private int statsX;
  private int statsY;
  private int statsWidth;
  private int statsHeight;
  private int infoX;
  private int infoY;
  private int infoWidth;
  private int infoHeight;
  private int itemsX;
  private int itemsY;
  private int itemsWidth;
  private int itemsHeight;
  private int menuX;
  private int menuY;
  private int menuWidth;
  private int menuHeight;
  private int detailX;
  private int detailY;
  private int detailWidth;
  private int detailHeight;
  /**
   * Height of one text row: the font height plus one pixel. Box heights are a multiple of it minus
   * one, because drawRect outlines a box one pixel taller than the height it is given, so each
   * outline spans exactly its rows.
   */
  private int rowHeight;
  private ItemList itemList;
  /**
   * Action code set by onKeyInput and consumed once per frame: 1 select, 2 left, 3 right, 4 up, 5
   * down, 0 none. A second key pressed before the frame runs overwrites the first.
   */
  private int pendingAction;
  /**
   * Cursor rows: menuIndex 0..5 on the main menu, itemIndex into hero.items, optionIndex 0..3 on
   * the options page, confirmIndex 0 or 1 on the confirm page.
   */
  private int menuIndex;
  private int itemIndex;
  private int optionIndex;
  private int confirmIndex;
  private Hero hero;
  /**
   * Base colour of the row highlight. drawHighlight darkens it by at most 25 per channel, which
   * keeps every channel in range.
   */
  private int highlightRed;
  private int highlightGreen;
  private int highlightBlue;
  /**
   * Base colour of the pulsing frame. drawPulsingFrame darkens it by up to 100 and clamps each
   * channel at zero.
   */
  private int borderRed;
  private int borderGreen;
  private int borderBlue;
  /**
   * Darkening amount last computed by either pulse helper; it is only read inside that same call.
   */
  private int pulse;
  /**
   * Frame counter driving both pulse cycles. runLoop increments it after each frame and wraps it,
   * so painting sees 0..100.
   */
  private int tick;
  /**
   * Set by initLayout so that the first paint blacks out the whole canvas once.
   */
  private boolean clearScreen;
  /**
   * Toggled by the star or pound key: true shows weapon damage as dice, false as a min-max range.
   */
  private boolean showDice = false;
  /**
   * Set whenever the shown content changes. It forces paintFrame to repaint every box, including
   * those drawn only on a full repaint.
   */
  private boolean dirty;
  
  /**
   * Only stores the references. Fonts and layout are set up later by initLayout, which runLoop
   * calls.
   */
  public CharacterScreen(ItemList itemList, Hero hero)
  {
    this.itemList = itemList;
    this.hero = hero;
  }
  
  /**
   * Loads and selects the small font first, because every size below comes from its height and
   * character width. Example with a font height of 9: rowHeight 10, stats 29, items 79, detail 69,
   * so panelHeight is 29 + 79 + 69 + 6 = 183.
   */
  public final void initLayout()
    throws Exception
  {
    this.clearScreen = true;
    this.highlightRed = 219;
    this.highlightGreen = 92;
    this.highlightBlue = 255;
    this.borderRed = 250;
    this.borderGreen = 243;
    this.borderBlue = 59;
    this.tick = 0;
    this.dirty = true;
    
    TextRenderer.loadFont("fontSmall");
    TextRenderer.selectFont("fontSmall");
    TextRenderer.setPalette(new int[] { 0, -16773888, 0, 0 });
    
    this.rowHeight = (TextRenderer.fontHeight() + 1);
    this.infoHeight = (this.rowHeight * 4 - 1);
    this.itemsHeight = (this.rowHeight * 8 - 1);
    this.detailHeight = (this.rowHeight * 7 - 1);
    
    // The portrait box is 4 pixels wider and 4 shorter than the first item image. The score, info
    // and menu boxes take the portrait width minus one.
    this.portraitWidth = (this.itemList.itemWidth(0) + 4);
    this.statsHeight = (this.rowHeight * 3 - 1);
    this.portraitHeight = (this.itemList.itemHeight(0) - 4);
    this.scoreHeight = this.rowHeight;
    
    this.scoreWidth = (this.portraitWidth - 1);
    this.infoWidth = (this.portraitWidth - 1);
    // The right column is 15 widths of 'A' wide; stats, items and detail all share this width.
    this.statsWidth = (TextRenderer.charWidth('A') * 15);
    this.itemsWidth = this.statsWidth;
    this.detailWidth = this.statsWidth;
    
    this.menuWidth = (this.portraitWidth - 1);
    this.menuHeight = (this.rowHeight * 7 - 1);
    
    this.panelWidth = (this.portraitWidth + this.statsWidth + 1);
    this.panelHeight = (this.statsHeight + this.itemsHeight + this.detailHeight + 6);
    // Centres the whole panel on the canvas, shifted one pixel up and left.
    this.panelY = (GameCanvas.centerY - this.panelHeight / 2 - 1);
    this.panelX = (GameCanvas.centerX - this.panelWidth / 2 - 1);
    
    this.portraitX = this.panelX;
    this.portraitY = this.panelY;
    this.scoreX = this.portraitX;
    // Each box starts just past the one above or beside it: 1 pixel below the portrait for score,
    // 2 pixels for the others.
    this.scoreY = (this.portraitY + this.portraitHeight + 1);
    this.statsX = (this.portraitX + this.portraitWidth + 2);
    this.statsY = this.portraitY;
    this.infoX = this.portraitX;
    this.infoY = (this.scoreY + this.scoreHeight + 2);
    this.itemsX = (this.portraitX + this.portraitWidth + 2);
    this.itemsY = (this.statsY + this.statsHeight + 2);
    this.detailX = (this.portraitX + this.portraitWidth + 2);
    this.detailY = (this.itemsY + this.itemsHeight + 2);
    // The menu shares the detail box's top and its 7-row height, so the bottoms of both columns
    // line up.
    this.menuX = this.portraitX;
    this.menuY = this.detailY;
  }
  
  /**
   * State stays 0 during layout and then starts at the main menu (3). Each pass applies the stored
   * action, redraws, and sleeps whatever remains of 75 ms measured from startTimer, so a frame
   * never takes less than that.
   */
  public final void runLoop()
    throws Exception
  {
    this.state = 0;
    initLayout();
    this.state = 3;
    this.visible = true;
    for (;;)
    {
      DeviceUtil.startTimer();
      applyPendingAction();
      redraw();
      DeviceUtil.sleepRemaining(75);
      this.tick += 1;
      // Wraps once the counter passes 100, so redraw only ever sees tick values 0..100.
      if (this.tick > 100) {
        this.tick = 0;
      }
      // States 1 and 2 are the only exits. State 2, reached from the first main-menu row, returns
      // without touching the hero.
      if ((this.state == 1) || (this.state == 2)) {
        break;
      }
    }
    // State 1 is reached only by confirming on the confirm page; it hands these state values to
    // the hero before returning.
    if (this.state == 1)
    {
      this.hero.gameState = 6;
      this.hero.gameSubState = 1;
      this.hero.gameStateParam = 48;
    }
    // Leaves the small font loaded and selected on return.
    TextRenderer.loadFont("fontSmall");
    TextRenderer.selectFont("fontSmall");
  }
  
  /**
   * Turns the stored action code into a state or cursor change, then clears it so each key press
   * acts once. Select and up/down always mark the screen dirty; left and right do so only when
   * their weapon condition holds.
   */
  protected final void applyPendingAction()
  {
    switch (this.pendingAction)
    {
    case 1: 
      this.dirty = true;
      if (this.state == 3)
      {
        // From the main menu, rows 0..5 lead to states 2, 4, 5, 6, 7 and 8.
        switch (this.menuIndex)
        {
        case 0: 
          this.state = 2;
          break;
        case 1: 
          this.state = 4;
          break;
        case 2: 
          this.state = 5;
          break;
        case 3: 
          this.state = 6;
          break;
        case 4: 
          this.state = 7;
          break;
        case 5: 
          // The confirm page always opens on row 0, so reaching exit state 1 needs a deliberate
          // down press before select.
          this.confirmIndex = 0;
          this.state = 8;
          break;
        }
        // Resets the cursor so that returning to the menu highlights the first row again.
        this.menuIndex = 0;
      }
      else if (this.state == 7)
      {
        // Options page rows: 0 vibration, 1 sound, 2 hero.extraOption, 3 back to the menu. Rows
        // 0..2 toggle in place and keep the page open.
        if (this.optionIndex == 1)
        {
          // Turning sound off stops the music inside setSoundEnabled; turning it back on restarts
          // the hero's music, looped.
          DeviceUtil.setSoundEnabled(!DeviceUtil.isSoundEnabled());
          if (DeviceUtil.isSoundEnabled()) {
            DeviceUtil.playMusic(this.hero.musicName, true);
          }
        }
        else if (this.optionIndex == 0)
        {
          DeviceUtil.setVibrationEnabled(!DeviceUtil.isVibrationEnabled());
        }
        else if (this.optionIndex == 2)
        {
          this.hero.extraOption = (!this.hero.extraOption);
        }
        else if (this.optionIndex == 3)
        {
          this.state = 3;
        }
      }
      else if (this.state == 8)
      {
        if (this.confirmIndex == 1)
        {
          this.state = 1;
        }
        else
        {
          this.state = 3;
          this.confirmIndex = 0;
        }
      }
      else
      {
        // Select on the weapon, item and notes pages returns to the main menu.
        this.state = 3;
      }
      break;
    case 2: 
      // previousWeapon keeps the current weapon when no lower owned slot exists, so index 0 is
      // never passed.
      if ((this.state == 4) && (this.hero.selectedWeapon > 0))
      {
        this.dirty = true;
        this.hero.selectedWeapon = previousWeapon();
      }
      break;
    case 3: 
      // nextWeapon scans upward for an owned slot and returns the current one when none remains,
      // so the selection stays inside weaponsOwned.
      if ((this.state == 4) && (this.hero.selectedWeapon < this.hero.weaponsOwned.length))
      {
        this.dirty = true;
        this.hero.selectedWeapon = nextWeapon();
      }
      break;
    case 4: 
      this.dirty = true;
      if (this.state == 3)
      {
        // Up wraps around: main menu 0 goes to 5, items 0 to the last index of hero.items, options
        // 0 to 3.
        if (this.menuIndex > 0) {
          this.menuIndex -= 1;
        } else {
          this.menuIndex = 5;
        }
      }
      else if (this.state == 5)
      {
        if (this.itemIndex > 0) {
          this.itemIndex -= 1;
        } else {
          this.itemIndex = (this.hero.items.length - 1);
        }
      }
      else if (this.state == 4)
      {
        // On the weapon page, up and down act like left and right.
        if (this.hero.selectedWeapon < this.hero.weaponsOwned.length) {
          this.hero.selectedWeapon = previousWeapon();
        }
      }
      else if (this.state == 7)
      {
        if (this.optionIndex > 0) {
          this.optionIndex -= 1;
        } else {
          this.optionIndex = 3;
        }
      }
      else if (this.state == 8)
      {
        // Confirm page: up picks row 0 and down picks row 1; neither wraps.
        this.confirmIndex = 0;
      }
      break;
    case 5: 
      this.dirty = true;
      if (this.state == 3)
      {
        // Down wraps the same lists the other way, e.g. main menu 5 goes back to 0.
        if (this.menuIndex < 5) {
          this.menuIndex += 1;
        } else {
          this.menuIndex = 0;
        }
      }
      else if (this.state == 5)
      {
        if (this.itemIndex < this.hero.items.length - 1) {
          this.itemIndex += 1;
        } else {
          this.itemIndex = 0;
        }
      }
      else if (this.state == 4)
      {
        if (this.hero.selectedWeapon < this.hero.weaponsOwned.length) {
          this.hero.selectedWeapon = nextWeapon();
        }
      }
      else if (this.state == 7)
      {
        if (this.optionIndex < 3) {
          this.optionIndex += 1;
        } else {
          this.optionIndex = 0;
        }
      }
      else if (this.state == 8)
      {
        this.confirmIndex = 1;
      }
      break;
    }
    // Cleared even when no case matched, so an action that does nothing in the current state is
    // dropped rather than retried.
    this.pendingAction = 0;
  }
  
  /**
   * After initLayout, clearScreen blacks out the canvas once. A full repaint (requested by the
   * caller or flagged by dirty) clears it again and lays a backdrop reaching 2 pixels past the
   * panel on the left, top and bottom and 4 on the right.
   */
  public final void paintFrame(Graphics graphics, boolean fullRepaint)
  {
    // Resets the clip, because paintPanels narrows it for the portrait.
    graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    if (this.clearScreen)
    {
      this.clearScreen = false;
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }
    if ((fullRepaint) || (this.dirty))
    {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
      graphics.setColor(2983168);
      graphics.fillRect(this.panelX - 2, this.panelY - 2, this.panelWidth + 6, this.panelHeight + 4);
    }
    paintPanels(graphics, (fullRepaint) || (this.dirty));
    // dirty is consumed by this paint; later frames draw only the state-dependent boxes until
    // something sets it again.
    this.dirty = false;
  }
  
  /**
   * Fills one row with the highlight colour darkened by |tick%10 - 5| * 5, a ten-frame cycle
   * between 25 and 0. Example: tick 7 gives |7 - 5| * 5 = 10, so the colour is 209, 82, 245. Since
   * the darkening never exceeds 25, every channel stays non-negative without clamping.
   */
  private void drawHighlight(Graphics graphics, int x, int y, int width, int height)
  {
    this.pulse = (Math.abs(this.tick % 10 - 5) * 5);
    graphics.setColor(this.highlightRed - this.pulse, this.highlightGreen - this.pulse, this.highlightBlue - this.pulse);
    graphics.fillRect(x, y, width, height);
  }
  
  /**
   * Outlines a box in the border colour darkened by |tick%20 - 10| * 10, which cycles between 100
   * and 0 over twenty frames. Example: tick 0 gives 100, so blue would be 59 - 100 = -41. The
   * clamps below hold it at 0, which matters because setColor rejects channel values outside
   * 0..255.
   */
  private void drawPulsingFrame(Graphics graphics, int x, int y, int width, int height)
  {
    this.pulse = (Math.abs(this.tick % 20 - 10) * 10);
    int red = this.borderRed - this.pulse;
    int green = this.borderGreen - this.pulse;
    int blue = this.borderBlue - this.pulse;
    if (red < 0) {
      red = 0;
    }
    if (green < 0) {
      green = 0;
    }
    if (blue < 0) {
      blue = 0;
    }
    graphics.setColor(red, green, blue);
    graphics.drawRect(x, y, width, height);
  }
  
  /**
   * The portrait is repainted on every call. Score, stats and info are repainted only on a full
   * repaint. Items, menu and detail are also repainted whenever the current state makes them
   * active, which keeps their highlight and frame animating between full repaints.
   */
  private void paintPanels(Graphics graphics, boolean fullRepaint)
  {
    TextRenderer.selectFont("fontSmall");
    
    graphics.setColor(0);
    graphics.fillRect(this.portraitX, this.portraitY, this.portraitWidth, this.portraitHeight);
    // Clips to the portrait box less one pixel so the item image stays inside it; the full clip is
    // restored right after.
    graphics.setClip(this.portraitX, this.portraitY, this.portraitWidth - 1, this.portraitHeight - 1);
    this.itemList.drawItem(graphics, 0, this.portraitX + 1, this.portraitY, 20, 0);
    
    graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    if (fullRepaint)
    {
      graphics.setColor(16777215);
      graphics.fillRect(this.scoreX, this.scoreY, this.scoreWidth, this.scoreHeight);
      TextRenderer.drawString(graphics, this.scoreX + 3, this.scoreY + 1, 20, 
        TextRenderer.getText(56) + ":");
      // The value shown is the sum of the hero's six point counters, right of the label.
      TextRenderer.drawString(graphics, this.scoreX + this.scoreWidth, this.scoreY + 1, 24, "" + (this.hero.killPoints + this.hero.treasurePoints + this.hero.questPoints + this.hero.explorePoints + this.hero.bonusPoints + this.hero.levelPoints));
      
      graphics.setColor(0);
      graphics.drawRect(this.scoreX, this.scoreY, this.scoreWidth, this.scoreHeight);
    }
    if (fullRepaint)
    {
      // Stats are split into two columns of three at half the box width, with a divider line drawn
      // between them.
      int half = this.statsWidth / 2;
      graphics.setColor(16777215);
      graphics.fillRect(this.statsX, this.statsY, this.statsWidth, this.statsHeight);
      drawRows(graphics, 3, this.statsX, this.statsY, this.statsWidth);
      
      TextRenderer.drawString(graphics, this.statsX + 3, this.statsY + 1, 20, 
        TextRenderer.getText(50) + " " + this.hero.stats[0]);
      TextRenderer.drawString(graphics, this.statsX + 3, this.statsY + this.rowHeight, 20, 
        TextRenderer.getText(51) + " " + this.hero.stats[1]);
      TextRenderer.drawString(graphics, this.statsX + 3, this.statsY + this.rowHeight * 2, 20, 
        TextRenderer.getText(52) + " " + this.hero.stats[2]);
      
      TextRenderer.drawString(graphics, this.statsX + 3 + half, this.statsY + 1, 20, 
        TextRenderer.getText(53) + " " + this.hero.stats[3]);
      TextRenderer.drawString(graphics, this.statsX + 3 + half, this.statsY + this.rowHeight, 20, 
        TextRenderer.getText(54) + " " + this.hero.stats[4]);
      TextRenderer.drawString(graphics, this.statsX + 3 + half, this.statsY + this.rowHeight * 2, 20, 
        TextRenderer.getText(55) + " " + this.hero.stats[5]);
      
      graphics.setColor(0);
      graphics.drawLine(this.statsX + half, this.statsY, this.statsX + half, this.statsY + this.statsHeight);
      graphics.drawRect(this.statsX, this.statsY, this.statsWidth, this.statsHeight);
    }
    if (fullRepaint)
    {
      drawRows(graphics, 4, this.infoX, this.infoY, this.infoWidth);
      
      TextRenderer.drawString(graphics, this.infoX + 3, this.infoY + 1, 20, 
        TextRenderer.getText(57) + ":");
      TextRenderer.drawString(graphics, this.infoX + 3, this.infoY + this.rowHeight, 20, 
        TextRenderer.getText(58) + ":");
      TextRenderer.drawString(graphics, this.infoX + 3, this.infoY + this.rowHeight * 2, 20, 
        TextRenderer.getText(59) + ":");
      TextRenderer.drawString(graphics, this.infoX + 3, this.infoY + this.rowHeight * 3, 20, 
        TextRenderer.getText(60) + ":");
      
      // Counts item slots holding at least one item. Each such slot lowers the first info value by
      // 7; e.g. stats[6] of 50 with two held kinds shows 36.
      int itemCount = 0;
      for (int index = 0; index < this.hero.items.length; index++) {
        if (this.hero.items[index] > 0) {
          itemCount++;
        }
      }
      TextRenderer.drawString(graphics, this.infoX - 3 + this.infoWidth, this.infoY + 1, 24, 
        "" + (this.hero.stats[6] - itemCount * 7));
      TextRenderer.drawString(graphics, this.infoX - 3 + this.infoWidth, this.infoY + this.rowHeight, 24, 
        "" + this.hero.character.attack);
      TextRenderer.drawString(graphics, this.infoX - 3 + this.infoWidth, this.infoY + this.rowHeight * 2, 24, 
        "" + this.hero.character.defense);
      TextRenderer.drawString(graphics, this.infoX - 3 + this.infoWidth, this.infoY + this.rowHeight * 3, 24, 
        "" + this.hero.character.health.value + "/" + this.hero.character.maxHealth);
      
      graphics.setColor(0);
      graphics.drawRect(this.infoX, this.infoY, this.infoWidth, this.infoHeight);
    }
    // Item list: a header row plus seven striped rows. The loop reads hero.items[0..6], so
    // hero.items needs at least seven entries. In state 5 the cursor row is highlighted and the
    // frame pulses.
    if ((fullRepaint) || (this.state == 5))
    {
      graphics.setColor(8708692);
      graphics.fillRect(this.itemsX, this.itemsY, this.itemsWidth, this.rowHeight);
      
      drawRows(graphics, 7, this.itemsX, this.itemsY + this.rowHeight, this.itemsWidth);
      if (this.state == 5) {
        drawHighlight(graphics, this.itemsX, this.itemsY + this.rowHeight * (this.itemIndex + 1), this.itemsWidth, this.rowHeight);
      }
      TextRenderer.drawText(graphics, this.itemsX + this.itemsWidth / 2, this.itemsY + 1, 17, 61);
      for (int index = 0; index < 7; index++)
      {
        byte count = this.hero.items[index];
        // Each row shows the item's name text (ids counting up from 62) and its count, or "--"
        // when none are held.
        TextRenderer.drawString(graphics, this.itemsX + this.itemsWidth / 2, this.itemsY + this.rowHeight * (index + 1), 17, count > 0 ? TextRenderer.getText(62 + index) + " " + count : "--");
      }
      graphics.setColor(0);
      graphics.drawLine(this.itemsX, this.itemsY + this.rowHeight, this.itemsX + this.itemsWidth, this.itemsY + this.rowHeight);
      if (this.state == 5) {
        drawPulsingFrame(graphics, this.itemsX, this.itemsY, this.itemsWidth, this.itemsHeight);
      } else {
        graphics.drawRect(this.itemsX, this.itemsY, this.itemsWidth, this.itemsHeight);
      }
    }
    // The options page (7) and the confirm page (8) replace the main menu in the same box. On the
    // other sub pages the main menu is still drawn on a full repaint, but without a highlight and
    // with a still frame.
    if ((fullRepaint) || (this.state == 7) || (this.state == 8) || (this.state == 3))
    {
      graphics.setColor(0);
      graphics.drawRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
      graphics.setColor(3907578);
      graphics.fillRect(this.menuX, this.menuY, this.menuWidth, this.rowHeight);
      graphics.setColor(11983869);
      graphics.fillRect(this.menuX, this.menuY + this.rowHeight, this.menuWidth, this.menuHeight - this.rowHeight);
      if (this.state == 7)
      {
        drawHighlight(graphics, this.menuX, this.menuY + this.rowHeight * (this.optionIndex + 1), this.menuWidth, this.rowHeight);
        
        TextRenderer.drawText(graphics, this.menuX + this.menuWidth / 2, this.menuY + 1, 17, 84);
        TextRenderer.drawString(graphics, this.menuX + 3, this.menuY + this.rowHeight, 20, TextRenderer.getText(93));
        // The value column uses text 97 when the setting is on and 98 when it is off; the rows
        // below do the same.
        TextRenderer.drawText(graphics, this.menuX + this.menuWidth - 3, this.menuY + this.rowHeight, 24, DeviceUtil.isVibrationEnabled() ? 97 : 98);
        
        TextRenderer.drawString(graphics, this.menuX + 3, this.menuY + this.rowHeight * 2, 20, TextRenderer.getText(94));
        TextRenderer.drawText(graphics, this.menuX + this.menuWidth - 3, this.menuY + this.rowHeight * 2, 24, DeviceUtil.isSoundEnabled() ? 97 : 98);
        
        TextRenderer.drawString(graphics, this.menuX + 3, this.menuY + this.rowHeight * 3, 20, TextRenderer.getText(117));
        TextRenderer.drawText(graphics, this.menuX + this.menuWidth - 3, this.menuY + this.rowHeight * 3, 24, this.hero.extraOption ? 97 : 98);
        
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 4, 20, 95);
        
        graphics.setColor(0);
        graphics.drawLine(this.menuX, this.menuY + this.rowHeight, this.menuX + this.menuWidth, this.menuY + this.rowHeight);
        drawPulsingFrame(graphics, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
      }
      else if (this.state == 8)
      {
        // Confirm rows: row 0 shows text 98 and keeps the player on this screen; row 1 shows text
        // 97 and leads to exit state 1.
        drawHighlight(graphics, this.menuX, this.menuY + this.rowHeight * (this.confirmIndex + 1), this.menuWidth, this.rowHeight);
        
        TextRenderer.drawText(graphics, this.menuX + this.menuWidth / 2, this.menuY + 1, 17, 96);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight, 20, 98);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 2, 20, 97);
        
        graphics.setColor(0);
        graphics.drawLine(this.menuX, this.menuY + this.rowHeight, this.menuX + this.menuWidth, this.menuY + this.rowHeight);
        drawPulsingFrame(graphics, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
      }
      else
      {
        if (this.state == 3) {
          // Rows sit one below the header, so menuIndex i highlights row i + 1.
          drawHighlight(graphics, this.menuX, this.menuY + this.rowHeight * (this.menuIndex + 1), this.menuWidth, this.rowHeight);
        }
        TextRenderer.drawText(graphics, this.menuX + this.menuWidth / 2, this.menuY + 1, 17, 79);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight + 1, 20, 80);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 2 + 1, 20, 81);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 3 + 1, 20, 82);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 4 + 1, 20, 83);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 5 + 1, 20, 84);
        TextRenderer.drawText(graphics, this.menuX + 3, this.menuY + this.rowHeight * 6 + 1, 20, 85);
        
        graphics.setColor(0);
        graphics.drawLine(this.menuX, this.menuY + this.rowHeight, this.menuX + this.menuWidth, this.menuY + this.rowHeight);
        if (this.state == 3) {
          drawPulsingFrame(graphics, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
        } else {
          graphics.drawRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
        }
      }
    }
    // On the item and notes pages (5 and 6) this box holds the selected item's description or the
    // notes text. In every other state it shows the selected weapon's stats, with the highlight
    // and the slot strip only on the weapon page (4).
    if ((fullRepaint) || (this.state == 6) || (this.state == 5) || (this.state == 4))
    {
      if ((this.state != 6) && (this.state != 5))
      {
        graphics.setColor(8708692);
        graphics.fillRect(this.detailX, this.detailY, this.detailWidth, this.rowHeight);
        
        drawRows(graphics, 6, this.detailX, this.detailY + this.rowHeight, this.detailWidth);
        
        // The label column takes three fifths of the width and values are centred in the rest.
        // Example: detailWidth 90 gives labelWidth 50 and valueWidth 32, so values are centred at
        // x offset 66.
        int labelWidth = this.detailWidth * 3 / 5 - 4;
        int valueWidth = this.detailWidth - this.detailWidth * 3 / 5 - 4;
        graphics.setColor(14376191);
        if (this.state == 4) {
          drawHighlight(graphics, this.detailX, this.detailY + this.rowHeight, this.detailWidth, this.rowHeight);
        }
        TextRenderer.drawText(graphics, this.detailX + this.detailWidth / 2, this.detailY + 1, 17, 86);
        TextRenderer.drawText(graphics, this.detailX + this.detailWidth / 2, this.detailY + this.rowHeight + 1, 17, Hero.weaponNameIds[this.hero.selectedWeapon]);
        
        TextRenderer.drawText(graphics, this.detailX + 3, this.detailY + this.rowHeight * 2 + 1, 20, 87);
        if (this.showDice)
        {
          // damage shown as a number of six-sided dice plus remainder
          int maxDamage = Hero.weaponStats[this.hero.selectedWeapon][1];
          // Whole dice are max / 6, and the remainder is added only when non-zero. Example: max 15
          // gives 2 dice and "2D6+3"; max 12 gives "2D6".
          int dice = maxDamage / 6;
          String text = "" + dice + "D6" + (dice * 6 < maxDamage ? "+" + (maxDamage - dice * 6) : "");
          TextRenderer.drawString(graphics, this.detailX + labelWidth + valueWidth / 2, this.detailY + this.rowHeight * 2 + 1, 17, text);
        }
        else
        {
          // Otherwise columns 0 and 1 of the weapon's row are shown as a min-max range.
          String text = "" + Hero.weaponStats[this.hero.selectedWeapon][0] + "-" + Hero.weaponStats[this.hero.selectedWeapon][1];
          TextRenderer.drawString(graphics, this.detailX + labelWidth + valueWidth / 2, this.detailY + this.rowHeight * 2 + 1, 17, text);
        }
        TextRenderer.drawText(graphics, this.detailX + 3, this.detailY + this.rowHeight * 3, 20, 88);
        TextRenderer.drawString(graphics, this.detailX + labelWidth + valueWidth / 2, this.detailY + this.rowHeight * 3, 17, 
          "" + Hero.weaponStats[this.hero.selectedWeapon][2] + "%");
        TextRenderer.drawText(graphics, this.detailX + 3, this.detailY + this.rowHeight * 4, 20, 89);
        
        int value = Hero.weaponStats[this.hero.selectedWeapon][4];
        String text = "" + value;
        TextRenderer.drawString(graphics, this.detailX + labelWidth + valueWidth / 2, this.detailY + this.rowHeight * 4, 17, text);
        
        TextRenderer.drawText(graphics, this.detailX + 3, this.detailY + this.rowHeight * 5, 20, 90);
        TextRenderer.drawString(graphics, this.detailX + labelWidth + valueWidth / 2, this.detailY + this.rowHeight * 5, 17, 
          "" + Hero.weaponStats[this.hero.selectedWeapon][3]);
        TextRenderer.drawText(graphics, this.detailX + 3, this.detailY + this.rowHeight * 6, 20, 91);
        TextRenderer.drawString(graphics, this.detailX + labelWidth + valueWidth / 2, this.detailY + this.rowHeight * 6, 17, 
          "" + Hero.weaponStats[this.hero.selectedWeapon][5]);
        
        graphics.setColor(0);
        graphics.drawLine(this.detailX, this.detailY + this.rowHeight, this.detailX + this.detailWidth, this.detailY + this.rowHeight);
        graphics.drawLine(this.detailX, this.detailY + this.rowHeight * 2, this.detailX + this.detailWidth, this.detailY + this.rowHeight * 2);
        graphics.drawLine(this.detailX + labelWidth, this.detailY + this.rowHeight * 2, this.detailX + labelWidth, this.detailY + this.rowHeight * 7 - 1);
        if (this.state == 4)
        {
          // strip of slots above the panel, one per weapon
          int slotWidth = this.detailWidth / this.hero.weaponsOwned.length - 1;
          int barWidth = slotWidth * this.hero.weaponsOwned.length + this.hero.weaponsOwned.length + 1;
          int barX = this.detailX + this.detailWidth / 2 - barWidth / 2;
          graphics.setColor(0);
          graphics.fillRect(barX - 1, this.detailY - 10, barWidth, 10);
          int index = this.hero.weaponsOwned.length;
          while (--index >= 0)
          {
            // Slot colour: one colour for the selected weapon, one for owned weapons, one for
            // unowned ones.
            if (this.hero.selectedWeapon == index) {
              graphics.setColor(14376191);
            } else if (this.hero.weaponsOwned[index]) {
              graphics.setColor(7681159);
            } else {
              graphics.setColor(8028306);
            }
            graphics.fillRect(barX + index * (slotWidth + 1), this.detailY - 9, slotWidth, 8);
            drawPulsingFrame(graphics, this.detailX, this.detailY, this.detailWidth, this.detailHeight);
          }
        }
        else
        {
          graphics.setColor(0);
          graphics.drawRect(this.detailX, this.detailY, this.detailWidth, this.detailHeight);
        }
        return;
      }
      // The item and notes pages fill the box with a flat colour instead of the striped weapon
      // table.
      graphics.setColor(13823939);
      graphics.fillRect(this.detailX, this.detailY, this.detailWidth, this.detailHeight);
      if (this.state == 5)
      {
        byte count;
        // An empty slot shows only the header text 92 and no description.
        if ((count = this.hero.items[this.itemIndex]) > 0)
        {
          TextRenderer.drawString(graphics, this.detailX + this.detailWidth / 2, this.detailY + 1, 17, TextRenderer.getText(62 + this.itemIndex));
          
          int textId = 0;
          switch (this.itemIndex)
          {
          case 0: 
            textId = 70;
            break;
          case 1: 
            textId = 71;
            break;
          case 2: 
            textId = 72;
            break;
          case 3: 
            // Items 3 and 6 choose a different description when exactly one is held.
            if (count == 1) {
              textId = 73;
            } else {
              textId = 74;
            }
            break;
          case 4: 
            textId = 75;
            break;
          case 5: 
            textId = 76;
            break;
          case 6: 
            if (count == 1) {
              textId = 77;
            } else {
              textId = 78;
            }
            break;
          }
          // The description is wrapped to the box width less 2 pixels.
          TextRenderer.drawString(graphics, this.detailX + this.detailWidth / 2, this.detailY + this.detailHeight, 33, TextRenderer.wrapText(TextRenderer.getText(textId), this.detailWidth - 2));
        }
        else
        {
          TextRenderer.drawString(graphics, this.detailX + this.detailWidth / 2, this.detailY + 1, 17, TextRenderer.getText(92));
        }
        graphics.setColor(0);
        graphics.drawRect(this.detailX, this.detailY, this.detailWidth, this.detailHeight);
        return;
      }
      if (this.state == 6)
      {
        TextRenderer.drawString(graphics, this.detailX + this.detailWidth / 2, this.detailY + 1, 17, TextRenderer.getText(83));
        // The hero's notes text is wrapped to fit and centred in the box. The header reuses text
        // 83, the same id as the main-menu row that opens this page.
        TextRenderer.drawString(graphics, this.detailX + this.detailWidth / 2, this.detailY + this.detailHeight / 2, 3, TextRenderer.wrapText(this.hero.notesText, this.detailWidth - 2));
        drawPulsingFrame(graphics, this.detailX, this.detailY, this.detailWidth, this.detailHeight);
      }
    }
  }
  
  /**
   * Fills the given number of stripes, each rowHeight tall, alternating two colours and starting
   * with the even-row colour at y. Callers pass the first row below a header, so the stripes line
   * up with the text rows.
   */
  protected final void drawRows(Graphics graphics, int rows, int x, int y, int width)
  {
    for (int row = 0; row < rows; row++)
    {
      graphics.setColor(row % 2 == 1 ? 16777215 : 13823939);
      graphics.fillRect(x, y + this.rowHeight * row, width, this.rowHeight);
    }
  }
  
  /**
   * Returns the next owned weapon above the current one, or the current index if there is none.
   * Example: owned {true, false, true, true} gives 2 from index 0 and 3 from index 3. It only
   * reads; callers assign the result.
   */
  public final byte nextWeapon()
  {
    int index = this.hero.selectedWeapon;
    do
    {
      index++;
      if (index >= this.hero.weaponsOwned.length) {
        return this.hero.selectedWeapon;
      }
    } while (!this.hero.weaponsOwned[index]);
    return (byte)index;
  }
  
  /**
   * Mirrors nextWeapon, scanning downward. From index 0 the loop never runs, so 0 comes back.
   */
  public final byte previousWeapon()
  {
    int index = this.hero.selectedWeapon;
    while (--index >= 0) {
      if (this.hero.weaponsOwned[index]) {
        return (byte)index;
      }
    }
    return this.hero.selectedWeapon;
  }
  
  /**
   * Only records the action; state changes wait for applyPendingAction in the frame loop. Number
   * keys and direction constants share cases, while star or pound toggles the damage format at
   * once and marks the screen dirty.
   */
  public final void onKeyInput(int keyCode, int gameAction)
  {
    switch (keyCode)
    {
    case Canvas.KEY_NUM2: 
    case Canvas.UP: 
      this.pendingAction = 4;
      break;
    case Canvas.KEY_NUM8: 
    case Canvas.DOWN: 
      this.pendingAction = 5;
      break;
    case Canvas.KEY_STAR: 
    case Canvas.KEY_POUND: 
      this.dirty = true;
      this.showDice = (!this.showDice);
      break;
    case Canvas.KEY_NUM4: 
    case Canvas.LEFT: 
      this.pendingAction = 2;
      break;
    case Canvas.KEY_NUM6: 
    case Canvas.RIGHT: 
      this.pendingAction = 3;
      break;
    case Canvas.KEY_NUM0: 
    case Canvas.KEY_NUM5: 
    case -5: 
    case -6: 
    case -7: 
      this.pendingAction = 1;
    }
  }
  
  /**
   * Key releases need no handling on this screen.
   */
  protected final void handleKeyReleased(int keyCode, int gameAction) {}
}
