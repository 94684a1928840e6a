package unnamed;

/**
 * A point: the map cursor (map coordinates, or screen coordinates while a menu is open) and the
 * shop's flying item.
 */
public final class PathPoint {
    public int x;
    public int y;

    public PathPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Adds the offsets in place: translate(2, -1) on (5, 5) gives (7, 4).
     */
    public final void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }
}
