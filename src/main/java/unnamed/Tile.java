package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One 16x16 cell of a map layer: its slice of the tile sheets and its index in them, so that
 * TileMap.rebuildImages can give the slice back after clearCache dropped it.
 */
public final class Tile {
    public Image image;
    public int imageIndex;
    private byte flags;

    public Tile(Image image, int imageIndex) {
        this.image = image;
        this.imageIndex = imageIndex;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.image != null) {
            // 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the tile's top-left; a tile whose
            // image was dropped draws nothing.
            g.drawImage(this.image, x, y, 20);
        }
    }
}
