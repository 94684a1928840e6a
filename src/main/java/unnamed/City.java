/*
 * Holds one city's map position, size type, supply, soldiers and allegiance, and keeps supply and
 * soldiers within fixed ranges. Every supply change goes through updateLevel, which clamps supply
 * and derives level from it. Every soldier change goes through clampSoldiers, whose cap depends on
 * that level, so supply has to be set before soldiers. recruit and harvest add fixed amounts
 * chosen by sizeType.
 */
package unnamed;

public final class City {
    private byte nameIndex;
    private String name;
    private int mapX;
    private int mapY;
    private byte sizeType;
    private byte level;
    private int supply;
    private int soldiers;
    private byte allegiance;
    /**
     * nameIndex indexes this table, and the array constructor copies the matching entry into name
     * once.
     */
    public static final String[] cityNames = new String[]{"洛阳", "长安", "成都", "汉中", "建业", "建安", "江夏", "冀州", "扬州", "安定", "涪陵", "辽东", "幽州", "青州", "并州", "西安", "凉州", "西平", "新野", "永晶", "云南", "衡阳", "郁林", "零陵", "长沙", "交州", "荆州", "徐州", "允州", "予州"};
    public static final String[] sizeNames = new String[]{"小型", "中型", "大型"};
    public static final String[] typeNames = new String[]{"商业", "要塞"};

    public City() {
    }

    /**
     * Array layout is nameIndex, mapX, mapY, sizeType, supply, soldiers, allegiance, and
     * nameIndex must index cityNames. Supply is set before soldiers because the soldier cap
     * depends on the level that supply sets.
     */
    public City(final int[] array) {
        this.nameIndex = (byte) array[0];
        this.mapX = array[1];
        this.mapY = array[2];
        this.sizeType = (byte) array[3];
        this.setSupply(array[4]);
        this.setSoldiers(array[5]);
        this.allegiance = (byte) array[6];
        this.name = City.cityNames[this.nameIndex];
    }

    public final byte getNameIndex() {
        return this.nameIndex;
    }

    public final String getName() {
        return this.name;
    }

    public final int getMapX() {
        return this.mapX;
    }

    public final int getMapY() {
        return this.mapY;
    }

    public final byte getSizeType() {
        return this.sizeType;
    }

    public final byte getLevel() {
        return this.level;
    }

    public final int getSupply() {
        return this.supply;
    }

    public final void setSupply(final int supply) {
        this.supply = supply;
        this.updateLevel();
    }

    public final void addSupply(final int n) {
        this.supply += n;
        this.updateLevel();
    }

    /**
     * Clamps supply to 10..999 and then derives level: below 200 gives 0, below 500 gives 1, and
     * anything else gives 2. For example, addSupply(-300) on 250 gives -50, which is raised to 10,
     * so level becomes 0.
     */
    private void updateLevel() {
        if (this.supply < 10) {
            this.supply = 10;
        } else if (this.supply > 999) {
            this.supply = 999;
        }
        if (this.supply < 200) {
            this.level = 0;
        } else if (this.supply < 500) {
            this.level = 1;
        } else {
            this.level = 2;
        }
    }

    public final int getSoldiers() {
        return this.soldiers;
    }

    public final void setSoldiers(final int soldiers) {
        this.soldiers = soldiers;
        this.clampSoldiers();
    }

    public final void addSoldiers(final int n) {
        this.soldiers += n;
        this.clampSoldiers();
    }

    /**
     * Floors soldiers at 0 and caps them by level at 300, 500 or 999. The cap is applied only
     * here, so a drop in supply leaves soldiers above the new cap until the next soldier change.
     * For example, 480 soldiers at level 1 stay at 480 after supply falls to level 0.
     */
    private void clampSoldiers() {
        if (this.soldiers < 0) {
            this.soldiers = 0;
        }
        if (this.level == 0) {
            if (this.soldiers > 300) {
                this.soldiers = 300;
            }
        } else if (this.level == 1) {
            if (this.soldiers > 500) {
                this.soldiers = 500;
            }
        } else if (this.level == 2 && this.soldiers > 999) {
            this.soldiers = 999;
        }
    }

    public final int getAllegiance() {
        return this.allegiance;
    }

    public final void setAllegiance(final byte allegiance) {
        this.allegiance = allegiance;
    }

    /**
     * sizeType 0 gains 50 soldiers and sizeType 1 gains 100, and any other value adds nothing; the
     * gain is still capped by the current level.
     */
    public final void recruit() {
        if (this.sizeType == 0) {
            this.addSoldiers(50);
        } else if (this.sizeType == 1) {
            this.addSoldiers(100);
        }
    }

    /**
     * sizeType 0 gains 40 supply and sizeType 1 gains 20, which can raise level; any other value
     * leaves supply unchanged.
     */
    public final void harvest() {
        if (this.sizeType == 0) {
            this.addSupply(40);
        } else if (this.sizeType == 1) {
            this.addSupply(20);
        }
    }
}
