package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite that draws two 14-px cells from a clock strip when visible; update and reset do nothing.
 */
public final class Particle
  extends Sprite
{
  public final void reset()
  {
  }

  public final void update()
  {
  }

  public final void draw(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    if (!super.visible) {
      return;
    }
    if (BattleScene.clockIcon != null) {
      // Cell 14 of the strip is drawn first at the base position; the clip limits each draw to one
      // cell.
      paramGraphics.setClip(super.x - 7 - paramInt1, super.y - 14 - paramInt2, 14, 14);
      paramGraphics.drawImage(BattleScene.clockIcon, super.x - 7 - paramInt1 - 14 * 14, super.y - 14 - paramInt2, 0);

      // The second cell, picked by state, is raised by bobOffsets[frame].
      paramGraphics.setClip(super.x - 7 - paramInt1, super.y - 14 - bobOffsets[frame] - paramInt2, 14, 14);
      paramGraphics.drawImage(BattleScene.clockIcon, super.x - 7 - paramInt1 - super.state * 14, super.y - 14 - bobOffsets[frame] - paramInt2, 0);
    }

    paramGraphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
  }

  public byte velocityX;

  public byte velocityY;

  public byte frame = 0;

  public boolean settled;

  public byte kind = 0;
  private final int[] speedRange = { 40, 80 };

  public final byte[] bobOffsets = { 0, 8, 20, 48, 50, 48, 32, 0, 2, 0 };

  public byte maxFrames = 4;
  public byte level = 2;

  public boolean isHit = false;

  public EnemyUnit owner;

  public Particle(int paramInt1, int paramInt2, int paramInt3, byte paramByte, EnemyUnit paramMonster2) {
    super.state = paramInt1;
    super.x = paramInt2;
    super.y = paramInt3;
    kind = paramByte;
    settled = false;
    frame = 0;
    super.visible = false;
    isHit = false;
    owner = paramMonster2;
    // Speed is drawn from 40..80; the y part is chosen so x²+y² matches speed², then both are
    // divided by the 10 offsets.
    paramInt1 = Util.randomRange(speedRange[0], speedRange[1]);
    velocityX = (byte)(Util.randomRange(-paramInt1, paramInt1) / bobOffsets.length);
    velocityY = (byte)(int)(Util.isqrt((long)(paramInt1 * paramInt1 - velocityX * velocityX * bobOffsets.length * bobOffsets.length)) / bobOffsets.length);
    velocityY = (byte)(Util.randomInt(2) == 0 ? -velocityY : velocityY);
  }
}
