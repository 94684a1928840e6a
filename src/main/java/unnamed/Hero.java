/*
 * Player-controlled battle unit that keeps level, hp, rage, exp and equipment levels within ranges
 * set by its setters, and derives max hp and the exp threshold from them. Construction loads stats
 * from a resource file chosen by state and sets the starting health, and setHp copies hp into the
 * inherited health. Level-ups in gainExp refill hp and queue a bubble on GameScene.instance.
 * takeHitFrom computes damage from an enemy, adds a floating number to that scene and gains 3
 * rage, so both methods need GameScene.instance set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Hero
extends BattleUnit {
    private int stageId;
    private StatTable data;
    public int level = 1;
    public int hp = 0;
    public int rage = 0;
    public int attack = 0;
    public int exp = 0;
    private int expNeeded = 0;
    public byte weaponLevel = 0;
    public byte armorLevel = 0;
    private int maxHp = 1000;
    public final int[] growthTable = new int[]{100, 0, 100, 0, 200, 0, 400, 200, 0, 200, 0, 400, 0, 800, 100};
    public Vector buffs = new Vector();
    // flat and percent bonuses to the power and guard stats (columns 3, 4 and 11)
    public int[] powerBonus = new int[2];
    public int[] guardBonus = new int[2];

    public final void setLevel(int level) {
        // Out-of-range values print a stack trace and keep the old level; nothing is thrown. Valid
        // levels are 1 to 99.
        if (level > 99 || level <= 0) {
            new Exception("等级设置错误，超出99或低于1").printStackTrace();
            return;
        }
        this.level = level;
    }

    public final void setHp(int hp) {
        this.hp = hp;
        // Clamped to 0..computeMaxHp(); with level 1, armor 0 and no pickups the max is 980, so
        // setHp(1200) stores 980.
        this.hp = this.hp <= 0 ? 0 : this.hp;
        this.hp = this.hp > this.computeMaxHp() ? this.computeMaxHp() : this.hp;
        this.health = this.hp;
    }

    public final void addRage(int amount) {
        this.setRage(this.rage + amount);
    }

    public final void setRage(int rage) {
        this.rage = rage;
        // Only the upper bound of 100 is enforced.
        if (this.rage > 100) {
            this.rage = 100;
        }
    }

    public final void setAttack(int attack) {
        // Accepted range is 10 to 9999; anything else is reported and ignored.
        if (attack > 9999 || attack < 10) {
            new Exception("攻击力设置超出范围").printStackTrace();
            return;
        }
        this.attack = attack;
    }

    /**
     * The value passed in replaces the current exp rather than adding to it. Each level-up
     * recurses with the leftover, and the loop re-checks afterward. At level 1 the threshold is
     * 102, so 150 exp gives level 2 with 48 left over. At level 99 no level is gained, and exp
     * stays capped at 9999.
     */
    public final void gainExp(int exp) {
        this.exp = exp;
        while (this.level < 99 && this.exp >= this.expForNextLevel()) {
            // The threshold is read before setLevel because it grows with level, and hp is
            // refilled after it so the new level's max is used.
            int needed = this.expForNextLevel();
            this.setLevel(this.level + 1);
            this.showLevelUp = true;
            this.setHp(this.computeMaxHp());
            // The recursive call replaces exp with the remainder and may level again; the while
            // then re-checks against the updated level.
            this.gainExp(this.exp - needed);
            Bubble bubble = new Bubble("升级了！最大生命值+10，攻击力+1，按右软键可查看人物属性", 7);
            GameScene.instance.bubbleQueue.addElement(bubble);
        }
        this.exp = this.exp > 9999 ? 9999 : this.exp;
        this.exp = this.exp < 0 ? 0 : this.exp;
    }

    public final void setWeaponLevel(byte level) {
        if (level > 99 || level < 1) {
            new Exception("武器等级设置超出范围").printStackTrace();
            return;
        }
        this.weaponLevel = level;
    }

    public final void setArmorLevel(byte level) {
        if (level > 99 || level < 1) {
            new Exception("防具等级设置超出范围").printStackTrace();
            return;
        }
        this.armorLevel = level;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int computeMaxHp() {
        // Example: level 5, armor level 2 and 3 pickups give 970 + 40 + 50 + 30 = 1090.
        int base = 970 + this.armorLevel * 20;
        this.maxHp = base + this.level * 10 + GameScene.armorPickups * 10;
        return this.maxHp;
    }

    public final int expForNextLevel() {
        // 100 + 2·level²: level 1 needs 102, level 10 needs 300 and level 70 needs 9900. Level 71
        // would need 10182 and is capped at 9999.
        this.expNeeded = 100 + (this.level * this.level << 1);
        this.expNeeded = this.expNeeded > 9999 ? 9999 : this.expNeeded;
        return this.expNeeded;
    }

    public final void setMode(int mode) {
        super.setMode(mode);
        this.mode = mode;
    }

    public Hero(int id, Actor owner, PathFinder pathFinder, boolean active) {
        super(id, null, pathFinder);
        // Index 0 gives a skip count of -1, so no rows are skipped.
        this.loadStats(0, true);
        this.setDirection(0);
        this.team = 1;
        this.setRage(0);
    }

    public final void update() {
        super.update();
    }

    public final void resetState() {
        super.resetState();
    }

    private void loadStats(int index, boolean fresh) {
        // The loop skips nothing when the count is negative, and a stageId below -1 replaces it
        // with another negative count.
        int skipCount = index - 1;
        try {
            // The file name comes from playerNames indexed by state, so state must be 0 or 1.
            DataInputStream dataInputStream = Util.openResource(new StringBuffer().append("/").append(ItemData.playerNames[this.state]).append(".bin").toString());
            dataInputStream.readUTF();
            dataInputStream.readUTF();
            dataInputStream.readUTF();
            this.stageId = dataInputStream.readShort();
            if (-1 > this.stageId) {
                skipCount = this.stageId;
            }
            int skipped = 0;
            while (skipped < skipCount) {
                // Each row is one 4-byte int per StatLayout column.
                dataInputStream.skip(StatLayout.columns.length << 2);
                ++skipped;
            }
            this.data = null;
            this.data = new StatTable();
            this.data.load(dataInputStream);
            dataInputStream.close();
            // With statIndex 1 none of the bonus branches apply, and health gets values[1]
            // unchanged.
            int statIndex = 1;
            Hero hero = this;
            int value = hero.data.values[statIndex];
            // flat bonus first, then percentage bonus
            if (statIndex != 0) {
                if (statIndex == 3) {
                    // Example: value 100, flat 20, percent 10 gives 100 + 20 + 120·10/100 = 132.
                    value += hero.powerBonus[0] + (value + hero.powerBonus[0]) * hero.powerBonus[1] / 100;
                } else if (statIndex == 4) {
                    value += hero.powerBonus[0] + (value + hero.powerBonus[0]) * hero.powerBonus[1] / 100;
                } else if (statIndex == 11) {
                    value += hero.guardBonus[0] + (value + hero.guardBonus[0]) * hero.guardBonus[1] / 100;
                }
            }
            this.health = value;
        }
        catch (IOException iOException) {
            // unreadable data leaves the stats unchanged
        }
    }

    public final boolean act(TileMap world) {
        // Searches for a target only when the hero cannot move and is actionable; the result is
        // always true.
        if (!super.canMoveTo(world) && this.isActionable()) {
            this.findTarget(world);
            this.promoteState();
        }
        return true;
    }

    public final void findTarget(TileMap world) {
        // Walks the actor list and turns toward the first visible team-3 actor with a valid
        // direction, then stops.
        for (Actor actor = world.actors.head; actor != null; actor = actor.next) {
            int direction;
            if (!actor.visible || actor.team != 3 || (direction = this.directionTo(actor)) == -1) continue;
            this.turnTo(direction);
            return;
        }
    }

    public final int computeReward() {
        return 0;
    }

    public final byte pickAttackVariant() {
        return 0;
    }

    public final byte getTypeIndex() {
        return 0;
    }

    public final int getLevel() {
        return 0;
    }

    /**
     * An attack turns the hero to the first enemy within this many pixels.
     */
    public final int getAttackRange() {
        return 40;
    }

    /**
     * The factor is clamped to 75..125. Buff type 10 takes off 25 more. The divisor of 1000000
     * undoes the three percent-scale factors, and results under 10 are raised to 10..12. The
     * attacker must be an EnemyUnit.
     */
    public final void takeHitFrom(BattleUnit attacker) {
        // Example: hero level 10, armor 4, attacker level 5 gives 100 - (14 - 10) = 96, within
        // 75..125.
        int factor = 100 - (this.level + this.armorLevel - (attacker.getLevel() << 1));
        factor = factor > 125 ? 125 : factor;
        int defenseFactor = factor < 75 ? 75 : factor;
        int reduction = 0;
        for (int i = 0; i < this.buffs.size(); ++i) {
            if (((ShopItem)this.buffs.elementAt(i)).kind() != 10) continue;
            reduction = 25;
            break;
        }
        int[] damageTable = ((EnemyUnit)attacker).getDamageTable();
        // A subState below 1 is treated as tier 1, which reads damageTable[0].
        byte tier = attacker.subState < 1 ? (byte)1 : attacker.subState;
        int baseDamage = damageTable[tier - 1];
        // Example: base 200, armor 4 (factor 98), defense 96, no buff, roll 100 gives
        // 200·98·96·100/1000000 = 188.
        int damage = baseDamage * (100 - this.armorLevel / 2) * (defenseFactor - reduction) * Util.randomRange(90, 110) / 1000000;
        damage = damage < 10 ? 10 + Util.randomInt(3) : damage;
        // Half the width of the digits at 18 px each: "188" gives 27.
        int halfWidth = new StringBuffer().append(damage).append("").toString().length() * 18 / 2;
        FloatingScore floatingScore = new FloatingScore(this.getX() + halfWidth - this.cameraX, this.getBottom() - this.height - this.cameraY, FloatingScore.KIND_MINUS, damage);
        GameScene.instance.floatingTexts.addElement(floatingScore);
        int remaining = this.hp - damage;
        this.setHp(remaining < 0 ? 0 : remaining);
        this.addRage(3);
    }
}
