package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds the map state (cities and factions) and campaign progress. It saves them as four numbered
 * sections under one store key.
 */
public final class PlayerData implements Screen {
    private GameScreen app;
    public static int screenWidth;
    public static int screenHeight;
    private Random random;

    private City[] cities;
    private int[][] adjacency;
    private Faction[] players;

    private int alertCity = -1;
    private int[] scores;
    private int choiceIndex = 0;

    public int phase = 1;
    public int focusIndex = 0;
    public int offsetY = 0;
    public int cursor2 = 0;

    private Image[] buttonImages;
    private Image background;
    private Image backgroundImage2;
    private Image overlayImage;
    private UiPanel cityInfoPanel;

    private boolean actionPending;
    private boolean paused;

    public int scrollX;
    public int monthNumber;

    private UiPanel bgmPlayer;
    private UiPanel endSprite;
    private int menuIndex;
    private int activeNode = -1;
    private int endIndex = -1;

    private SaveStore sceneA;
    private SaveData gameSave;
    private UnitSave stage;
    private FlagSave flagSave;
    private SaveState hud;

    public int campaignFlag;
    public int campaignProgress;
    public boolean[] unlocked;
    private boolean allCaptured = false;
    private String SAVE_KEY = "RMS_STR";

    // Fills the vector with effect markers placed along the line between two cities.
    private void addRouteEffects(int from, int to, Vector effects) {
        int x1 = cities[from].getX();
        int y1 = cities[from].getY();
        int x2 = cities[to].getX();
        int y2 = cities[to].getY();
        int dx100;
        int dy100;
        int distance;
        // distance is the rounded straight-line distance. Both deltas are scaled by 100, so the
        // root comes out in hundredths, and then +50 and /100 round it. For dx 3 and dy 4:
        // isqrt(250000) = 500, and (500 + 50) / 100 = 5. Routes of 22 or less get only start,
        // midpoint and end markers.
        if ((distance = (int) (isqrt((long) ((dx100 = 100 * (x1 - x2)) * dx100 + (dy100 = 100 * (y1 - y2)) * dy100)) + 50L) / 100) <= 22) {
            effects.addElement(new Effect(overlayImage, x1, y1));
            effects.addElement(new Effect(overlayImage, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2));
            effects.addElement(new Effect(overlayImage, x2, y2));
            return;
        }
        // Vertical and horizontal routes return here, because the general branch below divides by
        // x2 - x1 or y2 - y1.
        if (x1 == x2) {
            int length = y2 - y1;
            int[] steps;
            int stepSize = (steps = splitSteps(length))[0];
            int count = steps[1];
            int remainder = steps[2];
            // This places count + 1 markers. The first remainder moves are one pixel longer, so
            // count moves add up to the full length. Length 100 gives {9, 11, 1}: one move of 10,
            // then ten moves of 9.
            for (int n = 0; n <= count; n++) {
                effects.addElement(new Effect(overlayImage, x1, y1));
                if (n < remainder) {
                    y1 += (stepSize + 1) * (length > 0 ? 1 : -1);
                } else {
                    y1 += stepSize * (length > 0 ? 1 : -1);
                }
            }
            return;
        }
        if (y1 == y2) {
            int length = x2 - x1;
            int[] steps;
            int stepSize = (steps = splitSteps(length))[0];
            int count = steps[1];
            int remainder = steps[2];
            for (int n = 0; n <= count; n++) {
                effects.addElement(new Effect(overlayImage, x1, y1));
                if (n < remainder) {
                    x1 += (stepSize + 1) * (length > 0 ? 1 : -1);
                } else {
                    x1 += stepSize * (length > 0 ? 1 : -1);
                }
            }
            return;
        }
        int[] steps;
        // distance is above 22 here, so splitSteps returns at least one segment and the divisions
        // below never divide by zero.
        int segments = (steps = splitSteps(distance))[1];
        int absDy = abs(y2 - y1);
        int absDx = abs(x2 - x1);
        // Step along the longer axis and derive the other coordinate from the line equation.
        boolean stepAlongX = absDy < absDx;
        int stepSize;
        int remainder;
        if (stepAlongX) {
            stepSize = absDx / segments;
            remainder = absDx % segments;
        } else {
            stepSize = absDy / segments;
            remainder = absDy % segments;
        }
        int px = x1;
        int py = y1;
        for (int n = 0; n <= segments; n++) {
            effects.addElement(new Effect(overlayImage, px, py));
            if (stepAlongX) {
                if (n < remainder) {
                    px += (stepSize + 1) * (x2 - x1 > 0 ? 1 : -1);
                } else {
                    px += stepSize * (x2 - x1 > 0 ? 1 : -1);
                }
                // y1 * (x2 - x1) is folded into the numerator, so the point needs a single integer
                // division, which truncates toward zero. x2 - x1 is nonzero because vertical
                // routes returned earlier.
                py = ((px - x1) * (y2 - y1) + y1 * (x2 - x1)) / (x2 - x1);
            } else {
                if (n < remainder) {
                    py += (stepSize + 1) * (y2 - y1 > 0 ? 1 : -1);
                } else {
                    py += stepSize * (y2 - y1 > 0 ? 1 : -1);
                }
                // y2 - y1 is nonzero because horizontal routes returned earlier.
                px = ((py - y1) * (x2 - x1) + x1 * (y2 - y1)) / (y2 - y1);
            }
        }
    }

    private static int abs(int value) {
        if (value < 0) {
            value = -value;
        }
        return value;
    }

    // Integer square root by the bit-by-bit method.
    private static long isqrt(long value) {
        long root = 0L;
        // The loop starts at 2^62, the largest power of four a positive long holds. The result is
        // the floor of the root, and a negative input yields 0.
        for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return root;
    }

    // Picks a step size from 9 to 12 for the given length; returns {step size, step count, remainder}.
    private int[] splitSteps(int length) {
        int absLength = abs(length);
        int count = 0;
        int remainder = 0;
        int divisor = 0;
        // The loop stops at the first step size whose count exceeds the remainder, so the leftover
        // pixels can be spread one per move. If no size qualifies, the values for 12 are returned.
        // For length 50, 9 gives 5 rem 5 and 10 gives 5 rem 0, so the result is {10, 5, 0}.
        for (int candidate = 9; candidate <= 12; candidate++) {
            divisor = candidate;
            count = absLength / divisor;
            remainder = absLength % divisor;
            if (count > remainder) {
                break;
            }
        }
        return new int[]{divisor, count, remainder};
    }

    /**
     * Each section goes to its own record number: 1 holds player, inventory and view state, 2 city
     * states, 3 faction flags, and 4 campaign flags and sound. Any other value writes nothing.
     */
    public final void save(int section) {
        if (section == 1) {
            this.gameSave = new SaveData();
            this.gameSave.money = players[0].getMoney();
            this.gameSave.score = players[0].getScore();
            this.gameSave.monthNumber = this.monthNumber;
            this.gameSave.scrollX = this.scrollX;
            this.gameSave.selectedSlot = app.inventory.selectedSlot;
            Inventory inventory = app.inventory;
            // Only the first four inventory items are kept, and empty slots are stored as -1.
            int[] itemIds = new int[4];
            for (int n = 0; n < itemIds.length; n++) {
                if (n + 1 > inventory.items.size()) {
                    itemIds[n] = -1;
                } else {
                    itemIds[n] = ((Item) inventory.items.elementAt(n)).getId();
                }
            }
            this.gameSave.itemIds = itemIds;
            this.gameSave.wins = app.stats.wins;
            this.gameSave.losses = app.stats.losses;
            this.gameSave.phase = this.phase;
            this.gameSave.focusIndex = this.focusIndex;
            this.gameSave.offsetY = this.offsetY;
            this.gameSave.cursor2 = cursor2;
            // The store is reused while it is non-null. load replaces it with a fresh one.
            if (sceneA == null) {
                sceneA = new SaveStore(SAVE_KEY, this.gameSave);
            }
            sceneA.write(this.gameSave, 1);
            return;
        }
        if (section == 2) {
            this.stage = new UnitSave();
            int[][] cityStates = new int[this.cities.length][3];
            for (int n = 0; n < cityStates.length; n++) {
                cityStates[n][0] = this.cities[n].getOwner();
                cityStates[n][1] = this.cities[n].getStrength();
                cityStates[n][2] = this.cities[n].getLevel();
            }
            this.stage.cityStates = cityStates;
            if (sceneA == null) {
                sceneA = new SaveStore(SAVE_KEY, this.stage);
            }
            sceneA.write(this.stage, 2);
            return;
        }
        if (section == 3) {
            this.flagSave = new FlagSave();
            boolean[] activeFlags = new boolean[players.length];
            for (int n = 0; n < activeFlags.length; n++) {
                activeFlags[n] = players[n].isActive();
            }
            this.flagSave.activeFlags = activeFlags;
            if (sceneA == null) {
                sceneA = new SaveStore(SAVE_KEY, this.flagSave);
            }
            sceneA.write(this.flagSave, 3);
            return;
        }
        if (section == 4) {
            this.hud = new SaveState();
            this.hud.campaignFlag = this.campaignFlag;
            this.hud.campaignProgress = this.campaignProgress;
            this.hud.unlocked = this.unlocked;
            this.hud.allCaptured = this.allCaptured;
            this.hud.soundOn = Settings.soundOn;
            if (sceneA == null) {
                sceneA = new SaveStore(SAVE_KEY, this.hud);
            }
            sceneA.write(this.hud, 4);
        }
    }

    private boolean load(int section) {
        // When a record is missing, the null from read stays in the matching field and false is
        // returned. Unknown sections also return false.
        sceneA = null;
        if (section == 1) {
            this.gameSave = new SaveData();
            sceneA = new SaveStore(SAVE_KEY, this.gameSave);
            this.gameSave = (SaveData) sceneA.read(1);
            if (this.gameSave != null) {
                players[0].setMoney(this.gameSave.money);
                players[0].setScore(this.gameSave.score);
                setMonthNumber(this.gameSave.monthNumber);
                setScrollX(this.gameSave.scrollX);
                app.inventory.setSelectedSlot(this.gameSave.selectedSlot);
                app.inventory.setItems(this.gameSave.itemIds);
                app.stats.losses = this.gameSave.losses;
                app.stats.wins = this.gameSave.wins;
                this.phase = this.gameSave.phase;
                this.focusIndex = this.gameSave.focusIndex;
                offsetY = this.gameSave.offsetY;
                cursor2 = this.gameSave.cursor2;
                return true;
            }
        } else if (section == 2) {
            this.stage = new UnitSave();
            sceneA = new SaveStore(SAVE_KEY, this.stage);
            this.stage = (UnitSave) sceneA.read(2);
            if (this.stage != null) {
                int[][] cityStates = this.stage.cityStates;
                // The saved array must not have more rows than cities holds.
                for (int n = 0; n < cityStates.length; n++) {
                    // The saved owner is narrowed back to a byte.
                    cities[n].setOwner((byte) cityStates[n][0]);
                    cities[n].setStrength(cityStates[n][1]);
                    cities[n].setLevel(cityStates[n][2]);
                }
                return true;
            }
        } else if (section == 3) {
            this.flagSave = new FlagSave();
            sceneA = new SaveStore(SAVE_KEY, this.flagSave);
            this.flagSave = (FlagSave) sceneA.read(3);
            if (this.flagSave != null) {
                // The saved flag array must have at least as many entries as players.
                for (int n = 0; n < players.length; n++) {
                    players[n].setActive(this.flagSave.activeFlags[n]);
                }
                return true;
            }
        } else if (section == 4) {
            this.hud = new SaveState();
            sceneA = new SaveStore(SAVE_KEY, this.hud);
            this.hud = (SaveState) sceneA.read(4);
            if (this.hud != null) {
                campaignFlag = this.hud.campaignFlag;
                campaignProgress = this.hud.campaignProgress;
                unlocked = this.hud.unlocked;
                allCaptured = this.hud.allCaptured;
                Settings.soundOn = this.hud.soundOn;
                return true;
            }
        }
        return false;
    }

    // Returns the other end of the current route when exactly one end has no owner yet.
    public final City getUnownedEndpoint() {
        // activeNode and endIndex start at -1, so a route must be set before this call. When both
        // ends have owner 0, the endIndex city is returned.
        if (cities[activeNode].getOwner() == 0) {
            return cities[endIndex];
        }
        if (cities[endIndex].getOwner() == 0) {
            return cities[activeNode];
        }
        return null;
    }
}
