import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// File: TextRenderer.java
// Purpose: The game's named fonts (MIDP fonts), its texts by id, palettes, and the drawing
//          of text blocks whose lines are split at '~' and placed by a Graphics anchor.
public final class TextRenderer {
    private static Hashtable fonts = new Hashtable();
    private static Hashtable texts = new Hashtable();
    /**
     * Used until selectFont picks a loaded one.
     */
    private static Font font = Font.getDefaultFont();
    // [1] the text's colour, [2] the outline's, 0 for none (ARGB).
    private static int[] palette = new int[]{0, -1, 0, 0};
    private static int clipX = 0;
    private static int clipY = 0;
    /**
     * 10000 by 10000 from the origin leaves the Graphics clip as it is.
     */
    private static int clipWidth = 10000;
    private static int clipHeight = 10000;

    // Loads a named font: "fontBig" large and bold, "console" monospace, the others small.
    public static final void loadFont(String name) {
        if (name.equals("fontBig")) {
            fonts.put(name, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        } else if (name.equals("console")) {
            fonts.put(name, Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        } else {
            fonts.put(name, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
    }

    public static final void releaseFont(String name) {
        fonts.remove(name);
    }

    // Makes a loaded font the one that texts are drawn and measured with.
    public static final void selectFont(String name) {
        // The name must be loaded first: an unknown one gives a null font.
        font = (Font) fonts.get(name);
    }

    // Lines stand two pixels below the font's baseline, tight as a phone's bitmap font,
    // so that the character sheet's eighteen rows fit the 220 pixel screen.
    public static final int fontHeight() {
        return font.getBaselinePosition() + 2;
    }

    public static final int charWidth(char c) {
        return font.charWidth(c);
    }

    // Reads the texts: UTF-8, one a line, its id, a space, then the text.
    public static final void loadTexts(String name) throws Exception {
        DataInputStream dis = DeviceUtil.openResource(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // The resource is read to its end byte by byte, since its length is not known ahead.
        while ((b = dis.read()) != -1) {
            bytes.write(b);
        }
        dis.close();
        // Decoded whole, so no multi-byte character is split.
        String all = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            // trim also drops the '\r' of CRLF lines.
            String line = all.substring(start, end).trim();
            int space = line.indexOf(' ');
            // Lines that do not begin with a digit, or have no space after their first character,
            // are skipped. The part before the space must be all digits, and a repeated id
            // replaces the earlier text.
            if (space > 0 && Character.isDigit(line.charAt(0))) {
                texts.put(Integer.valueOf(line.substring(0, space)), line.substring(space + 1));
            }
            start = end + 1;
        }
    }

    public static final String getText(int id) {
        // An unknown id gives null, which string concatenation shows as "null".
        return (String) texts.get(new Integer(id));
    }

    public static final int[] createPalette() {
        // A new array on each call, so palettes can be changed apart.
        return new int[]{0, -1, 0, 0};
    }

    public static final void setPalette(int[] p) {
        // The array itself is kept: later changes to it show in the next text drawn.
        palette = p;
    }

    // Texts are drawn only inside this rectangle.
    public static final void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static final void drawText(Graphics g, int x, int y, int anchor, int textId) {
        drawText(g, x, y, anchor, getText(textId));
    }

    public static final void drawString(Graphics g, int x, int y, int anchor, String s) {
        drawText(g, x, y, anchor, s);
    }

    // Draws the '~' lines of s as a block placed at (x, y) by the anchor.
    public static final void drawText(Graphics g, int x, int y, int anchor, String s) {
        int[] size = measure(s);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= size[1] / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= size[1];
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects, so the text clip can only narrow the caller's, whose clip comes
        // back at the end.
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
        g.setFont(font);
        int start = 0;
        // "<=" makes an empty string, or a trailing '~', give one empty line more, the same count
        // measure() makes.
        while (start <= s.length()) {
            int end = s.indexOf('~', start);
            if (end < 0) {
                end = s.length();
            }
            String line = s.substring(start, end);
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lx -= font.stringWidth(line) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx -= font.stringWidth(line);
            }
            // The outline first, one pixel round the text, then the text.
            if (palette[2] != 0) {
                // setColor takes RGB, so the alpha byte is dropped; opaque black 0xFF000000 still
                // draws an outline, since only 0 turns it off.
                g.setColor(palette[2] & 0xFFFFFF);
                g.drawString(line, lx - 1, y, 20);
                g.drawString(line, lx + 1, y, 20);
                g.drawString(line, lx, y - 1, 20);
                g.drawString(line, lx, y + 1, 20);
            }
            g.setColor(palette[1] & 0xFFFFFF);
            g.drawString(line, lx, y, 20);
            y += fontHeight();
            start = end + 1;
        }
        g.setClip(cx, cy, cw, ch);
    }

    // The width of the widest line and the height of all the lines of s.
    public static final int[] measure(String s) {
        int width = 0;
        int lines = 0;
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf('~', start);
            if (end < 0) {
                end = s.length();
            }
            // "ab~cde" is 2 lines: the width of the wider line, and twice the font height.
            width = Math.max(width, font.stringWidth(s.substring(start, end)));
            lines++;
            start = end + 1;
        }
        return new int[]{width, lines * fontHeight()};
    }

    // Breaks s at spaces into '~' lines no wider than width; its own '~' stay.
    public static final String wrapText(String s, int width) {
        StringBuffer out = new StringBuffer();
        int lineStart = 0;
        int start = 0;
        while (start < s.length()) {
            int end = start;
            // A word ends at a space or '~'; one wider than width is not split and stands alone on
            // its line.
            while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '~') {
                end++;
            }
            // The width is measured from the start of the current line with the next word added.
            if (out.length() > lineStart && font.stringWidth(out.toString().substring(lineStart) + " " + s.substring(start, end)) > width) {
                out.append('~');
                lineStart = out.length();
            } else if (out.length() > lineStart) {
                out.append(' ');
            }
            out.append(s.substring(start, end));
            // A '~' of s always breaks and starts a new line.
            if (end < s.length() && s.charAt(end) == '~') {
                out.append('~');
                lineStart = out.length();
            }
            start = end + 1;
        }
        return out.toString();
    }
}
