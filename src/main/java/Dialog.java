import javax.microedition.lcdui.Graphics;

// File: Dialog.java
// Purpose: A modal menu over the title art: a title, then rows that the player moves through
//          with UP/DOWN and chooses with FIRE, 5 or a soft key.
public final class Dialog extends Screen {
    private int x;
    private int y;
    private String titleFont;
    private String rowFont;
    private int[] palette;
    private int[] highlight;
    private String[] rows;
    // Whether moving past the last row comes round to the first, and back.
    private boolean cyclic;
    private String title;
    private ItemList titleArt;
    private int selected;

    // The rows are the texts firstTextId .. firstTextId + count - 1.
    public Dialog(int x, int y, String titleFont, String rowFont, int[] palette, int[] highlight, int firstTextId, int count, boolean cyclic, String title, ItemList titleArt) {
        this(x, y, titleFont, rowFont, palette, highlight, new String[count], cyclic, title, titleArt);
        for (int i = 0; i < count; i++) {
            this.rows[i] = TextRenderer.getText(firstTextId + i);
        }
    }

    // A yes/no question: row 0 is yes.
    public Dialog(int x, int y, String titleFont, String rowFont, int[] palette, int[] highlight, boolean cyclic, String title, ItemList titleArt) {
        this(x, y, titleFont, rowFont, palette, highlight, 97, 2, cyclic, title, titleArt);
    }

    public Dialog(int x, int y, String titleFont, String rowFont, int[] palette, int[] highlight, String[] rows, boolean cyclic, String title, ItemList titleArt) {
        this.x = x;
        this.y = y;
        this.titleFont = titleFont;
        this.rowFont = rowFont;
        this.palette = palette;
        this.highlight = highlight;
        this.rows = rows;
        this.cyclic = cyclic;
        this.title = title;
        this.titleArt = titleArt;
    }

    // Runs the dialog until a row is chosen.
    public final void show() {
        runModal();
    }

    public final byte result() {
        return (byte) this.selected;
    }

    public final void close() {
        this.rows = null;
        this.titleArt = null;
    }

    public final void paintFrame(Graphics g, boolean fullRepaint) {
        paintBackground(g, this.titleArt, this.y);
        TextRenderer.selectFont(this.titleFont);
        TextRenderer.setPalette(this.palette);
        TextRenderer.drawText(g, this.x, this.y, 20, this.title);
        int top = this.y + TextRenderer.measure(this.title)[1] + 2;
        TextRenderer.selectFont(this.rowFont);
        int rowHeight = TextRenderer.fontHeight();
        for (int i = 0; i < this.rows.length; i++) {
            if (i == this.selected) {
                g.setColor(0x225522);
                g.fillRect(this.x, top + i * rowHeight, GameCanvas.width - 2 * this.x, rowHeight);
            }
            TextRenderer.setPalette(i == this.selected ? this.highlight : this.palette);
            TextRenderer.drawText(g, this.x + 4, top + i * rowHeight, 20, this.rows[i]);
        }
    }

    // The menu's backdrop: the title art in the top half, a black box from y down, a green frame.
    public static final void paintBackground(Graphics g, ItemList titleArt, int y) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.centerY);
        for (int i = 0; titleArt != null && i < titleArt.count(); i++) {
            titleArt.drawItem(g, i, GameCanvas.centerX, i * titleArt.itemHeight(0), 17, 0);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, y - 3, GameCanvas.width, GameCanvas.height - y + 3);
        g.setColor(43520);
        g.drawRect(0, 0, GameCanvas.width - 1, GameCanvas.height - 1);
        g.drawLine(0, y - 3, GameCanvas.width, y - 3);
    }

    public final void onKeyInput(int key, int gameAction) {
        int n = this.rows.length;
        if (gameAction == 1) {
            this.selected = this.cyclic ? (this.selected + n - 1) % n : Math.max(0, this.selected - 1);
        } else if (gameAction == 2) {
            this.selected = this.cyclic ? (this.selected + 1) % n : Math.min(n - 1, this.selected + 1);
        } else if (isConfirm(key, gameAction)) {
            this.done = true;
        }
    }
}
