/*
 * Plays the strategy map through GameScreen, pressing keys and stepping frames with the Midp
 * helpers, and reads the map's private fields by name through reflection. Before each test a
 * campaign is built with enterMap(0), given flags, lessons and gold, saved to four sections and
 * loaded back with enterMap(1), so every test starts from what the save holds. Tests drive the map
 * with command, moveTo, endMonth and openShop, then wait with until, which fails with a dump of
 * the menu, event and panel states. The game and its PlayerData are static and shared, so each
 * test depends on the @Before method having reset them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Midp.*;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The strategy map (state 11): each job played with key presses through GameScreen, one frame per
 * tick as GameCanvas runs it (update, then paint). The canvas loop is held while these tests step
 * the frames themselves.
 */
public class StrategyTest {
    /**
     * One GameScreen instance serves every test, so state a test leaves behind lasts until
     * campaign() rebuilds it.
     */
    static GameScreen game;
    /**
     * The PlayerData the helpers below read by field name; it is the same object for the whole
     * class.
     */
    static PlayerData map;

    @BeforeClass
    public static void startGame() throws Exception {
        // With the loop held, only the ticks and presses made here advance frames, so the frame
        // counts asserted below hold.
        holdLoop();
        game = GameScreen.instance;
        map = game.strategyState;
    }

    @AfterClass
    public static void restartLoop() {
        // Gives the frame loop back once all tests in this class have run.
        releaseLoop();
    }

    /** Each test starts on a campaign past the tutorial, loaded from a save (gold 2000). */
    @Before
    public void campaign() throws Exception {
        // as after a restart: no battle awaited, no one-off message pending
        setInt(map, "menuState", 0);
        setInt(map, "elapsed", 0);
        // enterMap(0) starts a new campaign; tutorialOpensLessonsInTurnAndPaysThem shows it sets
        // heroLevel 1, campaignFlag 1 and opens lesson 1.
        enterMap(0);
        // Lessons 0 to 4 count as seen, so no tutorial dialog breaks into the commands; the
        // tutorial test clears unlocked[0] to bring one back.
        map.campaignFlag = 2;
        for (int i = 0; i < 5; i++) map.unlocked[i] = true;
        // With this 1000 the loaded campaign holds the 2000 gold that the tests check.
        map.addPlayerGold(1000);
        // Sections 1 to 4 are written one by one, which is why the store is expected to hold 4
        // records after later saves.
        map.save(1);
        map.save(2);
        map.save(3);
        map.save(4);
        // Loading the save here makes the starting state come from the record store rather than
        // from the fields set above.
        enterMap(1);
    }

    // ---- jobs ----

    @Test
    public void cursorAcceleratesScrollsTheViewAndSelectsACity() throws Exception {
        int start = cursor().x;
        assertTrue(selectedCity() != -1);
        // From start x = 100, ten frames move 2+4+6 in the first three and 8 in each of the other
        // seven: 176. The min caps the result at 471.
        game.handleKey(RIGHT);
        ticks(10);
        // 2, 4, 6, then 8 px a frame while held
        assertEquals(Math.min(start + 2 + 4 + 6 + 7 * 8, 471), cursor().x);
        // Forty more frames drive the cursor to its right limit at 471.
        ticks(40);
        game.releaseKey(RIGHT);
        assertEquals(471, cursor().x);
        // With the cursor at the right edge the view has scrolled to 240, i.e. 480 − 240.
        assertEquals(480 - 240, Hud.getInstance().offsetX);
        moveTo(18);
        assertEquals(18, selectedCity());
        // moveTo stops within 1 px, so this equality shows that selecting a city sets the cursor
        // to the city's map position.
        assertEquals(city(18).getMapX(), cursor().x);
        assertTrue(Hud.getInstance().offsetX < 240);
    }

    @Test
    public void commandBarChoosesAndCancels() throws Exception {
        moveTo(26);
        press(FIRE);
        // menuState 1 with actionPanel 3 is the command bar of a city the player owns.
        until("own-city menu", new Midp.Condition() { public boolean holds() { return menuState() == 1 && panelState("actionPanel") == 3; } });
        press(RIGHT);
        // One RIGHT moves the bar's choice from entry 0 to entry 1.
        assertEquals(1, intField("choiceIndex"));
        press(RIGHT_SOFT);
        until("back on the map", new Midp.Condition() { public boolean holds() { return menuState() == 0; } });
    }

    @Test
    public void developCostsGoldAndRaisesTax() throws Exception {
        // City 26 is the player's own city.
        City c = city(26);
        int supply = c.getSupply(), gold = map.getPlayerGold();
        int actions = squad(0).getMorale();
        // Entry 0 is develop; eventCode 1 is its question.
        command(26, 0);
        assertEquals(1, intField("eventCode"));
        // 0 replays the lesson; the question comes back after it
        press(KEY_0);
        assertEquals(16, map.accel);
        pageDialog();
        press(LEFT_SOFT);
        until("lesson 17", new Midp.Condition() { public boolean holds() { return map.accel == 17; } });
        pageDialogs();
        waitForMap();
        // Develop costs half the tax: with supply 300, gold falls by 150 and supply rises to 340
        // on a size-0 city or 320 otherwise.
        assertEquals(gold - supply / 2, map.getPlayerGold());
        assertEquals(supply + (c.getSizeType() == 0 ? 40 : 20), c.getSupply());
        // Each command uses one of the squad's actions, counted by getMorale.
        assertEquals(actions - 1, squad(0).getMorale());
        // refusals: tax already at 999, then no gold
        c.setSupply(999);
        command(26, 0);
        press(LEFT_SOFT);
        until("tax at 999", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 24; } });
        waitForMap();
        // Gold does not go below zero, as the final assertion shows.
        map.addPlayerGold(-99999);
        command(26, 1);
        press(LEFT_SOFT);
        // With no gold, entry 1 is refused with eventCode 0.
        until("no gold", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 0; } });
        waitForMap();
        assertEquals(0, map.getPlayerGold());
    }

    @Test
    public void fortifyRefusedAtTheCapAndLevyPaysThreeTimesTheTax() throws Exception {
        City c = city(24);
        int soldiers = c.getSoldiers();
        // At 999 soldiers the defence is at its cap, so fortify is refused with eventCode 25 and
        // costs nothing.
        c.setSoldiers(999);
        command(24, 1);
        press(LEFT_SOFT);
        until("defence at its cap", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 25; } });
        waitForMap();
        assertEquals(2000, map.getPlayerGold());
        c.setSoldiers(soldiers);
        int supply = c.getSupply();
        command(24, 3);
        press(LEFT_SOFT);
        waitForMap();
        // Levy (entry 3) pays three times the tax: with supply 200, gold goes from 2000 to 2600.
        assertEquals(2000 + 3 * supply, map.getPlayerGold());
        // It also lowers tax by 100 and soldiers by 50 on a size-0 city, and by 50 and 100
        // otherwise.
        assertEquals(supply - (c.getSizeType() == 0 ? 100 : 50), c.getSupply());
        assertEquals(soldiers - (c.getSizeType() == 0 ? 50 : 100), c.getSoldiers());
    }

    @Test
    public void attackAnAdjacentCityStartsTheBattleAndCapturesIt() throws Exception {
        // City 0 cannot be attacked from here (eventCode 5), and gold is unchanged.
        command(0, 0);
        press(LEFT_SOFT);
        until("cannot attack", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 5; } });
        assertEquals(2000, map.getPlayerGold());
        // Reloading clears the refusal still open on screen before the next command.
        enterMap(1);
        command(18, 0);
        press(LEFT_SOFT);
        // menuState 6 is the map waiting for the battle; starting it cost 100 gold.
        until("battle", new Midp.Condition() { public boolean holds() { return menuState() == 6; } });
        assertEquals(1900, map.getPlayerGold());
        assertEquals(18, map.getEnemyCity().getNameIndex());
        // what the battle's summary hands back: the score, then the map again
        map.battleResult = 100;
        map.battleDone = true;
        game.setState(11, 0);
        until("captured", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 11; } });
        // The captured city becomes the player's (allegiance 0) with 50 or 100 soldiers by size.
        assertEquals(0, city(18).getAllegiance());
        assertEquals(city(18).getSizeType() == 0 ? 50 : 100, city(18).getSoldiers());
        // the reward: gold, two gems or an action
        int gems = game.itemShopState.level, actions = squad(0).getMorale();
        waitForMap();
        // Any one of the three rewards passes: on a level-2 city the gold branch means 1900 + 1500
        // = 3400.
        assertTrue(map.getPlayerGold() == 1900 + 500 * (city(18).getLevel() + 1) || game.itemShopState.level == gems + 2 || squad(0).getMorale() == actions + 1);
    }

    @Test
    public void stratagemLowersDefenceDownToTen() throws Exception {
        City c = city(0);
        int soldiers = c.getSoldiers();
        command(0, 1);
        press(LEFT_SOFT);
        waitForMap();
        // Stratagem takes 100 soldiers, and here it took all 2000 gold.
        assertEquals(soldiers - 100, c.getSoldiers());
        assertEquals(0, map.getPlayerGold());
        map.addPlayerGold(2000);
        command(23, 1);
        press(LEFT_SOFT);
        // City 23 is refused with eventCode 20, and no gold is spent.
        until("only down to 10", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 20; } });
        waitForMap();
        assertEquals(2000, map.getPlayerGold());
    }

    @Test
    public void endingTheMonthRunsTheOtherFactionsPaysIncomeAndSaves() throws Exception {
        int gold = map.getPlayerGold();
        // With the store deleted, the 4 records found later can only come from the month's own
        // save.
        deleteSave();
        // Done means month 2, the player's turn again, and no menuState 5.
        endMonth(new Midp.Condition() { public boolean holds() { return map.monthNumber == 2 && intField("currentPlayer") == 0 && menuState() != 5; } });
        int income = 0;
        // Income is the sum of the tax of every city the player's squad holds.
        for (int i = 0; i < squad(0).getMemberCount(); i++) income += squad(0).getCity(i).getSupply();
        assertEquals(209, map.currentYear);
        assertEquals(gold + income, map.getPlayerGold());
        // false: the store is opened only if something created it.
        RecordStore store = RecordStore.openRecordStore("RMS_STR", false);
        assertEquals(4, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void systemMenuSavesAndQuitsToTheTitle() throws Exception {
        deleteSave();
        press(LEFT_SOFT);
        // Left soft opens the system menu, menuState 9.
        assertEquals(9, menuState());
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // Saving sets the message timer to 200, and message 200 is the save confirmation.
        assertEquals(200, intField("elapsed"));
        assertEquals("存储游戏成功！", map.getMessage(200));
        assertEquals(0, menuState());
        RecordStore store = RecordStore.openRecordStore("RMS_STR", false);
        assertEquals(4, store.getNumRecords());
        store.closeRecordStore();
        // sound off and on, help and back
        press(LEFT_SOFT);
        boolean sound = game.menuState.soundOn;
        press(DOWN);
        // The second entry toggles sound; pressing fire again toggles it back.
        press(FIRE);
        assertEquals(!sound, game.menuState.soundOn);
        press(FIRE);
        assertEquals(sound, game.menuState.soundOn);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // The fourth entry opens state 12 and the fifth state 13; right soft returns to the menu
        // each time.
        assertEquals(12, menuState());
        ticks(3);
        press(RIGHT_SOFT);
        assertEquals(9, menuState());
        press(DOWN);
        press(FIRE);
        assertEquals(13, menuState());
        press(RIGHT_SOFT);
        assertEquals(9, menuState());
        // The first entry, confirmed with a second fire, leaves for the title menu.
        press(FIRE);
        press(FIRE);
        assertTrue(current() == game.menuState);
    }

    @Test
    public void shopsOpenFromOwnCitiesAndSaveOnLeaving() throws Exception {
        deleteSave();
        // From city 26 the third entry reaches GameScreen state 12, the item shop; from city 24,
        // state 13, the weapon shop.
        openShop(26, 12);
        press(RIGHT_SOFT);
        // The map is state 11; transitionProgress 100 means the switch has finished.
        until("map", new Midp.Condition() { public boolean holds() { return field(game, "stateId").equals(new Integer(11)) && GameScreen.transitionProgress >= 100; } });
        RecordStore store = RecordStore.openRecordStore("RMS_STR", false);
        // Leaving the shop saved all four sections.
        assertEquals(4, store.getNumRecords());
        store.closeRecordStore();
        ticks(10);
        openShop(24, 13);
    }

    @Test
    public void saveAndContinueBringBackTheCampaign() throws Exception {
        map.currentYear = 215;
        map.monthNumber = 7;
        map.addPlayerGold(345);
        squad(0).setMorale(3);
        game.itemShopState.setLevel(12);
        // The -1 entries are not kept, so two items come back after loading.
        game.itemShopState.setSelectedItems(new int[] {7, 9, -1, -1});
        game.weaponShopState.weaponLevel = 13;
        game.weaponShopState.armorLevel = 14;
        map.heroLevel = 3;
        map.unlocked[3] = false;
        city(18).setAllegiance((byte) 0);
        city(23).setSupply(650);
        city(23).setSoldiers(900);
        squad(4).setEnabled(true);
        // System menu, third entry: save.
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);

        // These values are changed after the save, so the assertions can only pass if loading
        // restores them.
        game.itemShopState.setLevel(0);
        game.weaponShopState.weaponLevel = 10;
        map.heroLevel = 1;
        enterMap(1);
        assertEquals(215, map.currentYear);
        assertEquals(7, map.monthNumber);
        assertEquals(2345, map.getPlayerGold());
        assertEquals(3, squad(0).getMorale());
        assertEquals(12, game.itemShopState.level);
        assertEquals(2, game.itemShopState.selectedItems.size());
        assertEquals(9, ((ShopItem) game.itemShopState.selectedItems.elementAt(1)).kind());
        assertEquals(13, game.weaponShopState.weaponLevel);
        assertEquals(14, game.weaponShopState.armorLevel);
        assertEquals(3, map.heroLevel);
        assertEquals(2, map.campaignFlag);
        assertFalse(map.unlocked[3]);
        assertEquals(0, city(18).getAllegiance());
        // Three cities for squad 0, with city 18 set to allegiance 0 above.
        assertEquals(3, squad(0).getMemberCount());
        assertEquals(650, city(23).getSupply());
        assertEquals(900, city(23).getSoldiers());
        assertTrue(squad(4).isEnabled());
    }

    @Test
    public void saveStoreReadsBackWhatItWrote() throws Exception {
        deleteSave();
        UnitSave cities = new UnitSave();
        cities.cityStates = new int[][] {{1, 2, 3}, {4, 5, 6}};
        FlagSave flags = new FlagSave();
        flags.activeFlags = new boolean[] {false, true};
        // The object passed in decides the type that read returns.
        SaveStore store = new SaveStore("RMS_STR", new UnitSave());
        // An empty store reads back null.
        assertNull(store.read(2));
        // section 3 saved first: the ids below it are filled, and section 2 is still empty
        store.write(flags, 3);
        assertNull(store.read(2));
        store.write(cities, 2);
        UnitSave back = (UnitSave) store.read(2);
        assertEquals(6, back.cityStates[1][2]);
        FlagSave flagsBack = (FlagSave) new SaveStore("RMS_STR", new FlagSave()).read(3);
        assertTrue(flagsBack.activeFlags[1]);
        // Writing section 3 alone creates records up to 3, so three records exist.
        assertEquals(3, RecordStore.openRecordStore("RMS_STR", false).getNumRecords());
    }

    @Test
    public void tutorialOpensLessonsInTurnAndPaysThem() throws Exception {
        // stage 2: the first develop opens its lesson, and reading it to the end pays 1000 gold
        map.unlocked[0] = false;
        int gold = map.getPlayerGold(), cost = city(26).getSupply() / 2;
        command(26, 0);
        until("lesson 16", new Midp.Condition() { public boolean holds() { return map.accel == 16; } });
        pageDialog();
        press(LEFT_SOFT);
        until("lesson 17", new Midp.Condition() { public boolean holds() { return map.accel == 17; } });
        pageDialogs();
        assertTrue(map.unlocked[0]);
        assertEquals(gold - cost + 1000, map.getPlayerGold());
        // all five seen: message 36
        assertEquals(36, map.accel);
        // a new game opens Liu Bei's first lesson; fire and down page on; the hero starts again
        map.heroLevel = 5;
        enterMap(0);
        assertEquals(1, map.heroLevel);
        assertEquals(1, map.campaignFlag);
        assertEquals(1, map.accel);
        pageDialog();
        assertEquals(2, map.accel);
    }

    @Test
    public void hundredYearsEndTheGame() throws Exception {
        // 307 month 12 rolls over to 308 month 1; the next year-end shows menuState 8, and right
        // soft goes to the title.
        map.currentYear = 307;
        map.monthNumber = 12;
        endMonth(new Midp.Condition() { public boolean holds() { return map.monthNumber == 1 && intField("currentPlayer") == 0 && menuState() == 0; } });
        assertEquals(308, map.currentYear);
        map.monthNumber = 12;
        endMonth(new Midp.Condition() { public boolean holds() { return menuState() == 8; } });
        press(RIGHT_SOFT);
        assertTrue(current() == game.menuState);
    }

    @Test
    public void monthGoesOnWhenEveryOtherFactionIsGone() throws Exception {
        // With setEnabled(true) on factions 1 to 4, the month must still come back to the player.
        for (int i = 1; i < 5; i++) squad(i).setEnabled(true);
        endMonth(new Midp.Condition() { public boolean holds() { return map.monthNumber == 2 && menuState() == 0; } });
        assertEquals(0, intField("currentPlayer"));
    }

    @Test
    public void aNewGameAfterADefeatInAComputerTurnStartsWithThePlayer() throws Exception {
        // As if a defeat had come during faction 1's turn; a new game must start with player 0.
        setInt(map, "currentPlayer", 1);
        enterMap(0);
        assertEquals(0, intField("currentPlayer"));
    }

    @Test
    public void takingTheLastCityWins() throws Exception {
        for (int i = 0; i < 30; i++) {
            if (i != 18 && city(i).getAllegiance() != 0) {
                // A city of allegiance 5 is only added, not removed from a squad first.
                if (city(i).getAllegiance() != 5) squad(city(i).getAllegiance()).removeCity(city(i));
                squad(0).addCity(city(i));
            }
        }
        for (int i = 2; i < 5; i++) squad(i).setEnabled(true);
        command(18, 0);
        press(LEFT_SOFT);
        until("battle", new Midp.Condition() { public boolean holds() { return menuState() == 6; } });
        map.battleResult = 100;
        map.battleDone = true;
        game.setState(11, 0);
        // Taking city 18 leaves no enemy city, and menuState 7 is the victory text.
        until("victory text", new Midp.Condition() { public boolean holds() { return menuState() == 7; } });
    }

    // ---- driving the game ----

    /** Midp's until, within 2000 frames, telling the map's state when it fails. */
    static void until(String what, Midp.Condition c) {
        // Up to 2000 frames; on failure the message lists the map's state to show where it
        // stopped.
        boolean reached = run(c, 2000);
        assertTrue("not reached: " + what + " menuState " + menuState() + " event " + intField("eventCode") + " accel " + map.accel
                + " board " + panel("boardButton").state + (panel("boardButton").flagged ? "f" : "") + " action " + panelState("actionPanel") + (panel("actionPanel").active ? "a" : "")
                + " amb " + panel("tutorialDialog").active + " center " + panel("centerDialog").active, reached);
    }

    static void waitForMap() {
        // The board button flag must be cleared too, not just menuState 0.
        until("map", new Midp.Condition() { public boolean holds() { return menuState() == 0 && !panel("boardButton").flagged; } });
    }

    /** Steps the cursor 2 px a press to a city, then rests until it is selected. */
    static void moveTo(final int index) {
        final City c = city(index);
        // Each press moves 2 px, so it stops within 1 px; X is matched first, then Y, each capped
        // at 400 presses.
        for (int i = 0; i < 400 && Math.abs(cursor().x - c.getMapX()) > 1; i++) press(cursor().x < c.getMapX() ? RIGHT : LEFT);
        for (int i = 0; i < 400 && Math.abs(cursor().y - c.getMapY()) > 1; i++) press(cursor().y < c.getMapY() ? DOWN : UP);
        until("city selected", new Midp.Condition() { public boolean holds() { return selectedCity() == index && panelState("cityInfoPanel") == 1; } });
    }

    /** Selects a city, opens its command bar and picks the entry; leaves the question open. */
    static void command(int index, int entry) {
        moveTo(index);
        press(FIRE);
        // Accepts actionPanel 3 or 8, so the helper serves both own and enemy cities.
        until("menu", new Midp.Condition() { public boolean holds() { return menuState() == 1 && panel("boardButton").state == 0 && (panelState("actionPanel") == 3 || panelState("actionPanel") == 8); } });
        for (int i = 0; i < entry; i++) press(RIGHT);
        press(FIRE);
        // && binds before ||, so an open tutorial dialog ends the wait whatever the menu state.
        until("question", new Midp.Condition() { public boolean holds() { return menuState() == 2 && panelState("actionPanel") == 6 || panel("tutorialDialog").active; } });
    }

    /** Right soft, yes: the other factions play; a battle they start against the player is held. */
    static void endMonth(Midp.Condition done) {
        // The month can only be ended from a map at rest, with no half-opened city panel.
        until("map at rest", new Midp.Condition() { public boolean holds() { return menuState() == 0 && !panel("boardButton").flagged && (selectedCity() == -1 || panelState("cityInfoPanel") == 1); } });
        press(RIGHT_SOFT);
        // eventCode 16 is the end-month question; left soft answers yes.
        until("question", new Midp.Condition() { public boolean holds() { return intField("eventCode") == 16 && panelState("actionPanel") == 6; } });
        press(LEFT_SOFT);
        for (int i = 0; i < 20000 && !done.holds(); i++) {
            // When another faction's turn switches to the battle (state 2), a won result is handed
            // back at once so the turns go on.
            if (field(game, "stateId").equals(new Integer(2)) && GameScreen.transitionProgress >= 100) {
                map.battleResult = 100;
                map.battleDone = true;
                game.setState(11, 0);
            }
            tick();
        }
        until("month ended", done);
    }

    /** The third entry of an own city's command bar: the item shop (commerce) or weapon shop (fortress). */
    static void openShop(int index, final int state) {
        moveTo(index);
        press(FIRE);
        until("menu", new Midp.Condition() { public boolean holds() { return menuState() == 1 && panel("boardButton").state == 0 && panelState("actionPanel") == 3; } });
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        // Waits for the shop's state id and a finished transition, then lets ten frames settle.
        until("shop", new Midp.Condition() { public boolean holds() { return field(game, "stateId").equals(new Integer(state)) && GameScreen.transitionProgress >= 100; } });
        ticks(10);
    }

    /** Waits for Liu Bei's box to show its text, then pages it with fire. */
    static void pageDialog() {
        // accel before paging; a change in it shows the lesson moved on.
        final int step = map.accel;
        until("dialog", new Midp.Condition() { public boolean holds() { return panel("tutorialDialog").active && panel("tutorialDialog").state == 1; } });
        // Fire until the lesson changes or the box closes, at most 100 presses.
        for (int i = 0; i < 100 && map.accel == step && panel("tutorialDialog").active; i++) press(FIRE);
    }

    static void pageDialogs() {
        // Presses fire while either dialog is open, at most 40 times, then runs 20 frames so
        // closing finishes.
        for (int i = 0; i < 40 && (panel("tutorialDialog").active || panel("centerDialog").active); i++) press(FIRE);
        ticks(20);
    }

    // ---- reading the map's state ----

    static int intField(String name) {
        // Reads a private int of the PlayerData by reflection.
        return Midp.intField(map, name);
    }

    static int menuState() {
        return intField("menuState");
    }

    static int selectedCity() {
        return intField("selectedCity");
    }

    static PathPoint cursor() {
        return (PathPoint) field(map, "cursor");
    }

    static City city(int i) {
        return ((City[]) field(map, "cities"))[i];
    }

    static Squad squad(int i) {
        return ((Squad[]) field(map, "players"))[i];
    }

    static UiPanel panel(String name) {
        UiPanel p = (UiPanel) field(map, name);
        // A missing panel gives a fresh UiPanel, so the failure text in until can still be built.
        return p != null ? p : new UiPanel("/b19", 0, false);
    }

    static int panelState(String name) {
        return panel(name).state;
    }
}
