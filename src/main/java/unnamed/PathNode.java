/*
 * Node of a grid path search whose cost is its steps from the start plus the Manhattan distance to
 * PathFinder.targetX and targetY. The target is read at construction, so it must be set before
 * nodes are built; parent links trace the path back.
 */
package unnamed;

public final class PathNode {

   public int x;
   public int y;
   private int steps;
   private int heuristic;
   public int cost;
   public PathNode parent;
   public PathNode next;

   public PathNode(int x, int y, PathNode parent) {
      this.x = x;
      this.y = y;
      this.parent = parent;
      // Manhattan distance to the search target
      this.heuristic = Math.abs(PathFinder.targetY - y) + Math.abs(PathFinder.targetX - x);
      if(parent != null) {
         this.steps = parent.steps + 1;
      } else {
         this.steps = 0;
      }

      this.cost = this.steps + this.heuristic;
   }

   public PathNode() {
   }
}
