package unnamed;

/**
 * Action offsets and step tables of the battle units. A hero sheet holds 21 actions per facing
 * (facings 0/21/42/63): 0 stand, 1 walk, the combo attacks and their recoveries, the skills, 16 the
 * burst, 17 the special, 18 hit, 19 knocked down, 20 down.
 */
public interface UnitConstants {
    int[] COMBO_ACTIONS = {2, 4, 6, 8};
    int[] SKILL_ACTIONS = {9, 11, 13, 15};
    // Stage 0 of state 16 is the special itself, stages 1..4 replay the four skills.
    int[] SPECIAL_ACTIONS = {17, 9, 11, 13, 15};
    /**
     * One entry per stage of SPECIAL_ACTIONS, so the two arrays keep the same length.
     */
    int[] SPECIAL_LOOPS = {1, 1, 1, 1, 1};
    // Pixel steps per frame, stored negated. Hero rows are state2 - 1; unit rows are state2 - 30
    // (plus subState - 1 in state 30), indexed first by EnemyUnit type.
    int[][] FIRST_HERO_STEPS = {{}, {}, {}, {}, {}, {}, {-4, -4}, {}, {}, {}, {}, {}, {}, {}, {},
            {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2}, {4, 4}, {6, 6, 6}, {}};
    /**
     * The same array object, so changing a row for one hero changes it for both.
     */
    int[][] SECOND_HERO_STEPS = FIRST_HERO_STEPS;
    /**
     * Nine types by nine rows, every row of length zero.
     */
    int[][][] MONSTER_STEPS = new int[9][9][0];
}
