package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable objects; new sprites start visible.
 */
public abstract class Sprite
{
  public int state;
  public int x;
  public int y;
  public int sortKey;
  public int height;
  public int width;
  public int priority;
  public int hitHeight;
  public int hitWidth;
  public boolean visible;

  public abstract void update();

  public abstract void reset();

  public abstract void draw(Graphics paramGraphics, int paramInt1, int paramInt2);

  public int getBottom()
  {
    // Bottom edge is y plus height.
    return y + height;
  }

  public int getX() {
    return this.x;
  }

  public void setPosition(int paramInt1, int paramInt2) {
    x = paramInt1; y = paramInt2;
  }

  public Sprite() {
    visible = true;

  }
}
