package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A route marker on the strategy map, centred on (x, y); it shows once it is marked finished, so
 * the markers of a route appear one after another.
 */
public final class Effect {
    private Image image;
    private int x;
    private int y;
    private boolean finished;

    public Effect(Image image, int x, int y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics g) {
        // Until setFinished(true) the marker draws nothing, and a marker without an image never
        // draws.
        if (this.finished && this.image != null) {
            g.drawImage(this.image, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }
}
