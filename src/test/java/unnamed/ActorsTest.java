/*
 * Drives battle units frame by frame by calling stepMovement directly while the game loop is held,
 * then checks positions, facings, action states, hit points and the scene's win flags. The class
 * setup starts one battle. Before each test the scene is rebuilt on the arena map, and the static
 * pickup, wave and defeat counters are reset, since they outlive any single test. A helper makes
 * the enemies, tied to the hero and added to the map's actor list.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Battle units: walking, striking, taking damage and falling, through the game's own GameScene, its
 * TileMap and the real unit sheets. /arena.map (test data) is 15x20 tiles of 16 px, all passable
 * except column 10.
 */
public class ActorsTest {
    private GameScene scene;
    private TileMap map;
    private Hero hero;

    /**
     * holdLoop must come first: it starts the game and waits for GameScreen.instance, which attack
     * then uses.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        // the test steps the units itself: the game loop is held meanwhile
        Midp.holdLoop();
        // a fresh campaign, and the battle between own city 24 and city 18 that the map would start
        Midp.attack(24, 18);
    }

    @AfterClass
    public static void restartLoop() {
        Midp.releaseLoop();
    }

    @Before
    public void arena() {
        scene = GameScreen.instance.battle;
        // heroUnits is cleared before init, and the hero is taken from heroUnits[0] only after
        // loadMap has run.
        scene.heroUnits = null;
        scene.init();
        map = scene.map;
        map.loadMap("arena", 3, 3, false);
        hero = scene.heroUnits[0];
        map.rebuildImages();
        scene.selectHero(0);
        GameScene.swordPickups = 0;
        GameScene.armorPickups = 0;
        hero.setHp(hero.computeMaxHp());
        TileMap.showText = false;
        // Wave and defeat counts are static and would otherwise carry over from the previous test.
        EnemyUnit.setWaveSize(0);
        EnemyUnit.inWave = false;
        EnemyUnit.generalsDefeated = 0;
        EnemyUnit.officersDefeated = 0;
    }

    private EnemyUnit enemy(int id, int x, int y) {
        // Level 0 with full health; for id 2 that is 300 points, as the combo test asserts.
        EnemyUnit enemy = new EnemyUnit(id, null, scene.pathFinder);
        enemy.setLeader(hero);
        enemy.setPosition(x, y);
        enemy.setLevel(0);
        enemy.setHp(enemy.computeMaxHp());
        map.actors.addRole(enemy);
        return enemy;
    }

    private static void tick(BattleUnit unit, TileMap map, int ticks) {
        for (int i = 0; i < ticks; ++i) {
            unit.stepMovement(map);
        }
    }

    @Test
    public void theHeroTurnsFirstThenWalksTileByTileAndAWallStopsIt() {
        assertEquals(56, hero.x);
        // The first press only turns the hero to facing 63 and queues no step. The second queues
        // dx 8, which one stepMovement spends, moving x from 56 to 64.
        hero.moveRight(map, true);
        assertEquals(63, hero.getDirection());
        assertEquals(0, hero.dx);
        hero.moveRight(map, true);
        assertEquals(8, hero.dx);
        hero.stepMovement(map);
        assertEquals(64, hero.x);
        assertEquals(0, hero.dx);

        // Column 10 is a wall: from the middle of column 9 no step is queued.
        hero.setPosition(9 * 16 + 8, 56);
        hero.moveRight(map, true);
        assertEquals(0, hero.dx);
        hero.moveLeft(map, true);
        hero.moveLeft(map, true);
        assertEquals(-8, hero.dx);
    }

    @Test
    public void aWanderingFigureOfTheHeroesKindsStepsEveryWay() {
        // A map figure with id 1 that wanders in mode 5, as readActors makes it.
        Actor figure = new Actor(1, hero, scene.pathFinder);
        map.actors.addRole(figure);
        figure.setPosition(88, 136);
        figure.setMode(5);
        boolean notUp = false;
        for (int i = 0; i < 60; ++i) {
            figure.stepMovement(map);
            // Set once the figure has left x 88 or gone below y 136, that is, after any move other
            // than straight up.
            notUp |= figure.x != 88 || figure.y > 136;
        }
        assertTrue(notUp);
    }

    @Test
    public void aComboTurnsToTheEnemyAndItsHitFrameTakesHealth() {
        EnemyUnit soldier = enemy(2, 72, 56);
        assertEquals(300, soldier.getHp());
        // The soldier stands 16 px to the right of the hero's x of 56, so act turns the hero to
        // facing 63 and starts state2 1.
        assertTrue(hero.act(map));
        assertEquals(63, hero.getDirection());
        assertEquals(1, hero.getState2());
        tick(hero, map, 5);
        // 100 attack, no level or weapon edge, armour 10 against hero 0, roll 90..110.
        int damage = 300 - soldier.getHp();
        // (100 - 10) * 90 / 100 = 81 and (100 - 10) * 110 / 100 = 99 are the bounds of the loss.
        assertTrue("damage " + damage, damage >= 81 && damage <= 99);
        assertEquals(35, soldier.getState2());
        assertEquals(2, hero.getState2());
    }

    @Test
    public void anEnemyBlowHurtsTheHeroAndThreeInThreeSecondsKnockHimDown() {
        EnemyUnit soldier = enemy(2, 72, 56);
        soldier.setDirection(22);
        int firstHp = -1;
        for (int i = 0; i < 60 && hero.getState2() != 18; ++i) {
            soldier.stepMovement(map);
            if (firstHp < 0 && hero.hp < 980) {
                firstHp = hero.hp;
                // the variant's damage (40 or 60), level 1 against level 0, no armour: 99%, roll 90..110
                int base = MonsterData.frames[0][soldier.subState - 1];
                int damage = 980 - firstHp;
                // For a base of 40 this is 40 * 99 * 90 / 10000 = 35 up to 40 * 99 * 110 / 10000 =
                // 43, with integer division rounding down.
                assertTrue("damage " + damage, damage >= base * 99 * 90 / 10000 && damage <= base * 99 * 110 / 10000);
                assertEquals(3, hero.rage);
                assertEquals(17, hero.getState2());
            }
        }
        // Three blows in all: rage climbs by 3 a blow to 9, and hitStreak is back at 0 once the
        // hero is knocked down.
        assertEquals(18, hero.getState2());
        assertEquals(0, hero.hitStreak);
        assertEquals(9, hero.rage);
    }

    @Test
    public void aHerosComboCutsASoldiersSwingShortBeforeItLands() {
        EnemyUnit soldier = enemy(2, 72, 56);
        soldier.setDirection(22);
        soldier.setState2(30);
        soldier.subState = 1;
        // The soldier's swing lands on its frame 10; the combo's first blow, on frame 2, stops it.
        assertTrue(hero.act(map));
        for (int i = 0; i < 12; ++i) {
            hero.stepMovement(map);
            soldier.stepMovement(map);
        }
        assertEquals(980, hero.hp);
        assertTrue(soldier.getHp() < 300);
    }

    @Test
    public void theFallOfAGeneralEndsTheWaveAndTakesTheOthersDown() {
        EnemyUnit soldier = enemy(2, 150, 150);
        EnemyUnit general = enemy(8, 100, 100);
        // The soldier is listed with the general, and below it ends at hp 0 and state2 37 like the
        // general.
        scene.enemies = new EnemyUnit[] {soldier, general};
        scene.breakDone = false;
        general.setHp(0);
        general.setState2(37);
        for (int i = 0; i < 40 && general.visible; ++i) {
            general.stepMovement(map);
        }
        assertFalse(general.visible);
        assertEquals(6, scene.state);
        assertEquals(1, EnemyUnit.generalsDefeated);
        assertEquals(0, soldier.getHp());
        assertEquals(37, soldier.getState2());
        // The soldier still stands, so the stage is not cleared yet.
        assertFalse(TileMap.showText);
    }

    @Test
    public void aFallenLieutenantClearsTheStageOnlyWhenNoEnemyStands() {
        EnemyUnit soldier = enemy(2, 150, 150);
        // Id 6 instead of the general's 8: its fall counts under officersDefeated and leaves
        // spawnsLeft at 1.
        EnemyUnit lieutenant = enemy(6, 100, 100);
        scene.enemies = new EnemyUnit[] {soldier, lieutenant};
        lieutenant.setHp(0);
        lieutenant.setState2(37);
        for (int i = 0; i < 40 && lieutenant.visible; ++i) {
            lieutenant.stepMovement(map);
        }
        assertEquals(1, EnemyUnit.officersDefeated);
        assertEquals(1, EnemyUnit.spawnsLeft);
        assertFalse(TileMap.showText);
    }

    @Test
    public void anAttackSteppingDownKeepsTheHeroFacingDown() {
        hero.setDirection(21);
        // Row 6 of FIRST_HERO_STEPS (state2 - 1) holds -4. Stored negated, one frame moves the
        // hero 4 px down to y 60 without turning it.
        hero.setState2(7);
        hero.stepMovement(map);
        assertEquals(21, hero.getDirection());
        assertEquals(60, hero.y);
    }

    @Test
    public void anArcherLooseAnArrowThatFliesAlongItsFacing() {
        EnemyUnit archer = enemy(4, 120, 200);
        archer.setDirection(33);
        archer.setState2(30);
        archer.subState = 1;
        scene.actorManager.actors.removeAllElements();
        tick(archer, map, 3);
        assertEquals(1, scene.actorManager.actors.size());
        Combatant arrow = (Combatant) scene.actorManager.actors.elementAt(0);
        assertSame(archer, arrow.getOwner());
        // Two advances take the arrow to x 128 at the archer's y of 200: it flies along facing 33
        // without drifting vertically.
        arrow.advance();
        arrow.advance();
        assertEquals(128, arrow.x);
        assertEquals(200, arrow.y);
    }

    @Test
    public void experiencePastTheThresholdRaisesTheLevelAndKeepsTheRest() {
        // 150 points cross the threshold: the level rises to 2, the 48 left over are kept, and
        // health is refilled to the new maximum.
        hero.gainExp(150);
        assertEquals(2, hero.level);
        assertEquals(48, hero.exp);
        assertTrue(hero.showLevelUp);
        assertEquals(hero.computeMaxHp(), hero.hp);
    }
}
