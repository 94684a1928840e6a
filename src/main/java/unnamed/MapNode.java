package unnamed;

/**
 * One exit of a stage map, built from a row of GameScene's node table
 * {group, side, x, y, w, h, startX, startY}. id / 10 is the map number, id % 10 the side (0..3).
 */
public final class MapNode {
    public int id;
    public int srcX;
    public int srcY;
    public int dstX;
    public int dstY;
    public int startX;
    public int startY;

    public MapNode(int[] row) {
        this.id = row[0] * 10 + row[1];
        // Exit rectangle in pixels: x, y, width, height.
        this.srcX = row[2];
        this.srcY = row[3];
        this.dstX = row[4];
        this.dstY = row[5];
        // Where the heroes enter and the enemies gather, in pixels.
        this.startX = row[6];
        this.startY = row[7];
    }
}
