/*
 * Walks the main menu from a wiped store in fixed name order, each test starting on the screen the
 * last one left. It checks the title screen and backlight, the row list, and the About and Help
 * boxes. It then changes the sound option and exits the MIDlet. A second start without a wipe
 * shows that sound stayed off while vibration stayed on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start, the main menu, its text boxes and options, and Exit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.wipe();
        Phone.start();
    }

    @Test
    public void a_startShowsTheSplashThenTheTitleThenTheMenu() throws Exception {
        // No key has been pressed yet, so the game is still on the screen Phone.start waited for.
        assertEquals(4, Phone.get(Phone.top(), "phase"));
        // The backlight is on.
        assertEquals(100, ((int[]) Phone.get(Phone.cls("com.nokia.mid.ui.DeviceControl"), "lights"))[0]);
        // DOWN, not FIRE, is enough to leave it for the menu dialog.
        Phone.press(Phone.DOWN);
        String[] rows = (String[]) Phone.get(Phone.awaitTop("Dialog"), "rows");
        // Six rows: the first is text 111 and the last is text 116, the Exit row that test c
        // reaches with UP.
        assertEquals(6, rows.length);
        assertEquals(Phone.text(111), rows[0]);
        assertEquals(Phone.text(116), rows[5]);
    }

    @Test
    public void b_aboutAndHelpShowTheirTextsAndHelpScrolls() throws Exception {
        // The cursor is back on the first row each time the menu opens, so three DOWNs reach About
        // and four reach Help below.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object about = Phone.awaitTop("MessageBox");
        assertEquals(Phone.text(114), Phone.get(about, "title"));
        assertEquals(Phone.text(33), ((String) Phone.get(about, "text")).replace('~', ' '));
        Phone.press(Phone.FIRE);
        Phone.awaitTop("Dialog");
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object help = Phone.awaitTop("MessageBox");
        assertEquals(Phone.text(115), Phone.get(help, "title"));
        Phone.press(Phone.UP);
        // UP on the first line leaves firstLine at 0 rather than going below it.
        assertEquals(0, Phone.get(help, "firstLine"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(help, "firstLine"));
        Phone.press(Phone.FIRE);
        Phone.awaitTop("Dialog");
    }

    @Test
    public void c_optionsAreSavedAndComeBackAfterExitAndANewStart() throws Exception {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Object options = Phone.awaitTop("Dialog");
        // Each option row is its name, text 6, then its value: text 10 before the change and text
        // 11 after.
        assertEquals(Phone.text(6) + " " + Phone.text(10), ((String[]) Phone.get(options, "rows"))[0]);
        // Sound: No.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // The new options dialog is a different object, so the identity check waits past the old
        // one.
        Phone.await(() -> Phone.top() != options && Phone.topName().equals("Dialog"), 5);
        assertEquals(Phone.text(6) + " " + Phone.text(11), ((String[]) Phone.get(Phone.top(), "rows"))[0]);
        // Back, then Exit: the main loop returns and the MIDlet ends.
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.press(Phone.UP, Phone.FIRE);
        Object midlet = Phone.get(Phone.cls("AppLink"), "midlet");
        Phone.await(() -> !((Thread) Phone.get(midlet, "thread")).isAlive(), 5);
        // Once the thread has ended, GameCanvas reports no back buffer.
        assertFalse((Boolean) Phone.call(Phone.cls("GameCanvas"), "hasBackBuffer"));

        // The store is not wiped, so the second start reads the options saved before Exit.
        Phone.start();
        assertFalse((Boolean) Phone.call(Phone.cls("DeviceUtil"), "isSoundEnabled"));
        assertTrue((Boolean) Phone.call(Phone.cls("DeviceUtil"), "isVibrationEnabled"));
    }
}
