/*
 * Runs the shared battle behaviour of heroes and other fighters. stepMovement is called once per
 * tick. It picks the animation for the current action state (state2), shifts the unit by a
 * per-frame step table, and tests attack zones against every opposing actor on one frame tick.
 * When the animation finishes, it moves state2 to the next state. resolveEncounters applies each
 * hit through the abstract takeHitFrom and then picks the target's reaction state, facing and
 * effects. Drawing covers the health bar, a mark sprite, the hero-switch sprite, a ring effect and
 * a hit overlay. draw must run before any hit, because it records the camera offsets that
 * spawnEffect uses to turn world positions into screen positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for all battle units. Types 0 and 1 are heroes (checked as state < 2), types up to 9 are
 * other fighters, and type 10 is hit only through setStatus(3).
 */
public abstract class BattleUnit extends Actor implements Tickable, UnitConstants {

   public boolean hidden = false;
   public boolean rageMode = false;
   public boolean showLevelUp = false;
   /**
    * Set to true when this unit's hit lands on a non-hero target, and cleared again in every
    * stepMovement call after the animation step.
    */
   private boolean hitThisTick = false;
   /**
    * isActionable requires at least 12, so the starting value is exactly enough to act.
    */
   public int actionPoints = 12;
   /**
    * Time of the first hit in the current streak, used by the three-hits-in-three-seconds
    * knockdown check in resolveEncounters.
    */
   public long streakStartMillis = 0L;
   public byte hitStreak = 0;
   /**
    * Set to true when a target already has exactly 0 health as an attacker reaches it. At depth 2
    * and plain overlap, engaged non-heroes get no reaction state or effect.
    */
   public boolean engaged = false;
   public byte subState = 0;
   /**
    * Action state: heroes use 0 to 20 (combo, skill, special chain, hit reactions, switch), and
    * other units use 30 to 39 (attack, reactions, death).
    */
   public int state2;
   private int moveDelay = 100;
   /**
    * Counts how often resetState has returned this unit to idle.
    */
   private int idleCount;
   /**
    * Index into SPECIAL_ACTIONS and SPECIAL_LOOPS during state 16. It runs from 0 to 4 and is
    * advanced each time one animation of the chain finishes.
    */
   public int frame = 0;
   /**
    * Counts frame-index changes during state 16, so the step table can be indexed across the whole
    * chain of animations.
    */
   public int frameCounter = 0;
   public int lastAnimIndex = 0;
   public int health;
   /**
    * Camera offsets from the latest draw call. spawnEffect subtracts them to place effects in
    * screen coordinates.
    */
   public int cameraX = 0;
   public int cameraY = 0;
   /**
    * Colours passed to Graphics.setColor for the ring effect, indexed by the values in the ring
    * tables (1 to 8). The three tables are chosen by effectPalette: 0, 1, or anything else.
    */
   private int[] palettePrimary = new int[]{0, 16383224, 16577480, 16291120, 16740376, 16262656, 13107202, 7405569, 3145740};
   private int[] paletteSecondary = new int[]{0, 16382910, 10877693, 2486452, 317629, 638463, 364253, 281774, 3145740};
   private int[] paletteTertiary = new int[]{0, 16448250, 14869218, 9737364, 9145227, 8158332, 6579300, 3684408, 1579032};
   /**
    * Ring effect state set by startEffect and consumed by drawEffect: kind chooses the ring table,
    * palette chooses the colour table, and frame is the current row.
    */
   private int effectKind = 0;
   private int effectX = 0;
   private int effectY = 0;
   private int effectPalette = 0;
   private boolean effectActive;
   /**
    * Starts at 1 and is reset to 1, so row 0 of either ring table is never drawn.
    */
   private int effectFrame = 1;
   /**
    * Each row is one animation step. Entry i of a row is the palette index of a ring with diameter
    * 20 + 10 * i. Example: small row 1 {2..8} draws seven rings from diameter 80 (colour 8) down
    * to 20 (colour 2).
    */
   private byte[][] ringFramesSmall = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8}, {2, 3, 4, 5, 6, 7, 8}, {3, 4, 5, 6, 7, 8}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
   private byte[][] ringFramesLarge = new byte[][]{{1, 2, 3, 4, 5}, {2, 3, 4, 5, 6}, {3, 4, 5, 6, 7}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
   /**
    * Hit overlay animation, loaded when first needed in drawSprite and released in reset.
    * overlayFrame is the action it plays.
    */
   private Animation overlay;
   private boolean overlayVisible;
   private int overlayFrame = 0;
   public int[] pathX = new int[2];
   public int[] pathY = new int[2];
   /**
    * Set through setStatus: 1 a closed treasure chest, 3 a chest that was struck.
    */
   public int phase;


   public BattleUnit(int kind, Actor parent, PathFinder pathFinder) {
      super(kind, parent, pathFinder);
      this.rageMode = false;
   }

   /**
    * Turns the target so it faces back toward an attacker with the given facing. Vertical codes
    * map to the opposite vertical code: 0 gives 21 for heroes and 11 for others, and 11 and 21
    * give 0. Horizontal codes swap between the hero and unit code sets: 22 gives 63, 33 gives 42,
    * 42 gives 33, and 63 gives 22. Any other code leaves the facing unchanged.
    */
   private void resolveTurn(int direction) {
      switch(direction) {
      case 0:
         if(this.state < 2) {
            this.turnTo(21);
         } else {
            this.turnTo(11);
         }

         return;
      case 11:
         this.turnTo(0);
         return;
      case 21:
         this.turnTo(0);
         return;
      case 22:
         this.turnTo(63);
         return;
      case 33:
         this.turnTo(42);
         return;
      case 42:
         this.turnTo(33);
         return;
      case 63:
         this.turnTo(22);
         return;
      default:
      }
   }

   /**
    * Walks the tile map's actor list through next links and tests this unit's current attack zones
    * against each other BattleUnit. Targets are skipped when they have negative health, are
    * invisible, are on the same team, or when either side is on team 2. At most one collision
    * depth is applied per target, and the reaction depends on the target type: heroes (below 2),
    * fighters (below 10) or type 10.
    */
   private void resolveEncounters(TileMap tileMap) {
      Actor current = tileMap.actors.head;

      while(current != null) {
         BattleUnit target;
         if(current instanceof BattleUnit && !(target = (BattleUnit)current).equals(this) && target.getHealth() >= 0 && target.visible && target.team != this.team && target.team != 2 && this.team != 2) {
            // Zones come from the current frame of each walk sprite, so a unit without a frame can
            // neither hit nor be hit this tick.
            if(this.walkSprite.getFrame() == null || target.walkSprite.getFrame() == null) {
               current = current.next;
               continue;
            }

            // A hero running the special chain (state2 16) cannot be hit at all.
            if(target.state < 2 && target.state2 == 16) {
               current = current.next;
               continue;
            }

            // This check runs before takeHitFrom, so engaged marks a target that was already at
            // zero health when this pass reached it.
            if(target.getHealth() == 0) {
               target.engaged = true;
            }

            // The three collision tests are tried from the strongest to the weakest: depth 3, then
            // depth 2, then any overlap. Only the first one that matches is applied. Depth 2 has
            // no branch for heroes, so a hero hit at that depth only gets takeHitFrom.
            if(Animation.hitsOfType(this.walkSprite.getFrame().getZones(), this.getX(), this.getBottom(), target.walkSprite.getFrame().getZones(), target.getX(), target.getBottom(), 3)) {
               // takeHitFrom runs before every health check below, so getHealth() reads health
               // after this hit has been applied.
               target.takeHitFrom(this);
               // A hero struck at depth 3 gets the heavy overlay (level 1) even when canTarget
               // refuses the knockdown, so the flash still shows while the current action keeps
               // running.
               if(target.state < 2) {
                  if(this.canTarget(target)) {
                     target.state2 = 18;
                     target.resolveTurn(this.getDirection());
                  }

                  target.startOverlay((byte)1);
               } else if(target.state < 10) {
                  if(this.canTarget(target)) {
                     target.state2 = 37;
                     target.resolveTurn(this.getDirection());
                  }

                  // The attacker spawns the effect using its own camera offsets, with its own type
                  // as attackerType.
                  this.spawnEffect(target, this.state, AttackEffect.DEFAULT_FLAG);
                  this.hitThisTick = true;
               } else if(target.state == 10) {
                  target.setStatus(3);
               }
            } else if(Animation.hitsOfType(this.walkSprite.getFrame().getZones(), this.getX(), this.getBottom(), target.walkSprite.getFrame().getZones(), target.getX(), target.getBottom(), 2)) {
               target.takeHitFrom(this);
               if(target.state >= 2) {
                  if(target.state < 10 && !target.engaged) {
                     if(target.getHealth() <= 0) {
                        target.state2 = 37;
                        target.resolveTurn(this.getDirection());
                     } else if(this.canTarget(target)) {
                        target.state2 = 36;
                        target.resolveTurn(this.getDirection());
                     }

                     this.spawnEffect(target, this.state, AttackEffect.DEFAULT_FLAG);
                     this.hitThisTick = true;
                  } else if(target.state == 10) {
                     target.setStatus(3);
                  }
               }
            } else if(Animation.attackHits(this.walkSprite.getFrame().getZones(), this.getX(), this.getBottom(), target.walkSprite.getFrame().getZones(), target.getX(), target.getBottom())) {
               target.takeHitFrom(this);
               // At plain overlap, a hero with no health left is knocked down (18) at once,
               // skipping the streak logic. The finish of state 18 then turns this into state 19.
               if(target.state < 2) {
                  if(target.getHealth() <= 0) {
                     target.state2 = 18;
                     target.startOverlay((byte)1);
                  } else {
                     // streakStartMillis marks the first hit of a streak. The window is measured from
                     // that hit, not from the latest one. Example: hits at 0 ms, 1000 ms and 2500
                     // ms reach count 3 inside 3000 ms and cause a knockdown.
                     if(target.hitStreak == 0) {
                        target.streakStartMillis = System.currentTimeMillis();
                     }

                     ++target.hitStreak;
                     // three hits within three seconds knock the hero down
                     if(!target.rageMode) {
                        if(System.currentTimeMillis() - target.streakStartMillis < 3000L) {
                           if(target.hitStreak >= 3) {
                              target.state2 = 18;
                              target.hitStreak = 0;
                              target.startOverlay((byte)1);
                           } else {
                              if(this.canTarget(target)) {
                                 target.state2 = 17;
                              }

                              target.startOverlay((byte)0);
                           }
                        } else {
                           if(this.canTarget(target)) {
                              target.state2 = 17;
                           }

                           target.hitStreak = 0;
                           target.startOverlay((byte)0);
                        }
                     } else if(System.currentTimeMillis() - target.streakStartMillis < 3000L) {
                        if(target.hitStreak >= 3) {
                           target.state2 = 18;
                           target.hitStreak = 0;
                           target.startOverlay((byte)1);
                        }
                     } else {
                        target.hitStreak = 0;
                     }
                  }

                  target.resolveTurn(this.getDirection());
               } else if(target.state < 10 && !target.engaged) {
                  if(target.getHealth() <= 0) {
                     this.spawnEffect(target, this.state, AttackEffect.DEFAULT_FLAG);
                     target.state2 = 37;
                     target.resolveTurn(this.getDirection());
                  } else {
                     target.spawnEffect(target, this.state, (byte)0);
                     if(this.canTarget(target)) {
                        target.state2 = 35;
                        target.resolveTurn(this.getDirection());
                     }
                  }

                  this.hitThisTick = true;
               } else if(target.state == 10) {
                  target.setStatus(3);
               }
            }
         }

         current = current.next;
      }

   }

   /**
    * Decides whether the target's current action may be replaced by a hit reaction, judged by the
    * target's action state and animation frame. Heroes are never interrupted during skills (8, 10,
    * 12, 14), rage start (15), the special chain (16), knockdown (18) or its follow-up (19). Types
    * 2 to 5 and 10 or above are always interruptible.
    */
   private boolean canTarget(BattleUnit target) {
      switch(target.state) {
      case 0:
      case 1:
         if(target.state2 == 19 || target.state2 == 18 || target.state2 == 16 || target.state2 == 15 || target.state2 == 14 || target.state2 == 12 || target.state2 == 10 || target.state2 == 8) {
            return false;
         }

         if(target.state2 == 17 && target.walkSprite.frameIndex < 4) {
            return false;
         }

         // per hero type: first frame from which states 1, 3 and 7 can be interrupted
         int[][] minFrames = new int[][]{{3, 5, 1}, {4, 3, 13}};
         if(target.state2 == 3 && target.walkSprite.frameIndex < minFrames[target.state][1]) {
            return false;
         }

         if(target.state2 == 1 && target.walkSprite.frameIndex < minFrames[target.state][0]) {
            return false;
         }

         if(target.state2 == 7 && target.walkSprite.frameIndex < minFrames[target.state][2]) {
            return false;
         }
         break;
      case 6:
      case 7:
         if(this.getHealth() <= 0) {
            return true;
         }

         // Types 6 and 7 are protected only while attacking (30): up to frame 10 for attack
         // variant 1, and up to frame 15 for variants 2 and 3.
         if(target.state2 == 30) {
            if(target.subState == 1) {
               if(target.walkSprite.frameIndex < 10) {
                  return false;
               }
            } else if((target.subState == 2 || target.subState == 3) && target.walkSprite.frameIndex < 15) {
               return false;
            }
         }
         break;
      case 8:
      case 9:
         if(this.getHealth() <= 0) {
            return true;
         }

         // Types 8 and 9 can always be interrupted while attacking, but not during the first
         // frames of their own light (35) and medium (36) reactions.
         if(target.state2 == 30) {
            return true;
         }

         if(target.state2 == 35 && target.walkSprite.frameIndex < 4) {
            return false;
         }

         if(target.state2 == 36 && target.walkSprite.frameIndex < 7) {
            return false;
         }
         break;
      default:
         break;
      }

      return true;
   }

   /**
    * Queues an AttackEffect at the target's position in screen coordinates. direction / 11 turns
    * unit facings 0, 11, 22 and 33 into 0 to 3. Only attacker type 0 gets DEFAULT_ATTACKER.
    */
   public final void spawnEffect(BattleUnit target, int attackerType, byte flag) {
      AttackEffect effect;
      (effect = new AttackEffect((byte)(target.direction / 11), attackerType == 0?AttackEffect.DEFAULT_ATTACKER:(byte)0, flag, target.getX() - this.cameraX, target.getBottom() - this.cameraY)).loadAnimation();
      GameScene.instance.tasks.addElement(effect);
   }

   /**
    * Queues 28 effects of the given type at random screen positions. Indexes 0 to 15 have no
    * delay, 16 to 23 get delay 3, and 24 to 27 get delay 5, so the burst appears in three waves.
    */
   private static void spawnParticles(int type) {
      for(int index = 0; index < 28; ++index) {
         int x = Util.randomRange(1, GameUtil.screenWidth);
         int y = Util.randomRange(1, GameUtil.screenHeight);
         AttackEffect particle;
         (particle = new AttackEffect((byte)type, x, y)).loadAnimation();
         if(index >= 16 && index < 24) {
            particle.setDelay(3);
         } else if(index >= 24 && index < 28) {
            particle.setDelay(5);
         }

         GameScene.instance.tasks.addElement(particle);
      }

   }

   public abstract int getAttackRange();

   public abstract int computeMaxHp();

   // facing codes (up, down, left, right): heroes 0/21/42/63, other units 0/11/22/33
   public final int directionTo(Actor other) {
      if(other.distanceTo(this) > this.getAttackRange()) {
         return -1;
      } else {
         int direction;
         if(this.x < other.x) {
            if(Math.abs(other.x - this.x) < Math.abs(other.y - this.y)) {
               if(this.y < other.y) {
                  direction = this.state < 2?21:11;
               } else {
                  direction = 0;
               }
            } else {
               direction = this.state < 2?63:33;
            }
         } else if(Math.abs(other.x - this.x) < Math.abs(other.y - this.y)) {
            if(this.y < other.y) {
               direction = this.state < 2?21:11;
            } else {
               direction = 0;
            }
         } else {
            // When this.x >= other.x, horizontal always resolves to left.
            direction = this.state < 2?42:22;
         }

         return direction;
      }
   }

   /**
    * Idle means a rest state (0, 2, 4, 6), or combo states 1 and 3 exactly on their frames 3 and
    * 5.
    */
   public boolean isIdle() {
      return this.state2 == 0 || this.state2 == 2 || this.state2 == 4 || this.state2 == 6 || this.state2 == 1 && this.walkSprite.frameIndex == 3 || this.state2 == 3 && this.walkSprite.frameIndex == 5;
   }

   public final boolean isSettled() {
      return this.isIdle();
   }

   /**
    * After the base move, any visible item whose body zone overlaps this unit's frame is flagged
    * finished. This runs only when the move actually changed position.
    */
   public final void moveForward(TileMap tileMap) {
      super.moveForward(tileMap);
      if(this.moved) {
         for(int index = 0; index < tileMap.visibleItems.size(); ++index) {
            Item item;
            if(Animation.bodyHits((item = (Item)tileMap.visibleItems.elementAt(index)).sprite.getFrame().getZones(), item.getX(), item.getBottom(), this.walkSprite.getFrame().getZones(), this.getX(), this.getBottom())) {
               item.finished = true;
            }
         }
      }

   }

   public abstract byte pickAttackVariant();

   public abstract byte getTypeIndex();

   public abstract int computeReward();

   /**
    * For heroes this is the combo chain: 0 goes to 1, 1 or 2 go to 3, 3 or 4 go to 5, 6 goes to 7,
    * and any other state is left as it is. Other units start state 30 from idle only, with
    * subState taken from pickAttackVariant.
    */
   public final void promoteState() {
      if(this.state < 2) {
         if(this.state2 == 0) {
            this.state2 = 1;
         } else if(this.state2 != 2 && this.state2 != 1) {
            if(this.state2 != 4 && this.state2 != 3) {
               if(this.state2 == 6) {
                  this.state2 = 7;
               }
            } else {
               this.state2 = 5;
            }
         } else {
            this.state2 = 3;
         }
      } else if(this.state2 == 0) {
         // subState picks the attack animation (direction + 1 + subState) and the step-table row
         // in stepMovement. A value of 0 plays the plain facing action with no displacement.
         this.state2 = 30;
         this.subState = this.pickAttackVariant();
      }

   }

   /**
    * Each rest state gives the skill matching its combo depth: 0 gives 8, 2 gives 10, 4 gives 12
    * and 6 gives 14. Any other state is left unchanged, so a skill can start only from rest.
    */
   public final void enterAttackState() {
      if(this.state2 == 0) {
         this.state2 = 8;
      } else if(this.state2 == 2) {
         this.state2 = 10;
      } else if(this.state2 == 4) {
         this.state2 = 12;
      } else if(this.state2 == 6) {
         this.state2 = 14;
      }

   }

   /**
    * Movement and actions are allowed only from a rest state and with at least 12 action points.
    */
   public boolean isActionable() {
      return (this.state2 == 0 || this.state2 == 2 || this.state2 == 4 || this.state2 == 6) && this.actionPoints >= 12;
   }

   /**
    * A hero in the special chain may still re-face once the current chain animation has finished
    * or stopped, even though it cannot move. The next chain animation then plays in the new
    * direction. Other units only move when actionable.
    */
   public final void moveUp(TileMap tileMap, boolean pressed) {
      if(this.state < 2) {
         if(this.state2 == 16 && this.direction != 0 && (this.walkSprite.isFinished() || this.isEngaged())) {
            this.direction = 0;
         }

         if(!this.isActionable()) {
            return;
         }

         super.moveUp(tileMap, pressed);
      } else if(this.isActionable()) {
         super.moveUp(tileMap, pressed);
         return;
      }

   }

   public final void moveDown(TileMap tileMap, boolean pressed) {
      if(this.state < 2) {
         if(this.state2 == 16 && this.direction != 21 && (this.walkSprite.isFinished() || this.isEngaged())) {
            this.direction = 21;
         }

         if(!this.isActionable()) {
            return;
         }

         super.moveDown(tileMap, pressed);
      } else if(this.isActionable()) {
         super.moveDown(tileMap, pressed);
         return;
      }

   }

   public final void moveLeft(TileMap tileMap, boolean pressed) {
      if(this.state < 2) {
         if(this.state2 == 16 && this.direction != 42 && (this.walkSprite.isFinished() || this.isEngaged())) {
            this.direction = 42;
         }

         if(!this.isActionable()) {
            return;
         }

         super.moveLeft(tileMap, pressed);
      } else if(this.isActionable()) {
         super.moveLeft(tileMap, pressed);
         return;
      }

   }

   public final void moveRight(TileMap tileMap, boolean pressed) {
      if(this.state < 2) {
         if(this.state2 == 16 && this.direction != 63 && (this.walkSprite.isFinished() || this.isEngaged())) {
            this.direction = 63;
         }

         if(!this.isActionable()) {
            return;
         }

         super.moveRight(tileMap, pressed);
      } else if(this.isActionable()) {
         super.moveRight(tileMap, pressed);
         return;
      }

   }

   /**
    * True while the special-chain index is between 0 and 4 and the walk sprite has stopped. Case 4
    * falls through to the shared return.
    */
   private boolean isEngaged() {
      boolean engagedNow = false;
      switch(this.frame) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         if(this.walkSprite.isStopped()) {
            engagedNow = true;
         }
      default:
         return engagedNow;
      }
   }

   public final void setState2(int state) {
      this.state2 = state;
   }

   public final int getState2() {
      return this.state2;
   }

   private void onArrived() {}

   /**
    * Passing -1 as a frame is meant to skip that part of the effect. The last argument is not
    * read.
    */
   private void triggerScreenEffects(int flashFrame, int flashCount, int flashColor, int shakeFrame, int shakeFrames, int shakeMode, boolean unused) {
      // The first part starts a flash and the second a shake. Each starts only when frameIndex
      // equals its frame, so the same call made on every tick of that frame repeats it.
      if(this.walkSprite.frameIndex == flashFrame) {
         ScreenEffects.startFlash(flashCount, flashColor, true);
      }

      if(this.walkSprite.frameIndex == shakeFrame) {
         ScreenEffects.startShake(shakeFrames, shakeMode);
      }

   }

   /**
    * Per-tick driver. First it plays the animation for state2, where the facing code is added to
    * each action id, so one table entry serves four directions. Then it shifts the unit by the
    * step table and clamps it to the map. Next it tests hits on frame tick 100, and finally it
    * advances state2 when the animation has finished.
    */
   public final void stepMovement(TileMap tileMap) {
      switch(this.state2) {
      case 0:
         super.stepMovement(tileMap);
         break;
      case 1:
         this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[0], 1);
         break;
      case 2:
         // Recovery states 2, 4 and 6 end at once when the unit has just moved, so walking cancels
         // the combo window.
         if(this.moved) {
            this.state2 = 0;
         } else {
            this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[0] + 1, 1);
         }
         break;
      case 3:
         this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[1], 1);
         break;
      case 4:
         if(this.moved) {
            this.state2 = 0;
         } else {
            this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[1] + 1, 1);
         }
         break;
      case 5:
         this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[2], 1);
         if(this.state == 0) {
            this.onArrived();
         }
         break;
      case 6:
         if(this.moved) {
            this.state2 = 0;
         } else {
            this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[2] + 1, 1);
         }
         break;
      case 7:
         this.walkSprite.play(this.direction + UnitConstants.COMBO_ACTIONS[3], 1);
         if(this.state == 1) {
            this.onArrived();
         }
         break;
      case 8:
         // Skill 8 flashes and shakes on frame 1 for hero type 0 and on frame 2 for type 1. Type 0
         // gets a longer flash count and shake.
         if(this.state == 0 && this.walkSprite.frameIndex == 1) {
            this.triggerScreenEffects(1, 2, -1, 1, 4, 1, true);
         } else if(this.state == 1 && this.walkSprite.frameIndex == 2) {
            this.triggerScreenEffects(2, 1, -1, 2, 2, 0, true);
         }

         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[0], 1);
         break;
      case 9:
         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[0] + 1, 1);
         break;
      case 10:
         if(this.state == 0) {
            this.triggerScreenEffects(3, 2, -1, 2, 4, 1, true);
         } else if(this.state == 1) {
            this.triggerScreenEffects(3, 1, -1, 3, 2, 0, true);
         }

         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[1], 1);
         break;
      case 11:
         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[1] + 1, 1);
         break;
      case 12:
         if(this.state == 0) {
            this.triggerScreenEffects(1, 2, -1, -1, -1, -1, true);
            this.triggerScreenEffects(5, 2, -1, -1, -1, -1, true);
         } else if(this.state == 1) {
            this.triggerScreenEffects(1, 1, -1, 1, 2, 0, true);
            this.triggerScreenEffects(3, 1, -1, 3, 2, 0, true);
            this.triggerScreenEffects(5, 1, -1, 5, 2, 0, true);
            this.triggerScreenEffects(7, 2, -1, 7, 2, 0, true);
            this.triggerScreenEffects(9, 2, -1, 9, 2, 0, true);
         }

         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[2], 1);
         if(this.state == 0) {
            this.onArrived();
         }
         break;
      case 13:
         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[2] + 1, 1);
         break;
      case 14:
         if(this.state == 0) {
            this.triggerScreenEffects(3, 3, -1, 3, 4, 1, true);
         } else if(this.state == 1) {
            this.triggerScreenEffects(0, 10, 0, -1, -1, 1, true);
            this.triggerScreenEffects(10, 3, -1, 10, 4, 0, true);
         }

         this.walkSprite.play(this.direction + UnitConstants.SKILL_ACTIONS[3], 1);
         if(this.state == 1 || this.state == 0) {
            this.onArrived();
         }
         break;
      case 15:
         if(this.state == 0) {
            // Starting rage (15): on frame 0 this shows a kind-1 ring in the hero's palette,
            // bursts particles and sets tileMap.started. Frame 8 clears the flag again.
            if(this.walkSprite.frameIndex == 0) {
               this.startEffect(this.x, this.getBottom() - 20, 1, this.state);
               spawnParticles(this.state);
               tileMap.started = true;
            } else if(this.walkSprite.frameIndex == 8) {
               tileMap.started = false;
            }

            this.triggerScreenEffects(9, 4, -1, 9, 4, 0, true);
         } else if(this.state == 1) {
            if(this.walkSprite.frameIndex == 0) {
               spawnParticles(this.state);
               this.startEffect(this.x, this.getBottom() - 17, 1, this.state);
               tileMap.started = true;
            } else if(this.walkSprite.frameIndex == 8) {
               tileMap.started = false;
            }

            if(this.walkSprite.frameIndex == 0) {
               tileMap.started = true;
            } else if(this.walkSprite.frameIndex == 8) {
               tileMap.started = false;
            }

            this.triggerScreenEffects(9, 4, -1, 9, 4, 0, true);
         }

         this.walkSprite.play(this.direction + 16, 1);
         if(this.state == 0) {
            this.onArrived();
         }
         break;
      case 16:
         // The special chain plays SPECIAL_ACTIONS[frame] with its loop count. The actionId checks
         // below find which entry is playing. Entries 1, 2 and 4 reuse the flashes and shakes of
         // skills 8, 10 and 14. Entry 3 is close to skill 12, but hero type 1 fires on different
         // frames.
         this.walkSprite.play(this.direction + UnitConstants.SPECIAL_ACTIONS[this.frame], UnitConstants.SPECIAL_LOOPS[this.frame]);
         if(this.walkSprite.actionId == this.direction + UnitConstants.SPECIAL_ACTIONS[0]) {
            if(this.walkSprite.frameIndex == 0) {
               tileMap.started = true;
               if(this.state == 0) {
                  // On frame 0 of the first chain entry, a kind-2 ring is placed at a per-hero,
                  // per-facing offset from the unit.
                  if(super.getDirection() == 0) {
                     this.startEffect(this.x - 33, this.getBottom() - 40, 2, this.state);
                  } else if(super.getDirection() == 21) {
                     this.startEffect(this.x + 27, this.getBottom() - 40, 2, this.state);
                  } else if(super.getDirection() == 42) {
                     this.startEffect(this.x + 33, this.getBottom() - 44, 2, this.state);
                  } else if(super.getDirection() == 63) {
                     this.startEffect(this.x - 33, this.getBottom() - 44, 2, this.state);
                  }
               } else if(this.state == 1) {
                  if(super.getDirection() == 0) {
                     this.startEffect(this.x + 23, this.getBottom() - 45, 2, this.state);
                  } else if(super.getDirection() == 21) {
                     this.startEffect(this.x - 26, this.getBottom(), 2, this.state);
                  } else if(super.getDirection() == 42) {
                     this.startEffect(this.x - 13, this.getBottom() - 35, 2, this.state);
                  } else if(super.getDirection() == 63) {
                     this.startEffect(this.x + 13, this.getBottom() - 35, 2, this.state);
                  }
               }
            } else if(this.walkSprite.frameIndex == 7) {
               tileMap.started = false;
            }
         } else if(this.walkSprite.actionId == this.direction + UnitConstants.SPECIAL_ACTIONS[1]) {
            if(this.state == 0 && this.walkSprite.frameIndex == 1) {
               this.triggerScreenEffects(1, 2, -1, 1, 4, 1, true);
            } else if(this.state == 1 && this.walkSprite.frameIndex == 2) {
               this.triggerScreenEffects(2, 1, -1, 2, 2, 0, true);
            }
         } else if(this.walkSprite.actionId == this.direction + UnitConstants.SPECIAL_ACTIONS[2]) {
            if(this.state == 0) {
               this.triggerScreenEffects(3, 2, -1, 2, 4, 1, true);
            } else if(this.state == 1) {
               this.triggerScreenEffects(3, 1, -1, 3, 2, 0, true);
            }
         } else if(this.walkSprite.actionId == this.direction + UnitConstants.SPECIAL_ACTIONS[3]) {
            if(this.state == 0) {
               this.triggerScreenEffects(1, 2, -1, -1, -1, -1, true);
               this.triggerScreenEffects(5, 2, -1, -1, -1, -1, true);
            } else if(this.state == 1) {
               this.triggerScreenEffects(2, 1, -1, 2, 2, 0, true);
               this.triggerScreenEffects(4, 1, -1, 4, 2, 0, true);
               this.triggerScreenEffects(6, 1, -1, 6, 2, 0, true);
               this.triggerScreenEffects(8, 2, -1, 8, 2, 0, true);
               this.triggerScreenEffects(10, 2, -1, 10, 2, 0, true);
            }
         } else if(this.walkSprite.actionId == this.direction + UnitConstants.SPECIAL_ACTIONS[4]) {
            if(this.state == 0) {
               this.triggerScreenEffects(3, 3, -1, 3, 4, 1, true);
            } else if(this.state == 1) {
               this.triggerScreenEffects(0, 10, 0, -1, -1, 1, true);
               this.triggerScreenEffects(10, 3, -1, 10, 4, 0, true);
            }
         }
         break;
      case 17:
         this.walkSprite.play(this.direction + 18, 1);
         break;
      case 18:
         this.walkSprite.play(this.direction + 19, 1);
         break;
      case 19:
         this.walkSprite.play(this.direction + 20, 1);
         break;
      case 20:
         super.stepMovement(tileMap);
         break;
      case 30:
         if(this.subState == 0) {
            this.walkSprite.play(this.direction, 1);
            break;
         }

         if(this.state == 9) {
            // Boss type 9 adjusts its variant to the selected hero. Against hero 0, even variants
            // above 0 drop by one (2 gives 1, 4 gives 3). Against hero 1, variants 1 and 3 rise by
            // one. The change is stored in subState.
            this.subState = (byte)(GameScene.instance.getSelectedActor().state == 0 && this.subState % 2 == 0 && this.subState > 0?this.subState - 1:this.subState);
            this.subState = (byte)(GameScene.instance.getSelectedActor().state == 1 && (this.subState == 1 || this.subState == 3)?this.subState + 1:this.subState);
         }

         this.walkSprite.play(this.direction + 2 + this.subState - 1, 1);
         // Read as (type 8 with variant 4) or (type 9 with variant 5 and visible). Those variants
         // show a ring and hold tileMap.started from frame 1 to frame 9.
         if(this.state == 8 && this.subState == 4 || this.state == 9 && this.subState == 5 && this.visible) {
            if(this.walkSprite.frameIndex == 1) {
               this.startEffect(this.x, this.getBottom() - 20, 1, this.state);
               tileMap.started = true;
            } else if(this.walkSprite.frameIndex == 9) {
               tileMap.started = false;
            }
         }

         if(this.state == 4 || this.state == 5 || this.state == 9) {
            // Shots fire on frames whose frameEvents entry is 0. Types 4 and 5 shoot straight
            // along their facing, and type 9 creates its shot at the selected hero's position.
            if(this.visible && this.walkSprite.getSequence().frameEvents[this.walkSprite.frameIndex] == 0) {
               int targetX = 1;
               int targetY = 1;
               Animation shotSprite = new Animation("/" + GameUtil.textRecords[this.state].resourceName);
               if(this.state != 4 && this.state != 5) {
                  if(this.state == 9) {
                     int playerX = GameScene.instance.getSelectedActor().x;
                     int playerY = GameScene.instance.getSelectedActor().y;
                     GameScreen.instance.battle.actorManager.addActor(new Combatant(playerX, playerY, playerX, playerY, Combatant.speed, Combatant.bossShotTypes[this.subState - 1], this.team, 0, shotSprite, 47 + (this.subState - 1), this, 1), true);
                  }
               } else {
                  // aim a fixed distance ahead in the facing direction
                  switch(this.direction) {
                  case 0:
                     targetX = this.x;
                     targetY = this.y - Combatant.flightTime * Combatant.speed;
                     break;
                  case 11:
                     targetX = this.x;
                     targetY = this.y + Combatant.flightTime * Combatant.speed;
                     break;
                  case 22:
                     targetX = this.x - Combatant.flightTime * Combatant.speed;
                     targetY = this.y;
                     break;
                  case 33:
                     targetX = this.x + Combatant.flightTime * Combatant.speed;
                     targetY = this.y;
                     break;
                  default:
                     break;
                  }

                  // For unit facings 0, 11, 22 and 33 this gives shot actions 47 to 50. shotTypes
                  // is indexed by state - 4, so it is 0 or 1.
                  int shotAction = 47 + this.direction / 11;
                  GameScreen.instance.battle.actorManager.addActor(new Combatant(this.x, this.y, targetX, targetY, Combatant.speed, Combatant.shotTypes[this.state - 4], this.team, 1, shotSprite, shotAction, this, -1), true);
               }
            }
         }
         break;
      case 35:
         this.walkSprite.play(7, 1);
         break;
      case 36:
         this.walkSprite.play(8, 1);
         break;
      case 37:
         this.walkSprite.play(9, 1);
         // When type 8 or 9 dies, frame 0 of the death animation sets scene state 6 unless
         // breakDone is set, and frame 10 queues a bubble message.
         if(this.state >= 8 && this.state <= 9) {
            if(this.getHealth() <= 0) {
               if(this.walkSprite.frameIndex == 0) {
                  if(!GameScene.instance.breakDone) {
                     GameScene.instance.state = 6;
                  }
               } else if(this.walkSprite.frameIndex == 10) {
                  Bubble message = new Bubble("\u6218\u5f79\u7ed3\u675f\uff0110\u79d2\u540e\u8fd4\u56de\u6218\u7565\u5730\u56fe\uff01", 3);
                  GameScene.instance.bubbleQueue.addElement(message);
               }
            }
         }
         break;
      case 38:
         this.walkSprite.play(10, 2);
         break;
      case 39:
         this.walkSprite.play(46, 1);
         break;
      default:
         break;
      }

      this.hitThisTick = false;
      // Displacement applies to heroes in any non-idle state except 20, which walks through the
      // base movement, and to other units in states 30 to 38.
      if(this.state < 2 && this.state2 > 0 && this.state2 != 20 || this.state >= 2 && this.state2 >= 30 && this.state2 <= 38) {
         int offset = 0;
         int stepFrame;
         // The special chain switches between animations, and frameIndex restarts with each one.
         // Counting frame changes instead gives one running index over the whole chain for the
         // step table.
         if(this.state2 == 16) {
            int animIndex;
            if((animIndex = this.walkSprite.frameIndex) != this.lastAnimIndex) {
               ++this.frameCounter;
            }

            this.lastAnimIndex = animIndex;
            stepFrame = this.frameCounter;
         } else {
            stepFrame = this.walkSprite.frameIndex;
         }

         int[][] steps;
         if(this.state == 0) {
            steps = UnitConstants.FIRST_HERO_STEPS;
         } else if(this.state == 1) {
            steps = UnitConstants.SECOND_HERO_STEPS;
         } else {
            steps = UnitConstants.MONSTER_STEPS[this.getTypeIndex()];
         }

         // Heroes use row state2 - 1. Other units use state2 - 30, and in state 30 they add
         // subState - 1. Example: state2 30 with subState 3 gives row 2, and state2 35 gives row
         // 5.
         int row = this.state < 2?this.state2 - 1:this.state2 - 30 + (this.state2 == 30?(this.subState > 0?this.subState - 1:0):0);
         if(stepFrame >= 0 && stepFrame < steps[row].length) {
            // Table values are negated before use. Frames past the end of a row give 0, and an
            // attack with subState 0 never moves.
            int step = -steps[row][stepFrame];
            offset = this.state >= 2 && this.state2 == 30 && this.subState == 0?0:step;
         }

         // tileMap.cameraPending is set whenever GameUtil.cameraActorId equals this unit's type.
         if(GameUtil.cameraActorId == this.state) {
            tileMap.cameraPending = true;
         }

         // The shift is applied along the current facing, using the code set of the unit's kind.
         if(this.state < 2) {
            if(super.getDirection() == 0) {
               super.stepUp(tileMap, offset, 0);
            } else if(super.getDirection() == 21) {
               super.stepDown(tileMap, offset, 21);
            } else if(super.getDirection() == 42) {
               super.stepLeft(tileMap, offset, 42);
            } else if(super.getDirection() == 63) {
               super.stepRight(tileMap, offset, 63);
            }
         } else if(super.getDirection() == 0) {
            super.stepUp(tileMap, offset, 0);
         } else if(super.getDirection() == 11) {
            super.stepDown(tileMap, offset, 11);
         } else if(super.getDirection() == 22) {
            super.stepLeft(tileMap, offset, 22);
         } else if(super.getDirection() == 33) {
            super.stepRight(tileMap, offset, 33);
         }

         // Position is clamped to x in 0 to widthPx and y in 25 to heightPx. Example: y of 10
         // becomes 25.
         if(this.x < 0) {
            this.x = 0;
         } else if(this.x > tileMap.widthPx) {
            this.x = tileMap.widthPx;
         }

         if(this.y < 25) {
            this.y = 25;
         } else if(this.y > tileMap.heightPx) {
            this.y = tileMap.heightPx;
         }
      }

      // Hit testing runs only on ticks where frameTick is exactly 100, and only while this unit is
      // visible.
      if(this.walkSprite.frameTick == 100) {
         if(this.visible) {
            this.resolveEncounters(tileMap);
         }
      }

      if(this.walkSprite.isFinished()) {
         // When its animation finishes, each attack state moves to its recovery state: 1 to 2, 3
         // to 4, 5 to 6. Skills 8, 10 and 12 move to their tails 9, 11 and 13. Recoveries, tails,
         // combo end 7 and skill 14 return to idle through resetState.
         if(this.state2 == 1) {
            this.state2 = 2;
            return;
         }

         if(this.state2 == 3) {
            this.state2 = 4;
            return;
         }

         if(this.state2 == 5) {
            this.state2 = 6;
            return;
         }

         if(this.state2 == 2 || this.state2 == 4 || this.state2 == 6 || this.state2 == 7 || this.state2 == 9 || this.state2 == 11 || this.state2 == 13 || this.state2 == 14) {
            this.resetState();
            return;
         }

         if(this.state2 == 8) {
            this.state2 = 9;
            return;
         }

         if(this.state2 == 10) {
            this.state2 = 11;
            return;
         }

         if(this.state2 == 12) {
            this.state2 = 13;
            return;
         }

         // Finishing state 15 leaves the unit in rage mode, and the mark sprite switches to
         // action 84. This matches the rageMode branch in draw.
         if(this.state2 == 15) {
            this.state2 = 0;
            this.rageMode = true;
            if(this.runSprite != null) {
               this.runSprite.play(84, -1);
            }
            return;
         }

         // The chain advances one entry per finished animation through indexes 0 to 4, then resets
         // the index and returns to idle.
         if(this.state2 == 16) {
            if(this.frame < 4) {
               ++this.frame;
               return;
            }

            this.frame = 0;
            this.resetState();
            return;
         }

         // State 19 keeps its value here, so the unit stays defeated.
         if(this.state2 == 19) {
            GameScene.instance.playWinMusic();
            return;
         }

         // After a knockdown, a hero without health moves to state 19, and any other hero gets up
         // to idle.
         if(this.state2 == 18) {
            if(this.getHealth() <= 0) {
               this.state2 = 19;
               return;
            }

            this.state2 = 0;
            return;
         }

         // Both medium (36) and death (37) reactions pass through 38. The health check on that
         // state decides between idle and the drop path.
         if(this.state2 == 36) {
            this.state2 = 38;
            return;
         }

         if(this.state2 == 37) {
            this.state2 = 38;
            return;
         }

         // State 38 with health at or below zero leads to state 39 and spawnDrops, and both cast
         // this unit to EnemyUnit. Only an EnemyUnit may reach state 38 with non-positive health; any
         // other class fails with ClassCastException.
         if(this.state2 == 38) {
            if(this.getHealth() <= 0) {
               this.state2 = 39;
               this.spawnDrops(this);
               return;
            }

            this.state2 = 0;
            return;
         }

         if(this.state2 == 39) {
            ((EnemyUnit)this).updateWave();
            return;
         }

         // every other finished state returns to idle
         this.state2 = 0;
      }

   }

   /**
    * Drops loot for a defeated EnemyUnit. The number of waves comes from getRange. Each particle
    * gets twice its wave index as its byte argument (0, 2, 4, ...).
    */
   private void spawnDrops(BattleUnit source) {
      EnemyUnit monster = (EnemyUnit)source;

      // Each wave adds one kind-4 particle, then rolls out of 100. Below 5 gives kind 0, 5 to 9
      // kind 1, 10 to 14 kind 2, 15 to 19 kind 3, 20 to 69 kind 5, and 70 kind 6. Roll 71 spawns a
      // one-hit-point type 10 EnemyUnit instead, and higher rolls add nothing.
      for(int wave = 0; wave < monster.getRange(); ++wave) {
         for(int pass = 0; pass < 2; ++pass) {
            int kind = -1;
            if(pass == 0) {
               kind = 4;
            } else if(pass == 1) {
               int roll;
               if((roll = Util.randomInt(100)) < 5) {
                  kind = 0;
               } else if(roll < 10) {
                  kind = 1;
               } else if(roll < 15) {
                  kind = 2;
               } else if(roll < 20) {
                  kind = 3;
               } else if(roll < 70) {
                  kind = 5;
               } else if(roll < 71) {
                  kind = 6;
               } else if(roll < 72) {
                  kind = -1;
                  EnemyUnit spawned;
                  (spawned = new EnemyUnit(10, null, GameScene.instance.pathFinder)).walkSprite.play(11, 1);
                  spawned.setPosition(this.x, this.y);
                  spawned.setHp(1);
                  spawned.setStatus(1);
                  GameScene.instance.map.actors.addRole(spawned);
                  GameScene.instance.activeUnits.addElement(spawned);
               }
            }

            if(kind >= 0) {
               addPickup(new Particle(kind, this.x, this.y, (byte)(wave << 1), monster), true);
            }
         }
      }

   }

   /**
    * The source must be an EnemyUnit.
    */
   public final void dropPickup(BattleUnit source) {
      // Adds one particle of kind 9 plus Util.randomInt(2) at this unit's position, with byte
      // argument 1.
      int kind = 9 + Util.randomInt(2);
      addPickup(new Particle(kind, this.x, this.y, (byte)1, (EnemyUnit)source), true);
   }

   /**
    * Registers the particle both in the map's sprite list at index 0 and in the scene's effects
    * vector. The boolean parameter is not read.
    */
   private static void addPickup(Particle particle, boolean unused) {
      GameScene.instance.map.addSprite(particle, 0);
      GameScene.instance.effects.addElement(particle);
   }

   /**
    * Calling this while a ring is running restarts it from row 1 at the new position.
    */
   private void startEffect(int x, int y, int kind, int palette) {
      this.effectX = x;
      this.effectY = y;
      // Only 1 and 2 select a ring set.
      this.effectKind = kind;
      this.effectPalette = palette;
      this.effectActive = true;
      this.effectFrame = 1;
   }

   protected void resetState() {
      this.state2 = 0;
      ++this.idleCount;
   }

   public int getHealth() {
      return this.health;
   }

   /**
    * Stores the camera offsets first, since spawnEffect relies on them from this call. Nothing is
    * drawn while the unit is invisible.
    */
   public final void draw(Graphics graphics, int offsetX, int offsetY) {
      this.cameraX = offsetX;
      this.cameraY = offsetY;
      if(this.visible) {
         if(this.team == 3 && SettingsLoader.enabled) {
            if(this.visible) {
               int screenX = this.x - offsetX;
               int screenY = this.y - offsetY;
               // Bar width is health * 25 / max HP, raised to 1 pixel while any health remains.
               // Example: 3 of 100 gives 0, so 1 is used, and 40 of 100 gives 10. The fill image
               // is clipped to that width, and then the clip is restored to the full screen.
               if(this.computeMaxHp() != 0) {
                  int barHeight = images[0].getHeight();
                  graphics.drawImage(images[1], screenX - 12, screenY - this.height, 0);
                  int barWidth;
                  if((barWidth = this.getHealth() * 25 / this.computeMaxHp()) <= 0 && this.getHealth() > 0) {
                     barWidth = 1;
                  }

                  graphics.setClip(screenX - 12, screenY - this.height, barWidth, barHeight);
                  graphics.drawImage(images[0], screenX - 12, screenY - this.height, 0);
                  graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
               }
            }
         }

         // The mark sprite under the unit shows action 84 for a hero in rage, 86 for a hero
         // otherwise, and 45 for any other unit.
         if(this.runSprite != null) {
            if(this.state < 2) {
               if(this.rageMode) {
                  this.runSprite.play(84, -1);
               } else {
                  this.runSprite.play(86, -1);
               }
            } else {
               this.runSprite.play(45, -1);
            }

            this.runSprite.draw(graphics, this.x - offsetX, this.getBottom() - offsetY);
         }

         // The level-up sprite plays once under the hero. When it finishes, the flag is cleared
         // and the sprite is reset for the next use.
         if(this.showLevelUp && this.state < 2) {
            levelUpSprite.play(0, 1);
            levelUpSprite.draw(graphics, this.x - offsetX, this.getBottom() - offsetY);
            if(levelUpSprite.isFinished()) {
               this.showLevelUp = false;
               levelUpSprite.reset();
            }
         }

         super.draw(graphics, offsetX, offsetY);
         if(this.state2 == 20 && this.hitSprite != null) {
            this.hitSprite.play(85, 1);
            this.hitSprite.draw(graphics, this.x - offsetX, this.getBottom() - offsetY);
            // On frame 3 of the hero-switch sprite the unit is hidden and the other hero is
            // selected: 1 for type 0, 0 for type 1.
            if(this.hitSprite.frameIndex == 3) {
               this.visible = false;
               if(this.state == 0) {
                  if(GameScene.instance != null) {
                     GameScene.instance.selectHero(1);
                  }
               } else if(this.state == 1 && GameScene.instance != null) {
                  GameScene.instance.selectHero(0);
               }
            }

            // When the switch sprite ends, this unit returns to idle and the sprite is reset,
            // ready for the next switch.
            if(this.hitSprite.isFinished()) {
               this.state2 = 0;
               this.hitSprite.reset();
            }
         }

      }
   }

   /**
    * Draws one step of the ring effect per call, then advances it. Rings are drawn outermost
    * first, centred on the effect point minus the camera offset. Rows 1 to 7 are shown, and the
    * effect ends when the row index reaches 8. Example: small row 3 is {4..8}, giving an outer
    * ring of diameter 60 in colour 8 and an inner ring of 20 in colour 4.
    */
   public final void drawEffect(Graphics graphics, int offsetX, int offsetY) {
      if(this.effectActive) {
         byte[][] rings = null;
         if(effectKind == 1) {
            rings = this.ringFramesSmall;
         } else if(effectKind == 2) {
            rings = this.ringFramesLarge;
         }

         for(int ring = rings[this.effectFrame].length - 1; ring >= 0; --ring) {
            int diameter = 20 + ring * 10;
            if(this.effectPalette == 0) {
               graphics.setColor(this.palettePrimary[rings[this.effectFrame][ring]]);
            } else if(this.effectPalette == 1) {
               graphics.setColor(this.paletteSecondary[rings[this.effectFrame][ring]]);
            } else {
               graphics.setColor(this.paletteTertiary[rings[this.effectFrame][ring]]);
            }

            graphics.fillArc(this.effectX - diameter / 2 - offsetX, this.effectY - diameter / 2 - offsetY, diameter, diameter, 0, 360);
         }

         ++this.effectFrame;
         if(this.effectFrame >= rings.length) {
            this.effectActive = false;
            this.effectFrame = 1;
         }
      }

   }

   /**
    * The overlay is drawn over the base sprite at the unit's x and y, not at its bottom. It plays
    * once, and the loaded animation is kept for later hits.
    */
   public final void drawSprite(Graphics graphics, int offsetX, int offsetY) {
      super.drawSprite(graphics, offsetX, offsetY);
      if(this.overlayVisible) {
         if(this.overlay == null) {
            this.overlay = new Animation("/" + GameUtil.textRecords[this.state].resourceName);
         }

         this.overlay.play(this.overlayFrame, 1);
         this.overlay.draw(graphics, this.x - offsetX, this.y - offsetY);
         if(this.overlay.isFinished()) {
            this.overlayVisible = false;
         }
      }

   }

   /**
    * Level 0 is the light overlay and 1 the heavy one. A higher level only prints a stack trace
    * and still proceeds. The frame is 87 + 2 * (direction / 21) + level. Example: facing 42 with
    * level 1 gives 87 + 4 + 1 = 92.
    */
   public final void startOverlay(byte level) {
      if(level > 1) {
         (new Exception("主角光效，设置攻击程度错误！")).printStackTrace();
      }

      this.overlayFrame = 87 + 2 * (this.direction / 21) + level;
      this.overlayVisible = true;
   }

   public abstract void takeHitFrom(BattleUnit attacker);

   public abstract int getLevel();

   public final void setStatus(int phase) {
      this.phase = phase;
   }

   /**
    * Releasing the overlay here makes the next drawSprite load it again.
    */
   public void reset() {
      super.reset();
      if(this.overlay != null) {
         this.overlay.release();
         this.overlay = null;
      }

   }

}
