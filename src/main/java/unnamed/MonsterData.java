package unnamed;

/**
 * Tables of the enemy types 0..8 (unit ids 2..10): soldiers, archers, lieutenants, generals and
 * the treasure chest.
 */
public interface MonsterData {
    // armour against hero 0, armour against hero 1, health percent, drop waves, unused, sight range
    int[][] stats = {
            {10, 20, 20, 1, 0, 30}, {20, 10, 25, 1, 0, 30},
            {10, 10, 15, 1, 0, 100}, {15, 15, 20, 1, 0, 120},
            {25, 20, 60, 2, 0, 40}, {20, 25, 70, 2, 0, 40},
            {30, 30, 150, 3, 0, 50}, {35, 35, 200, 3, 0, 60},
            {0, 0, 1, 1, 0, 0}};
    // damage of each attack variant (subState 1..5)
    int[][] frames = {
            {40, 60, 0, 0, 0}, {50, 70, 0, 0, 0},
            {40, 0, 0, 0, 0}, {50, 0, 0, 0, 0},
            {60, 80, 100, 0, 0}, {70, 90, 110, 0, 0},
            {80, 100, 120, 160, 0}, {90, 110, 130, 160, 200},
            {0, 0, 0, 0, 0}};
    // attack variants chosen at random when an attack starts
    byte[][] drops = {{1, 2}, {1, 2}, {1}, {1}, {1, 2, 3}, {1, 2, 3}, {1, 2, 3, 4}, {1, 2, 3, 4, 5}, {0}};
    /**
     * Same order as the types 0..8; drawLabel indexes it with state minus 2.
     */
    String[] names = {"刀兵", "枪兵", "弓兵", "弩兵", "校尉", "都尉", "偏将", "大将", "宝箱"};
}
