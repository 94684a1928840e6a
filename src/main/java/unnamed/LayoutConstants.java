package unnamed;

/**
 * Screen positions the UI sprite sheets are drawn at. The *_ui sheets hold their parts relative to
 * these points; the placeholder sheets are authored against the screen centre.
 */
public final class LayoutConstants {
    // x of the top bar (/b00) of the map and the shops; its items sit at +25 .. +188.
    public static int TOP_BAR_X = 0;
    // /dialog_ui, and its "more text" marker (action 6).
    public static int DIALOG_X = 120;
    /**
     * The more-text marker is drawn at the same point; its own offset is in the sheet.
     */
    public static int DIALOG_Y = 160;
    public static int DIALOG_BUTTON_X = 120;
    public static int DIALOG_BUTTON_Y = 160;
    // /slg_ui city information (actions 0, 1) and command bar (2 .. 9).
    public static int CITY_PANEL_X = 120;
    /**
     * The city panel and command bar share one point; their parts carry the offsets.
     */
    public static int CITY_PANEL_Y = 160;
    public static int ACTION_PANEL_X = 120;
    public static int ACTION_PANEL_Y = 160;
    // x of each command slot of the bottom bar: highlight at x, label at x + 14, cursor at x + 26.
    public static int[] ICON_X = {18, 68, 118, 168};
    // /battle_won and /battle_val on the result screen.
    public static int wonX = 120;
    public static int wonY = 160;
    public static int rewardX = 120;
    public static int rewardY = 160;
    // Baseline of the lowest gain message in battle; older ones stack upward.
    public static int messageY = 250;
    // The /s09 overlay drawn over the battle map.
    public static int effectX = 120;
    public static int effectY = 160;
}
