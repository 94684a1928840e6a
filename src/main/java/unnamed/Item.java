package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map decoration drawn from a named animation, looping its sequence; when a unit walks into it,
 * it plays the matching sequence of the second half once.
 */
public final class Item extends Sprite {
   public Animation sprite;
   public int frame;
   private int loops = -1;
   private String spriteName;
   public boolean finished;

   public final void start(String name, int startFrame) {
      this.spriteName = name;
      this.frame = startFrame;
      this.sprite = new Animation("/" + name);
      this.sprite.play(startFrame, this.loops);
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      if(super.visible) {
         // A finished item plays the matching sequence in the second half of the frames once, then
         // clears finished.
         if(this.finished) {
            this.sprite.play((this.sprite.getSequenceCount() >> 1) + this.frame, 1);
            if(this.sprite.isFinished()) {
               this.finished = false;
            }

            this.sprite.draw(g, this.getX() - offsetX, this.getBottom() - offsetY);
         } else {
            // The normal sequence loops (loops is -1); only a run that stops releases the
            // animation and hides the item, as BattleUnit keeps testing its zones.
            this.sprite.play(this.frame, this.loops);
            if(this.sprite.isStopped()) {
               this.reset();
               super.visible = false;
            } else {
               this.sprite.draw(g, this.getX() - offsetX, this.getBottom() - offsetY);
            }
         }

      }
   }

   /**
    * Horizontal centre of the item, used as the draw x.
    */
   public final int getX() {
      return super.x + (super.width >> 1);
   }

   public final void reset() {
      if(this.sprite != null) {
         this.sprite.release();
         this.sprite = null;
      }

   }

   /**
    * Reloads the animation after reset() while the item is still visible.
    */
   public final void update() {
      if(super.visible && this.sprite == null) {
         this.sprite = new Animation("/" + this.spriteName);
      }

   }
}
