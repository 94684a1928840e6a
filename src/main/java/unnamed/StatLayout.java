package unnamed;

/**
 * Columns of one hero stat record in /player0.bin and /player1.bin: one big-endian int each.
 * Column 1 is the starting health; 3 and 4 take the power bonus, 11 the guard bonus.
 */
public final class StatLayout {
    /**
     * The order is the file order; StatTable reads one int per name, so 12 names make a 48-byte
     * record.
     */
    public static final String[] columns = {"id", "health", "rage", "power", "skill", "speed", "range",
            "exp", "level", "weapon", "armor", "guard"};
}
