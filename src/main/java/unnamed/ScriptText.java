package unnamed;

/**
 * Dialogue of the last stage of a battle (GameScene state 5). nameGroups holds the enemy
 * commanders' names, two rows for each enemy faction 1..5 (row 2 * (faction - 1), plus 1 when the
 * stage's leading unit is type 9). dialogueScenes holds, for each hero (0 关羽, 1 张飞), scenes of
 * two lines; "@name" is replaced by the chosen commander.
 */
public interface ScriptText {
    /**
     * The last two rows hold one name each, unlike the two-name rows above them.
     */
    String[][] nameGroups = {
        {"夏侯渊", "曹仁"}, {"夏侯惇", "许褚"},
        {"周泰", "甘宁"}, {"太史慈", "吕蒙"},
        {"蔡瑁", "张允"}, {"黄祖", "文聘"},
        {"张任", "冷苞"}, {"严颜", "吴懿"},
        {"贼将"}, {"贼首"}
    };

    /**
     * Indexed [hero][scene][line]; every scene has exactly two lines.
     */
    String[][][] dialogueScenes = {
        {
            {"@name在此，关羽休走！", "关某的青龙偃月刀，可不认得你@name！"},
            {"前方便是@name的本阵。", "全军随我冲锋，生擒@name！"}
        },
        {
            {"@name在此，张飞休走！", "燕人张翼德在此，@name快来受死！"},
            {"前方便是@name的本阵。", "兄弟们，跟俺老张杀过去！"}
        }
    };
}
