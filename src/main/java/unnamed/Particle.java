/*
 * Draws a small sprite, hidden at first, as two 14-pixel cells from BattleScene.iconStrip, and
 * gives it a random launch velocity; it records the EnemyUnit that owns it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Particle
  extends Sprite
{
  public final void reset()
  {
  }

  public final void update()
  {
  }

  /**
   * Each 14 by 14 clip at x - 7, y - 14 shows one cell bottom-centered on the position: first cell
   * 14, then cell state lifted by bobOffsets[frame]. The clip is reset to the full screen
   * afterward.
   */
  public final void draw(Graphics g, int offsetX, int offsetY)
  {
    if (!super.visible) {
      return;
    }
    if (BattleScene.iconStrip != null) {
      g.setClip(super.x - 7 - offsetX, super.y - 14 - offsetY, 14, 14);
      g.drawImage(BattleScene.iconStrip, super.x - 7 - offsetX - 14 * 14, super.y - 14 - offsetY, 0);

      g.setClip(super.x - 7 - offsetX, super.y - 14 - bobOffsets[frame] - offsetY, 14, 14);
      g.drawImage(BattleScene.iconStrip, super.x - 7 - offsetX - super.state * 14, super.y - 14 - bobOffsets[frame] - offsetY, 0);
    }

    g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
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

  public Particle(int state, int x, int y, byte kind, EnemyUnit owner) {
    super.state = state;
    super.x = x;
    super.y = y;
    this.kind = kind;
    settled = false;
    frame = 0;
    super.visible = false;
    isHit = false;
    this.owner = owner;
    // Speed 50 and a raw x of 30 give velocityX 3 and velocityY isqrt(2500 - 900) / 10 = 4, with a
    // random sign; 10 is bobOffsets.length.
    int speed = Util.randomRange(speedRange[0], speedRange[1]);
    velocityX = (byte)(Util.randomRange(-speed, speed) / bobOffsets.length);
    velocityY = (byte)(Util.isqrt(speed * speed - velocityX * velocityX * bobOffsets.length * bobOffsets.length) / bobOffsets.length);
    velocityY = (byte)(Util.randomInt(2) == 0 ? -velocityY : velocityY);
  }
}
