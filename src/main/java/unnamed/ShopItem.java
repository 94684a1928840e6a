package unnamed;

/**
 * One article of the item shop, and one item the hero carries into the next battle (the elements
 * of ShopScreen.selectedItems). The id is the kind, which is also the icon cell in the /c08 strip.
 * Row 0 is the gem (kind 6), bought again and again up to 99; every other kind is held once.
 */
public final class ShopItem {
    /**
     * defaults, names, costs and descriptions are parallel: index i of each describes one article,
     * so all four must keep the same length.
     */
    public static final int[] defaults = {6, 7, 8, 9, 10, 11, 13};
    private static final String[] names = {"强化宝石", "仙桃", "灵芝", "青虹剑", "龙鳞铠", "时间机器", "太平要术"};
    private static final int[] costs = {100, 300, 300, 800, 800, 500, 1000};
    // Only glyphs of GlyphTextRenderer's table are drawn.
    private static final String[] descriptions = {"强化武器和防具", "下场战斗自动回复生命", "下场战斗自动回复无双",
        "下场战斗攻击力提高", "下场战斗防御力提高", "下场战斗时间无限", "下场战斗无双无限"};

    public int kind;
    public int cost;
    // true while the item can still be bought
    private boolean available = true;
    private int row;

    public ShopItem(int row) {
        this.row = row;
        this.kind = defaults[row];
        this.cost = costs[row];
    }

    /**
     * A kind found in defaults also moves row and cost to it; any other kind changes only kind,
     * and name() keeps the old row.
     */
    public final void setId(int kind) {
        for (int i = 0; i < defaults.length; i++) {
            if (defaults[i] == kind) {
                this.row = i;
                this.cost = costs[i];
            }
        }
        this.kind = kind;
    }

    public final int kind() {
        return kind;
    }

    public final int cost() {
        return cost;
    }

    public final boolean isAvailable() {
        return available;
    }

    public final void setEnabled(boolean enabled) {
        available = enabled;
    }

    public final String name() {
        return names[row];
    }

    public final String description() {
        return descriptions[row];
    }
}
