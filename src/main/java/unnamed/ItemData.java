package unnamed;

/**
 * Entries in playerNames are used to build the resource path "/<name>.bin".
 */
public final class ItemData {
    public static String[] vocNames = {"普通道具", "升级道具", "收费道具"};
    public static boolean[] vocFlags = {false, false, false};
    public static String[] playerNames = {"player0", "player1"};
}
