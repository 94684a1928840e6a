package unnamed;

/**
 * The title's reveal bars: one for each 40-pixel band of the 320-pixel screen.
 */
public final class StageConfig {
    /**
     * Eight entries, since 320 / 40 = 8 bands.
     */
    public static final int[] all = new int[8];
}
