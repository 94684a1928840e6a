/*
 * Holds one UI animation with its active flag and the state and index its owner plays it with;
 * setStateAndIndex writes the pair only when it changes.
 */
package unnamed;

public final class UiPanel {

   public Animation sprite;
   public boolean active;
   public int state;
   public int index;
   public boolean flagged;

   public UiPanel(String path, int group, boolean option) {
      this.sprite = new Animation(path, false);
   }

   public final void setStateAndIndex(int state, int index) {
      if(this.state != state || this.index != index) {
         this.state = state;
         this.index = index;
      }

   }
}
