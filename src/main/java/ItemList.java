import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// File: ItemList.java
// Purpose: A list of images read from a .lmb resource. The format: a byte, the count of items;
//          for each item two shorts, its width and height; then a PNG image that holds
//          the items stacked from its top down, each at its left edge.
public final class ItemList {
    private int[] widths;
    private int[] heights;
    private int[] tops;
    private Image image;

    public ItemList(String name) throws Exception {
        DataInputStream dis = DeviceUtil.openResource(name);
        // Unsigned, so 0 to 255 items.
        int count = dis.readUnsignedByte();
        this.widths = new int[count];
        this.heights = new int[count];
        this.tops = new int[count];
        int top = 0;
        for (int i = 0; i < count; i++) {
            // Read as signed shorts.
            this.widths[i] = dis.readShort();
            this.heights[i] = dis.readShort();
            // Items stack without gaps: heights 10, 12 and 8 give tops 0, 10 and 22.
            this.tops[i] = top;
            top += this.heights[i];
        }
        // The PNG is the rest of the stream, so every header must be read first.
        this.image = Image.createImage(dis);
        dis.close();
    }

    public final int count() {
        return this.widths.length;
    }

    public final int itemWidth(int i) {
        return this.widths[i];
    }

    public final int itemHeight(int i) {
        return this.heights[i];
    }

    // Draws item i at (x, y) placed by the Graphics anchor, turned by the Sprite transform.
    public final void drawItem(Graphics g, int i, int x, int y, int anchor, int transform) {
        // Each item's region starts at the image's left edge, x 0.
        g.drawRegion(this.image, 0, this.tops[i], this.widths[i], this.heights[i], transform, x, y, anchor);
    }

    public final void release() {
        // After this drawItem cannot be used; the sizes stay readable.
        this.image = null;
    }
}
