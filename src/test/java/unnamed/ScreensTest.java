/*
 * Plays the start, the title menu, the story, pausing, loading and both shops through key presses,
 * reading private fields through Midp where no public member shows the state. All tests share one
 * running game. The class setup holds the canvas loop, the per-test setup waits out any loading
 * transition, and tests that buy items or change flags clear them before leaving. The helpers at
 * the end bring the game to the menu, or into a shop with an exact amount of gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Midp.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, the title menu, the story, pausing, loading and the two shops: each job played with key
 * presses handed to GameScreen.handleKey, one frame per tick as the canvas loop runs it (update,
 * then paint). The loop is held while these tests step the frames themselves.
 */
public class ScreensTest {
    static GameScreen game;
    static TitleScreen title;

    @BeforeClass
    public static void startGame() throws Exception {
        holdLoop();
        game = GameScreen.instance;
        title = game.menuState;
    }

    @AfterClass
    public static void restartLoop() {
        GameState.quitRequested = false;
        releaseLoop();
    }

    /** A screen left in its loading transition has not loaded all it unloads: finish it first. */
    @Before
    public void finishTransition() {
        until("loaded", LOADED);
    }

    // ---- jobs ----

    @Test
    public void soundQuestionThenLogosThenTitle() {
        SplashScreen splash = (SplashScreen) field(game, "splashState");
        // The splash is rewound to its first phase and reloaded, and 21 frames pass before the
        // answer key is pressed.
        game.setState(15, -1);
        setInt(splash, "phase", 0);
        setInt(splash, "frameCounter", 0);
        splash.load();
        ticks(21);
        // The right soft key answers no and the left soft key yes, and the yes also moves the
        // splash on to phase 1.
        press(RIGHT_SOFT);
        assertFalse(title.soundOn);
        setInt(splash, "phase", 0);
        splash.load();
        ticks(21);
        press(LEFT_SOFT);
        assertTrue(title.soundOn);
        assertEquals(1, intField(splash, "phase"));
        until("title", new Midp.Condition() { public boolean holds() { return current() == title; } });
        // the splash has asked already: the title goes straight to its menu, with its music on
        assertEquals(2, title.state);
        assertTrue(musicPlaying());
        until("menu", new Midp.Condition() { public boolean holds() { return title.state == 3; } });
    }

    @Test
    public void titleMenuCyclesSevenItems() {
        toMenu();
        // LEFT from item 0 wraps to item 6, whose screen is state 7.
        press(LEFT);
        press(FIRE);
        assertEquals("item 6, exit", 7, title.state);
        press(RIGHT_SOFT);
        // back on item 6: four steps right wrap round to item 3
        for (int i = 0; i < 4; i++) press(RIGHT);
        // The left soft key opens the item as FIRE would, then leads from the help screen back to
        // the menu, state 3.
        press(LEFT_SOFT);
        assertEquals("item 3, help", 6, title.state);
        press(LEFT_SOFT);
        assertEquals(3, title.state);
    }

    @Test
    public void newGameSkipsTheStoryToAFreshMap() {
        // Year 250 is set only so that the fresh campaign's 209 shows it was reset.
        game.strategyState.currentYear = 250;
        toMenu();
        press(FIRE);
        assertFalse(musicPlaying());
        until("story", new Midp.Condition() { public boolean holds() { return current() instanceof StoryScene && GameScreen.transitionProgress >= 100; } });
        ticks(5);
        press(RIGHT_SOFT);
        until("map", new Midp.Condition() { public boolean holds() { return current() == game.strategyState && GameScreen.transitionProgress >= 100; } });
        ticks(2);
        assertEquals(209, game.strategyState.currentYear);
        assertEquals(1, game.strategyState.monthNumber);
    }

    @Test
    public void storyTypesEveryLineBeforeTheMap() {
        toMenu();
        press(FIRE);
        final StoryScene story = (StoryScene) current();
        final StringBuffer shown = new StringBuffer();
        // At most 5000 frames. Each new first line of text is recorded once, so the lines the
        // story typed can be searched afterwards.
        for (int i = 0; i < 5000 && current() == story; i++) {
            tick();
            String[] lines = (String[]) field(FontRenderer.getInstance(), "lines");
            if (lines.length > 0 && shown.indexOf(lines[0]) < 0) shown.append(lines[0]).append('|');
        }
        assertTrue(current() == game.strategyState);
        until("map", LOADED);
        assertTrue(shown.toString(), shown.indexOf("更不幸的是") >= 0);
        assertTrue(shown.toString(), shown.indexOf("他的脸先着地了") >= 0);
    }

    @Test
    public void continueOpensTheSavedGame() throws Exception {
        enterMap(0);
        game.strategyState.currentYear = 250;
        // Year 250 is saved through slots 1 to 4, then cleared to 0 so that only loading can bring
        // it back.
        for (int i = 1; i <= 4; i++) game.strategyState.save(i);
        game.strategyState.currentYear = 0;
        toMenu();
        press(RIGHT);
        press(FIRE);
        until("map", new Midp.Condition() { public boolean holds() { return current() == game.strategyState && GameScreen.transitionProgress >= 100; } });
        ticks(2);
        assertEquals(250, game.strategyState.currentYear);
        // with no save, a fresh campaign
        deleteSave();
        toMenu();
        press(RIGHT);
        press(FIRE);
        until("map", new Midp.Condition() { public boolean holds() { return current() == game.strategyState && GameScreen.transitionProgress >= 100; } });
        ticks(2);
        assertEquals(209, game.strategyState.currentYear);
    }

    @Test
    public void moreGamesOpensTheChannelAndReturnsWithMusic() throws Exception {
        title.soundOn = true;
        toMenu();
        // Two RIGHTs pick item 2, whose screen is state 8 with its promo image loaded.
        for (int i = 0; i < 2; i++) press(RIGHT);
        press(FIRE);
        assertEquals(8, title.state);
        assertNotNull(field(title, "promoImage"));
        Midp.platformRequests.clear();
        press(FIRE);
        // FIRE hands exactly one request to the platform, which Midp records, and the music stops.
        assertEquals(1, Midp.platformRequests.size());
        assertTrue(Midp.platformRequests.get(0).startsWith("http://channel.example/gamecms/"));
        assertFalse(musicPlaying());
        // the canvas is shown again after the link: hidden meanwhile, the game waits for a key
        Midp.waitFor(new Midp.Condition() { public boolean holds() { return ((Boolean) field(game, "paused")).booleanValue(); } }, 2000);
        // The game is paused once the request has run. UP only resumes it, and the right soft key
        // then returns to the menu with the music on.
        press(UP);
        press(RIGHT_SOFT);
        assertEquals(3, title.state);
        assertTrue(musicPlaying());
    }

    @Test
    public void helpShowsHelpTxtAndScrolls() {
        toMenu();
        for (int i = 0; i < 3; i++) press(RIGHT);
        press(FIRE);
        assertEquals(6, title.state);
        // the BOM is dropped, the text itself is whole
        assertTrue(((String) field(title, "helpString")).startsWith("【战略地图】"));
        FontRenderer help = (FontRenderer) field(title, "helpText");
        assertTrue(help.lineCount > help.visibleLines);
        press(DOWN);
        // One DOWN scrolls by the visible lines less one, so the last line of the first page
        // becomes the top line.
        assertEquals(help.visibleLines - 1, help.offset);
        press(UP);
        assertEquals(0, help.offset);
        press(RIGHT_SOFT);
        assertEquals(3, title.state);
    }

    @Test
    public void aboutShowsItsTextAndReturns() {
        toMenu();
        // Four RIGHTs pick item 4, shown as state 5 with its title as the first text line.
        for (int i = 0; i < 4; i++) press(RIGHT);
        press(FIRE);
        assertEquals(5, title.state);
        String[] lines = (String[]) field(FontRenderer.getInstance(), "lines");
        assertEquals("示例游戏", lines[0]);
        press(LEFT_SOFT);
        assertEquals(3, title.state);
    }

    @Test
    public void soundToggleStopsAndStartsTheMusic() {
        title.soundOn = true;
        toMenu();
        game.music.play();
        // Two LEFTs from item 0 wrap to item 5, the sound toggle. Each FIRE flips soundOn and
        // stops or starts the music with it.
        press(LEFT);
        press(LEFT);
        press(FIRE);
        assertFalse(title.soundOn);
        assertFalse(musicPlaying());
        press(FIRE);
        assertTrue(title.soundOn);
        assertTrue(musicPlaying());
    }

    @Test
    public void exitAsksThenEndsTheGame() {
        toMenu();
        // On item 6, FIRE asks, the right soft key declines back to the menu without a quit, and
        // the left soft key confirms.
        press(LEFT);
        press(FIRE);
        press(RIGHT_SOFT);
        assertEquals(3, title.state);
        assertFalse(GameState.quitRequested);
        press(FIRE);
        press(LEFT_SOFT);
        assertTrue(GameState.quitRequested);
        GameState.quitRequested = false;
    }

    @Test
    public void hidingPausesAndTheNextKeyOnlyResumes() {
        title.soundOn = true;
        toMenu();
        game.music.play();
        // hideNotify pauses the game; one frame later the music is stopped.
        canvas.hideNotify();
        tick();
        assertFalse(musicPlaying());
        // The key goes through the canvas as a device press would. GameUtil.state staying 0 shows
        // that the press only resumed the game and was not kept as held.
        canvas.keyPressed(FIRE);
        assertEquals(0, GameUtil.state);
        game.releaseKey(FIRE);
        tick();
        assertEquals("the fire key did not pick new game", 3, title.state);
        assertTrue(musicPlaying());
    }

    @Test
    public void loadingScreenShowsBarAndAMapTip() throws Exception {
        game.setState(1, -1);
        // Entering the map from the title: the loading screen draws its tip from the second tip
        // set, tips[1].
        game.setState(11, 0);
        tick();
        tick();
        String[] tips = ((String[][]) field(game, "tips"))[1];
        String tip = ((String[]) field(field(game, "textRenderer"), "lines"))[0];
        boolean fromMapTips = false;
        // startsWith is used because the renderer's first line may hold only the start of a longer
        // tip.
        for (int i = 0; i < tips.length; i++) fromMapTips |= tips[i].startsWith(tip);
        assertTrue(tip, fromMapTips);
        // Two frames into loading the progress is 10; once loading is done, the loading image is
        // set to null.
        assertEquals(10, GameScreen.transitionProgress);
        until("loaded", LOADED);
        assertEquals(null, ((Image[]) field(game, "loadingImage"))[0]);
    }

    @Test
    public void itemShopSellsItemsAndGems() {
        title.soundOn = true;
        ShopScreen shop = enterShop(12, 1000);
        assertTrue(musicPlaying());
        toFirstRow();
        assertEquals(1, intField(shop, "state"));
        int gems = shop.level;
        // Row 0 sells a gem for 100: the gem count rises by one and 1000 gold becomes 900.
        press(FIRE);
        until("gem bought", new Midp.Condition() { public boolean holds() { return intField(game.itemShopState, "state") == 1; } });
        assertEquals(gems + 1, shop.level);
        assertEquals(1000 - 100, game.strategyState.getPlayerGold());
        // Three DOWNs reach row 3, an item of kind 9 costing 800, which leaves 100 gold and moves
        // the shop to state 3.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        until("item bought", new Midp.Condition() { public boolean holds() { return game.itemShopState.selectedItems.size() == 1; } });
        ticks(2);
        assertEquals(3, intField(shop, "state"));
        assertEquals(1, shop.selectedItems.size());
        assertEquals(9, ((ShopItem) shop.selectedItems.elementAt(0)).kind);
        assertEquals(1000 - 100 - 800, game.strategyState.getPlayerGold());
        // the held item cannot be bought again, and the rest is too dear
        press(FIRE);
        assertEquals(1, shop.selectedItems.size());
        press(UP);
        assertEquals(2, intField(shop, "state"));
        press(RIGHT_SOFT);
        assertTrue(current() == game.strategyState);
        // Held items stay in the shared shop, so they are cleared for the next test.
        shop.selectedItems.removeAllElements();
    }

    @Test
    public void weaponShopUpgradesWithGoldAndGems() {
        final WeaponUpgradeScreen weapons = enterWeaponShop(1000);
        // The item shop's level is the gem count the weapon shop spends.
        game.itemShopState.setLevel(0);
        int level = weapons.weaponLevel;
        press(FIRE);
        // With no gems, the first FIRE shows refusal state 3 and the second leaves the weapon
        // level unchanged.
        assertEquals("no gems: no upgrade", 3, intField(weapons, "state"));
        press(FIRE);
        assertEquals(level, weapons.weaponLevel);
        game.itemShopState.setLevel(10);
        press(DOWN);
        press(UP);
        assertEquals(1, intField(weapons, "state"));
        press(FIRE);
        until("upgraded", new Midp.Condition() { public boolean holds() { return intField(weapons, "state") == 1; } });
        assertEquals(level + 1, weapons.weaponLevel);
        // From level L an upgrade costs (L + 1) * 10 gold and (L + 1) / 10 + 1 gems: from level 0,
        // 10 gold and 1 gem.
        assertEquals(1000 - (level + 1) * 10, game.strategyState.getPlayerGold());
        assertEquals(10 - ((level + 1) / 10 + 1), game.itemShopState.level);
        assertEquals("升级武器成功！攻击力+2", game.strategyState.getMessage(game.strategyState.accel));
        press(RIGHT_SOFT);
        assertTrue(current() == game.strategyState);
    }

    @Test
    public void shopLessonPaysItsRewardOnce() {
        ShopScreen shop = enterShop(12, 0);
        // Lesson 2 is locked again, so KEY_0 opens its lesson, message 24, with the reward still
        // due.
        game.strategyState.unlocked[2] = false;
        int gems = shop.level;
        press(KEY_0);
        assertEquals(24, game.strategyState.accel);
        pageLessons(shop);
        assertTrue(game.strategyState.unlocked[2]);
        // Starting from 0 gold, the lesson pays 500 gold and 10 gems.
        assertEquals(500, game.strategyState.getPlayerGold());
        assertEquals(gems + 10, shop.level);
        // every lesson seen: the closing message 36 followed
        assertEquals(36, game.strategyState.accel);
        press(KEY_0);
        assertEquals(24, game.strategyState.accel);
        pageLessons(shop);
        // A second viewing closes on message 25 instead of 36, and the gold stays at 500.
        assertEquals(25, game.strategyState.accel);
        assertEquals(500, game.strategyState.getPlayerGold());
    }

    @Test
    public void fourHeldItemsLeaveOnlyGemsToBuy() {
        ShopScreen shop = enterShop(12, 99999);
        toFirstRow();
        // Rows 1 to 4 are bought one by one, each awaited until the held count matches. With 99999
        // gold, price is no bar.
        for (int row = 1; row <= 4; row++) {
            press(DOWN);
            press(FIRE);
            final int held = row;
            until("bought", new Midp.Condition() { public boolean holds() { return game.itemShopState.selectedItems.size() == held; } });
            ticks(2);
        }
        // With four items held the shop is in state 6, and only row 0, the gems, can still be
        // bought.
        assertEquals(6, intField(shop, "state"));
        ShopItem[] items = (ShopItem[]) field(shop, "items");
        for (int i = 1; i < items.length; i++) assertFalse(items[i].isAvailable());
        assertTrue(items[0].isAvailable());
        shop.selectedItems.removeAllElements();
        press(RIGHT_SOFT);
    }

    @Test
    public void weaponShopRefusesWithoutGoldAndAtTheTopLevel() {
        final WeaponUpgradeScreen weapons = enterWeaponShop(0);
        game.itemShopState.setLevel(10);
        press(FIRE);
        // With 10 gems but no gold, the weapon row refuses with state 2.
        assertEquals("no gold", 2, intField(weapons, "state"));
        // At armour 99 the armour row shows state 5, and FIRE leaves the level at 99.
        weapons.armorLevel = 99;
        press(DOWN);
        assertEquals("armour at 99", 5, intField(weapons, "state"));
        press(FIRE);
        assertEquals(99, weapons.armorLevel);
        press(RIGHT_SOFT);
    }

    @Test
    public void weaponShopLessonPaysGoldAndGems() {
        final WeaponUpgradeScreen weapons = enterWeaponShop(0);
        game.strategyState.unlocked[3] = false;
        game.itemShopState.setLevel(0);
        press(KEY_0);
        assertEquals(27, game.strategyState.accel);
        // FIRE pages the lesson, at most 300 presses, until lesson 3 is unlocked. The lesson pays
        // 500 gold and 10 gems and ends in state 0.
        for (int i = 0; i < 300 && !game.strategyState.unlocked[3]; i++) press(FIRE);
        assertEquals(500, game.strategyState.getPlayerGold());
        assertEquals(10, game.itemShopState.level);
        assertEquals(0, intField(weapons, "state"));
    }

    // ---- driving the game ----

    /** The title as the splash leaves it, played up to its menu (item 0 selected). */
    static void toMenu() {
        // State 2 is where the splash leaves the title after asking about sound, so the title runs
        // on to its menu.
        game.setState(1, -1);
        title.state = 2;
        until("menu", new Midp.Condition() { public boolean holds() { return title.state == 3; } });
    }

    /** A campaign past its lessons with the gold given, then the shop (12) or the weapon shop (13). */
    static ShopScreen enterShop(int state, int gold) {
        enterMap(0);
        // campaignFlag 2 and the five unlocked flags mark the campaign as past its lessons.
        game.strategyState.campaignFlag = 2;
        for (int i = 0; i < 5; i++) game.strategyState.unlocked[i] = true;
        // Adds the difference, so the gold ends at exactly the amount given: with 300 held and
        // 1000 asked, 700 is added.
        game.strategyState.addPlayerGold(gold - game.strategyState.getPlayerGold());
        game.setState(state, 0);
        until("shop", LOADED);
        ticks(2);
        return game.itemShopState;
    }

    /** Opens the list of the shop, and goes up to its first row (the shop keeps the row of the last visit). */
    static void toFirstRow() {
        press(FIRE);
        // One UP per default item, enough to climb from any row the last visit left.
        for (int i = 0; i < ShopItem.defaults.length; i++) press(UP);
    }

    static WeaponUpgradeScreen enterWeaponShop(int gold) {
        enterShop(13, gold);
        return game.weaponShopState;
    }

    /** Pages the shop's lesson boxes with fire until they are closed. */
    static void pageLessons(ShopScreen shop) {
        // Either panel may be open; FIRE is pressed until both are closed, at most 300 times.
        for (int i = 0; i < 300 && (((UiPanel) field(shop, "dialogPanel")).active || ((UiPanel) field(shop, "messagePanel")).active); i++) press(FIRE);
    }

    static boolean musicPlaying() {
        Player p = (Player) field(game.music, "player");
        return p != null && p.getState() == Player.STARTED;
    }
}
