package unnamed;

/**
 * One exit of a stage map, built from a row of GameScene's node table
 * {group, side, x, y, w, h, startX, startY}. id / 10 is the map number, id % 10 the side (0..3).
 */
public final class MapNode {
    public int id;
    public int exitX;
    public int exitY;
    public int exitWidth;
    public int exitHeight;
    public int startX;
    public int startY;

    public MapNode(int[] row) {
        // Group 3, side 2 gives id 32; side must stay below 10 or ids of different maps collide.
        this.id = row[0] * 10 + row[1];
        // Exit rectangle in pixels: x, y, width, height.
        this.exitX = row[2];
        this.exitY = row[3];
        this.exitWidth = row[4];
        this.exitHeight = row[5];
        // Where the heroes enter and the enemies gather, in pixels.
        this.startX = row[6];
        this.startY = row[7];
    }
}
