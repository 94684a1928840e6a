/*
 * Runs one battle as a chain of map stages and calls the other classes that move and draw the
 * actors. init picks a random route of map nodes based on the enemy city's level. For each stage,
 * buildSpawnTable, load and startStage prepare the map, resources and enemy wave, and update and
 * draw are then called every frame. update switches on state: 1 for play, 2 for the pause menu, 3
 * for HUD only, 4 for the status panel, 5 for scripted dialogue and 6 for the break animation. In
 * play it moves actors, reads keys, resolves projectile hits on the selected hero, pulls loot
 * toward that hero and ages messages. Static fields such as stageOrder, stageIndex, countdown and
 * the pickup counters are shared through instance. The calls must come in order: buildSpawnTable
 * sets layout and spawnTable before getStartPoint, startStage and updatePositions read them.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both interfaces are implemented by the scene itself; show, hide, pause, resume and reset are
 * empty here, and the real work happens in init, load, startStage, update, draw and unload.
 */
public final class GameScene implements ScriptText, Screen {

    /**
     * Phase that update and draw switch on: 1 battle play, 2 pause menu, 3 only the HUD updates, 4
     * status panel, 5 scripted dialogue, 6 break animation. Any other value makes update do
     * nothing and draw show only the map, messages and HUD.
     */
    public byte state = 1;
    public BattleScene hud;
    public GameScreen game;
    public TileMap map;
    public ActorManager actorManager;
    /**
     * Slot in heroUnits of the hero under control; selectHero writes it and getSelectedActor
     * indexes heroUnits with it directly, so it must stay within 0..heroUnits.length - 1.
     */
    private int selectedIndex;
    public Hero[] heroUnits;
    public EnemyUnit[] enemies;
    public PathFinder pathFinder;
    public Image[] images = new Image[2];
    /**
     * Passed to setStepSize for hero slots 0 and 1 when init first creates the heroes, so its
     * length must be at least heroUnits.length.
     */
    private int[] heroStepSizes = {8, 12};

    /**
     * Set by the constructor, so it always refers to the most recently built scene; the loot pull,
     * the hit test and the hero-switch code reach the selected hero through it rather than through
     * this.
     */
    public static GameScene instance;
    public static boolean paused = false;
    /**
     * These counters are static and no method of this class resets them, so init leaves the values
     * from an earlier battle in place.
     */
    public static int battleScore = 0;
    /**
     * Seconds left on the battle clock; update lowers it by one every 1000 ms while timerRunning
     * is set, floors it at 0, and calls playWinMusic on a tick that leaves it at 0.
     */
    public static int countdown = 0;
    public static int fundsEarned = 0;
    public static int gemsEarned = 0;
    /**
     * Counts loot of state 9; armorPickups counts state 10. Each sword adds 5 to the attack value
     * shown on the status panel.
     */
    public static int swordPickups = 0;
    public static int armorPickups = 0;
    /**
     * Cleared by a buff of kind 11 in update; no method of this class sets it back to true, so the
     * clock stays stopped for the rest of the scene.
     */
    public boolean timerRunning = true;
    public static final int[] fixedIds = {8, 11, 13};

    /**
     * floatingTexts receives FloatingScore numbers from loot pickups; tasks holds AttackEffect
     * objects and effects holds loot Particle objects, as the casts in unload and update require.
     */
    public Vector floatingTexts = new Vector();
    public Vector tasks = new Vector();
    public Vector effects = new Vector();
    /**
     * Holds at most three Message objects; showGainMessage drops the oldest before adding, and
     * update removes each message once its elapsed frames reach its duration.
     */
    public Vector messages = new Vector(3);
    /**
     * EnemyUnit objects whose phase updateEnemies advances; init empties it at the start of every
     * battle.
     */
    public Vector activeUnits = new Vector();
    /**
     * Emptied when tips are switched off from the pause menu.
     */
    public Vector bubbleQueue = new Vector();

    public static boolean tipsOn = true;
    private Animation dialogAnim;
    /**
     * Sub-step 0..5 of the dialogue in state 5; update returns it to 0 when the dialogue ends.
     */
    public byte dialogStep = 0;
    private byte animFrame = 0;
    /**
     * Static, so each dialogue continues with the next scene for the hero's kind across scenes,
     * wrapping to 0 after the last one.
     */
    private static int nameIndex = 0;
    /**
     * Picked once in dialogue step 0 and reused for the second line in step 3, so both lines name
     * the same person.
     */
    private String chosenName = "";
    private Animation breakAnim;
    /**
     * Set by updateBreak when the break sequence ends; while it is set, state 1 keeps playing and
     * drawing the break animation until the animation stops.
     */
    private boolean showBreak = false;
    public boolean breakDone = false;
    /**
     * Three pause-menu layers: [0] plays frame 0, [1] plays the frame equal to menuIndex, and [2]
     * plays a frame that depends on the sound and tips settings.
     */
    private Animation[] menuIcons = new Animation[3];
    private Animation statusAnim;
    /**
     * Step 1..3 of the status panel: opening animation, waiting for a soft key, closing animation.
     */
    private byte statusStep = 1;
    /**
     * Tip icon [0] marks the exit and [1] sits beside the hero. positions[i] holds {screen x,
     * screen y, frame} for icon i, and visible[i] gates its drawing.
     */
    private Animation[] tipIcons = new Animation[2];
    private int[][] positions = new int[2][3];
    private boolean[] visible = new boolean[2];
    /**
     * When set, state 1 skips the whole battle block; the HUD still updates and the break
     * animation still plays.
     */
    public boolean dirty = false;
    /**
     * Set only by playWinMusic; it stops the timed last-stage win from firing again.
     */
    public boolean won = false;
    /**
     * Taken at construction; the last-stage check counts its 10000 ms from this moment.
     */
    public long startTime = System.currentTimeMillis();
    private UiPanel dialogBox;
    /**
     * Selected pause-menu item, 1..5 with wrap-around; it is kept between openings, so the menu
     * reopens on the last choice.
     */
    private int menuIndex = 1;
    /**
     * True while the help page from item 4 is shown; up and down are ignored then, and right or
     * left soft returns to the item list.
     */
    private boolean inSubMenu = false;
    /**
     * Each periodic effect keeps its own last-fire time and updates it only when it fires. An
     * effect whose condition was false for a while can therefore fire on the first frame the
     * condition holds again.
     */
    private long lastCountdownTick = System.currentTimeMillis();
    private long lastHealTick = System.currentTimeMillis();
    private long lastDecayTick = System.currentTimeMillis();
    private long lastRegenTick = System.currentTimeMillis();
    private long lastPassiveTick = System.currentTimeMillis();
    private Random random = new Random();
    /**
     * Built by init from nodeData. The code reads a node id as tier id / 1000, map group id / 10
     * and side id % 10, with sides 0..3 paired 0 with 1 and 2 with 3.
     */
    private MapNode[] mapNodes;
    /**
     * Written by buildSpawnTable and by every getStageLayout call. Because load asks for the next
     * stage's layout, after load this field refers to the next stage's node, or to the current
     * node on the last stage.
     */
    private MapNode currentNode;

    /**
     * After init, holds one node id per stage in play order; the last entry is 4001, 4002 or 4003,
     * and each id / 10 names the map to load.
     */
    public static int[] stageOrder;
    public static int stageIndex;
    /**
     * Kill limit per stage, handed to EnemyUnit.setKillLimit by startStage; entry 0 stays 0 and
     * the last entry is the largest.
     */
    public static int[] killLimits;
    // Battle time in minutes for each of the 30 cities, indexed by the fought city's index
    // (GameScreen.startBattle).
    public static int[] stageTimes = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    // Companions drawn beside the heroes; no stage sets any, so TileMap skips them while null.
    public Actor[] friends;
    /**
     * Built by buildSpawnTable. startStage turns every row into a unit, including header row 0,
     * and the dialogue uses row 0's type to choose a name group.
     */
    private int[][] spawnTable;
    /**
     * Rows from getStageLayout for the current stage, stored only by buildSpawnTable and read by
     * getStartPoint and updatePositions; load uses its own local copy.
     */
    private int[][] layout;

    /**
     * Publishes this scene as instance before creating the path finder, actor manager and HUD; the
     * map, heroes and route are left for init.
     */
    public GameScene(GameScreen game) {
        instance = this;
        this.game = game;
        pathFinder = new PathFinder(this);
        actorManager = new ActorManager(this);
        hud = new BattleScene(game);
    }

    /**
     * Must run before showStageTitle, load and startStage. It creates the two heroes once, builds
     * a fresh TileMap and the node list, draws a random route and its kill limits, then rewinds
     * stageIndex to 0.
     */
    public final void init() {
        GameUtil.actorCache.clear();
        // Heroes are built only on the first call; later calls keep them with their stats and only
        // hide them.
        if (heroUnits == null) {
            heroUnits = new Hero[2];
            for (int i = 0; i < heroUnits.length; i++) {
                heroUnits[i] = new Hero(i, null, pathFinder, true);
                heroUnits[i].visible = false;
                heroUnits[i].setStepSize(heroStepSizes[i]);
            }
        }
        for (int i = 0; i < heroUnits.length; i++) {
            if (heroUnits[i] != null) {
                heroUnits[i].visible = false;
            }
        }
        // Units left from an earlier battle are dropped so updateEnemies does not animate them on
        // the new map.
        if (activeUnits != null) {
            activeUnits.removeAllElements();
        }
        map = new TileMap(this);

        // Each row is passed whole to MapNode; the rest of this class reads only the resulting id,
        // start point and exit rectangle.
        int[][] nodeData = new int[][]{
            {0, 0, 288, 16, 64, 32, 240, 176},
            {10, 1, 240, 320, 64, 32, 224, 192},
            {20, 2, 16, 240, 32, 64, 224, 208},
            {30, 3, 432, 256, 32, 64, 240, 224},
            {140, 0, 144, 16, 64, 32, 224, 192},
            {140, 1, 224, 336, 64, 32, 224, 192},
            {150, 0, 304, 16, 64, 32, 224, 208},
            {150, 2, 16, 240, 32, 64, 224, 208},
            {151, 0, 336, 16, 64, 32, 208, 208},
            {151, 2, 16, 240, 32, 64, 208, 208},
            {160, 0, 32, 16, 64, 32, 208, 208},
            {160, 3, 384, 240, 32, 64, 208, 208},
            {161, 0, 64, 16, 64, 32, 208, 208},
            {161, 3, 384, 240, 32, 64, 208, 208},
            {170, 1, 304, 336, 64, 32, 176, 224},
            {170, 2, 16, 112, 32, 64, 176, 224},
            {171, 1, 304, 336, 64, 32, 208, 192},
            {171, 2, 16, 96, 32, 64, 208, 192},
            {180, 1, 64, 336, 64, 32, 208, 208},
            {180, 3, 384, 96, 32, 64, 208, 208},
            {181, 1, 64, 336, 64, 32, 256, 224},
            {181, 3, 384, 96, 32, 64, 256, 224},
            {190, 2, 16, 144, 32, 64, 208, 224},
            {190, 3, 368, 160, 32, 64, 208, 224},
            {240, 0, 176, 16, 64, 32, 192, 208},
            {240, 1, 176, 352, 64, 32, 192, 208},
            {250, 0, 288, 16, 64, 32, 208, 208},
            {250, 2, 16, 160, 32, 64, 208, 208},
            {260, 0, 64, 16, 64, 32, 208, 224},
            {260, 3, 368, 256, 32, 64, 208, 224},
            {270, 1, 160, 352, 96, 32, 208, 224},
            {270, 2, 16, 96, 32, 64, 208, 224},
            {280, 1, 176, 352, 64, 32, 208, 224},
            {280, 3, 368, 176, 32, 64, 208, 224},
            {290, 2, 16, 320, 32, 80, 192, 256},
            {290, 3, 352, 96, 32, 80, 192, 256},
            {291, 2, 16, 176, 32, 64, 208, 224},
            {291, 3, 368, 176, 32, 64, 208, 224},
            {340, 0, 128, 16, 160, 32, 208, 224},
            {340, 1, 160, 352, 96, 32, 208, 224},
            {390, 2, 16, 112, 32, 80, 288, 208},
            {390, 3, 432, 176, 32, 96, 288, 208},
            {391, 2, 16, 96, 32, 112, 192, 208},
            {391, 3, 432, 192, 32, 96, 192, 208},
            {400, 1, 224, 400, 176, 32, 304, 272},
            {400, 2, 16, 256, 32, 64, 304, 272},
            {400, 3, 576, 256, 32, 64, 304, 272},
            {152, 0, 288, 16, 64, 32, 224, 176},
            {152, 2, 16, 224, 32, 48, 224, 176},
            {162, 0, 48, 16, 80, 32, 208, 208},
            {162, 3, 368, 256, 32, 64, 208, 208},
            {172, 1, 304, 320, 64, 32, 208, 192},
            {172, 2, 16, 80, 32, 64, 208, 192},
            {182, 1, 64, 320, 64, 32, 208, 192},
            {182, 3, 384, 96, 32, 64, 208, 192},
            {251, 0, 288, 16, 64, 32, 192, 192},
            {251, 2, 16, 176, 32, 64, 192, 192},
            {261, 0, 64, 16, 64, 32, 208, 192},
            {261, 3, 368, 256, 32, 64, 208, 192},
            {271, 1, 176, 336, 64, 32, 192, 192},
            {271, 2, 16, 96, 32, 64, 192, 192},
            {281, 1, 176, 336, 64, 32, 192, 208},
            {281, 3, 368, 176, 32, 64, 192, 208}
        };

        mapNodes = new MapNode[nodeData.length];
        for (int i = 0; i < mapNodes.length; i++) {
            mapNodes[i] = new MapNode(nodeData[i]);
        }

        // The enemy city's level sets the route length: level 0 gives 5 stages, 1 gives 6 and 2
        // gives 7 or 8. The values placed here are tiers 0..4, which the loop below replaces with
        // node ids. Only levels 0, 1 and 2 set stageOrder.
        byte difficulty = this.game.strategyState.getEnemyCity().getLevel();
        if (difficulty == 0) {
            stageOrder = new int[]{0, 1, 2, 3, 4};
        } else if (difficulty == 1) {
            // choiceA decides whether the third stage repeats tier 1 or uses tier 2, giving {0, 1,
            // 1, 2, 3, 4} or {0, 1, 2, 2, 3, 4}.
            boolean choiceA = Math.abs(random.nextInt()) % 100 > 50;
            stageOrder = new int[]{0, 1, choiceA ? 1 : 2, 2, 3, 4};
        } else if (difficulty == 2) {
            // totalStages is 7 or 8, so choices holds 2 or 3 extra tiers, placed after the second
            // stage.
            int totalStages = 7 + ((Math.abs(random.nextInt()) % 100 < 50) ? 0 : 1);
            System.out.println("mapNum= " + totalStages);
            int[] choices = new int[totalStages - 5];
            for (int i = 0; i < choices.length; i++) {
                if (i == 0) {
                    choices[i] = Math.abs(random.nextInt()) % 100 > 50 ? 1 : 2;
                } else {
                    // Once a choice is 2, every later one is 2, so the extra tiers never drop from
                    // 2 back to 1. With three choices the only sequences are 1,1,1; 1,1,2; 1,2,2
                    // and 2,2,2.
                    choices[i] = choices[i-1] == 2 ? 2 : (Math.abs(random.nextInt()) % 100 > 50 ? 1 : 2);
                }
            }
            if (totalStages == 7) {
                stageOrder = new int[]{0, 1, choices[0], choices[1], 2, 3, 4};
            } else if (totalStages == 8) {
                stageOrder = new int[]{0, 1, choices[0], choices[1], choices[2], 2, 3, 4};
            }
        }

        int bossRef = 0;
        // The route is filled from the end backwards because each stage's node is chosen to fit
        // the side of the stage after it. The last tier, 4, is seeded first with a random
        // 4001..4003.
        for (int i = stageOrder.length - 1; i >= 0; i--) {
            if (stageOrder[i] == 4) {
                bossRef = Math.abs(random.nextInt()) % 3 + 1;
                stageOrder[i] = bossRef + 4000;
            } else {
                Vector candidates = new Vector();
                // Side digit, 0..3, of the node already chosen for the following stage.
                int rankInNext = stageOrder[i+1] % 10;
                for (int j = 0; j < mapNodes.length; j++) {
                    if (mapNodes[j].id / 1000 == stageOrder[i]) {
                        int anchor = -1;
                        // An anchor is a node of this tier on the side paired with rankInNext: 0
                        // pairs with 1 and 2 pairs with 3.
                        if (rankInNext == 0 && mapNodes[j].id % 10 == 1) anchor = mapNodes[j].id;
                        else if (rankInNext == 1 && mapNodes[j].id % 10 == 0) anchor = mapNodes[j].id;
                        else if (rankInNext == 2 && mapNodes[j].id % 10 == 3) anchor = mapNodes[j].id;
                        else if (rankInNext == 3 && mapNodes[j].id % 10 == 2) anchor = mapNodes[j].id;
                        if (anchor != -1) {
                            for (int m = 0; m < mapNodes.length; m++) {
                                // Every node in the anchor's group (same id / 10) is then
                                // considered.
                                if (mapNodes[m].id / 10 == anchor / 10) {
                                    // For tier 0 only the anchor itself qualifies, because the
                                    // side must match. Later tiers take the group's other sides
                                    // and skip the next stage's group. Example: next id 4002 gives
                                    // rankInNext 2, so anchors are on side 3, and an anchor 3903
                                    // adds 3902 but not 3903.
                                    if (stageOrder[i] == 0) {
                                        if (mapNodes[m].id % 10 == anchor % 10 && !candidates.contains(mapNodes[m])) {
                                            candidates.addElement(mapNodes[m]);
                                        }
                                    } else {
                                        if (mapNodes[m].id % 10 != anchor % 10 && mapNodes[m].id / 10 != stageOrder[i+1] / 10 && !candidates.contains(mapNodes[m])) {
                                            candidates.addElement(mapNodes[m]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Picks one candidate at random. An empty list makes the modulo divide by zero and
                // throw, so each tier must contain a node that pairs with every side the following
                // stage can have.
                MapNode chosen = (MapNode) candidates.elementAt(Math.abs(random.nextInt()) % candidates.size());
                stageOrder[i] = chosen.id;
            }
        }

        killLimits = new int[stageOrder.length];
        for (int i = 1; i < killLimits.length; i++) {
            int delay = 0;
            // The last stage gets the larger limit (16, 30 or 36 by level) and the middle stages
            // get 12, 24 or 30. Index 0 is skipped and stays 0, the same limit startStage sets for
            // the first stage.
            if (killLimits.length - 1 == i) {
                if (difficulty == 0) killLimits[i] = 16;
                else if (difficulty == 1) killLimits[i] = 30;
                else if (difficulty == 2) killLimits[i] = 36;
            } else {
                if (difficulty == 0) delay = 12;
                else if (difficulty == 1) delay = 24;
                else if (difficulty == 2) delay = 30;
                killLimits[i] = delay;
            }
        }
        // stageOrder and killLimits are static, so the new route replaces the previous battle's
        // for every user of these fields.
        stageIndex = 0;
    }

    /**
     * buildSpawnTable must come first because it stores layout, which getStartPoint reads. The map
     * name is the node id / 10 padded with a zero below 100: 0 gives "000", 30 gives "030" and 140
     * stays "140".
     */
    public final void showStageTitle() {
        this.buildSpawnTable();
        int stageNum = stageOrder[stageIndex] / 10;
        String num;
        if (stageNum == 0) {
            num = "000";
        } else if (stageNum < 100) {
            num = new StringBuffer().append("0").append(Integer.toString(stageNum)).toString();
        } else {
            num = Integer.toString(stageNum);
        }
        int[] start = getStartPoint();
        ScreenEffects.loadStageMap(this.game, num, start[0], start[1]);
    }

    /**
     * Adds both heroes to roleList after updating each one. All next links are cleared in a first
     * pass, before any hero is added, so no hero brings a link from a former list into roleList.
     */
    public final void visitHeroes(RoleList roleList) {
        for (int i = 0; i < heroUnits.length; i++) {
            heroUnits[i].next = null;
        }
        for (int i = 0; i < heroUnits.length; i++) {
            heroUnits[i].update();
            roleList.addRole(heroUnits[i]);
        }
    }

    /**
     * Moves every hero, shown or hidden, to the same pixel point.
     */
    public final void setAllPositions(int pixelX, int pixelY) {
        for (int i = 0; i < heroUnits.length; i++) {
            heroUnits[i].setPosition(pixelX, pixelY);
        }
    }

    /**
     * Frees the images and animations that load creates and empties tasks and effects. load must
     * run again before draw, because draw uses menuIcons and breakAnim without null checks in
     * states 2 and 6.
     */
    public final void unload() {
        hud.unload();
        map.dispose();
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        FloatingScore.releaseImages();
        // Each AttackEffect releases its animation before it is removed; taking index 0 until the
        // vector is empty clears it front to back.
        while (0 < tasks.size()) {
            ((AttackEffect) tasks.elementAt(0)).releaseAnimation();
            tasks.removeElementAt(0);
        }
        while (0 < effects.size()) {
            ((Particle) effects.elementAt(0)).reset();
            effects.removeElementAt(0);
        }
        effects.removeAllElements();
        for (int i = 0; i < menuIcons.length; i++) {
            if (menuIcons[i] != null) {
                menuIcons[i].release();
                menuIcons[i] = null;
            }
        }
        for (int i = 0; i < tipIcons.length; i++) {
            if (tipIcons[i] != null) {
                tipIcons[i].release();
                tipIcons[i] = null;
            }
        }
        if (statusAnim != null) {
            statusAnim.release();
            statusAnim = null;
        }
        if (dialogAnim != null) {
            dialogAnim.release();
            dialogAnim = null;
        }
        if (breakAnim != null) {
            breakAnim.release();
            breakAnim = null;
        }
        // The panel's sprite is released before the panel is dropped, and load then builds a new
        // one because dialogBox is null.
        if (dialogBox != null) {
            dialogBox.sprite.release();
            dialogBox = null;
        }
    }

    /**
     * Loads resources for the stage at stageIndex and gives the map its text boxes from the
     * current layout and the next stage's name. images are reloaded on every call, but the
     * animations and dialog panel are created only while their fields are null.
     */
    public final void load() {
        hud.load();
        map.rebuildImages();
        // Map text is switched on only for the first stage of the route; updatePositions and the
        // last-stage timed win both depend on it.
        TileMap.showText = GameScene.stageIndex == 0;
        // This local layout shadows the field, which keeps the rows that buildSpawnTable stored.
        int[][] layout = getStageLayout(stageIndex);
        // Rows 0 and 1, divided by 16, become the source and target rectangles. For a group with
        // one node, row 0 has width and height 0.
        Rect mapSourceRect = new Rect(layout[0][0] / 16, layout[0][1] / 16, layout[0][2] / 16, layout[0][3] / 16);
        Rect mapTargetRect = new Rect(layout[1][0] / 16, layout[1][1] / 16, layout[1][2] / 16, layout[1][3] / 16);
        int nextStageNum = stageIndex + 1;
        String nextStageDisplay;
        // On the last stage there is no next map, so setTextBoxes receives null instead of a name.
        if (nextStageNum >= stageOrder.length) {
            nextStageDisplay = null;
        } else {
            // The next map's name is padded the same way as in showStageTitle.
            int next = stageOrder[nextStageNum] / 10;
            if (next == 0) {
                nextStageDisplay = "000";
            } else if (next < 100) {
                nextStageDisplay = new StringBuffer().append("0").append(Integer.toString(next)).toString();
            } else {
                nextStageDisplay = Integer.toString(next);
            }
        }
        int nextStageIconListId = stageIndex + 1;
        // The index is clamped so that on the last stage the icon uses that stage's own layout and
        // getStageLayout never reads beyond stageOrder.
        if(nextStageIconListId > stageOrder.length - 1){
            nextStageIconListId = stageOrder.length - 1;
        }
        // This call also rewrites currentNode, so after load it points at the next stage's node.
        int[][] nextStageIconList = getStageLayout(nextStageIconListId);
        // The icon point is the centre of row 0 in 16-pixel units: for example, x 16 and width 32
        // give (16 + 16) / 16 = 2.
        int nextStageIconRectLeft = (nextStageIconList[0][0] + nextStageIconList[0][2] / 2) / 16;
        int nextStageIconRectTop = (nextStageIconList[0][1] + nextStageIconList[0][3] / 2) / 16;
        map.setTextBoxes("", mapSourceRect, 100, 100, nextStageDisplay, mapTargetRect, nextStageIconRectLeft, nextStageIconRectTop);
        images[0] = Util.loadImage("/c05");
        images[1] = Util.loadImage("/c09");
        for (int i = 0; i < menuIcons.length; i++) {
            if (menuIcons[i] == null) {
                menuIcons[i] = new Animation("/system_ui", false);
            }
        }
        for (int i = 0; i < tipIcons.length; i++) {
            if (tipIcons[i] == null) {
                tipIcons[i] = new Animation("/c19", false);
            }
        }
        if (statusAnim == null) {
            statusAnim = new Animation("/status_ui", false);
        }
        if (dialogAnim == null) {
            dialogAnim = new Animation("/dialog_ui", false);
        }
        if (breakAnim == null) {
            breakAnim = new Animation("/break", false);
        }
        if (dialogBox == null) {
            dialogBox = new UiPanel("/dialog_ui", 6, false);
            // The panel is set to state 6 and index -1, which draw later passes to the sprite's
            // play call.
            dialogBox.setStateAndIndex(6, -1);
        }
    }

    public final void resetHeroes() {
        for (int i = 0; i < heroUnits.length; i++) {
            // reset runs before resetState for each hero.
            heroUnits[i].reset();
            heroUnits[i].resetState();
        }
    }

    /**
     * Must follow buildSpawnTable for the same stageIndex, since the wave is read from spawnTable.
     */
    public final void startStage() {
        FloatingScore.loadImages();
        // The first stage has no wave: enemies keeps its old value, inWave stays true and the kill
        // limit is 0.
        if (stageIndex == 0) {
            EnemyUnit.inWave = true;
            EnemyUnit.setKillLimit(0);
            return;
        }
        // waveSize counts only the soldier rows, but enemies has waveSize + 1 entries, so header
        // row 0 also becomes a unit. Its type is the header value plus 2, which gives 6..9, and it
        // stands at the node's start point.
        EnemyUnit.setWaveSize(spawnTable.length - 1);
        // Every unit of the wave gets the enemy city's supply value as its level.
        int level = game.strategyState.getEnemyCity().getSupply();
        EnemyUnit.setKillLimit(killLimits[stageIndex]);
        Actor target = getSelectedActor();
        enemies = new EnemyUnit[EnemyUnit.waveSize + 1];
        for (int i = 0; i < enemies.length; i++) {
            // The unit type is the row's type plus 2, so soldier types 0..3 become 2..5. Column 1
            // of each row is not read here.
            enemies[i] = new EnemyUnit(spawnTable[i][0] + 2, null, pathFinder);
            enemies[i].visible = true;
            enemies[i].setLeader(target);
            enemies[i].setMode(1);
            enemies[i].update();
            enemies[i].setPosition(spawnTable[i][2], spawnTable[i][3]);
            enemies[i].setLevel(level);
            // Each unit starts at the hp computeMaxHp returns after setLevel has run.
            enemies[i].setHp(enemies[i].computeMaxHp());
            enemies[i].hidden = false;
            map.actors.addRole(enemies[i]);
        }
        EnemyUnit.inWave = false;
        EnemyUnit.spawnPending = false;
        // The wave counts as active from here on, with spawnsLeft starting at waveSize.
        EnemyUnit.spawnsLeft = EnemyUnit.waveSize;
    }

    public final Actor getSelectedActor() {
        // Returns null only before init has created the heroes.
        if (this.heroUnits == null) {
            return null;
        }
        return this.heroUnits[this.selectedIndex];
    }

    /**
     * Shows the chosen hero, puts it in mode 0, makes it the leader of every current enemy and
     * hands its index to the camera. The other hero's visibility is left as it is.
     */
    public final void selectHero(int index) {
        this.selectedIndex = index;
        Hero activeHero = this.heroUnits[index];
        activeHero.visible = true;
        activeHero.setMode(0);

        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].setLeader(activeHero);
            }
        }
        GameUtil.cameraActorId = index;
    }

    /**
     * Called once per frame. The work depends on state, and only state 1 runs the battle itself.
     */
    public final void update() {
        switch (this.state) {
            case 1:
                this.hud.update();
                if (!this.dirty) {
                    // map.centerCamera runs only while no scroll is pending in GameUtil.scrollDx
                    // and scrollDy.
                    if (GameUtil.scrollDx == 0 && GameUtil.scrollDy == 0) {
                        this.map.centerCamera();
                    }

                    // paused stops actor movement only; timers, keys, hits, loot and messages keep
                    // running.
                    if (!paused) {
                        for (Actor actor = this.map.actors.head; actor != null; actor = actor.next) {
                            // Actors in state 10 are skipped and do not move.
                            if (actor.state != 10) {
                                actor.stepMovement(this.map);
                            }
                        }
                    }

                    Hero hero = (Hero) this.getSelectedActor();
                    // A wounded hero regains rage: at hp 300 or less, 1 point per 5000 ms. Because
                    // lastHealTick moves only when this fires, the first point can arrive on the
                    // very frame hp drops.
                    if (hero.hp <= 300 && (int) (System.currentTimeMillis() - this.lastHealTick) >= 5000) {
                        hero.addRage(1);
                        this.lastHealTick = System.currentTimeMillis();
                    }

                    // While decaying, the hero loses 1 point every 500 ms, and decaying switches
                    // off once rage reaches 1 or less.
                    if (hero.rageMode && (int) (System.currentTimeMillis() - this.lastDecayTick) >= 500) {
                        hero.addRage(-1);
                        this.lastDecayTick = System.currentTimeMillis();
                        if (hero.rage <= 1) {
                            hero.rageMode = false;
                        }
                    }

                    // Every buff acts each frame by kind. All kind-7 buffs share one tick, as do
                    // all kind-8 buffs, so two buffs of the same kind do not stack: the second
                    // finds the tick just reset. Kind 13 adds 100 rage on every frame the buff is
                    // held.
                    for (int i = 0; i < hero.buffs.size(); i++) {
                        ShopItem item = (ShopItem) hero.buffs.elementAt(i);
                        switch (item.kind()) {
                            case 7:
                                if ((int) (System.currentTimeMillis() - this.lastRegenTick) >= 300) {
                                    if (hero.hp > 0) {
                                        hero.setHp(hero.hp + 1);
                                    }
                                    this.lastRegenTick = System.currentTimeMillis();
                                }
                                break;
                            case 8:
                                if ((int) (System.currentTimeMillis() - this.lastPassiveTick) >= 5000) {
                                    hero.addRage(1);
                                    this.lastPassiveTick = System.currentTimeMillis();
                                }
                                break;
                            case 11:
                                // A kind-11 buff stops the clock, and nothing here starts it
                                // again.
                                this.timerRunning = false;
                                break;
                            case 13:
                                hero.addRage(100);
                                break;
                            default:
                                break;
                        }
                    }

                    if (this.timerRunning) {
                        if ((int) (System.currentTimeMillis() - this.lastCountdownTick) >= 1000) {
                            --countdown;
                            // The floor keeps countdown at 0, and a tick that leaves it at 0 calls
                            // playWinMusic.
                            countdown = countdown < 0 ? 0 : countdown;
                            this.lastCountdownTick = System.currentTimeMillis();
                            if (countdown == 0) {
                                this.playWinMusic();
                            }
                        }
                    }

                    if (this.heroUnits[this.selectedIndex].needsRefresh) {
                        // The hero's pixel position divided by TileMap.tileSize gives the tile
                        // passed to advanceText.
                        this.map.advanceText(this.heroUnits[this.selectedIndex].x / TileMap.tileSize, this.heroUnits[this.selectedIndex].y / TileMap.tileSize);
                    }

                    // Keys are read only while the hero stands still and has no path. One action
                    // is taken per frame, in the order listed, so up wins over fire when both are
                    // down.
                    if (this.heroUnits[this.selectedIndex].dx == 0 && this.heroUnits[this.selectedIndex].dy == 0 && !this.heroUnits[this.selectedIndex].hasPath()) {
                        if (GameUtil.isUpPressed()) {
                            this.heroUnits[this.selectedIndex].moveUp(this.map, true);
                        } else if (GameUtil.isDownPressed()) {
                            this.heroUnits[this.selectedIndex].moveDown(this.map, true);
                        } else if (GameUtil.isLeftPressed()) {
                            this.heroUnits[this.selectedIndex].moveLeft(this.map, true);
                        } else if (GameUtil.isRightPressed()) {
                            this.heroUnits[this.selectedIndex].moveRight(this.map, true);
                        } else if (GameUtil.isFirePressed()) {
                            this.heroUnits[this.selectedIndex].act(this.map);
                        } else if (GameUtil.isKeyCode(49)) {
                            Hero selectedHero = this.heroUnits[this.selectedIndex];
                            // Key code 49 picks a target and enters the attack state, but only
                            // while isActionable allows it.
                            if (selectedHero.isActionable()) {
                                selectedHero.findTarget(this.map);
                                selectedHero.enterAttackState();
                            }
                        } else if (GameUtil.isKeyCode(48)) {
                            Hero selectedHero = this.heroUnits[this.selectedIndex];
                            if (selectedHero.isActionable()) {
                                // Outside decay any positive rage starts action 15. Inside decay
                                // the action costs 50 points and clears the pending combo.
                                if (!selectedHero.rageMode) {
                                    if (selectedHero.rage > 0) {
                                        selectedHero.setState2(15);
                                    }
                                } else if (selectedHero.rageMode) {
                                    if (selectedHero.rage >= 50) {
                                        selectedHero.addRage(-50);
                                        selectedHero.setState2(16);
                                        selectedHero.frame = 0;
                                        selectedHero.frameCounter = 0;
                                        selectedHero.lastAnimIndex = -1;
                                    }
                                }
                            }
                        } else if (GameUtil.isKeyCode(57)) {
                            Hero activeActor = this.heroUnits[this.selectedIndex];
                            GameScene sceneRef = instance;
                            // Switching heroes copies pose, position and stats from the current
                            // hero to every other hero. buffs is assigned, so all heroes end up
                            // sharing one Vector.
                            if (activeActor.state2 == 0 && !activeActor.showLevelUp) {
                                // state2 20 marks the switch on the active hero, and switchAction
                                // is chosen by that hero's kind, 0 or 1.
                                activeActor.setState2(20);
                                if (activeActor.state == 0) {
                                    BattleScene.switchAction = BattleScene.firstHeroSwitchAction;
                                } else if (activeActor.state == 1) {
                                    BattleScene.switchAction = BattleScene.secondHeroSwitchAction;
                                }

                                // heroUnits is indexed by kind here, so a hero's kind must equal its
                                // slot in heroUnits.
                                Hero sourceActor = sceneRef.heroUnits[sceneRef.getSelectedActor().state];
                                if (sceneRef != null) {
                                    for (int i = 0; i < sceneRef.heroUnits.length; i++) {
                                        if (activeActor.state != i) {
                                            Hero targetActor = sceneRef.heroUnits[i];
                                            targetActor.setDirection(sourceActor.getDirection());
                                            targetActor.setPosition(sourceActor.x, sourceActor.getBottom());
                                            targetActor.rageMode = sourceActor.rageMode;
                                            targetActor.setRage(sourceActor.rage);
                                            targetActor.setLevel(sourceActor.level);
                                            // gainExp is given the source's exp total, the same
                                            // way the loot code passes exp + reward as a total.
                                            targetActor.gainExp(sourceActor.exp);
                                            targetActor.engaged = false;
                                            targetActor.buffs = sourceActor.buffs;
                                            targetActor.setArmorLevel(sourceActor.armorLevel);
                                            targetActor.setWeaponLevel(sourceActor.weaponLevel);
                                            targetActor.setHp(sourceActor.hp);
                                            // cameraPending is set so the map re-aims after the
                                            // heroes are moved.
                                            sceneRef.map.cameraPending = true;
                                        }
                                    }
                                }
                            }

                            // Keys are cleared whether or not the switch started, so a held key
                            // does not retry the switch every frame.
                            BaseLayer.clearKeys();
                        } else if (GameUtil.isLeftSoftPressed()) {
                            if (this.state == 1) {
                                this.state = 2;
                                // The pause menu opens on the item last chosen, because menuIndex
                                // is kept between openings.
                                this.inSubMenu = false;
                            }
                            BaseLayer.clearKeys();
                        } else if (GameUtil.isRightSoftPressed()) {
                            this.state = 4;
                            // The status panel always opens from its first animation step.
                            this.statusStep = 1;
                            BaseLayer.clearKeys();
                        } else if (GameUtil.state == 35) {
                            SettingsLoader.enabled = !SettingsLoader.enabled;
                            BaseLayer.clearKeys();
                        }
                    }

                    ActorManager actorManagerRef = this.actorManager;

                    // Every moving sprite is advanced. A looping one is put back with reset2 when
                    // it leaves the map area. A non-looping one with a host is removed from the
                    // map and the list when it leaves that area or its host reports isStopped.
                    for (int i = 0; i < actorManagerRef.actors.size(); i++) {
                        MovingSprite entity = (MovingSprite) actorManagerRef.actors.elementAt(i);
                        entity.advance();
                        if (entity.looping) {
                            if (entity.x < 0 || entity.y < 0 || entity.x > actorManagerRef.scene.map.widthPx || entity.y > actorManagerRef.scene.map.heightPx) {
                                entity.reset2();
                            }
                        } else if (entity.host != null && (entity.x < 0 || entity.y < 0 || entity.x > actorManagerRef.scene.map.widthPx || entity.y > actorManagerRef.scene.map.heightPx || entity.host.isStopped())) {
                            actorManagerRef.scene.map.removeSprite(entity, entity.lifetime);
                            actorManagerRef.actors.removeElement(entity);
                        }
                    }

                    // Only sprites with frameCount 3 are tested against the selected hero, and
                    // only when that value differs from the hero's team. Only hero zones of type 0
                    // can be hit, and zone offsets are added to each owner's position before the
                    // overlap test.
                    for (int i = 0; i < this.actorManager.actors.size(); i++) {
                        MovingSprite projectile = (MovingSprite) this.actorManager.actors.elementAt(i);
                        if (projectile.frameCount == 3) {
                            Actor selectedActor = this.actorManager.scene.getSelectedActor();
                            Hitbox[] heroBoxes = selectedActor.walkSprite.getFrame().getZones();
                            if (projectile != null && projectile.host != null) {
                                Hitbox[] projectileBoxes = projectile.host.getFrame().getZones();

                                hitTest:
                                for (int j = 0; j < heroBoxes.length; j++) {
                                    Hitbox heroBox = heroBoxes[j];

                                    for (int k = 0; k < projectileBoxes.length; k++) {
                                        Hitbox projBox = projectileBoxes[k];
                                        if (projectile.frameCount != selectedActor.team && heroBox.type == 0 && Util.rectsOverlap(projBox.x + projectile.x, projBox.y + projectile.y, projBox.width, projBox.height, heroBox.x + selectedActor.x, heroBox.y + selectedActor.y, heroBox.width, heroBox.height)) {
                                            Hero struckHero = (Hero) selectedActor;
                                            // Damage is applied first. The reaction then depends
                                            // on the hp left and on the projectile zone's type: 1
                                            // counts toward a stagger streak, 3 always knocks the
                                            // hero down, and other types only deal damage.
                                            struckHero.takeHitFrom((EnemyUnit) ((Combatant) projectile).getOwner());
                                            if (struckHero.hp <= 0) {
                                                struckHero.setState2(18);
                                            } else if (projBox.type == 1) {
                                                // Example outside rage: hits at 0, 1000 and 2000 ms
                                                // give states 17, 17 and then 18 with overlay 1, and
                                                // the streak is cleared. A third hit at 3500 ms
                                                // instead gives 17 and clears the streak, and the
                                                // next hit starts a new one, because
                                                // streakStartMillis is set only when hitStreak is 0.
                                                if (struckHero.hitStreak == 0) {
                                                    struckHero.streakStartMillis = System.currentTimeMillis();
                                                }

                                                ++struckHero.hitStreak;
                                                long elapsedHit;
                                                if (!struckHero.rageMode) {
                                                    elapsedHit = System.currentTimeMillis() - struckHero.streakStartMillis;
                                                    if (elapsedHit < 3000L) {
                                                        if (struckHero.hitStreak >= 3) {
                                                            struckHero.setState2(18);
                                                            struckHero.hitStreak = 0;
                                                            struckHero.startOverlay((byte) 1);
                                                        } else {
                                                            struckHero.setState2(17);
                                                            struckHero.startOverlay((byte) 0);
                                                        }
                                                    } else {
                                                        struckHero.setState2(17);
                                                        struckHero.hitStreak = 0;
                                                        struckHero.startOverlay((byte) 0);
                                                    }
                                                } else {
                                                    // In rage mode hits below the streak limit cause no
                                                    // state change; only a third hit within 3000 ms
                                                    // knocks the hero down.
                                                    elapsedHit = System.currentTimeMillis() - struckHero.streakStartMillis;
                                                    if (elapsedHit < 3000L) {
                                                        if (struckHero.hitStreak >= 3) {
                                                            struckHero.setState2(18);
                                                            struckHero.hitStreak = 0;
                                                            struckHero.startOverlay((byte) 1);
                                                        }
                                                    } else {
                                                        struckHero.hitStreak = 0;
                                                    }
                                                }
                                            } else if (projBox.type == 3) {
                                                struckHero.setState2(18);
                                                struckHero.startOverlay((byte) 1);
                                            }

                                            // A looping sprite that is not visible is reset once
                                            // it hits.
                                            if (!projectile.visible2 && projectile.looping) {
                                                projectile.reset2();
                                            }
                                            // A projectile deals at most one hit per frame,
                                            // because the search stops at the first overlapping
                                            // pair of zones.
                                            break hitTest;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // effects holds loot particles. Their kind field works as a frame delay here:
                    // it drops every frame, and the particle becomes visible once it reaches 0.
                    int index = 0;

                    while (index < this.effects.size()) {
                        Particle loot = (Particle) this.effects.elementAt(index);
                        --loot.kind;
                        if (loot.kind <= 0 && !loot.visible) {
                            loot.kind = 0;
                            loot.visible = true;
                        }

                        // Before settling, a visible particle follows its launch velocity for one
                        // frame per entry of bobOffsets, then settles and stays on the last frame.
                        if (!loot.settled && loot.visible) {
                            loot.x += loot.velocityX;
                            loot.y += loot.velocityY;
                            ++loot.frame;
                            if (loot.frame >= loot.bobOffsets.length) {
                                loot.settled = true;
                                loot.frame = (byte) (loot.bobOffsets.length - 1);
                            }
                        }

                        if (loot.settled) {
                            Hero target = (Hero) GameScene.instance.getSelectedActor();
                            if (target.hp > 0) {
                                int fx = target.x;
                                int fy = target.y;
                                int dist = Util.distance(loot.x, loot.y, fx, fy);
                                // maxFrames serves as the pull speed. Capping it at the distance
                                // makes the last step land exactly: with dist 4 and offset 4, the
                                // step is 4 * 4 / 4 = 4, so the particle's position equals the
                                // hero's and isHit is set.
                                loot.maxFrames = (byte) (dist < loot.maxFrames ? dist : loot.maxFrames);
                                // The pull starts only within 120 of the hero. Example: with
                                // distance 50, speed 5 and offset x 30, stepX is 5 * 30 / 50 = 3.
                                // After each step the speed grows by level, up to 12.
                                if (dist <= 120) {
                                    int stepX = dist == 0 ? 0 : loot.maxFrames * (fx - loot.x) / dist;
                                    int stepY = dist == 0 ? 0 : loot.maxFrames * (fy - loot.y) / dist;
                                    loot.x += stepX;
                                    loot.y += stepY;
                                    loot.maxFrames += loot.level;
                                    loot.maxFrames = loot.maxFrames > 12 ? (byte) 12 : loot.maxFrames;
                                    if (loot.x == fx && loot.y == fy) {
                                        loot.isHit = true;
                                    }
                                }
                            }
                        }

                        if (loot.isHit) {
                            // Loot states 0, 1 and 2 heal 100, 300 or 500 hp. The floating number
                            // is shifted right by half its digit count times digitWidth, so 300
                            // moves by 3 * digitWidth / 2.
                            int[] scores = new int[]{100, 300, 500};
                            Hero hitHero = (Hero) this.getSelectedActor();
                            switch (loot.state) {
                                case 0:
                                case 1:
                                case 2:
                                    hitHero.setHp(hitHero.hp + scores[loot.state]);
                                    int textWidth = (new StringBuffer().append(scores[loot.state]).append("").toString()).length() * FloatingScore.digitWidth / 2;
                                    FloatingScore numberScore = new FloatingScore(hitHero.getX() + textWidth - hitHero.cameraX, hitHero.getBottom() - hitHero.height - hitHero.cameraY, FloatingScore.KIND_PLUS_ONE, scores[loot.state]);
                                    this.floatingTexts.addElement(numberScore);
                                    this.showGainMessage(0, scores[loot.state]);
                                    break;
                                case 3:
                                    // State 3 adds 100 rage and shows a number of the second
                                    // floating kind and a message of reward type 1.
                                    hitHero.addRage(100);
                                    int rageWidth = (new StringBuffer().append(100).append("").toString()).length() * FloatingScore.digitWidth / 2;
                                    FloatingScore rageScore = new FloatingScore(hitHero.getX() + rageWidth - hitHero.cameraX, hitHero.getBottom() - hitHero.height - hitHero.cameraY, FloatingScore.KIND_PLUS_TWO, 100);
                                    this.floatingTexts.addElement(rageScore);
                                    this.showGainMessage(1, 100);
                                    break;
                                case 4:
                                    // The reward is computed by the effect's owner and added to exp
                                    // directly.
                                    int reward = loot.owner.computeReward();
                                    hitHero.gainExp(hitHero.exp + reward);
                                    this.showGainMessage(2, reward);
                                    break;
                                case 5:
                                    // States 5 and 6 each add one to the static funds or gems
                                    // counter and show a message with amount 1.
                                    ++fundsEarned;
                                    this.showGainMessage(3, 1);
                                    break;
                                case 6:
                                    ++gemsEarned;
                                    this.showGainMessage(4, 1);
                                    break;
                                case 9:
                                    // Swords and armor go to the static counters and are announced
                                    // as a bubble on game.battle's queue rather than in messages.
                                    // The sword text promises attack +5 and the armor text max
                                    // life +10.
                                    ++swordPickups;
                                    Bubble swordBubble = new Bubble("获得秘宝剑，攻击力+5", 6);
                                    this.game.battle.bubbleQueue.addElement(swordBubble);
                                    break;
                                case 10:
                                    ++armorPickups;
                                    Bubble armorBubble = new Bubble("获得秘宝铠，最大生命值+10", 6);
                                    this.game.battle.bubbleQueue.addElement(armorBubble);
                                    break;
                                default:
                                    break;
                            }

                            // Collected loot leaves the map and the list; index-- offsets the
                            // ++index below, so the next particle, which moved into this slot, is
                            // not skipped.
                            this.map.removeSprite(loot, 0);
                            this.effects.removeElementAt(index--);
                        }

                        ++index;
                    }

                    // Enemy animations and the exit markers are refreshed after the loot has been
                    // processed.
                    this.updateEnemies();
                    this.updatePositions();

                    index = 0;

                    // Each message ages one frame per update and is removed once elapsed reaches
                    // duration; index-- keeps the following message from being skipped.
                    while (index < this.messages.size()) {
                        Message msg = (Message) this.messages.elementAt(index);
                        if (!msg.expired) {
                            ++msg.elapsed;
                            if (msg.elapsed >= msg.duration) {
                                msg.expired = true;
                            }
                        }

                        if (msg.expired) {
                            this.messages.removeElementAt(index--);
                        }

                        ++index;
                    }

                    // On the last stage, with the map text on, the battle is won automatically
                    // once 10000 ms have passed since startTime and won is still false.
                    if (stageIndex == stageOrder.length - 1 && TileMap.showText
                            && (int) (System.currentTimeMillis() - this.startTime) > 10000 && !this.won) {
                        this.playWinMusic();
                    }
                }

                // The break animation keeps playing after state 6 ends, until it stops; dirty does
                // not affect this block.
                if (this.showBreak) {
                    this.breakAnim.play(0, 1);
                    if (this.breakAnim.isStopped()) {
                        this.showBreak = false;
                        return;
                    }
                }
                break;
            case 2:
                // Fire and left soft select an item. Right soft leaves the help page or closes the
                // menu. Up and down move through items 1..5 with wrap-around, so up from 1 goes to
                // 5, and they are ignored while the help page is shown.
                if (!GameUtil.isFirePressed() && !GameUtil.isLeftSoftPressed()) {
                    if (GameUtil.isRightSoftPressed()) {
                        if (this.inSubMenu) {
                            this.inSubMenu = false;
                        } else {
                            this.state = 1;
                        }
                        BaseLayer.clearKeys();
                    } else if (GameUtil.isUpPressed()) {
                        if (!this.inSubMenu) {
                            --this.menuIndex;
                            this.menuIndex = this.menuIndex < 1 ? 5 : this.menuIndex;
                            BaseLayer.clearKeys();
                        }
                    } else if (GameUtil.isDownPressed() && !this.inSubMenu) {
                        ++this.menuIndex;
                        this.menuIndex = this.menuIndex > 5 ? 1 : this.menuIndex;
                        BaseLayer.clearKeys();
                    }
                } else if (!this.inSubMenu) {
                    switch (this.menuIndex) {
                        case 1:
                            this.state = 1;
                            break;
                        case 2:
                            // Item 2 flips sound and starts the music looping or stops it at once.
                            this.game.menuState.soundOn = !this.game.menuState.soundOn;
                            if (this.game.menuState.soundOn) {
                                this.game.music.setLooping(true);
                                this.game.music.play();
                            } else {
                                this.game.music.stop();
                            }
                            break;
                        case 3:
                            // Item 3 flips tips; switching them off also throws away any bubbles
                            // already queued.
                            tipsOn = !tipsOn;
                            if (!tipsOn) {
                                this.bubbleQueue.removeAllElements();
                            }
                            break;
                        case 4:
                            // Item 4 loads the help text and opens it as a sub-page; draw shows it
                            // instead of the menu.
                            this.game.menuState.loadHelp();
                            this.inSubMenu = true;
                            break;
                        case 5:
                            // Item 5 returns to play and calls playWinMusic, which also sets won.
                            this.state = 1;
                            this.playWinMusic();
                            break;
                        default:
                            break;
                    }

                    BaseLayer.clearKeys();
                } else if (GameUtil.isLeftSoftPressed() && this.inSubMenu) {
                    this.inSubMenu = false;
                    BaseLayer.clearKeys();
                }

                this.menuIcons[0].play(0, -1);
                this.menuIcons[1].play(this.menuIndex, -1);
                // The icon frame combines both flags: 7..8 when tipsOn is set, 9..10 otherwise.
                if (tipsOn) {
                    this.menuIcons[2].play(this.game.menuState.soundOn ? 8 : 7, -1);
                } else {
                    this.menuIcons[2].play(this.game.menuState.soundOn ? 10 : 9, -1);
                }
                break;
            case 3:
                this.hud.update();
                break;
            case 4:
                // The opening animation plays once, then the panel loops until either soft key is
                // pressed, then the closing animation plays once and play resumes in state 1 with
                // statusStep back at 1.
                switch (this.statusStep) {
                    case 1:
                        this.statusAnim.play(0, 1);
                        if (this.statusAnim.isStopped()) {
                            ++this.statusStep;
                        }
                        break;
                    case 2:
                        this.statusAnim.play(1, -1);
                        if (GameUtil.isLeftSoftPressed() || GameUtil.isRightSoftPressed()) {
                            ++this.statusStep;
                        }
                        break;
                    case 3:
                        this.statusAnim.play(2, 1);
                        if (this.statusAnim.isStopped()) {
                            this.statusStep = 1;
                            this.state = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                // The dialogue steps run in order: first speech animation, first line, pan to the
                // map centre, second speech animation and line, pan back to the hero. Hero kind 0
                // uses animations 2 and 3, any other kind 4 and 5; the second part always uses 7
                // and 8.
                switch (dialogStep) {
                    case 0:
                        animFrame = (byte) (this.getSelectedActor().state == 0 ? 2 : 4);
                        dialogAnim.play(animFrame, 1);
                        if (dialogAnim.isStopped()) {
                            ++dialogStep;
                            ++animFrame;
                            // The name group is 2 * (allegiance - 1), plus 1 when the header
                            // unit's type is 9. Example: allegiance 2 with type 9 gives group 3,
                            // and with any other type gives group 2.
                            int modeOffset = game.strategyState.getEnemyCity().getAllegiance() - 1;
                            int groupIndex = spawnTable[0][0] + 2 == 9 ? (modeOffset << 1) + 1 : modeOffset << 1;
                            String[] names = ScriptText.nameGroups[groupIndex];
                            chosenName = names[Util.randomInt(names.length)];
                            // The line template for this hero kind and scene gets its "@name"
                            // marker replaced by chosenName before it goes to the renderer.
                            String dialogLine = GameScene.fillName(ScriptText.dialogueScenes[this.getSelectedActor().state][nameIndex][0], chosenName);
                            FontRenderer.getInstance().setText(dialogLine, GameUtil.defaultFont, 222, 78, 4, false);
                        }
                        break;
                    case 1:
                        dialogAnim.play(animFrame, -1);
                        if (GameUtil.isFirePressed()) {
                            BaseLayer.clearKeys();
                            // While more lines lie below the visible ones, fire scrolls by one
                            // line; otherwise it closes the text with renderer state 4 and moves
                            // on. Both actions require renderer state 1, so presses in any other
                            // renderer state are ignored.
                            if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                                if (FontRenderer.getInstance().state == 1) {
                                    FontRenderer.getInstance().scroll(1);
                                    FontRenderer.getInstance().setState(3);
                                }
                            } else if (!FontRenderer.getInstance().done && FontRenderer.getInstance().state == 1) {
                                FontRenderer.getInstance().setState(4);
                                dialogStep = 2;
                                dialogAnim.reset();
                                // The pan target is half the map's size, and step 2 waits until
                                // stepCameraScroll reports that no scroll is pending.
                                CameraUtil.centerCamera(this.map.widthPx >> 1, this.map.heightPx >> 1);
                            }
                        }
                        break;
                    case 2:
                        if (this.stepCameraScroll()) {
                            dialogStep = 3;
                            animFrame = 7;
                            dialogAnim.play(animFrame, 1);
                        }
                        break;
                    case 3:
                        dialogAnim.play(animFrame, 1);
                        if (dialogAnim.isStopped()) {
                            dialogStep = 4;
                            ++animFrame;
                            String line2 = GameScene.fillName(ScriptText.dialogueScenes[this.getSelectedActor().state][nameIndex][1], chosenName);
                            FontRenderer.getInstance().setText(line2, GameUtil.defaultFont, 222, 78, 4, false);
                        }
                        break;
                    case 4:
                        dialogAnim.play(animFrame, -1);
                        if (GameUtil.isFirePressed()) {
                            BaseLayer.clearKeys();
                            if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                                if (FontRenderer.getInstance().state == 1) {
                                    FontRenderer.getInstance().scroll(1);
                                    FontRenderer.getInstance().setState(3);
                                }
                            } else if (!FontRenderer.getInstance().done && FontRenderer.getInstance().state == 1) {
                                FontRenderer.getInstance().setState(4);
                                dialogStep = 5;
                                // The camera is aimed back at the hero's x and bottom, and step 5
                                // waits for that pan to finish before play resumes.
                                CameraUtil.centerCamera(this.getSelectedActor().getX(), this.getSelectedActor().getBottom());
                            }
                        }
                        break;
                    case 5:
                        if (this.stepCameraScroll()) {
                            // The next dialogue uses the next scene for this hero kind, wrapping
                            // to 0 after the last.
                            ++nameIndex;
                            if (nameIndex >= ScriptText.dialogueScenes[this.getSelectedActor().state].length) {
                                nameIndex = 0;
                            }

                            dialogStep = 0;
                            this.state = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                this.updateBreak();
                break;
            default:
                break;
        }
    }

    /**
     * Plays the break animation once. At frames 1, 5, 9, 13 and 17 it sets map.started and a clear
     * colour: 0xFFFFFF on 1, 9 and 17, 0xFF0000 on 5 and 13, kept until the next checkpoint. At
     * frame 20 it restores colour 0, starts a flash, sets showBreak and breakDone and returns to
     * state 1.
     */
    private void updateBreak() {
        if (this.breakAnim != null) {
            this.breakAnim.play(0, 1);
            int[] checkpoints = new int[]{1, 5, 9, 13, 17};

            for (int i = 0; i < checkpoints.length; i++) {
                if (this.breakAnim.frameIndex == checkpoints[i]) {
                    this.map.started = true;
                    if (i % 2 == 0) {
                        this.map.clearColor = 16777215;
                    } else {
                        this.map.clearColor = 16711680;
                    }
                    break;
                }
            }

            if (this.breakAnim.frameIndex == 20) {
                this.map.clearColor = 0;
                this.map.started = false;
                this.breakDone = true;
                ScreenEffects.startFlash(4, -1, true);
                this.showBreak = true;
                this.state = 1;
            }
        }
    }

    // Scrolls the camera by up to 10 pixels per axis; true once no scroll is pending.
    private boolean stepCameraScroll() {
        boolean scrollDone = false;
        if (GameUtil.scrollDx == 0 && GameUtil.scrollDy == 0) {
            scrollDone = true;
        } else {
            TileMap targetMap = this.game.battle.map;

            // Moves at most 10 pixels per axis per call. The pending amount shrinks even when the
            // camera is held at a map edge, so every scroll finishes. Example: scrollDx 25 takes
            // calls moving 10, 10 and 5, and only a fourth call, finding both at zero, returns
            // true.
            for (int i = 0; i < 10; ++i) {
                if (GameUtil.scrollDx > 0) {
                    --GameUtil.scrollDx;
                    if (targetMap.camX < targetMap.widthPx - GameUtil.screenWidth) {
                        ++targetMap.camX;
                    }
                } else if (GameUtil.scrollDx < 0) {
                    ++GameUtil.scrollDx;
                    if (targetMap.camX > 0) {
                        --targetMap.camX;
                    }
                }

                if (GameUtil.scrollDy > 0) {
                    --GameUtil.scrollDy;
                    if (targetMap.camY < targetMap.heightPx - GameUtil.screenHeight) {
                        ++targetMap.camY;
                    }
                } else if (GameUtil.scrollDy < 0) {
                    ++GameUtil.scrollDy;
                    if (targetMap.camY > 0) {
                        --targetMap.camY;
                    }
                }
            }

            // After a moving call the map is told to redraw for the new camera, and any pending
            // camera re-aim is dropped.
            targetMap.cameraDirty = true;
            targetMap.cameraPending = false;
        }
        return scrollDone;
    }

    private static String fillName(String template, String replacement) {
        StringBuffer result = new StringBuffer();
        int index = template.indexOf("@name");
        if (index == -1) {
            return template;
        } else {
            result.append(template.substring(0, index));
            result.append(replacement);
            result.append(template.substring(index + 5, template.length()));
            return result.toString();
        }
    }

    /**
     * Animates each unit in activeUnits by phase: 1 plays animation 11 once, then setStatus is
     * given phase + 1; 2 loops animation 0; 3 plays 7 once, then calls dropPickup and setStatus
     * with phase + 1; 4 loops 10.
     */
    private void updateEnemies() {
        for (int i = 0; i < this.activeUnits.size(); i++) {
            EnemyUnit unit = (EnemyUnit) this.activeUnits.elementAt(i);
            if (unit.phase == 1) {
                unit.walkSprite.play(11, 1);
                if (unit.walkSprite.isStopped()) {
                    unit.setStatus(unit.phase + 1);
                }
            } else if (unit.phase == 2) {
                unit.walkSprite.play(0, -1);
            } else if (unit.phase == 3) {
                unit.walkSprite.play(7, 1);
                if (unit.walkSprite.isStopped()) {
                    unit.dropPickup(unit);
                    unit.setStatus(unit.phase + 1);
                }
            } else if (unit.phase == 4) {
                unit.walkSprite.play(10, -1);
            }
        }
    }

    /**
     * Works only while map text is on. Icon [0] goes to the centre of layout row 1 in screen
     * coordinates and shows that row's side. Icon [1] goes beside the hero with a frame that
     * points toward the exit once the hero is far enough away.
     */
    private void updatePositions() {
        if (TileMap.showText) {
            this.visible[0] = true;
            this.visible[1] = true;
            int exitCenterX = this.layout[1][0] + this.layout[1][2] / 2;
            int exitCenterY = this.layout[1][1] + this.layout[1][3] / 2;
            int exitSide = this.layout[1][4];
            Hero actor = (Hero) this.getSelectedActor();
            this.positions[0][0] = exitCenterX - actor.cameraX;
            this.positions[0][1] = exitCenterY - actor.cameraY;
            this.positions[0][2] = exitSide;
            this.positions[1][0] = actor.getX() - actor.cameraX;
            this.positions[1][1] = actor.getBottom() - actor.cameraY;
            // The threshold is half the smaller screen side minus 10, e.g. 110 on a 240 by 320
            // screen. For an exit on side 0 or 1 the hero icon turns to 2 or 3 once the hero is
            // that far right or left of it. For side 2 or 3 it turns to 1 or 0 once the hero is
            // that far above or below. Otherwise it uses the exit's side.
            int threshold = GameUtil.screenWidth <= GameUtil.screenHeight ? GameUtil.screenWidth : GameUtil.screenHeight;
            threshold = threshold / 2 - 10;
            switch(this.positions[0][2]) {
                case 0:
                case 1:
                    if (this.positions[1][0] > this.positions[0][0] + threshold) {
                        this.positions[1][2] = 2;
                    } else if (this.positions[1][0] < this.positions[0][0] - threshold) {
                        this.positions[1][2] = 3;
                    } else {
                        this.positions[1][2] = exitSide;
                    }
                    break;
                case 2:
                case 3:
                    if (this.positions[1][1] < this.positions[0][1] - threshold) {
                        this.positions[1][2] = 1;
                    } else if (this.positions[1][1] > this.positions[0][1] + threshold) {
                        this.positions[1][2] = 0;
                    } else {
                        this.positions[1][2] = exitSide;
                    }
                    break;
                default:
                    break;
            }

            // The hero icon is moved away from the hero by its frame: 0 raises it by the first
            // bounds' height plus 55, 1 lowers it by 50, and 2 and 3 shift it 50 left or right and
            // raise it by half the hero's height.
            switch(this.positions[1][2]) {
                case 0:
                    this.positions[1][1] -= actor.walkSprite.getBounds(0).height + 5 + 50;
                    break;
                case 1:
                    this.positions[1][1] += 50;
                    break;
                case 2:
                    this.positions[1][0] -= 50;
                    this.positions[1][1] -= actor.height / 2;
                    break;
                case 3:
                    this.positions[1][0] += 50;
                    this.positions[1][1] -= actor.height / 2;
                    break;
                default:
                    break;
            }

            for(int i = 0; i < this.tipIcons.length; ++i) {
                if (this.tipIcons[i] != null) {
                    this.tipIcons[i].play(this.positions[i][2], -1);
                }
            }

            // The hero icon is hidden when it is within 100 of the exit icon.
            if (Util.distance(this.positions[0][0], this.positions[0][1], this.positions[1][0], this.positions[1][1]) < 100) {
                this.visible[1] = false;
            }
        }
    }

    private void showGainMessage(int rewardType, int amount) {
        String[] names = new String[]{"生命", "无双", "经验", "元宝", "宝石", "秘宝剑", "秘宝铠"};
        Message message = new Message((rewardType < 2 ? "恢复" : "获得") + names[rewardType] + "　" + (amount > -1 ? amount + "" : ""));

        while (this.messages.size() >= 3) {
            this.messages.removeElementAt(0);
        }

        this.messages.addElement(message);
    }

    /**
     * Paints the map, at most one actor label, the tip icons, the messages and the HUD, then the
     * overlay for the current state. It must follow load, because the overlays use the animations
     * load creates.
     */
    public final void draw(final Graphics g) {
        this.map.paint(g, 0, 0, true);

        // Only the first actor in list order that has a state other than 0, is visible, and for
        // which the selected hero's isAheadOf returns true gets its label drawn; the loop stops
        // there.
        for(Actor actor = this.map.actors.head; actor != null; actor = actor.next) {
            if (actor.state != 0 && ((Sprite) actor).visible && this.getSelectedActor().isAheadOf(actor)) {
                actor.drawLabel(g);
                break;
            }
        }

        // Tip icons are not drawn on the last stage, even though updatePositions still places
        // them.
        if (TileMap.showText && stageIndex < stageOrder.length - 1) {
            for(int i = 0; i < this.tipIcons.length; ++i) {
                if (this.visible[i] && this.tipIcons[i] != null) {
                    this.tipIcons[i].draw(g, this.positions[i][0], this.positions[i][1]);
                }
            }
        }

        // Messages stack upward from messageY: index 0, the oldest, is lowest and each later one
        // is lineHeight + 2 higher. All start at one column, set by the width of a sample text, so
        // any line up to that width fits within the screen's right edge.
        int top = LayoutConstants.messageY;

        for(int i = 0; i < this.messages.size(); ++i) {
            Message msg = (Message)this.messages.elementAt(i);
            String fullText = msg.text;
            int totalWidth = GameUtil.smallFont.stringWidth("获得元宝　9999");
            int lineHeight = GameUtil.smallFont.getHeight();
            FontRenderer.getInstance().drawString(g, fullText, GameUtil.screenWidth - totalWidth, top - (lineHeight + 2) * i, 0, 16777215, 0, GameUtil.smallFont);
        }

        this.hud.draw(g);
        switch (this.state) {
            case 1:
                // State 1 draws the break animation while showBreak is set, then falls through to
                // the shared break.
                if (this.showBreak) {
                    this.breakAnim.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
                }
            case 3:
            default:
                break;
            case 2:
                if (this.inSubMenu) {
                    this.game.menuState.renderHelp(g);
                } else {
                    // The menu backdrop is a fixed rectangle; the three icon layers are drawn
                    // centred on top of it.
                    g.setColor(6035459);
                    g.fillRect(36, 59, 167, 207);

                    for(int i = 0; i < this.menuIcons.length; ++i) {
                        this.menuIcons[i].draw(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                    }
                }
                break;
            case 4:
                if (this.statusAnim != null) {
                    this.statusAnim.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
                    // The numbers are drawn only in the looping step 2, not during the opening or
                    // closing animations.
                    if (this.statusStep == 2) {
                        Hero player = (Hero)this.getSelectedActor();
                        String hpLine = player.hp + "/" + player.computeMaxHp();
                        FloatingScore.drawTextImage(g, FloatingScore.digitImages[6], hpLine, 175, 115, Graphics.TOP | Graphics.LEFT);
                        // Shown attack is 100 + 2*weapon level + level + 5 per sword. For example,
                        // weapon level 3, level 4 and 2 swords gives 120.
                        String attackText = "" + (100 + (player.weaponLevel << 1) + player.level + swordPickups * 5);
                        FloatingScore.drawTextImage(g, FloatingScore.digitImages[6], attackText, 175, 135, Graphics.TOP | Graphics.LEFT);
                        String expLine = player.exp + "/" + player.expForNextLevel();
                        FloatingScore.drawTextImage(g, FloatingScore.digitImages[6], expLine, 175, 155, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 5:
                // Steps 0 and 3 show only the speech animation. Steps 1 and 4 add the text and,
                // while more lines remain, the dialogBox sprite. Steps 2 and 5, the camera pans,
                // draw no overlay.
                switch (dialogStep) {
                    case 0:
                        dialogAnim.draw(g, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
                        break;
                    case 1:
                        dialogAnim.draw(g, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
                        FontRenderer.getInstance().draw(g, 9, 233, 0, 20);
                        if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                            this.dialogBox.sprite.play(this.dialogBox.state, this.dialogBox.index);
                            this.dialogBox.sprite.draw(g, LayoutConstants.DIALOG_BUTTON_X, LayoutConstants.DIALOG_BUTTON_Y);
                        }
                    case 2:
                    default:
                        break;
                    case 3:
                        dialogAnim.draw(g, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
                        break;
                    case 4:
                        dialogAnim.draw(g, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
                        FontRenderer.getInstance().draw(g, 9, 233, 0, 20);
                        if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                            this.dialogBox.sprite.play(this.dialogBox.state, this.dialogBox.index);
                            this.dialogBox.sprite.draw(g, LayoutConstants.DIALOG_BUTTON_X, LayoutConstants.DIALOG_BUTTON_Y);
                        }
                }
                break;
            case 6:
                this.breakAnim.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
        }

    }

    public final String toString() {
        // Uses the map's name, so it requires init to have created the map.
        return super.toString() + " " + this.map.mapName;
    }

    // 播放通关音乐，同时标记胜利状态
    public final void playWinMusic() {
        this.won = true;
        this.game.music.load("/3_Won.mid");
        this.game.music.setLooping(false);
        // The track is loaded and won is set even with sound off; only the play call depends on
        // soundOn.
        if (this.game.menuState.soundOn) {
            this.game.music.play();
        }
    }

    /**
     * Prepares the stage at stageIndex: it stores the stage's layout, finds its node and builds
     * spawnTable. It must run before getStartPoint, startStage and updatePositions for that stage.
     */
    public final void buildSpawnTable() {
        this.layout = this.getStageLayout(stageIndex);

        for(int i = 0; i < this.mapNodes.length; ++i) {
            if (this.mapNodes[i].id == stageOrder[stageIndex]) {
                this.currentNode = this.mapNodes[i];
                break;
            }
        }

        int[] counts = new int[4];
        // Header value: 6 or 7 for group 400, otherwise 4 or 5. startStage turns it into unit type
        // 6..9.
        counts[0] = this.currentNode.id / 10 == 400 ? Math.abs(this.random.nextInt()) % 2 + 6 : Math.abs(this.random.nextInt()) % 2 + 4;
        // Every spawn row gets the node's side with 0 and 1 swapped and 2 and 3 swapped, the same
        // flip getStartPoint applies.
        counts[1] = this.currentNode.id % 10;
        if (counts[1] == 0) {
            counts[1] = 1;
        } else if (counts[1] == 1) {
            counts[1] = 0;
        } else if (counts[1] == 2) {
            counts[1] = 3;
        } else if (counts[1] == 3) {
            counts[1] = 2;
        }

        counts[2] = this.currentNode.startX;
        counts[3] = this.currentNode.startY;
        // The wave holds 6, 8 or 10 soldiers by city level, plus 2 for group 400.
        int soldierCount = this.game.strategyState.getEnemyCity().getLevel() == 0 ? 6
                : (this.game.strategyState.getEnemyCity().getLevel() == 1 ? 8 : 10);
        if (this.currentNode.id / 10 == 400) {
            soldierCount += 2;
        }
        // Division binds tighter than the shift, so this is an even number from 4 up to
        // soldierCount. With soldierCount 10: a remainder of 0..5, plus 1, gives 1..6; halved and
        // doubled gives 0..6; plus 4 gives 4..10. Because it never exceeds soldierCount,
        // soldierCount - meleeCount is never negative.
        int meleeCount = ((Math.abs(this.random.nextInt()) % (soldierCount - 4) + 1) / 2 << 1) + 4;
        int[] remaining = new int[4];
        // Both meleeCount and soldierCount are even (6, 8 or 10, plus 2 for group 400), so the
        // halves in mode 1 are exact. In every listed mode the four counts add up to soldierCount,
        // one per table row.
        switch (this.game.strategyState.getEnemyCity().getLevel()) {
            case 0:
                remaining[0] = meleeCount;
                remaining[2] = soldierCount - meleeCount;
                break;
            case 1:
                remaining[0] = meleeCount / 2;
                remaining[1] = meleeCount / 2;
                remaining[2] = (soldierCount - meleeCount) / 2;
                remaining[3] = (soldierCount - meleeCount) / 2;
                break;
            case 2:
                remaining[1] = meleeCount;
                remaining[3] = soldierCount - meleeCount;
                break;
            default:
                break;
        }

        // Row 0 is a header (count, flipped side, node start x/y). Rows 1..soldierCount each hold
        // one spawn: type, side, x, y.
        int[][] table = new int[soldierCount + 1][4];
        int[] primary = new int[]{1, 2, 0, 3};
        int[] secondary = new int[]{1, 3, 0, 4};
        int originX = 0;
        int originY = 0;
        int xStep = 0;
        int yStep = 0;
        // The formation depends on the node's side. Sides 0 and 1 place rows of four across x at
        // primary times 32, and each new row of four moves 16 down (side 0) or up (side 1). Sides
        // 2 and 3 place columns of four down y at secondary times 16, and each new column moves 32
        // right (side 2) or left (side 3).
        if (this.currentNode.id % 10 == 0) {
            originX = this.currentNode.startX - 48;
            originY = this.currentNode.startY + 16;
            xStep = 32;
            yStep = 16;
        } else if (this.currentNode.id % 10 == 1) {
            originX = this.currentNode.startX - 48;
            originY = this.currentNode.startY - 16;
            xStep = 32;
            yStep = -16;
        } else if (this.currentNode.id % 10 == 2) {
            originX = this.currentNode.startX + 32;
            originY = this.currentNode.startY - 32;
            xStep = 32;
            yStep = 16;
        } else if (this.currentNode.id % 10 == 3) {
            originX = this.currentNode.startX - 32;
            originY = this.currentNode.startY - 32;
            xStep = -32;
            yStep = 16;
        }

        System.arraycopy(counts, 0, table[0], 0, counts.length);
        // This order is undone by the type mapping below: bucketCounts[0] holds remaining[1], and index
        // 0 maps to type 1. As a result remaining[k] always produces rows of type k, filled in the
        // order 1, 0, 3, 2.
        int[] bucketCounts = new int[]{remaining[1], remaining[0], remaining[3], remaining[2]};

        // Example for side 0 with start (100, 200): the origin is (52, 216), and soldier j = 5
        // gets x 52 + primary[1] * 32 = 116 and y 216 + (5 / 4) * 16 = 232.
        for(int j = 0; j < soldierCount; ++j) {
            int i = 0;

            while(i < bucketCounts.length) {
                if (bucketCounts[i] != 0) {
                    table[j + 1][0] = i % 2 == 0 ? i + 1 : i - 1;
                    --bucketCounts[i];
                    break;
                }

                ++i;
            }

            table[j + 1][1] = counts[1];
            if (this.currentNode.id % 10 != 0 && this.currentNode.id % 10 != 1) {
                table[j + 1][2] = originX + j / 4 * xStep;
                table[j + 1][3] = originY + secondary[j % 4] * yStep;
            } else {
                table[j + 1][2] = originX + primary[j % 4] * xStep;
                table[j + 1][3] = originY + j / 4 * yStep;
            }
        }

        this.spawnTable = null;
        this.spawnTable = table;
    }

    /**
     * Returns {tile x, tile y, facing} from row 0 of layout: its centre in 16-pixel units and its
     * side flipped, so an even side adds 1 and an odd one subtracts 1. Stage 0 always faces 1.
     * Example: x 16, width 32 and side 2 give tile x 2 and facing 3.
     */
    public final int[] getStartPoint() {
        int[] point = new int[3];
        point[0] = (this.layout[0][0] + this.layout[0][2] / 2) / 16;
        point[1] = (this.layout[0][1] + this.layout[0][3] / 2) / 16;
        int dir = this.layout[0][4] % 2 == 0 ? this.layout[0][4] + 1 : this.layout[0][4] - 1;
        point[2] = stageIndex == 0 ? 1 : dir;
        return point;
    }

    /**
     * Returns {x, y, width, height, side} rows for the group of stageOrder[stage] and sets
     * currentNode to that node as a side effect. If no node matches, currentNode keeps its old
     * value. A one-node group yields its start point with size 0 in row 0 and its exit rectangle
     * in row 1. Larger groups yield one exit rectangle per node, with the requested node in row 0.
     */
    public final int[][] getStageLayout(int stage) {
        for(int i = 0; i < this.mapNodes.length; ++i) {
            if (this.mapNodes[i].id == stageOrder[stage]) {
                this.currentNode = this.mapNodes[i];
                break;
            }
        }
        Vector related = new Vector();
        int index = 0;
        for(int i = 0; i < this.mapNodes.length; ++i) {
            if (this.mapNodes[i].id / 10 == this.currentNode.id / 10) {
                related.addElement(this.mapNodes[i]);
                if (this.mapNodes[i].id == this.currentNode.id) {
                    index = related.size() - 1;
                }
            }
        }

        int[][] data = null;
        if (related.size() == 1) {
            data = new int[2][];
            MapNode start = (MapNode)related.elementAt(0);
            int[] first = new int[5];
            first[0] = start.startX;
            first[1] = start.startY;
            first[2] = 0;
            first[3] = 0;
            first[4] = start.id % 10;
            data[0] = first;
            int[] second = new int[5];
            second[0] = start.exitX;
            second[1] = start.exitY;
            second[2] = start.exitWidth;
            second[3] = start.exitHeight;
            second[4] = start.id % 10;
            data[1] = second;
        } else {
            data = new int[related.size()][];

            for(int i = 0; i < related.size(); ++i) {
                MapNode temp = (MapNode)related.elementAt(i);
                int[] rect = new int[5];
                rect[0] = temp.exitX;
                rect[1] = temp.exitY;
                rect[2] = temp.exitWidth;
                rect[3] = temp.exitHeight;
                rect[4] = temp.id % 10;
                data[i] = rect;
            }

            // The requested node's row is swapped into row 0. Example: if it is third in its
            // group, rows 0 and 2 trade contents while row 1 stays with the second node.
            if (index != 0) {
                int[] swap = new int[5];
                System.arraycopy(data[0], 0, swap, 0, data[0].length);
                System.arraycopy(data[index], 0, data[0], 0, data[index].length);
                System.arraycopy(swap, 0, data[index], 0, swap.length);
            }
        }

        return data;
    }

    /**
     * The scene does no work in these Screen callbacks; setup and teardown go through init, load
     * and unload.
     */
    public final void show() {}

    public final void hide() {}

    public final void pause() {}

    public final void resume() {}

    public final void reset() {}
}
