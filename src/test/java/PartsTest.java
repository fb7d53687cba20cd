/*
 * Checks single parts of the game by calling them directly through Phone's reflection helpers
 * instead of keys. These are a save file's round trip through RmsStorage, TextRenderer's wrapping,
 * measuring and anchored drawing, and Creature's handling of a blow. Unlike the other test
 * classes, the order of these tests is not fixed, and each one builds what it needs itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules that the jobs rest on: the storage, the text blocks, the blows.
public class PartsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.wipe();
        Phone.start();
    }

    @Test
    public void aWrittenFileIsThereAfterCommitAndAFreshInit() throws Exception {
        Class<?> storage = Phone.cls("RmsStorage");
        // reg4.dat is a file name that no other test here reads or writes.
        Object file = storage.getConstructor(String.class).newInstance("reg4.dat");
        Phone.call(file, "open");
        DataOutputStream dos = (DataOutputStream) Phone.call(file, "openOutput");
        dos.writeByte(7);
        dos.writeInt(1234);
        dos.close();
        Phone.call(file, "close");
        // commit and then init make the store reload, so the read below has to come from what was
        // saved, not from the open object.
        Phone.call(storage, "commit");
        Phone.call(storage, "init");
        Object again = storage.getConstructor(String.class).newInstance("reg4.dat");
        Phone.call(again, "open");
        DataInputStream dis = (DataInputStream) Phone.call(again, "openInput");
        assertEquals(7, dis.readByte());
        assertEquals(1234, dis.readInt());
        // exists is checked on the class itself, after the reload.
        assertTrue((Boolean) Phone.call(storage, "exists"));
    }

    @Test
    public void wrappedLinesFitAndTheirOwnBreaksStay() throws Exception {
        Class<?> text = Phone.cls("TextRenderer");
        // Width 60 forces breaks, and the text already holds a '~' before "seven".
        String wrapped = (String) Phone.call(text, "wrapText", "one two three four five six~seven", 60);
        // Wrapping only turns spaces into '~': with every '~' read as a space, the words come back
        // unchanged and in order.
        assertEquals("one two three four five six seven", wrapped.replace('~', ' '));
        assertTrue(wrapped.endsWith("~seven"));
        for (String line : wrapped.split("~")) {
            // measure returns width then height, and every wrapped line has to be at most 60 wide.
            assertTrue(line, ((int[]) Phone.call(text, "measure", line))[0] <= 60);
        }
        int[] size = (int[]) Phone.call(text, "measure", wrapped);
        // Height is lines times fontHeight: for example, three lines in a 12-pixel font measure
        // 36.
        assertEquals(wrapped.split("~").length * (Integer) Phone.call(text, "fontHeight"), size[1]);
    }

    // Rows of the image that hold a lit pixel in column range [from, to).
    private static boolean lit(Image image, int fromRow, int toRow) {
        // Scans rows fromRow up to, but not including, toRow across columns 0 to 99, so the image
        // must be at least 100 wide. The mask drops alpha, so any colour but black counts as lit,
        // and the first one returns true.
        int[] rgb = new int[100];
        for (int y = fromRow; y < toRow; y++) {
            image.getRGB(rgb, 0, 100, 0, y, 100, 1);
            for (int x = 0; x < 100; x++) {
                if ((rgb[x] & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aBlockStandsWhereItsAnchorPutsIt() throws Exception {
        Class<?> text = Phone.cls("TextRenderer");
        Phone.call(text, "setPalette", (Object) new int[]{0, -1, 0, 0});
        // The clip covers the whole 100 by 100 image, so no part of the block is cut off.
        Phone.call(text, "setClip", 0, 0, 100, 100);
        int height = ((int[]) Phone.call(text, "measure", "Ab~Cd"))[1];
        // BOTTOM | HCENTER: the two lines stand above y.
        Image bottom = Image.createImage(100, 100);
        Graphics g = bottom.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        Phone.call(text, "drawText", g, 50, 60, Graphics.BOTTOM | Graphics.HCENTER, "Ab~Cd");
        // With BOTTOM at y 60, the block sits in rows 60 - height up to 60; for a height of 24,
        // that is rows 36 to 59.
        assertTrue(lit(bottom, 60 - height, 60));
        // Row 60 and the row just above the block are left unchecked, a one-pixel margin on each
        // side.
        assertTrue(!lit(bottom, 61, 100) && !lit(bottom, 0, 60 - height - 1));
        // VCENTER | HCENTER: half above y, half below.
        Image center = Image.createImage(100, 100);
        g = center.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        Phone.call(text, "drawText", g, 50, 50, Graphics.VCENTER | Graphics.HCENTER, "Ab~Cd");
        // Each half needs some lit row: with height 24, rows 38 to 49 and rows 50 to 61.
        assertTrue(lit(center, 50 - height / 2, 50) && lit(center, 50, 50 + height / 2));
        // One row above the block and two below it go unchecked, so an odd height that rounds down
        // still passes.
        assertTrue(!lit(center, 0, 50 - height / 2 - 1) && !lit(center, 50 + height / 2 + 2, 100));
    }

    @Test
    public void aBlowPastTheDefenceTakesHealthDownToNoLower() throws Exception {
        // The numbers below fit a health of 10 and a blow reduced by 3: a blow of 2 does 0, and a
        // blow of 7 does 4 and leaves 6.
        Object monster = Phone.cls("Creature").getConstructor(int.class, int.class, int.class).newInstance(5, 3, 10);
        assertEquals(0, Phone.call(monster, "takeBlow", 2));
        assertEquals(4, Phone.call(monster, "takeBlow", 7));
        assertEquals(6, Phone.get(Phone.get(monster, "health"), "value"));
        Phone.call(monster, "takeBlow", 40);
        // A blow of 40 would take 6 down past zero; the health stops at 0 instead.
        assertEquals(0, Phone.get(Phone.get(monster, "health"), "value"));
    }
}
