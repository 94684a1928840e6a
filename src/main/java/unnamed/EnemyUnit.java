package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy unit whose type, level and HP come from MonsterData tables; static fields track wave
 * spawning and end-of-stage counters shared by all instances.
 */
public final class EnemyUnit
  extends BattleUnit
  implements MonsterData
{
  public EnemyUnit(int paramInt, Actor paramActor, PathFinder paramPathFinder)
  {
    super(paramInt, null, paramPathFinder);
    resetSteps();

    setPosition(100, 100);
    setMode(1);
    setStepSize(4);

    team = 3;
    // The constructor id is offset by 2, so ids 2..10 map to types 0..8; any other id keeps type 0
    // and only prints a stack trace.
    byte b = (byte)(paramInt - 2);
    if ((b >= 0) && (b <= 8)) {
      type = b;
    } else {
      new Exception("敌人类型设置错误~~").printStackTrace();
    }
    // HP is set after type is known because computeMaxHp reads the stats row for type.
    setHp(computeMaxHp());
  }

  /**
   * Starts a wave: spawnsLeft and spawnedCount both begin at the given level.
   */
  public static void setWaveLevel(int paramInt)
  {
    waveLevel = paramInt;
    spawnsLeft = paramInt;
    spawnedCount = waveLevel;
  }

  public static void setKillLimit(int paramInt)
  {
    killLimit = paramInt;
  }

  public final void setLevel(int paramInt)
  {
    // Level is a tenth of the input, capped at 100; for example 537 gives 53 and 2000 gives 100.
    level = (paramInt / 10);
    level = level > 100 ? 100 : level;
  }

  public final void setHp(int paramInt)
  {
    // Values outside 0..500000 are rejected with a printed trace and hp stays unchanged.
    if ((paramInt <= 500000) && (paramInt >= 0)) {
      hp = paramInt;
      health = hp;
    } else {
      new Exception("敌人的HP超出范围！").printStackTrace();
    }
  }

  public final byte getFacingIndex()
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

  public final int computeMaxHp()
  {
    // Base 1500 plus level bonuses, scaled by the type's percent in stats[type][2]; at level 20
    // and 100 that is 1500+1000+1000+2000 = 5500.
    return (1500 + (level * 50 + level / 5 * 250 + level / 10 * 1000)) * MonsterData.stats[type][2] / 100;
  }

  public final int[] getFrames()
  {
    int[] arrayOfInt = this.currentFrames = MonsterData.frames[type];
    return arrayOfInt;
  }

  public final int computeReward()
  {
    // The 1000/(level²+100) term favours low levels: level 0 gives 15, level 10 gives 20, level
    // 100 gives 105.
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

  public final byte getSubtypeCode()
  {
    // Math.abs makes the remainder of a negative nextInt a valid index.
    byte b = (byte)Math.abs(this.random.nextInt() % MonsterData.drops[type].length);
    return MonsterData.drops[type][b];
  }

  public final void drawLabel(Graphics paramGraphics)
  {
    // The name is indexed by state minus 2, the same offset as the constructor's type id.
    this.name = MonsterData.names[(super.state - 2)];
    String str = this.name + this.level + "级";
    // Centers the text and widens the panel by 5 px on each side.
    int j = (GameUtil.screenWidth - GameUtil.smallFont.stringWidth(str) >> 1) - 5;
    SpriteDrawer.drawPanel(paramGraphics, SpriteDrawer.panelLeft, SpriteDrawer.panelRight, j, 0, GameUtil.smallFont.stringWidth(str) + 10, GameUtil.smallFontHeight + 10, 3740945);
    paramGraphics.setColor(-662881);
    SpriteDrawer.drawText(paramGraphics, str, GameUtil.screenWidth >> 1, 5, 17);
  }

  public final void update()
  {
    super.update();
  }

  /**
   * Runs when this enemy leaves play; states above 5 count as a defeat, otherwise as a retreat
   * that may trigger more spawns.
   */
  public final void updateWave()
  {
    super.state2 = 0;
    ((Sprite)this).visible = false;

    if (super.state > 5) {
      inWave = true;
      if ((super.state != 6) && (super.state != 7)) {
        attackCount = (byte)(attackCount + 1);
        // a defeated leader takes every remaining enemy down with it
        for (int i = 0; i < GameScene.instance.enemies.length; i++) {
          EnemyUnit localP = GameScene.instance.enemies[i];

          if (localP.visible) {
            localP.setHp(0);
            localP.setState2(37);
            spawnEffect(localP, GameScene.instance.getSelectedActor().state, AttackEffect.DEFAULT_FLAG);
          }
        }
      } else {
        idleCount = (byte)(idleCount + 1);
      }
    } else {
      retreatCount++;
      // spawnsLeft is clamped at 0 before the test; spawning resumes only below killLimit and
      // outside a wave.
      if (((spawnsLeft = --spawnsLeft < 0 ? 0 : spawnsLeft) <= 0) && (spawnedCount < killLimit) && (!inWave)) {
        spawnPending = true;
      }
    }

    if ((inWave) && (spawnsLeft == 0)) {
      int i = 0;
      for (int j = 0; j < GameScene.instance.enemies.length; j++) {
        Sprite localObject = GameScene.instance.enemies[j];
        if (((Sprite)localObject).visible) {
          i++;
        }
      }
      spawnsLeft = i;

      // No enemy left: show the stage text and restart the stage clock.
      if (spawnsLeft == 0) {
        TileMap.showText = true;
        GameScene.instance.startTime = System.currentTimeMillis();
      }
    }
  }

  public static int computeScore()
  {
    int i = 0;
    for (int j = 1; j < GameScene.stageDelays.length; j++) {
      i += GameScene.stageDelays[j];
    }
    // Divides by stageOrder.length - 2 and by the sum of stageDelays from index 1, so both must be
    // nonzero.
    return attackCount * 50 + idleCount * 25 / (GameScene.stageOrder.length - 2) + retreatCount * 25 / i;
  }

  public final boolean isReady()
  {
    return super.state2 == 0;
  }

  public final void runMode(TileMap paramTileMap)
  {
    // State 10 enemies do nothing at all.
    if (super.state == 10) {
      return;
    }
    if (spawnPending) {
      // Only hidden, non-defeated instances are reused as new spawns.
      if ((((Sprite)this).visible == false) && (super.state <= 5))
      {
        ((Sprite)this).visible = true;
        target = null;
        int[][] arrayOfInt = GameScene.instance.getStageLayout(GameScene.stageIndex);

        int i = 0;
        int j = 0;

        // even spawns use the first area, odd spawns a random other area
        i = spawnsLeft % 2 == 0 ? Util.randomRange(arrayOfInt[0][0], arrayOfInt[0][0] + arrayOfInt[0][2]) : Util.randomRange(arrayOfInt[(j = Util.randomRange(1, arrayOfInt.length - 1))][0], arrayOfInt[j][0] + arrayOfInt[j][2]);

        j = spawnsLeft % 2 == 0 ? Util.randomRange(arrayOfInt[0][1], arrayOfInt[0][1] + arrayOfInt[0][3]) : Util.randomRange(arrayOfInt[j][1], arrayOfInt[j][1] + arrayOfInt[j][3]);

        setPosition(i, j);
        engaged = false;
        setHp(computeMaxHp());
        setState2(0);

        spawnsLeft += 1; spawnedCount += 1;
        // Spawning stops once the wave size or the kill limit is reached.
        if ((spawnsLeft >= waveLevel) || (spawnedCount >= killLimit)) {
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
      // Enemies that walk off the map are treated as killed.
      if ((x < 0) || (x > paramTileMap.widthPx) || (y < 0) || (y > paramTileMap.heightPx))
      {
        setHp(0);
        setState2(37);
      }
      super.runMode(paramTileMap);
    }
  }

  public final boolean canAttack()
  {
    return (super.state2 == 0) && (super.actionPoints >= 12);
  }

  /**
   * Damage dealt by paramUnit, which must be a Monster or the cast fails.
   */
  public final void attackTarget(BattleUnit paramUnit)
  {
    Hero localMonster = (Hero)paramUnit;
    int l = localMonster.level / 2 + localMonster.weaponLevel;
    // Level-difference factor, clamped to 50..150 percent.
    int i = 100 + (l - level);
    i = i > 150 ? 150 : i;
    i = i < 50 ? 50 : i;
    int j = 0;
    for (int k = 0; k < localMonster.buffs.size(); k++) {
      ShopItem localObject = (ShopItem)localMonster.buffs.elementAt(k);
      // Holding an item of type 9 adds 50 to the factor.
      if (((ShopItem)localObject).kind() == 9) {
        j = 50;
        break;
      }
    }
    int armor;
    if (localMonster.state == 0) {
      physicalArmor = MonsterData.stats[type][0];
      armor = physicalArmor;
    } else {
      magicArmor = MonsterData.stats[type][1];
      armor = magicArmor;
    }

    int k;
    // Cooldown 1..15 is a normal attack frame; 16 is a skill whose bonus depends on which skill id
    // is active.
    if ((localMonster.state2 >= 1) && (localMonster.state2 <= 15)) {
      if (localMonster.fleeing) {
        localMonster.setAttack(localMonster.growthTable[(localMonster.state2 - 1)] << 1);
      } else {
        localMonster.setAttack(localMonster.growthTable[(localMonster.state2 - 1)]);
      }
      k = localMonster.attack + 5 * GameScene.swordPickups * localMonster.attack / 100;

    }
    else if ((localMonster.state2 == 16) && (localMonster.walkSprite.actionId == localMonster.direction + UnitConstants.SPECIAL_ACTIONS[0])) {
      k = 0;
    } else if (localMonster.state2 == 16) {
      if (localMonster.walkSprite.actionId == localMonster.direction + UnitConstants.SPECIAL_ACTIONS[1]) {
        localMonster.setAttack(localMonster.growthTable[7] << 1);
      }
      else if (localMonster.walkSprite.actionId == localMonster.direction + UnitConstants.SPECIAL_ACTIONS[2]) {
        localMonster.setAttack(localMonster.growthTable[9] << 1);
      }
      else if (localMonster.walkSprite.actionId == localMonster.direction + UnitConstants.SPECIAL_ACTIONS[3]) {
        localMonster.setAttack(localMonster.growthTable[11] << 1);
      }
      else if (localMonster.walkSprite.actionId == localMonster.direction + UnitConstants.SPECIAL_ACTIONS[4]) {
        localMonster.setAttack(localMonster.growthTable[13] << 1);
      } else {
        localMonster.attack = 0;
      }
      k = localMonster.attack + 5 * GameScene.swordPickups * localMonster.attack / 100;
    } else {
      k = 0;
    }

    // Example: k 100, rank 0, factor 100, armor 20, roll 100 gives 100*100/10*80*100/100000 = 80.
    int m = k * (100 + localMonster.weaponLevel) / 10 * (i + j - armor) * Util.randomRange(90, 110) / 100000;

    // Hits below 10 become 10..12 so every hit shows some damage.
    m = m < 10 ? 10 + Util.randomInt(3) : m;

    setHp(hp - m < 0 ? 0 : hp - m);
    localMonster.addRage(1);
    // Half the digit string width, used to center the floating number.
    int n = new StringBuffer().append(m).append("").toString().length() * FloatingScore.digitWidth / 2;
    FloatingScore localObject = new FloatingScore(getX() + n - cameraX, getBottom() - height - cameraY, (byte)0, m);
    GameScene.instance.floatingTexts.addElement(localObject);
  }

  public static int waveLevel = 0;
  private static int killLimit = 0;
  public static int spawnsLeft = waveLevel;
  public static int spawnedCount = waveLevel;
  public static boolean inWave = false;
  public static byte attackCount = 0;
  public static byte idleCount = 0;
  public static int retreatCount = 0;
  private byte type = 0;

  private int level = 0;

  private int hp = 0;

  private int[] currentFrames = null;

  private int physicalArmor = 0;
  private int magicArmor = 0;
  private Random random = new Random();
  public static boolean spawnPending = false;
}
