package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers: a transformed image region (the sprite parts), plain text and the name
 * panel drawn over a selected unit.
 */
public final class SpriteDrawer {
    // End pieces of the name panel, drawn at its left and right edges when loaded.
    public static Image panelLeft;
    public static Image panelRight;

    /**
     * transform is a MIDP Sprite.TRANS_* value; (x, y) is the top-left corner on the screen.
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The colour is the caller's.
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(GameUtil.smallFont);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Fills the rectangle first, then draws each end piece that is not null over it.
     */
    public static void drawPanel(Graphics g, Image left, Image right, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        if (left != null) {
            // Anchored TOP | RIGHT at x, so the left piece ends at the fill's left edge and lies
            // outside it.
            g.drawImage(left, x, y, Graphics.TOP | Graphics.RIGHT);
        }
        if (right != null) {
            // Anchored TOP | LEFT at x + width, so the right piece starts just past the fill.
            g.drawImage(right, x + width, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
