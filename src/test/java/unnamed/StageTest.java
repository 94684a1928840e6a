package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midp.*;

import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle (GameScreen state 2): GameScene, its BattleScene overlay and the TileMap stage. The
 * MIDlet runs in MicroEmulator; its loop is stopped so that the test steps the game itself.
 */
public class StageTest {
    private static GameScreen game;

    @BeforeClass
    public static void setUp() throws Exception {
        holdLoop();
        game = GameScreen.instance;
    }

    @AfterClass
    public static void tearDown() {
        releaseLoop();
    }

    /** Attacks 江夏 (faction 2) from 荆州 in a new campaign, as the map's event 9 does. */
    @Before
    public void startBattle() throws Exception {
        attack(6, 26);
        // The flag runToTheMap waits on is cleared, so the end of an earlier battle is not read as
        // this one's.
        game.strategyState.battleDone = false;
        // No items are carried in unless a test adds them.
        game.itemShopState.selectedItems.removeAllElements();
        game.startBattle();
        game.setState(2, 0);
        // Up to 200 frames for the battle to finish building.
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return !game.battle.dirty; }
        }, 200));
    }

    /** An archer's arrow flying from (x, y) to (toX, y), put in the battle as an archer looses it. */
    private static Combatant loose(GameScene battle, int x, int y, int toX) {
        EnemyUnit archer = new EnemyUnit(4, null, battle.pathFinder);
        // Team and owner come from the archer, so the arrow is hostile to the heroes.
        Combatant shot = new Combatant(x, y, toX, y, Combatant.speed, Combatant.shotTypes[0], archer.team, 1,
                new Animation("/archer"), 50, archer, -1);
        battle.actorManager.addActor(shot, true);
        return shot;
    }

    private static String mapName(int stage) {
        // Group 0 gives "000"; 1 to 99 get one leading zero (12 gives "012.map"); from 100 on the
        // number stands as it is.
        int group = GameScene.stageOrder[stage] / 10;
        return (group == 0 ? "000" : group < 100 ? "0" + group : "" + group) + ".map";
    }

    @Test
    public void theFirstStageMapIsLoadedFromItsFile() throws Exception {
        GameScene battle = game.battle;
        assertEquals(mapName(0), battle.map.mapName);
        DataInputStream in = new DataInputStream(StageTest.class.getResourceAsStream("/" + mapName(0)));
        // Skips the header: a count byte and that many strings, one more string and an int, then
        // tile size 16, columns and rows.
        for (int n = in.readByte(); n > 0; --n) {
            in.readUTF();
        }
        in.readUTF();
        in.readInt();
        assertEquals(16, in.readInt());
        assertEquals(in.readInt(), battle.map.getColumns());
        assertEquals(in.readInt(), battle.map.getRows());
        assertEquals(16 * battle.map.getColumns(), battle.map.widthPx);

        // The heroes stand at the centre of the start tile; the edges of the map stop them.
        int[] start = battle.getStartPoint();
        Actor hero = battle.getSelectedActor();
        // The tiles are 16 pixels wide, so start tile 3 puts the hero at 56.
        assertEquals(start[0] * 16 + 8, hero.x);
        assertEquals(start[1] * 16 + 8, hero.y);
        assertTrue(battle.map.isPassable(start[0], start[1]));
        assertFalse(battle.map.isPassable(-1, start[1]));
        assertFalse(battle.map.isPassable(start[0], battle.map.getRows()));
        assertEquals(0, GameScene.stageIndex);
        assertTrue(TileMap.showText);
    }

    @Test
    public void theHeroWalksThroughTheExitToTheNextStage() {
        final GameScene battle = game.battle;
        // One tile below the middle of the first stage's exit, then a step up (key 2) into it.
        int[][] layout = battle.getStageLayout(0);
        // layout[1] holds the exit as x, y, width and height; the middle of the exit is turned
        // into a tile.
        int exitX = layout[1][0] + layout[1][2] / 2;
        int exitY = layout[1][1] + layout[1][3] / 2;
        battle.setAllPositions(exitX / 16 * 16 + 8, (exitY / 16 + 1) * 16 + 8);
        // An arrow still flying in the map's corner when the stage changes.
        Combatant shot = loose(battle, 8, 8, 8);
        Tile[][] oldTiles = ((Tile[][][]) field(battle.map, "tiles"))[0];
        // The last tile still holds its image here, so the null checked later shows that it was
        // released.
        assertNotNull(oldTiles[oldTiles.length - 1][oldTiles[0].length - 1].image);
        // The first press turns the hero up, the next ones step; the second step enters the exit.
        for (int i = 0; i < 4 && GameScene.stageIndex == 0; ++i) {
            // Key 50 is '2'; each press gets up to 3 frames to change the stage, and 4 presses
            // leave room for the turn.
            press(50);
            run(new Midp.Condition() {
                public boolean holds() { return GameScene.stageIndex == 1; }
            }, 3);
        }
        assertEquals(1, GameScene.stageIndex);
        assertEquals(mapName(1), battle.map.mapName);
        // The second stage brings its enemies and hides the exit until they are beaten.
        assertTrue(battle.enemies.length > 1);
        assertFalse(TileMap.showText);
        // The old stage's shots go with it, and its tiles let their images go.
        assertFalse(battle.actorManager.actors.contains(shot));
        assertNull(oldTiles[oldTiles.length - 1][oldTiles[0].length - 1].image);
    }

    @Test
    public void theKeysAttackSwitchHeroesAndOpenTheBattleMenu() throws Exception {
        final GameScene battle = game.battle;
        final Hero first = (Hero) battle.getSelectedActor();
        // Key 53 ('5') attacks; state2 goes back to 0 when the action ends.
        press(53);
        assertTrue(first.state2 != 0);
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return first.state2 == 0; }
        }, 100));
        // 1 is the strong attack; 0 with a full gauge starts the burst.
        press(49);
        assertTrue(first.state2 != 0);
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return first.state2 == 0; }
        }, 100));
        // With full rage, key 48 ('0') starts the burst as action 15.
        first.setRage(100);
        press(48);
        assertEquals(15, first.state2);
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return first.state2 == 0; }
        }, 100));
        // 9 swaps the heroes after the smoke, and the new one keeps the old one's health; # shows
        // or hides the enemies' health bars.
        first.setHp(first.computeMaxHp());
        press(57);
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return battle.getSelectedActor() != first; }
        }, 100));
        assertEquals(first.hp, ((Hero) battle.getSelectedActor()).hp);
        boolean bars = SettingsLoader.enabled;
        // Key 35 is '#'.
        press(35);
        assertEquals(!bars, SettingsLoader.enabled);
        // Left soft opens the menu; its fourth entry shows the help page, left soft closes it.
        press(-6);
        assertEquals(2, battle.state);
        // Three presses of key 56 ('8') move from the first entry to the fourth, and '5' opens it.
        press(56);
        press(56);
        press(56);
        press(53);
        assertEquals(Boolean.TRUE, field(battle, "inSubMenu"));
        assertEquals(4, intField(battle, "menuIndex"));
        assertNotNull(field(game.menuState, "helpString"));
        // One paint with the help page open, so that its drawing runs.
        game.paint(graphics);
        press(-6);
        assertEquals(Boolean.FALSE, field(battle, "inSubMenu"));
        assertEquals(2, battle.state);
        // The fifth entry leaves the battle through its result.
        press(56);
        press(53);
        assertEquals(1, battle.state);
        assertTrue(battle.won);
        assertTrue(runToTheMap(20));
    }

    @Test
    public void anArchersShotFliesAndHitsTheHero() {
        final GameScene battle = game.battle;
        final Hero hero = (Hero) battle.getSelectedActor();
        // Shot as an archer facing right looses it: 30 steps over 240 pixels, action 47 + 33 / 11.
        Combatant shot = loose(battle, hero.x - 80, hero.y, hero.x + 160);
        final int hp = hero.hp;
        // Three frames let the arrow move forward before the wait for the hit.
        ticks(3);
        assertTrue(shot.x > hero.x - 80);
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return hero.hp < hp; }
        }, 40));
    }

    /** Runs the game in real time (the countdown counts seconds) until the map takes over again. */
    private static boolean runToTheMap(int seconds) throws InterruptedException {
        // A deadline in real time: the countdown runs in seconds, so frames are stepped between 5
        // ms sleeps.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!game.strategyState.battleDone) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            tick();
            Thread.sleep(5);
        }
        return true;
    }

    @Test
    public void theBattleIsWonWhenTheGeneralFalls() throws Exception {
        final GameScene battle = game.battle;
        // The last stage: the enemy general's dialogue pages on with fire (key 5), then the fight.
        GameScene.stageIndex = GameScene.stageOrder.length - 1;
        battle.showStageTitle();
        assertEquals(5, battle.state);
        // Up to 100 presses, each given 5 frames to move the dialogue on.
        for (int i = 0; i < 100 && battle.state == 5; ++i) {
            press(53);
            run(new Midp.Condition() {
                public boolean holds() { return battle.state != 5; }
            }, 5);
        }
        assertEquals(1, battle.state);
        EnemyUnit general = null;
        for (int i = 0; i < battle.enemies.length; ++i) {
            if (battle.enemies[i].state == 8 || battle.enemies[i].state == 9) {
                general = battle.enemies[i];
            }
        }
        assertNotNull(general);
        // The killing blow, as a hero's hit leaves it: no health, falling.
        general.setHp(0);
        general.state2 = 37;
        assertTrue(runToTheMap(20));
        assertEquals(1, EnemyUnit.generalsDefeated);
        // The map receives the score as the battle result; a win by defeating the general scores
        // at least 50.
        assertEquals(EnemyUnit.computeScore(), game.strategyState.battleResult);
        assertTrue(game.strategyState.battleResult >= 50);
    }

    @Test
    public void theShopsItemsActDuringTheBattle() throws Exception {
        final GameScene battle = game.battle;
        final Hero hero = (Hero) battle.getSelectedActor();
        // The hero carries the shop's list: kind 7 heals, 11 stops the clock, 13 fills the burst.
        game.itemShopState.selectedItems.addElement(new ShopItem(1));
        game.itemShopState.selectedItems.addElement(new ShopItem(5));
        game.itemShopState.selectedItems.addElement(new ShopItem(6));
        hero.setHp(100);
        // 350 ms of real time pass before the single frame that shows all three effects.
        Thread.sleep(350);
        tick();
        assertTrue(hero.hp > 100);
        assertFalse(battle.timerRunning);
        assertEquals(100, hero.rage);
    }

    @Test
    public void theBattleIsLostWhenTheHeroFalls() throws Exception {
        game.itemShopState.selectedItems.addElement(new ShopItem(1));
        Hero hero = (Hero) game.battle.getSelectedActor();
        hero.setHp(0);
        // State 18 with no health, as a knocked-down hero is left.
        hero.state2 = 18;
        assertTrue(runToTheMap(20));
        assertEquals(0, game.strategyState.battleResult);
        // What was carried into the battle is used up.
        assertEquals(0, game.itemShopState.selectedItems.size());
    }

    @Test
    public void aHeroWhoFellCanStillBeSwitchedInTheNextBattle() throws Exception {
        final GameScene battle = game.battle;
        final Hero hero = (Hero) battle.getSelectedActor();
        // He falls with a soldier on the map, and the battle is lost.
        EnemyUnit soldier = new EnemyUnit(2, null, battle.pathFinder);
        soldier.setLeader(hero);
        soldier.setPosition(hero.x + 64, hero.y);
        battle.map.actors.addRole(soldier);
        hero.setHp(0);
        hero.state2 = 18;
        assertTrue(runToTheMap(20));
        // A new battle from the same setup; key 57 must still switch away from the fallen hero.
        startBattle();
        press(57);
        assertTrue(run(new Midp.Condition() {
            public boolean holds() { return battle.getSelectedActor() != hero; }
        }, 100));
    }

    @Test
    public void anArrowDoesNotRaiseAHeroWhoHasNoHealthLeft() throws Exception {
        final GameScene battle = game.battle;
        final Hero hero = (Hero) battle.getSelectedActor();
        loose(battle, hero.x - 16, hero.y, hero.x + 160);
        // Knocked down with no health left, he is struck by the arrow: he stays down, the battle is lost.
        hero.setHp(0);
        hero.state2 = 18;
        for (int i = 0; i < 30; ++i) {
            tick();
            // Checked on every frame: the arrow must never bring him below state 18.
            assertTrue("state " + hero.state2, hero.state2 >= 18);
        }
        assertTrue(runToTheMap(20));
        assertEquals(0, game.strategyState.battleResult);
    }
}
