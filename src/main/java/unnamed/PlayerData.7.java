package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Image;

public final class PlayerData implements Screen {

    public static int screenWidth;
    public static int screenHeight;

    private GameScreen app;

    private GlyphTextRenderer battleMap;
    private Random random;
    private City[] cities;
    private int[][] adjacency;
    private Faction[] players;
    private int alertCity = -1;
    private int[] scores;

    public int level = 1;
    public int selection = 0;
    public int phase = 0;

    private UiPanel actionPanel;
    private UiPanel cityInfoPanel;
    private UiPanel boardButton;
    private UiPanel ambiencePlayer;
    private UiPanel centerDialog;
    private UiPanel dialogButton;
    private UiPanel bannerPanel;
    private PathPoint cursor;
    private int hitCount = 0;
    private boolean paused;
    public int scrollX;
    public int monthNumber;
    private int x;
    private int menuState;
    private int activeNode = -1;
    public boolean[] unlocked;
    private boolean allCaptured = false;

    /**
     * Once every entry has been seen true the result is cached in allCaptured, and later calls
     * return true without rereading unlocked. An empty array returns true but does not set the
     * cache.
     */
    public final boolean isAllCaptured() {
        if (allCaptured) {
            return true;
        }
        for (int i = 0; i < unlocked.length; i++) {
            if (!unlocked[i]) {
                return false;
            }
            // The cache is set only after the last entry has passed, so a false anywhere leaves it
            // unset.
            if (i == unlocked.length - 1) {
                allCaptured = true;
            }
        }
        return true;
    }

    public int campaignFlag;
    public int accel;
    private Image buttonImages[];
    private Image backgroundImage;
    private Image background;
    private Image boardImage;
    private Image iconImage;
    private Image borderImage;
    private Image cursorImage;
    private Image backgroundImage2;
    private Image overlayImage;
    private FontRenderer eventQueue;
    private UiPanel fullPanelA;
    private UiPanel bgmPlayer;
    private UiPanel endSprite;
    private int countdown = 0;

    /**
     * Tips exist for indices 0 to 7. Any other index yields an empty string rather than failing.
     */
    private static String getTip(int i) {
        switch (i) {
            case 0:
                return "\u589e\u52a0\u57ce\u6c60\u7684\u7a0e\u6536\uff0c\u6bcf\u6708\u6708\u521d\u53ef\u83b7\u5f97\u66f4\u591a\u8d44\u91d1";
            case 1:
                return "\u589e\u52a0\u57ce\u6c60\u7684\u57ce\u9632\uff0c\u57ce\u9632\u8d8a\u9ad8\u5219\u8d8a\u4e0d\u5bb9\u6613\u88ab\u653b\u4e0b";
            case 2:
                return "\u8fdb\u5165\u9053\u5177\u5e97\uff0c\u53ef\u8d2d\u4e70\u5f3a\u5316\u5b9d\u77f3\u53ca\u8f85\u52a9\u9053\u5177";
            case 3:
                return "\u8fdb\u5165\u6b66\u5668\u5e97\uff0c\u53ef\u5f3a\u5316\u6b66\u5668\u548c\u9632\u5177";
            case 4:
                return "\u8fc5\u901f\u83b7\u5f97\u5927\u91cf\u8d44\u91d1\uff0c\u4f46\u6709\u5f88\u5927\u526f\u4f5c\u7528";
            case 5:
                return "\u8fdb\u653b\u76f8\u90bb\u7684\u654c\u65b9\u57ce\u6c60\uff0c\u4f46\u4e0d\u53ef\u8fdb\u653b\u4e0d\u76f8\u90bb\u7684\u57ce\u6c60";
            case 6:
                return "\u4f7f\u7528\u8ba1\u8c0b\u964d\u4f4e\u57ce\u6c60\u7684\u57ce\u9632\uff0c\u6d88\u8017\u5927\u91cf\u8d44\u91d1";
            case 7:
                return "\u4f7f\u7528\u8ba1\u8c0b\u964d\u4f4e\u57ce\u6c60\u7684\u7a0e\u6536\uff0c\u6d88\u8017\u5927\u91cf\u8d44\u91d1";
            default:
                return "";
        }
    }

    public final void show() {
        random = new Random();
        battleMap = new GlyphTextRenderer();
        eventQueue = new FontRenderer(0);

        buttonImages = new Image[12];
        // Entries 0 to 2 get a zero-padded name and the rest do not. For example, i = 0 gives
        // "/b07", i = 2 gives "/b09" and i = 3 gives "/b10", so the twelve images run from /b07 to
        // /b18.
        for (int i = 0; i < buttonImages.length; i++) {
            String fileName = null;
            if (i < 3)
                fileName = "/b0".concat(String.valueOf((int) (i + 7)));
            else
                fileName = "/b".concat(String.valueOf((int) (i + 7)));
            buttonImages[i] = MathUtil.loadImage(fileName);
        }
    }

    public final void pause() {
        // Every panel here is built inactive, so none of them draws until other code activates it.
        this.fullPanelA = new UiPanel("/system_ui", 0, false);
        this.bgmPlayer = new UiPanel("/system_ui", 1, false);
        this.endSprite = new UiPanel("/system_ui", 11, false);
        this.ambiencePlayer = new UiPanel("/dialog_ui", 0, false);
        bannerPanel = new UiPanel("/help_ui", 0, false);
        dialogButton = new UiPanel("/dialog_ui", 6, false);
        dialogButton.setStateAndIndex(6, -1);
        this.centerDialog = new UiPanel("/message_ui", 0, false);
        this.centerDialog.active = false;
        this.ambiencePlayer.active = false;
        this.fullPanelA.setStateAndIndex(0, -1);
        this.fullPanelA.active = false;
        this.bgmPlayer.setStateAndIndex(1, -1);
        this.bgmPlayer.active = false;
        this.endSprite.setStateAndIndex(11, -1);
        this.endSprite.active = false;
    }

    public final void resume() {
        int allegiance;
        cursor = new PathPoint(-1100, -1000);
        // The world is rebuilt only for choices 0 and 1. Setting the choice to 2 at the end stops
        // a later resume from rebuilding it again.
        if (app.menuState.choice == 0 || app.menuState.choice == 1) {
            players = null;
            players = new Faction[5];
            for (int i = 0; i < players.length; i++) {
                players[i] = new Faction(i);
            }
            // one row per city, passed whole to the City constructor
            int[][] sections = {{0, 271, 156, 0, 700, 300, 1}, {1, 216, 143, 1, 900, 300, 1}, {2, 102, 202, 0, 600, 300, 4}, {3, 147, 173, 1, 600, 300, 4}, {4, 419, 202, 0, 800, 300, 2}, {5, 403, 232, 1, 700, 200, 2}, {6, 326, 218, 1, 220, 200, 2}, {7, 322, 118, 1, 460, 200, 1}, {8, 373, 202, 0, 500, 200, 2}, {9, 165, 121, 0, 480, 200, 1}, {10, 161, 222, 0, 260, 200, 4}, {11, 452, 42, 1, 120, 100, 1}, {12, 339, 56, 0, 360, 100, 1}, {13, 403, 89, 1, 140, 0, 5}, {14, 273, 70, 1, 100, 0, 5}, {15, 198, 52, 0, 380, 100, 1}, {16, 101, 89, 1, 220, 100, 1}, {17, 101, 138, 1, 140, 0, 5}, {18, 243, 172, 0, 200, 100, 1}, {19, 22, 251, 0, 100, 0, 5}, {20, 112, 255, 0, 140, 0, 5}, {21, 212, 235, 0, 200, 200, 4}, {22, 194, 281, 0, 220, 200, 4}, {23, 244, 265, 1, 200, 0, 5}, {24, 291, 251, 1, 180, 200, 0}, {25, 356, 284, 1, 380, 100, 2}, {26, 262, 220, 0, 300, 200, 0}, {27, 403, 142, 1, 460, 200, 1}, {28, 339, 153, 0, 440, 200, 1}, {29, 324, 188, 1, 220, 200, 1,}};
            this.cities = null;
            // The array length comes from the name table, while the loop fills one entry per row
            // of sections.
            this.cities = new City[City.cityNames.length];
            for (int i = 0; i < sections.length; i++) {
                this.cities[i] = new City(sections[i]);
            }
            // neighbouring city indices for each city
            int[][] records = {{1, 18, 29, 28, 7}, {9, 3, 18, 0}, {19, 20, 10, 3}, {2, 10, 1, 9}, {27, 8, 5}, {4, 8, 6, 25}, {29, 26, 24, 25, 5, 8}, {0, 28, 13, 12, 14}, {6, 5, 4}, {16, 17, 3, 1, 14, 15}, {3, 2, 20, 22, 21}, {12, 13}, {14, 7, 13, 11}, {12, 7, 27, 11}, {15, 9, 7, 12}, {14, 9}, {17, 9}, {16, 9}, {0, 1, 26}, {2, 20}, {19, 2, 10}, {10, 22, 23, 26}, {10, 21, 23}, {22, 21, 26, 24}, {23, 26, 6}, {5, 6}, {18, 21, 23, 24, 6, 29}, {13, 28, 4}, {7, 0, 29, 27}, {28, 0, 26, 6}};
            adjacency = null;
            // Each neighbour row is copied, so later edits to adjacency cannot touch the literal
            // table.
            adjacency = new int[records.length][];
            for (int i = 0; i < adjacency.length; i++) {
                adjacency[i] = new int[records[i].length];
                System.arraycopy(records[i], 0, adjacency[i], 0, records[i].length);
            }
            // allegiance 5 means the city belongs to no faction
            for (int i = 0; i < cities.length; i++) {
                allegiance = cities[i].getAllegiance();
                if (allegiance != 5)
                    this.players[allegiance].addCity(cities[i]);
            }
            setSliderPos(209);
            setSoundLevel(1);
            for (int i = 0; i < players.length; i++) {
                players[i].addWealth(1000);
                players[i].recalculate();
            }
            unlocked = new boolean[5];
            // With choice 1 the saved sections are loaded and the factions restored. Ownership is
            // then read again from the cities.
            if (app.menuState.choice == 1) {
                loadSection(1);
                loadSection(2);
                loadSection(3);
                loadSection(4);
                for (int i = 0; i < players.length; i++) {
                    players[i].restore();
                }
                for (int i = 0; i < cities.length; i++) {
                    allegiance = cities[i].getAllegiance();
                    if (allegiance != 5)
                        this.players[allegiance].addCity(cities[i]);
                }
            }
            // A faction that ends up holding no city is flagged through setControlled(true).
            for (int i = 0; i < players.length; i++) {
                if (players[i].getCityCount() == 0)
                    players[i].setControlled(true);
            }
            // This needs faction 0 to own at least one city. In the starting table city 0 has
            // allegiance 0.
            alertCity = players[0].getCity(0).getNameIndex();
            app.menuState.choice = 2;
            // untouched starting state: begin the introductory campaign
            if ((scrollX) == 209 && monthNumber == 1 && players[0].getWealth() == 1000 && players[0].getRank() == 4) {
                campaignFlag = 1;
                accel = 1;
                unlocked = new boolean[5];
                allCaptured = false;
                countdown = 8;
                app.bonusState.armorLevel = 10;
                app.bonusState.weaponLevel = 10;
                app.mapState.setLevel(0);
                if (app.mapState.selectedItems != null) {
                    app.mapState.selectedItems.removeAllElements();
                }
            }
        }
    }

    public final void hide() {
        backgroundImage = MathUtil.loadImage("/b02");
        background = MathUtil.loadImage("/b24");
        iconImage = MathUtil.loadImage("/b00");
        boardImage = MathUtil.loadImage("/c08");
        borderImage = MathUtil.loadImage("/b04");
        cursorImage = MathUtil.loadImage("/b25");
        backgroundImage2 = MathUtil.loadImage("/b21");
        overlayImage = MathUtil.loadImage("/b20");

        boardButton = new UiPanel("/b19", 0, false);
        this.actionPanel = new UiPanel("/slg_ui", 2, false);
        this.cityInfoPanel = new UiPanel("/slg_ui", 1, false);

        setButtonFlags(true, false);

        boardButton.setStateAndIndex(0, -1);
        this.actionPanel.active = false;
        this.cityInfoPanel.active = false;
    }

    public final void reset() {
        // State 6 centres the cursor on activeNode, which starts at -1 and must be set to a real
        // city first.
        if (menuState == 6) {
            cursor.setCoords(cities[activeNode].getPopulation(), cities[activeNode].getWealth());
        } else {
            // alertCity starts at -1 and is set only in resume, so resume has to run before this.
            cursor.setCoords(cities[alertCity].getPopulation(), cities[alertCity].getWealth());
            // During the introductory campaign the dialog is shown instead of the city info panel
            // and timer.
            if (campaignFlag == 1 && accel == 1) {
                this.ambiencePlayer.setStateAndIndex(0, 1);
                this.ambiencePlayer.active = true;
                setButtonFlags(false, true);
            } else {
                startTimer(5);
                this.cityInfoPanel.active = true;
                this.cityInfoPanel.setStateAndIndex(0, 1);
                setButtonFlags(true, true);
            }
            // Rank 0 puts the map in state 5 and any other rank in state 0.
            if (players[0].getRank() == 0)
                menuState = 5;
            else
                menuState = 0;
        }
        final Hud hud = Hud.getInstance();
        // The HUD covers the whole screen using the GameUtil dimensions, not this class's screen
        // fields.
        final int n = GameUtil.screenWidth;
        final int n2 = GameUtil.screenHeight;
        hud.anchor = 0;
        hud.x = 0;
        hud.width = n;
        hud.height = n2;
        Hud.getInstance().setFrame(cursor);
        Hud.getInstance().setScreen(5);
        Hud.getInstance().start();
        // The track is always loaded and set to loop, but it starts only when sound is on.
        app.music.load("/0_slgmode.mid");
        app.music.setLooping(true);
        if (app.menuState.soundOn)
            app.music.play();
    }
}
