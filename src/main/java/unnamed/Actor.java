/*
 * Moves a map actor across a tile grid: move requests and the AI modes add pixel distances to dx
 * and dy, and stepMovement spends them a step at a time, then calls runMode for the next decision
 * once both reach zero. The mode picks the behaviour: following a path of packed tile nodes,
 * walking to a free tile beside a leader, copying the leader's facing, wandering near an anchor
 * point, or walking to the leader's recorded positions. The inherited state field is both the
 * text-record index used to load animations and the switch between two sets of direction codes,
 * 0/21/42/63 below 2 and 0/11/22/33 otherwise. A leader's xHistory and yHistory vectors are
 * shared: the leader's stepMovement writes them and mode-4 followers read them. loadLevel creates
 * the animations, reset releases them, and update loads them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Sprite {
   /**
    * Pixels moved per stepMovement call; also divides tileSize to cap the length of the position
    * history.
    */
   private int stepSize = 8;
   /**
    * Selects the runMode branch, 0 to 5; set only through setMode, which also drops the current
    * path.
    */
   protected int mode;
   /**
    * True when stepMovement applied a displacement this tick or followPath queued one; runMode
    * branches do nothing while it is set.
    */
   public boolean moved;
   /**
    * Pixel displacement still to be applied; positive is right or down, and move and path methods
    * add to it.
    */
   public int dx;
   public int dy;
   /**
    * Tile column and row of x and y, kept by updateCell.
    */
   public int cellX;
   public int cellY;
   public Actor leader;
   private PathFinder mover;
   /**
    * Tile nodes consumed from pathIndex onward; null means no path.
    */
   public int[] path;
   public int pathIndex;
   public String name;
   public int pauseTicks = 2;
   public Actor target;
   public Animation walkSprite;
   public Animation runSprite;
   public Animation hitSprite;
   public Animation levelUpSprite;
   /**
    * Shared by every actor, so reset on any actor clears them for all.
    */
   public static Image[] images = new Image[2];
   public int sy;
   /**
    * Allocated only when a follower in mode 4 calls setLeader on this actor; holds at most
    * tileSize / stepSize recent positions.
    */
   private Vector xHistory;
   private Vector yHistory;
   private boolean recording;
   private boolean active = true;
   public int speed;
   private int wanderChance = 10;
   /**
    * Set by mode 2 to tileSize + 4; outside it on either axis the actor wanders instead of copying
    * the leader's facing.
    */
   private int sightRange;
   public boolean needsRefresh = true;
   /**
    * Anchor point for pickRandomDirection, reset by setPosition and by setMode for modes 1 and 5.
    */
   private int targetX;
   private int targetY;
   private int threshold = 32;
   /**
    * Holds both the facing code and the animation sequence index played by setDirection and
    * moveForward.
    */
   public int direction;
   public Actor next;
   /**
    * Written by setKind.
    */
   public int team;

   /**
    * setLeader runs while mode is still 0, so no history is allocated here; a mode-4 follower must
    * call setMode(4) and then setLeader again.
    */
   public Actor(int level, Actor leader, PathFinder mover) {
      this.setLeader(leader);
      this.mover = mover;
      this.loadLevel(level);
   }

   /**
    * Positions are world pixels; the offsets are subtracted so the sprite is drawn relative to the
    * view.
    */
   public void draw(Graphics g, int offsetX, int offsetY) {
      if(super.visible) {
         this.drawSprite(g, offsetX, offsetY);
      }

   }

   public final void setSy(int value) {
      this.sy = value;
   }

   /**
    * Only walkSprite is drawn here; runSprite and hitSprite are loaded but not used in this
    * class's drawing.
    */
   public void drawSprite(Graphics g, int offsetX, int offsetY) {
      if(this.walkSprite != null) {
         this.walkSprite.draw(g, super.x - offsetX, super.y - offsetY);
      }

   }

   /**
    * Returns false in this class for every map.
    */
   public boolean canMoveTo(TileMap map) {
      return false;
   }

   /**
    * While moving it plays sequence direction + 1, otherwise direction itself; facing 42 and
    * moving plays 43. walkSprite must not be null.
    */
   public void moveForward(TileMap map) {
      if(this.moved) {
         this.walkSprite.play(this.direction + 1, -1);
      } else {
         this.walkSprite.play(this.direction, -1);
      }
   }

   /**
    * Unlike turnTo, this always changes facing and restarts the animation at once.
    */
   public final void setDirection(int newDirection) {
      this.direction = newDirection;
      this.walkSprite.play(this.direction, -1);
   }

   // Only turns while facing one of the base directions (0/21/42/63 or 0/11/22/33 depending on state).
   public final void turnTo(int newDirection) {
      boolean canTurn = false;
      if(this.state < 2) {
         canTurn = this.direction == 0 || this.direction == 21 || this.direction == 42 || this.direction == 63;
      } else {
         canTurn = this.direction == 0 || this.direction == 11 || this.direction == 22 || this.direction == 33;
      }

      if(canTurn) {
         this.direction = newDirection;
      }

   }

   /**
    * Returns y unchanged.
    */
   public final int getBottom() {
      return super.y;
   }

   /**
    * Runs one tick: applies at most one step on each axis, so a move queued on both axes goes
    * diagonally until one axis is used up.
    */
   public void stepMovement(TileMap map) {
      this.moved = false;
      // The remainder is consumed first, then whole steps. With dx 20 and stepSize 8 the actor
      // moves 4, then 8, then 8, and with dx -20 it moves -4, then -8, then -8.
      if(this.dx > 0) {
         this.x += this.dx % this.stepSize == 0?this.stepSize:this.dx % this.stepSize;
         this.dx -= this.dx % this.stepSize == 0?this.stepSize:this.dx % this.stepSize;
         this.moved = true;
      } else if(this.dx < 0) {
         // Java's remainder keeps the sign of dx, so -20 % 8 is -4, and negating it gives the 4
         // pixels subtracted.
         this.x -= this.dx % this.stepSize == 0?this.stepSize:-(this.dx % this.stepSize);
         this.dx += this.dx % this.stepSize == 0?this.stepSize:-(this.dx % this.stepSize);
         this.moved = true;
      }

      if(this.dy > 0) {
         this.y += this.dy % this.stepSize == 0?this.stepSize:this.dy % this.stepSize;
         // Only vertical steps ask the map to redraw; horizontal ones do not.
         map.requestRedraw();
         this.dy -= this.dy % this.stepSize == 0?this.stepSize:this.dy % this.stepSize;
         this.moved = true;
      } else if(this.dy < 0) {
         this.y -= this.dy % this.stepSize == 0?this.stepSize:-(this.dy % this.stepSize);
         map.requestRedraw();
         this.dy += this.dy % this.stepSize == 0?this.stepSize:-(this.dy % this.stepSize);
         this.moved = true;
      }

      if(this.moved) {
         // Only leaders of mode-4 followers record; entries are added after each step.
         if(this.recording) {
            this.xHistory.addElement(new Integer(this.x));
            this.yHistory.addElement(new Integer(this.y));
            // Drops the oldest entry once the cap is passed; with tileSize 24 and stepSize 8 at
            // most 3 positions are kept.
            if(this.xHistory.size() > TileMap.tileSize / this.stepSize) {
               this.xHistory.removeElementAt(0);
               this.yHistory.removeElementAt(0);
            }
         }

         // The map's camera is flagged when this actor's state matches the camera actor id.
         if(GameUtil.cameraActorId == super.state) {
            map.cameraPending = true;
         }
      }

      // Updated after the move so needsRefresh reports a cell change made in this tick.
      this.updateCell();
      boolean idle;
      if(this.dx != 0 || this.dy != 0) {
         idle = false;
      } else {
         idle = true;
      }

      // The AI decides only after the queued displacement is used up, so its moves are not cut
      // short.
      if(idle) {
         this.runMode(map);
      }

      this.moveForward(map);
      // While TileMap.showText is false, y is held at 25 or more.
      if(!TileMap.showText && this.y < 25) {
         this.y = 25;
      }

   }

   /**
    * Computes a cell next to other using this actor's direction: direction 0 with other at (3,5)
    * gives (3,6). Returns true if this actor stands on that cell or shares other's cell; false for
    * itself.
    */
   public final boolean isAheadOf(Actor other) {
      if(other.equals(this)) {
         return false;
      } else {
         int frontY = other.cellY;
         int frontX = other.cellX;
         if(this.direction == 0) {
            frontY = other.cellY + 1;
         } else if(this.direction == 21) {
            frontY = other.cellY - 1;
         } else if(this.direction == 42) {
            frontX = other.cellX + 1;
         } else if(this.direction == 63) {
            frontX = other.cellX - 1;
         }

         if(!(this.cellX == frontX && this.cellY == frontY) && (other.cellX != this.cellX || other.cellY != this.cellY)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void drawLabel(Graphics g) {
      // Centres a panel 10 px wider than the name: screen width 240 and text width 60 give x 85
      // and width 70.
      SpriteDrawer.drawPanel(g, SpriteDrawer.panelLeft, SpriteDrawer.panelRight, (GameUtil.screenWidth - GameUtil.smallFont.stringWidth(this.name) >> 1) - 5, 0, GameUtil.smallFont.stringWidth(this.name) + 10, GameUtil.smallFontHeight + 10, 3740945);
      g.setColor(-662881);
      // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the name is centred on the screen's
      // middle column.
      SpriteDrawer.drawText(g, this.name, GameUtil.screenWidth >> 1, 5, 17);
   }

   /**
    * Level -1 leaves animations untouched. Each animation is created only when null, so update
    * reuses loaded ones and reloads only after reset. The walk, run and hit animations all load
    * the same file.
    */
   private void loadLevel(int level) {
      super.state = level;
      if(level != -1) {
         this.name = GameUtil.textRecords[level].name;
         if(this.walkSprite == null) {
            this.walkSprite = new Animation("/" + GameUtil.textRecords[level].fileName);
            this.walkSprite.play(0, -1);
         }

         if(this.runSprite == null) {
            this.runSprite = new Animation("/" + GameUtil.textRecords[level].fileName);
         }

         if(this.hitSprite == null) {
            this.hitSprite = new Animation("/" + GameUtil.textRecords[level].fileName);
         }

         if(this.levelUpSprite == null) {
            this.levelUpSprite = new Animation("/lvup");
         }

         if(images[0] == null) {
            images[0] = Util.loadImage("/c25");
         }

         if(images[1] == null) {
            images[1] = Util.loadImage("/c26");
         }

         // Needs walkSprite, which is set above for any level other than -1.
         this.updateBounds();
      }
   }

   public final void updateBounds() {
      // Width and height come from frame 0 only.
      Rect frame = this.walkSprite.getBounds(0);
      super.width = frame.width;
      super.height = frame.height;
   }

   public final boolean isSolid() {
      if(super.visible && this.active) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Both vectors are allocated together in setLeader, so checking xHistory covers yHistory.
    */
   public final void clearHistory() {
      if(this.xHistory != null) {
         this.xHistory.removeAllElements();
         this.yHistory.removeAllElements();
      }

   }

   public final void resetSteps() {
      this.dy = 0;
      this.dx = 0;
   }

   /**
    * Releases every animation; the static images are nulled for all actors and reload on the next
    * loadLevel.
    */
   public void reset() {
      if(this.walkSprite != null) {
         this.walkSprite.release();
         this.walkSprite = null;
      }

      if(this.runSprite != null) {
         this.runSprite.release();
         this.runSprite = null;
      }

      if(this.hitSprite != null) {
         this.hitSprite.release();
         this.hitSprite = null;
      }

      if(this.levelUpSprite != null) {
         this.levelUpSprite.release();
         this.levelUpSprite = null;
      }

      for(int i = 0; i < images.length; ++i) {
         images[i] = null;
      }

   }

   public void update() {
      // Reloads from the current state, recreating whatever reset released.
      this.loadLevel(this.state);
   }

   public final int distanceTo(Actor other) {
      // Offsets 30 and 40 give 2500 to Util.isqrt; squares of pixel offsets above about 46340
      // overflow int.
      return (int)Util.isqrt((super.x - other.x) * (super.x - other.x) + (super.y - other.y) * (super.y - other.y));
   }

   /**
    * Snaps x and y down so each offset within a tile is a multiple of the new step: x 45 with
    * tileSize 32 and step 8 gives 13 % 8 = 5, so x becomes 40. Pending dx and dy are dropped.
    */
   public void setStepSize(int size) {
      this.stepSize = size;
      if(super.x % TileMap.tileSize % this.stepSize != 0) {
         super.x -= super.x % TileMap.tileSize % this.stepSize;
      }

      if(super.y % TileMap.tileSize % this.stepSize != 0) {
         super.y -= super.y % TileMap.tileSize % this.stepSize;
      }

      this.dx = 0;
      this.dy = 0;
   }

   public final void setLeader(Actor leader) {
      this.leader = leader;
      // Only in mode 4 does the leader get new history vectors and start recording; a second call
      // replaces the vectors and loses earlier entries.
      if(this.leader != null && this.mode == 4) {
         this.leader.xHistory = new Vector();
         this.leader.yHistory = new Vector();
         this.leader.recording = true;
      }

   }

   private void clearPath() {
      this.path = null;
      this.pathIndex = 0;
   }

   /**
    * Modes 0 and 3 move by stepSize and modes 1, 2 and 5 by a whole tile.
    */
   public void setMode(int mode) {
      this.path = null;
      this.pathIndex = 0;
      this.mode = mode;
      switch(mode) {
      case 0:
         this.speed = this.stepSize;
         break;
      case 1:
         this.speed = TileMap.tileSize;
         this.setTargetPosition(super.x, super.y);
         break;
      case 2:
         this.speed = TileMap.tileSize;
         this.sightRange = TileMap.tileSize + 4;
         break;
      case 3:
         this.speed = this.stepSize;
         break;
      case 4:
         // Mode 4 returns at once, leaving speed as it was.
         return;
      case 5:
         this.speed = TileMap.tileSize;
         this.setTargetPosition(super.x, super.y);
      }

   }

   private void setTargetPosition(int posX, int posY) {
      this.targetX = posX;
      this.targetY = posY;
   }

   /**
    * The history restarts with just the new position and the wander anchor moves here, so
    * followers and wandering start from this spot.
    */
   public final void setPosition(int newX, int newY) {
      super.setPosition(newX, newY);
      if(this.xHistory != null) {
         this.xHistory.removeAllElements();
         this.yHistory.removeAllElements();
         this.xHistory.addElement(new Integer(newX));
         this.yHistory.addElement(new Integer(newY));
      }

      this.setTargetPosition(newX, newY);
      this.updateCell();
   }

   /**
    * needsRefresh is true only on the call where the cell changes; mode-1 followers re-path when
    * their leader's flag is set.
    */
   private void updateCell() {
      int col = super.x / TileMap.tileSize;
      int row = super.y / TileMap.tileSize;
      if(this.cellX == col && this.cellY == row) {
         this.needsRefresh = false;
      } else {
         this.needsRefresh = true;
         this.cellX = col;
         this.cellY = row;
      }

   }

   /**
    * The first call only turns to face up and a later call steps; both branches use code 0, as up
    * is 0 in both direction sets.
    */
   public void moveUp(TileMap map, boolean slide) {
      if(super.state < 2) {
         if(this.direction != 0) {
            this.direction = 0;
         } else {
            this.stepUp(map, slide);
         }
      } else if(this.direction != 0) {
         this.direction = 0;
      } else {
         this.stepUp(map, slide);
      }

   }

   /**
    * Queues a move up when it stays within the current cell or the cell above is standable.
    * Otherwise, with slide, it shifts sideways toward a free diagonal cell on the side of the tile
    * half the actor is in; exactly at the half nothing happens. In row 0 nothing is queued.
    */
   private void stepUp(TileMap map, boolean slide) {
      int col = super.x / TileMap.tileSize;
      int row = super.y / TileMap.tileSize;
      int offsetX = super.x % TileMap.tileSize;
      int offsetY = super.y % TileMap.tileSize;
      if(row > 0) {
         if(offsetY - this.speed < 0 && !map.canStandAt(this, col, row - 1)) {
            if(slide) {
               if(offsetX < TileMap.tileSize >> 1 && col > 0 && map.canStandAt(this, col - 1, row - 1)) {
                  this.dx -= this.speed;
                  return;
               }

               if(offsetX > TileMap.tileSize >> 1 && col < map.columns - 1 && map.canStandAt(this, col + 1, row - 1)) {
                  this.dx += this.speed;
                  return;
               }
            }
         } else {
            this.dy -= this.speed;
         }
      }

   }

   /**
    * The down code is 21 below state 2 and 11 otherwise.
    */
   public void moveDown(TileMap map, boolean slide) {
      if(super.state < 2) {
         if(this.direction != 21) {
            this.direction = 21;
         } else {
            this.stepDown(map, slide);
         }
      } else if(this.direction != 11) {
         this.direction = 11;
      } else {
         this.stepDown(map, slide);
      }

   }

   private void stepDown(TileMap map, boolean slide) {
      int col = super.x / TileMap.tileSize;
      int row = super.y / TileMap.tileSize;
      int offsetX = super.x % TileMap.tileSize;
      int offsetY = super.y % TileMap.tileSize;
      if(row < map.getRows()) {
         // A move that reaches the next row needs that cell to be standable; shorter moves stay in
         // the cell and are always queued.
         if(offsetY + this.speed >= TileMap.tileSize && !map.canStandAt(this, col, row + 1)) {
            if(slide) {
               if(offsetX < TileMap.tileSize >> 1 && col > 0 && map.canStandAt(this, col - 1, row + 1)) {
                  this.dx -= this.speed;
                  return;
               }

               if(offsetX > TileMap.tileSize >> 1 && col < map.columns - 1 && map.canStandAt(this, col + 1, row + 1)) {
                  this.dx += this.speed;
                  return;
               }
            }
         } else {
            this.dy += this.speed;
         }
      }

   }

   public void moveLeft(TileMap map, boolean slide) {
      if(super.state < 2) {
         if(this.direction != 42) {
            this.direction = 42;
         } else {
            this.stepLeft(map, slide);
         }
      } else if(this.direction != 22) {
         this.direction = 22;
      } else {
         this.stepLeft(map, slide);
      }

   }

   /**
    * Unlike stepUp, a move inside the current cell is queued only when col > 0, so in column 0
    * nothing is queued even within the tile.
    */
   private void stepLeft(TileMap map, boolean slide) {
      int col = super.x / TileMap.tileSize;
      int row = super.y / TileMap.tileSize;
      int offsetX = super.x % TileMap.tileSize;
      int offsetY = super.y % TileMap.tileSize;
      if(col > -1) {
         if(offsetX - this.speed < 0) {
            if(map.canStandAt(this, col - 1, row)) {
               this.dx -= this.speed;
               return;
            }

            if(slide) {
               if(offsetY < TileMap.tileSize >> 1 && row > 0 && map.canStandAt(this, col - 1, row - 1)) {
                  this.dy -= this.speed;
                  return;
               }

               if(offsetY > TileMap.tileSize >> 1 && row < map.rows - 1 && map.canStandAt(this, col - 1, row + 1)) {
                  this.dy += this.speed;
                  return;
               }
            }
         } else if(col > 0) {
            this.dx -= this.speed;
            return;
         }
      }

   }

   public void moveRight(TileMap map, boolean slide) {
      if(super.state < 2) {
         if(this.direction != 63) {
            this.direction = 63;
         } else {
            this.stepRight(map, slide);
         }
      } else if(this.direction != 33) {
         this.direction = 33;
      } else {
         this.stepRight(map, slide);
      }

   }

   private void stepRight(TileMap map, boolean slide) {
      int col = super.x / TileMap.tileSize;
      int row = super.y / TileMap.tileSize;
      int offsetX = super.x % TileMap.tileSize;
      int offsetY = super.y % TileMap.tileSize;
      if(col < map.getColumns()) {
         // Same rules as stepUp, mirrored to the right; slide picks the row above or below by
         // which half of the tile y is in.
         if(offsetX + this.speed >= TileMap.tileSize && !map.canStandAt(this, col + 1, row)) {
            if(slide) {
               if(offsetY < TileMap.tileSize >> 1 && row > 0 && map.canStandAt(this, col + 1, row - 1)) {
                  this.dy -= this.speed;
                  return;
               }

               if(offsetY > TileMap.tileSize >> 1 && row < map.rows - 1 && map.canStandAt(this, col + 1, row + 1)) {
                  this.dy += this.speed;
                  return;
               }
            }
         } else {
            this.dx += this.speed;
         }
      }

   }

   /**
    * Moves at once without dx or dy, checking only isPassable on the target cell, and drops any
    * path; vertical moves mark the map's order dirty, horizontal ones do not.
    */
   public final void stepUp(TileMap map, int distance, int facing) {
      this.clearPath();
      this.direction = facing;
      int col = super.x / TileMap.tileSize;
      if(map.isPassable(col, (super.y - distance) / TileMap.tileSize)) {
         super.y -= distance;
         map.orderDirty = true;
      }

   }

   public final void stepDown(TileMap map, int distance, int facing) {
      this.clearPath();
      this.direction = facing;
      int col = super.x / TileMap.tileSize;
      if(map.isPassable(col, (super.y + distance) / TileMap.tileSize)) {
         super.y += distance;
         map.orderDirty = true;
      }

   }

   public final void stepLeft(TileMap map, int distance, int facing) {
      this.clearPath();
      this.direction = facing;
      int col = (super.x - distance) / TileMap.tileSize;
      if(map.isPassable(col, super.y / TileMap.tileSize)) {
         super.x -= distance;
      }

   }

   public final void stepRight(TileMap map, int distance, int facing) {
      this.clearPath();
      this.direction = facing;
      int col = (super.x + distance) / TileMap.tileSize;
      if(map.isPassable(col, super.y / TileMap.tileSize)) {
         super.x += distance;
      }

   }

   public void runMode(TileMap map) {
      switch(this.mode) {
      case 0:
         if(!this.moved && this.path != null && this.pathIndex < this.path.length) {
            this.followPath(map);
         }
         break;
      case 1:
         if(!this.moved) {
            // Re-paths when the leader changed cell or the current path is used up.
            if(this.leader.needsRefresh || !this.hasPath()) {
               int leaderCol = this.leader.x / TileMap.tileSize;
               int leaderRow = this.leader.y / TileMap.tileSize;
               // Try a path to each free tile next to the leader and keep the shortest one.
               int[][] candidates = new int[4][];
               int count = 0;
               int[] found;
               if(map.canStandAt(this, leaderCol - 1, leaderRow) && (found = this.mover.findPath(this, this.leader.x - TileMap.tileSize, this.leader.y)) != null) {
                  candidates[count++] = found;
               }

               if(map.canStandAt(this, leaderCol, leaderRow - 1) && (found = this.mover.findPath(this, this.leader.x, this.leader.y - TileMap.tileSize)) != null) {
                  candidates[count++] = found;
               }

               if(map.canStandAt(this, leaderCol + 1, leaderRow) && (found = this.mover.findPath(this, this.leader.x + TileMap.tileSize, this.leader.y)) != null) {
                  candidates[count++] = found;
               }

               if(map.canStandAt(this, leaderCol, leaderRow + 1) && (found = this.mover.findPath(this, this.leader.x, this.leader.y + TileMap.tileSize)) != null) {
                  candidates[count++] = found;
               }

               // With no candidates this is null and the actor wanders; ties keep the earlier
               // candidate, tried in order left, up, right, down.
               found = candidates[0];

               for(int i = 1; i < count; ++i) {
                  found = candidates[i].length < found.length?candidates[i]:found;
               }

               this.path = found;
            }

            if(this.path == null) {
               this.pickRandomDirection(map);
            } else if(this.pathIndex < this.path.length) {
               this.followPath(map);
            }
         }
         break;
      case 2:
         if(!this.moved) {
            // Copies the leader's facing only for codes 0, 11, 22 and 33; any other code does
            // nothing.
            if(Math.abs(this.x - this.leader.x) > this.sightRange || Math.abs(this.y - this.leader.y) > this.sightRange) {
               this.moveRandom(map);
            } else {
               switch(this.leader.direction) {
               case 0:
                  this.moveUp(map, true);
                  return;
               case 11:
                  this.moveDown(map, true);
                  return;
               case 22:
                  this.moveLeft(map, true);
                  return;
               case 33:
                  this.moveRight(map, true);
               default:
                  return;
               }
            }
         }
         break;
      case 3:
         if(!this.moved) {
            if(this.path != null && this.pathIndex < this.path.length) {
               this.followPath(map);
            } else {
               this.moveRandom(map);
            }
         }
         break;
      case 4:
         Actor self = this;
         if(this.leader.xHistory == null || self.leader.xHistory.size() == 0) {
            return;
         }

         // Aims at the oldest recorded leader position, so the follower trails the leader by up to
         // one tile; the leader's own cap removes entries, not this code.
         self.dx = ((Integer)self.leader.xHistory.firstElement()).intValue() - self.x;
         self.dy = ((Integer)self.leader.yHistory.firstElement()).intValue() - self.y;
         // turnTo only changes facing when the current facing is a base code, so facing may lag
         // the move.
         if(self.dx > 0) {
            if(self.state < 2) {
               self.turnTo(63);
            } else {
               self.turnTo(33);
            }
         } else if(self.dx < 0) {
            if(self.state < 2) {
               self.turnTo(42);
            } else {
               self.turnTo(22);
            }
         } else if(self.dy > 0) {
            if(self.state < 2) {
               self.turnTo(21);
            } else {
               self.turnTo(11);
            }
         } else if(self.dy < 0) {
            if(self.state < 2) {
               self.turnTo(0);
            } else {
               self.turnTo(0);
            }
         }
         break;
      case 5:
         this.pickRandomDirection(map);
      }

   }

   /**
    * Tries a random direction but refuses to go more than threshold (32 px) beyond the anchor on
    * that side. If refused, it does nothing this tick. The direction comes from the actor's own
    * set (0/21/42/63 below state 2), so an accepted move steps at once.
    */
   private void pickRandomDirection(TileMap map) {
      // The value mod 4 picks 0 to 3, which is mapped to this actor's direction code for that
      // side.
      this.direction = Util.randomAbs() % 4;
      switch(this.direction) {
      case 0:
         this.direction = 0;
         break;
      case 1:
         this.direction = super.state < 2?21:11;
         break;
      case 2:
         this.direction = super.state < 2?42:22;
         break;
      case 3:
         this.direction = super.state < 2?63:33;
      }

      switch(this.direction) {
      case 0:
         if(this.targetY - super.y < this.threshold) {
            this.moveUp(map, true);
            return;
         }
         break;
      case 11:
      case 21:
         if(super.y - this.targetY < this.threshold) {
            this.moveDown(map, true);
            return;
         }
         break;
      case 22:
      case 42:
         if(this.targetX - super.x < this.threshold) {
            this.moveLeft(map, true);
            return;
         }
         break;
      case 33:
      case 63:
         if(super.x - this.targetX < this.threshold) {
            this.moveRight(map, true);
            return;
         }
      }

   }

   public final boolean hasPath() {
      if(this.path != null && this.pathIndex < this.path.length) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Targets the centre of the node's tile: node 0x00050003 with tileSize 16 gives destX 56 and
    * destY 88.
    */
   private void followPath(TileMap map) {
      // Path nodes hold the column in the low 16 bits and the row in the high 16 bits.
      int destX = (this.path[this.pathIndex] & '\uffff') * TileMap.tileSize + (TileMap.tileSize >> 1);
      int destY = (this.path[this.pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);
      // Facing prefers the horizontal axis; vertical facing is used only when x already matches.
      if(destX > super.x) {
         if(super.state < 2) {
            this.turnTo(63);
         } else {
            this.turnTo(33);
         }
      } else if(destX < super.x) {
         if(super.state < 2) {
            this.turnTo(42);
         } else {
            this.turnTo(22);
         }
      } else if(destY > super.y) {
         if(super.state < 2) {
            this.turnTo(21);
         } else {
            this.turnTo(11);
         }
      } else if(destY < super.y) {
         if(super.state < 2) {
            this.turnTo(0);
         } else {
            this.turnTo(0);
         }
      }

      // If the next node's cell is not standable, the path is dropped and no step is taken.
      if(!map.canStandAt(this, destX / TileMap.tileSize, destY / TileMap.tileSize)) {
         this.path = null;
      } else {
         this.moved = true;
         // Both axes are queued at once, so stepMovement moves diagonally toward the tile centre.
         this.dx = destX - super.x;
         this.dy = destY - super.y;
         ++this.pathIndex;
      }
   }

   /**
    * Acts only when Util.randomChance(wanderChance) is true. The destination is the top-left
    * corner of a random tile.
    */
   private void moveRandom(TileMap map) {
      if(!Util.randomChance(this.wanderChance)) {
         return;
      }

      int destX = Util.randomRange(0, map.columns) * TileMap.tileSize;
      int destY = Util.randomRange(0, map.rows) * TileMap.tileSize;
      System.out.println("MoveableBlock.moveRandom()");
      this.mover.findPath(this, destX, destY);
   }

   public final int getDirection() {
      return this.direction;
   }

   public final void setKind(byte kind) {
      // The byte is widened and stored in team.
      this.team = kind;
   }
}
