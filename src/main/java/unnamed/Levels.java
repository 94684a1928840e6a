package unnamed;

/**
 * Layout of the opening story (StoryScene): where both /opening_ui sprites are anchored (the centre
 * of the 240x220 scene above the text band), the x of the typed text (a 160-pixel box centred on the
 * screen), and the path of each ring figure, one point a frame from frame 9 of the left sprite's
 * action 5.
 */
public final class Levels {
    public static int originX = 120;
    public static int originY = 110;
    public static int textOriginX = 40;
    /**
     * Each path is six points, 10 px apart in x and 6 in y. The two are mirrored about x 120 and
     * end beside originX at y 100.
     */
    public static int[][][] paths = {
        {{60, 70}, {70, 76}, {80, 82}, {90, 88}, {100, 94}, {110, 100}},
        {{180, 70}, {170, 76}, {160, 82}, {150, 88}, {140, 94}, {130, 100}}};
}
