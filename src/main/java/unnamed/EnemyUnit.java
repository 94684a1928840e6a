/*
 * Models an enemy fighter and the wave counters that all enemies share. Each unit takes its HP,
 * reward, range and attack variant from its MonsterData type row and its level. runMode may
 * respawn it while spawnPending is set, then engages or moves. updateWave runs when a unit leaves
 * play and updates the counters and defeat tallies that computeScore reads, and takeHitFrom turns
 * a hero's attack into damage and floating text.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class EnemyUnit
  extends BattleUnit
  implements MonsterData
{
  public EnemyUnit(int kind, Actor parent, PathFinder pathFinder)
  {
    super(kind, null, pathFinder);
    resetSteps();

    setPosition(100, 100);
    setMode(1);
    setStepSize(4);

    team = 3;
    // Kinds 2 to 10 become types 0 to 8; any other kind prints a trace and leaves type at 0.
    byte enemyType = (byte)(kind - 2);
    if ((enemyType >= 0) && (enemyType <= 8)) {
      type = enemyType;
    } else {
      new Exception("敌人类型设置错误~~").printStackTrace();
    }
    setHp(computeMaxHp());
  }

  /**
   * Starts a wave: spawnsLeft and spawnedCount both begin at the given size.
   */
  public static void setWaveSize(int size)
  {
    waveSize = size;
    spawnsLeft = size;
    spawnedCount = waveSize;
  }

  public static void setKillLimit(int newLimit)
  {
    killLimit = newLimit;
  }

  /**
   * Keeps a tenth of rawLevel, capped at 100: 345 gives 34 and 1200 gives 100.
   */
  public final void setLevel(int rawLevel)
  {
    level = (rawLevel / 10);
    level = level > 100 ? 100 : level;
  }

  /**
   * Accepts 0 to 500000 and mirrors the value into the health field; anything else prints a trace
   * and changes neither field.
   */
  public final void setHp(int newHp)
  {
    if ((newHp <= 500000) && (newHp >= 0)) {
      hp = newHp;
      health = hp;
    } else {
      new Exception("敌人的HP超出范围！").printStackTrace();
    }
  }

  public final byte getTypeIndex()
  {
    return type;
  }

  public final int getLevel()
  {
    return level;
  }

  public final int getHp()
  {
    return hp;
  }

  /**
   * Adds 50 per level, 250 per full 5 levels and 1000 per full 10 levels to 1500, then scales by
   * the stats column 2 percentage: level 20 at 100 percent gives 1500 + 1000 + 1000 + 2000 = 5500.
   */
  public final int computeMaxHp()
  {
    return (1500 + (level * 50 + level / 5 * 250 + level / 10 * 1000)) * MonsterData.stats[type][2] / 100;
  }

  public final int[] getDamageTable()
  {
    this.damageRow = MonsterData.frames[type];
    return this.damageRow;
  }

  /**
   * Level 0 gives 15 and level 10 gives 5 + 10 + 5 = 20; the last term is 0 from level 31 on.
   */
  public final int computeReward()
  {
    return 5 + level + 1000 / (level * level + 100);
  }

  public final byte getRange()
  {
    return (byte)MonsterData.stats[type][3];
  }

  public final int getAttackRange()
  {
    return MonsterData.stats[type][5];
  }

  /**
   * Math.abs keeps the index in 0 to length - 1 even for negative nextInt values; the type's drops
   * row must not be empty.
   */
  public final byte pickAttackVariant()
  {
    byte variantIndex = (byte)Math.abs(this.random.nextInt() % MonsterData.drops[type].length);
    return MonsterData.drops[type][variantIndex];
  }

  /**
   * Centers a panel 10 pixels wider and taller than the text at the top of the screen: 60-pixel
   * text on a 240-pixel screen puts its left edge at (240 - 60) / 2 - 5 = 85.
   */
  public final void drawLabel(Graphics g)
  {
    this.name = MonsterData.names[super.state - 2];
    String labelText = this.name + this.level + "级";
    int labelLeft = (GameUtil.screenWidth - GameUtil.smallFont.stringWidth(labelText) >> 1) - 5;
    SpriteDrawer.drawPanel(g, SpriteDrawer.panelLeft, SpriteDrawer.panelRight, labelLeft, 0, GameUtil.smallFont.stringWidth(labelText) + 10, GameUtil.smallFontHeight + 10, 3740945);
    g.setColor(-662881);
    SpriteDrawer.drawText(g, labelText, GameUtil.screenWidth >> 1, 5, 17);
  }

  public final void update()
  {
    super.update();
  }

  /**
   * Runs when this enemy leaves play; states above 5 count as a defeated officer (6, 7) or
   * general, the others as a defeated soldier that may trigger more spawns.
   */
  public final void updateWave()
  {
    super.state2 = 0;
    visible = false;

    if (super.state > 5) {
      // Once any officer or general falls, inWave stops soldier respawns from being requested.
      inWave = true;
      if ((super.state != 6) && (super.state != 7)) {
        generalsDefeated = (byte)(generalsDefeated + 1);
        // a defeated leader takes every remaining enemy down with it
        for (int i = 0; i < GameScene.instance.enemies.length; i++) {
          EnemyUnit survivor = GameScene.instance.enemies[i];

          if (survivor.visible) {
            survivor.setHp(0);
            survivor.setState2(37);
            spawnEffect(survivor, GameScene.instance.getSelectedActor().state, AttackEffect.DEFAULT_FLAG);
          }
        }
      } else {
        officersDefeated = (byte)(officersDefeated + 1);
      }
    } else {
      soldiersDefeated++;
      // spawnsLeft drops by one but never below 0. Example: after setWaveSize(3) and
      // setKillLimit(5), three soldier defeats leave spawnsLeft at 0 and spawnedCount at 3, which
      // is under the limit, so spawnPending turns on.
      if (((spawnsLeft = --spawnsLeft < 0 ? 0 : spawnsLeft) <= 0) && (spawnedCount < killLimit) && (!inWave)) {
        spawnPending = true;
      }
    }

    // After a leader falls, spawnsLeft is recounted as the number of visible enemies; when none
    // remain, TileMap.showText is set and the scene's startTime restarts.
    if ((inWave) && (spawnsLeft == 0)) {
      int i = 0;
      for (int j = 0; j < GameScene.instance.enemies.length; j++) {
        if (GameScene.instance.enemies[j].visible) {
          i++;
        }
      }
      spawnsLeft = i;

      if (spawnsLeft == 0) {
        TileMap.showText = true;
        GameScene.instance.startTime = System.currentTimeMillis();
      }
    }
  }

  public static int computeScore()
  {
    int enemyTotal = 0;
    for (int j = 1; j < GameScene.killLimits.length; j++) {
      enemyTotal += GameScene.killLimits[j];
    }
    // Divides by stageOrder.length - 2 and by the sum of killLimits from index 1, so both must be
    // nonzero.
    return generalsDefeated * 50 + officersDefeated * 25 / (GameScene.stageOrder.length - 2) + soldiersDefeated * 25 / enemyTotal;
  }

  public final boolean isReady()
  {
    return super.state2 == 0;
  }

  /**
   * Skips state 10. Otherwise it respawns this unit if a spawn is pending, then engages the
   * selected actor when within getAttackRange; if not in range and canAttack holds, it zeroes a
   * unit that is off the map and runs the base movement.
   */
  public final void runMode(TileMap tileMap)
  {
    if (super.state == 10) {
      return;
    }
    if (spawnPending) {
      if (!visible && (super.state <= 5))
      {
        visible = true;
        target = null;
        // Each area row is read as x, y, width, height.
        int[][] spawnAreas = GameScene.instance.getStageLayout(GameScene.stageIndex);

        int i = 0;
        int j = 0;

        // even spawns use the first area, odd spawns a random other area
        i = spawnsLeft % 2 == 0 ? Util.randomRange(spawnAreas[0][0], spawnAreas[0][0] + spawnAreas[0][2]) : Util.randomRange(spawnAreas[(j = Util.randomRange(1, spawnAreas.length - 1))][0], spawnAreas[j][0] + spawnAreas[j][2]);

        j = spawnsLeft % 2 == 0 ? Util.randomRange(spawnAreas[0][1], spawnAreas[0][1] + spawnAreas[0][3]) : Util.randomRange(spawnAreas[j][1], spawnAreas[j][1] + spawnAreas[j][3]);

        setPosition(i, j);
        engaged = false;
        setHp(computeMaxHp());
        setState2(0);

        // Continuing the example, two respawns take spawnsLeft to 2 and spawnedCount to 5, which
        // reaches killLimit and clears spawnPending.
        spawnsLeft += 1; spawnedCount += 1;
        if ((spawnsLeft >= waveSize) || (spawnedCount >= killLimit)) {
          spawnPending = false;
        }
      }
    }
    if (super.distanceTo(GameScene.instance.getSelectedActor()) <= getAttackRange()) {
      if (walkSprite.isFinished()) {
        turnTo(directionTo(GameScene.instance.getSelectedActor()));
      }
      if (isReady()) {
        promoteState();
      }
    }
    else if (canAttack()) {
      if ((x < 0) || (x > tileMap.widthPx) || (y < 0) || (y > tileMap.heightPx))
      {
        setHp(0);
        setState2(37);
      }
      super.runMode(tileMap);
    }
  }

  public final boolean canAttack()
  {
    return (super.state2 == 0) && (super.actionPoints >= 12);
  }

  /**
   * Damage dealt by attacker, which must be a Hero or the cast fails.
   */
  public final void takeHitFrom(BattleUnit attacker)
  {
    Hero attackingHero = (Hero)attacker;
    // Effective rank is half the hero's level plus its weapon level. Each point of rank above the
    // enemy's level adds 1 percent, clamped to 50 to 150: hero level 20, weapon 3 and enemy level
    // 5 give a factor of 108.
    int effectiveLevel = attackingHero.level / 2 + attackingHero.weaponLevel;
    int levelFactor = 100 + (effectiveLevel - level);
    levelFactor = levelFactor > 150 ? 150 : levelFactor;
    levelFactor = levelFactor < 50 ? 50 : levelFactor;
    int buffBonus = 0;
    for (int k = 0; k < attackingHero.buffs.size(); k++) {
      ShopItem buff = (ShopItem)attackingHero.buffs.elementAt(k);
      if (buff.kind() == 9) {
        buffBonus = 50;
        break;
      }
    }
    int armor;
    // Hero state 0 meets the type's armor in stats column 0; any other state meets column 1.
    if (attackingHero.state == 0) {
      physicalArmor = MonsterData.stats[type][0];
      armor = physicalArmor;
    } else {
      magicArmor = MonsterData.stats[type][1];
      armor = magicArmor;
    }

    int attackPower;
    // Normal attacks, state2 1 to 15, take growthTable[state2 - 1], doubled in rage mode.
    if ((attackingHero.state2 >= 1) && (attackingHero.state2 <= 15)) {
      if (attackingHero.rageMode) {
        attackingHero.setAttack(attackingHero.growthTable[(attackingHero.state2 - 1)] << 1);
      } else {
        attackingHero.setAttack(attackingHero.growthTable[(attackingHero.state2 - 1)]);
      }
      // Each sword pickup adds 5 percent: attack 200 with 2 pickups gives 200 + 5 * 2 * 200 / 100
      // = 220.
      attackPower = attackingHero.attack + 5 * GameScene.swordPickups * attackingHero.attack / 100;

    }
    else if ((attackingHero.state2 == 16) && (attackingHero.walkSprite.actionId == attackingHero.direction + UnitConstants.SPECIAL_ACTIONS[0])) {
      attackPower = 0;
    } else if (attackingHero.state2 == 16) {
      if (attackingHero.walkSprite.actionId == attackingHero.direction + UnitConstants.SPECIAL_ACTIONS[1]) {
        attackingHero.setAttack(attackingHero.growthTable[7] << 1);
      }
      else if (attackingHero.walkSprite.actionId == attackingHero.direction + UnitConstants.SPECIAL_ACTIONS[2]) {
        attackingHero.setAttack(attackingHero.growthTable[9] << 1);
      }
      else if (attackingHero.walkSprite.actionId == attackingHero.direction + UnitConstants.SPECIAL_ACTIONS[3]) {
        attackingHero.setAttack(attackingHero.growthTable[11] << 1);
      }
      else if (attackingHero.walkSprite.actionId == attackingHero.direction + UnitConstants.SPECIAL_ACTIONS[4]) {
        attackingHero.setAttack(attackingHero.growthTable[13] << 1);
      } else {
        attackingHero.attack = 0;
      }
      attackPower = attackingHero.attack + 5 * GameScene.swordPickups * attackingHero.attack / 100;
    } else {
      attackPower = 0;
    }

    // Example: power 100, rank 0, factor 100, armor 20, roll 100 gives 100*100/10*80*100/100000 = 80.
    int hitDamage = attackPower * (100 + attackingHero.weaponLevel) / 10 * (levelFactor + buffBonus - armor) * Util.randomRange(90, 110) / 100000;

    // Results under 10 become 10 plus Util.randomInt(3); this includes negative results when armor
    // outweighs the factor.
    hitDamage = hitDamage < 10 ? 10 + Util.randomInt(3) : hitDamage;

    // Flooring at 0 keeps the value in the range setHp accepts.
    setHp(hp - hitDamage < 0 ? 0 : hp - hitDamage);
    attackingHero.addRage(1);
    int textOffset = new StringBuffer().append(hitDamage).append("").toString().length() * FloatingScore.digitWidth / 2;
    FloatingScore damageText = new FloatingScore(getX() + textOffset - cameraX, getBottom() - height - cameraY, FloatingScore.KIND_NEUTRAL, hitDamage);
    GameScene.instance.floatingTexts.addElement(damageText);
  }

  /**
   * Shared by all enemies: spawnsLeft counts soldiers in play, spawnedCount counts every spawn
   * toward killLimit, and waveSize caps respawns.
   */
  public static int waveSize = 0;
  private static int killLimit = 0;
  public static int spawnsLeft = waveSize;
  public static int spawnedCount = waveSize;
  public static boolean inWave = false;
  public static byte generalsDefeated = 0;
  public static byte officersDefeated = 0;
  public static int soldiersDefeated = 0;
  private byte type = 0;

  private int level = 0;

  private int hp = 0;

  private int[] damageRow = null;

  private int physicalArmor = 0;
  private int magicArmor = 0;
  private Random random = new Random();
  /**
   * Set by updateWave when spawnsLeft runs out and cleared in runMode.
   */
  public static boolean spawnPending = false;
}
