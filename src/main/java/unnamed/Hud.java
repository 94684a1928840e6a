package unnamed;

/**
 * The view over the strategy map (PlayerData.screenWidth by screenHeight): offsetX/offsetY is the
 * map point at the view's top-left. start() and refresh() centre the view on the tracked point,
 * kept inside the map.
 */
public final class Hud {
    private static Hud instance;
    public int anchor;
    public int x;
    public int width;
    public int height;
    public int viewWidth;
    public int offsetX;
    public int offsetY;
    private PathPoint target;
    private int screen;

    public static Hud getInstance() {
        if (instance == null) {
            instance = new Hud();
        }
        return instance;
    }

    public final void setTarget(PathPoint target) {
        this.target = target;
    }

    public final void setScreen(int screen) {
        this.screen = screen;
    }

    public final void start() {
        // viewWidth is taken from width only here, not in refresh.
        viewWidth = width;
        refresh();
    }

    public final void refresh() {
        // Without a target the offsets keep their last values.
        if (target == null) {
            return;
        }
        // Map 480 wide, view 240, target at x 400: 400 - 120 = 280, clamped to 240.
        offsetX = clamp(target.x - width / 2, PlayerData.screenWidth - width);
        offsetY = clamp(target.y - height / 2, PlayerData.screenHeight - height);
    }

    private static int clamp(int value, int max) {
        return value > max ? max : (value < 0 ? 0 : value);
    }
}
