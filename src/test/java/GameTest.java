/*
 * Plays one saved game from a new start to its end through the keypad. Each test picks up the
 * screen and save slot the one before it left, so the NAME_ASCENDING order a_ to e_ is required.
 * Keys go in through Phone.press, and results are read back from the game's own fields and from
 * the first byte of slot 1's save, read by progress. chooseSlot is the shared way from the main
 * menu into a slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// New game, the level, the character sheet, continuing, dying, and the end.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * The store is wiped once for the whole class, so slot 1 is empty in test a and keeps its save
     * for every later test.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.wipe();
        Phone.start();
        // Phone.start returns on the title screen, and FIRE leaves it for the main menu dialog
        // that test a starts from.
        Phone.press(Phone.FIRE);
        Phone.awaitTop("Dialog");
    }

    // The progress byte of a save slot, read through the game's own storage.
    private static int progress(int slot) throws Exception {
        // Slot 1 gives the file name reg1.dat. Only the first byte is read, as a signed byte
        // widened to int.
        Object file = Phone.cls("RmsStorage").getConstructor(String.class).newInstance("reg" + slot + ".dat");
        Phone.call(file, "open");
        DataInputStream dis = (DataInputStream) Phone.call(file, "openInput");
        return dis.readByte();
    }

    // From the main menu: New game (1) or Continue (0), then the slot.
    private static void chooseSlot(int menuRow, int slot) throws Exception {
        // menuRow counts DOWN presses from the first menu row and slot counts from 1, so
        // chooseSlot(0, 2) fires the first row and then moves one row down to the second slot.
        for (int i = 0; i < menuRow; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Object slots = Phone.awaitTop("Dialog");
        // The slot list is recognised by its title, the text with id 102, before any key is sent
        // to it.
        assertEquals(Phone.text(102), Phone.get(slots, "title"));
        for (int i = 1; i < slot; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_newGameAsksForHintsShowsTheIntroAndStartsLevelOne() throws Exception {
        chooseSlot(1, 1);
        Object hints = Phone.awaitTop("Dialog");
        assertEquals(Phone.text(8), Phone.get(hints, "title"));
        Phone.press(Phone.FIRE);
        Object story = Phone.awaitTop("ModeScreen");
        // '~' breaks lines in the game's texts, so it is turned into a space before comparing with
        // the unbroken text.
        assertEquals(Phone.text(130), ((String) Phone.get(story, "story")).replace('~', ' '));
        Phone.press(Phone.FIRE);
        Object hero = Phone.awaitTop("Hero");
        assertEquals(1, Phone.get(hero, "level"));
        // FIRE on the hints dialog took its first row, which left extraOption on; test b turns it
        // off again.
        assertTrue((Boolean) Phone.get(hero, "extraOption"));
        // Starting level 1 has already written progress 1 into slot 1.
        assertEquals(1, progress(1));
    }

    @Test
    public void b_theSheetOpensItsPagesAndQuitsAfterItsQuestion() throws Exception {
        // Test a left the level running, so the Hero on top is the one this test drives.
        Object hero = Phone.top();
        // 48 is the MIDP key code of the 0 key, which opens the sheet from the level; 42, the *
        // key, is used below.
        Phone.press(48);
        Object sheet = Phone.awaitTop("CharacterScreen");
        // Weapons: * shows the dice; back.
        Phone.press(Phone.DOWN, Phone.FIRE, 42);
        assertEquals((byte) 4, Phone.get(sheet, "state"));
        assertTrue((Boolean) Phone.get(sheet, "showDice"));
        // Items, then notes.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals((byte) 5, Phone.get(sheet, "state"));
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals((byte) 6, Phone.get(sheet, "state"));
        assertEquals(Phone.text(103) + " 1: 2 " + Phone.text(128), Phone.get(hero, "notesText"));
        // Options: hints off, then back to the menu and back to the level.
        Phone.press(Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertFalse((Boolean) Phone.get(hero, "extraOption"));
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        // The same Hero instance comes back, so leaving the sheet does not restart the level.
        assertEquals(hero, Phone.awaitTop("Hero"));
        // Quit: No stays on the sheet, Yes ends the game and returns to the menu.
        Phone.press(48, Phone.UP, Phone.FIRE, Phone.FIRE);
        assertEquals((byte) 3, Phone.get(Phone.awaitTop("CharacterScreen"), "state"));
        Phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        String[] rows = (String[]) Phone.get(Phone.awaitTop("Dialog"), "rows");
        assertEquals(Phone.text(111), rows[0]);
        // Quitting leaves resultIndex 1 on the Hero; test d expects 3 after a death.
        assertEquals(1, Phone.get(hero, "resultIndex"));
    }

    @Test
    public void c_aUsedSlotAsksBeforeANewGameAndAnEmptyOneCannotBeContinued() throws Exception {
        chooseSlot(1, 1);
        Object question = Phone.awaitTop("Dialog");
        // A used slot asks first, with a '~'-joined title built from texts 106, 103, 56 and 107
        // and the numbers 1 and 0.
        assertEquals(Phone.text(106) + "~" + Phone.text(103) + ":  1   " + Phone.text(56) + ": 0~" + Phone.text(107), Phone.get(question, "title"));
        Phone.press(Phone.DOWN, Phone.FIRE);
        // awaitTop alone would return at once, since the question is itself a Dialog; the identity
        // check waits for the next one.
        Phone.await(() -> Phone.top() != question && Phone.topName().equals("Dialog"), 5);
        assertEquals(Phone.text(100), Phone.get(Phone.top(), "title"));
        // The second row declines, and the save byte stays at 1.
        assertEquals(1, progress(1));

        // Continue on slot 2, which no test has written, brings up a MessageBox instead of the
        // game.
        chooseSlot(0, 2);
        Object box = Phone.awaitTop("MessageBox");
        assertEquals(Phone.text(110), Phone.get(box, "title"));
        Phone.press(Phone.FIRE);
        Phone.awaitTop("Dialog");
    }

    @Test
    public void d_dyingReturnsToTheMenuAndTheSlotKeepsItsSave() throws Exception {
        // Continue on slot 1 resumes the save that test c kept.
        chooseSlot(0, 1);
        Object hero = Phone.awaitTop("Hero");
        Object character = Phone.get(hero, "character");
        // The hero is left with one point of health against a monster hitting for 50 at 99 of 99,
        // so the single FIRE below ends in death.
        Phone.set(Phone.get(character, "health"), "value", 1);
        Phone.set(Phone.get(hero, "monster"), "attack", 50);
        Phone.set(Phone.get(hero, "monster"), "maxHealth", 99);
        Phone.set(Phone.get(Phone.get(hero, "monster"), "health"), "value", 99);
        Phone.press(Phone.FIRE);
        Phone.awaitTop("Dialog");
        assertEquals(3, Phone.get(hero, "resultIndex"));
        // A death does not lower the save: the slot still reads 1.
        assertEquals(1, progress(1));
        // Vibration is on: the blow shook the phone.
        assertEquals(75, Phone.get(Phone.cls("com.nokia.mid.ui.DeviceControl"), "vibraFrequency"));
    }

    @Test
    public void e_finishingTheLevelsSavesThemShowsTheStoriesAndTheEnd() throws Exception {
        // FIRE twice on About: the second one reaches the menu screen itself.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.awaitTop("MessageBox");
        Phone.tap(Phone.FIRE);
        // With the box gone, GameMain itself is on top, and the FIRE after it brings the menu
        // dialog back.
        Phone.await(() -> Phone.topName().equals("GameMain"), 5);
        Phone.press(Phone.FIRE);
        Phone.awaitTop("Dialog");
        chooseSlot(0, 1);
        List<String> seen = new ArrayList<String>();
        int postGames = 0;
        // 240000 ms is four minutes for all the levels; the assertion inside the loop fails the
        // test once they have passed.
        long end = System.currentTimeMillis() + 240000;
        // The loop stops on the Dialog titled with text 100, the same title test c reached after
        // declining a new game.
        while (!(Phone.topName().equals("Dialog") && Phone.text(100).equals(Phone.get(Phone.top(), "title")))) {
            assertTrue("the game ends in time", System.currentTimeMillis() < end);
            Object top = Phone.top();
            if (top.getClass().getName().equals("Hero")) {
                // The hero may die on a bad roll: a full health each round keeps this a run through all the levels.
                Object character = Phone.get(top, "character");
                Phone.set(Phone.get(character, "health"), "value", Phone.get(character, "maxHealth"));
            } else if (top.getClass().getName().equals("ModeScreen")) {
                // A screen is recorded on each pass while it is on top, and a FIRE follows each
                // pass. One that needed two FIREs would be recorded twice and break the count of 5
                // below.
                seen.add(((String) Phone.get(top, "story")).replace('~', ' '));
            } else if (top.getClass().getName().equals("MessageBox")) {
                seen.add((String) Phone.get(top, "title") + ((String) Phone.get(top, "text")).replace('~', ' '));
            } else if (top.getClass().getName().equals("GameMain")) {
                // Between screens no key is pressed: it could land on the scores as they come up.
                if ((Integer) Phone.get(top, "state") != 6) {
                    // No FIRE is pressed on these passes; the loop waits 50 ms and looks at the
                    // top screen again.
                    Thread.sleep(50);
                    continue;
                }
                // postGames++ == 0 compares before adding, so only the first score screen checks
                // the save and the wait.
                if (postGames++ == 0) {
                    // By the first score screen the save has gone from 1 to 2.
                    assertEquals(2, progress(1));
                    // The scores wait for a key of their own.
                    Thread.sleep(300);
                    // After 300 ms without a key the scores are still up, so they don't close on
                    // their own.
                    assertEquals(6, Phone.get(top, "state"));
                }
            }
            Phone.press(Phone.FIRE);
        }
        // There are 12 score screens in all, and the save ends at 13, twelve above the 1 it
        // started at.
        assertEquals(12, postGames);
        assertEquals(13, progress(1));
        assertEquals(Phone.text(131), seen.get(0));
        assertEquals(Phone.text(132), seen.get(1));
        assertEquals(Phone.text(133), seen.get(2));
        assertEquals(Phone.text(134), seen.get(3));
        // The fifth entry is a MessageBox whose title is null: string concatenation turns it into
        // the letters "null" before text 121.
        assertEquals("null" + Phone.text(121), seen.get(4));
        // Four stories and one message box; any other screen recorded, or one recorded twice,
        // changes this count.
        assertEquals(5, seen.size());
    }
}
