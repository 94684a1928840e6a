/*
 * Contract for a game screen: per-frame update and draw, resource load and unload, and show, hide,
 * pause, resume and reset hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Screen
{
  public abstract void update();

  public abstract void draw(Graphics paramGraphics);

  public abstract void load();

  public abstract void unload();

  public abstract void show();

  public abstract void hide();

  public abstract void pause();

  public abstract void resume();

  public abstract void reset();
}
