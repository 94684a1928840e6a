/*
 * Holds one drawing primitive (an image region, a line, a rectangle, a triangle, an arc, a round
 * rectangle or text) decoded from a binary stream, and replays it onto a Graphics. read must run
 * first: it takes a kind byte and then only the fields that kind uses. paint switches on the same
 * kind to pick the Graphics call, and width, height, x2 and y2 mean different things for different
 * kinds. The caller supplies the anchor point and, for image regions only, a transform.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawCommand  {
    /**
     * Primitive selector, 0 through 10; any other value is read without further fields and paints
     * nothing.
     */
    private int kind;
    private int color;
    private String text;
    private int index;
    private short x;
    private short y;
    /**
     * For kinds 1, 4 and 5 these are the second point's absolute coordinates, not a size; for
     * rectangles, arcs and image regions they are a width and height.
     */
    protected short width;
    protected short height;
    /**
     * Third triangle vertex for kinds 4 and 5, start and arc angles for arcs 6 and 7, and corner
     * arc width and height for round rectangles 8 and 9.
     */
    private int x2;
    private int y2;
    private Image image;

    public DrawCommand() {
        // Kind 0 never reads a colour, so an image-region command keeps this -1 when paint calls
        // setColor.
        this.color = -1;
    }
    /**
     * Only (cx, cy) comes from the caller, and every other coordinate is used as stored. Moving
     * cx, cy therefore shifts the first point of a line or triangle while its other vertices stay
     * put.
     */
    protected final void paint(Graphics g, int cx, int cy, byte transform) {
        g.setColor(this.color);
        switch (this.kind) {
            case 0:
                // x, y, width and height select the source rectangle within the image; transform
                // is passed on for this kind only.
                SpriteDrawer.drawRegion(g, this.image, cx, cy, this.x, this.y, this.width, this.height, transform);
                break;
            case 1:
                g.drawLine(cx, cy, (int) this.width, (int) this.height);
                break;
            case 2:
                g.drawRect(cx, cy, (int) this.width, (int) this.height);
                break;
            case 3:
                g.fillRect(cx, cy, (int) this.width, (int) this.height);
                break;
            case 5:
                g.fillTriangle(cx, cy, (int) this.width, (int) this.height, this.x2, this.y2);
                break;
            case 6:
                g.drawArc(cx, cy, (int) this.width, (int) this.height, this.x2, this.y2);
                break;
            case 7:
                g.fillArc(cx, cy, (int) this.width, (int) this.height, this.x2, this.y2);
                break;
            case 8:
                g.drawRoundRect(cx, cy, (int) this.width, (int) this.height, this.x2, this.y2);
                break;
            case 9:
                g.fillRoundRect(cx, cy, (int) this.width, (int) this.height, this.x2, this.y2);
                break;
            case 4:
                g.drawLine(cx, cy, (int) this.width, (int) this.height);
                // The outline of the triangle with vertices (cx, cy), (width, height) and (x2, y2).
                g.drawLine(this.x2, this.y2, (int) this.width, (int) this.height);
                g.drawLine(this.x2, this.y2, cx, cy);
                break;
            case 10:
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (cx, cy) is the text's top-left
                // corner.
                SpriteDrawer.drawText(g, this.text, cx, cy, 20);
                break;
        }
    }

    /**
     * Layout after the kind byte: kind 0 has four shorts for the source rectangle and a byte
     * indexing ss.images; kinds 1 to 3 have an int colour and two shorts; kinds 4 to 9 have an int
     * colour and four shorts; kind 10 has an int colour and a UTF string. A filled rectangle is 1
     * + 4 + 2 + 2 = 9 bytes.
     */
    protected final void read(int index, DataInputStream stream, SpriteSheet ss) {
        // Any exception, such as end of stream or a bad image index, is discarded. Fields set
        // before it keep their new values and the rest keep their old ones.
        try {
            this.index = index;
            this.kind = (int) stream.readByte();
            switch (this.kind) {
                case 0:
                    this.x = stream.readShort();
                    this.y = stream.readShort();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    // The index byte is signed, so it can only reach ss.images entries 0 to 127.
                    byte offset = stream.readByte();
                    this.image = ss.images[offset];
                    break;
                case 1:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    break;
                case 2:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    break;
                case 3:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    break;
                case 5:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    this.x2 = (int) stream.readShort();
                    this.y2 = (int) stream.readShort();
                    break;
                case 6:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    this.x2 = (int) stream.readShort();
                    this.y2 = (int) stream.readShort();
                    break;
                case 7:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    this.x2 = (int) stream.readShort();
                    this.y2 = (int) stream.readShort();
                    break;
                case 8:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    this.x2 = (int) stream.readShort();
                    this.y2 = (int) stream.readShort();
                    break;
                case 9:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    this.x2 = (int) stream.readShort();
                    this.y2 = (int) stream.readShort();
                    break;
                case 4:
                    this.color = stream.readInt();
                    this.width = stream.readShort();
                    this.height = stream.readShort();
                    this.x2 = (int) stream.readShort();
                    this.y2 = (int) stream.readShort();
                    break;
                case 10:
                    this.color = stream.readInt();
                    this.text = stream.readUTF();
                    break;
            }
        } catch (Exception e) {
	        
        }
    }
}
