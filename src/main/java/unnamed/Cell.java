/*
 * Plain data holder for one tile-map entry: owner map, name, icon, grid position, size, sort key,
 * cost and enabled flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Cell {
    public TileMap owner;
    public String name;
    public Image icon;
    public int row, col, width, height, sortKey, cost;
    public boolean enabled;

    public Cell(TileMap owner) {
		this.owner = owner;
    }
}
