package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still picture placed on the battle map, with its top-left corner at (x, y). TileMap loads and
 * reloads the image itself.
 */
public final class ImageSprite extends Sprite {
    public byte kind;
    public String imageName;
    public Image image;

    public final void update() {
    }

    public final void reset() {
        // draw skips this sprite until TileMap loads the image again.
        this.image = null;
    }

    public final void draw(Graphics g, int offsetX, int offsetY) {
        if (this.visible && this.image != null) {
            // offsetX and offsetY are the camera, so the image moves opposite to it.
            g.drawImage(this.image, this.x - offsetX, this.y - offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
