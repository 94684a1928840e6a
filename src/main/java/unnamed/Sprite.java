/*
 * Base for drawable objects, holding position, size, hit size, sort and priority values and a
 * visibility flag; subclasses supply update, reset and draw at a camera offset. New sprites start
 * visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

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

  public abstract void draw(Graphics g, int offsetX, int offsetY);

  public int getBottom()
  {
    return y + height;
  }

  public int getX() {
    return this.x;
  }

  public void setPosition(int x, int y) {
    this.x = x; this.y = y;
  }

  public Sprite() {
    visible = true;

  }
}
