/*
 * Draws and advances the battle HUD and the end-of-battle results screen, choosing what to do each
 * frame from parent.battle.state. In state 1, update plays the start or won banner, hides or shows
 * the bottom panel and steps the front message bubble, while draw paints the banner, score and
 * countdown, and, when the panel is shown, level, health, rage, experience and buff icons. When
 * the won banner finishes, the state becomes 3 and resultStage walks from 0 to 8: intro animation,
 * rating rows revealed one at a time, rank sprite, then bonus and summary bubbles. Dismissing the
 * summary bubble writes the results into parent's strategy and shop states and calls setState(11,
 * 0). load must run before draw, because draw uses the sprites and bar images without null checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Screen {
    /**
     * Action indices passed to actionSprite.play on the animation that load builds from /act_ui.
     */
    public static int switchAction = 0;
    private static byte firstHeroAction = 0;
    private static byte secondHeroAction = 1;
    public static byte firstHeroSwitchAction = (byte)2;
    public static byte secondHeroSwitchAction = (byte)3;
    private static byte startBannerAction = (byte)4;
    private static byte wonBannerAction = 5;
    private GameScreen parent;
    /**
     * Banner and hero-indicator animation, drawn at screen centre in states 1 and 4.
     */
    private Animation actionSprite;
    /**
     * Rank animation; the action it plays is rankLevel, from 0 for the top score band to 4 for the
     * lowest.
     */
    private Animation valueSprite;
    /**
     * Results backdrop: action 0 plays once as the intro, then action 1 loops while rows are
     * revealed.
     */
    private Animation wonSprite;
    private GlyphText textRenderer;
    private byte rankLevel = 0;
    /**
     * Cleared by update when the hero stands near the bottom edge; when false, draw skips level,
     * bars and buffs and clips the banner to the upper half.
     */
    private boolean panelVisible = true;
    /**
     * Starts at -1, so the first level drawn normally differs from it and flashes.
     */
    private int lastLevel = -1;
    private boolean levelFlashing = false;
    private byte levelFlashFrame = (byte)0;
    /**
     * Per-frame {dx, dy} nudges for a level flash; frame 0 also swaps to digitImages[5], and after
     * three drawn frames the flash ends.
     */
    private byte[][] levelFlashOffsets = new byte[][]{{-4, -4}, {0, 0}, {0, 1}};
    private int lastScore = -1;
    private boolean scoreFlashing = false;
    private byte scoreFlashFrame = (byte)0;
    private byte[][] scoreFlashOffsets = new byte[][]{{-3, -3}, {0, 0}, {0, 1}};
    private Image[] barImages = new Image[2];
    /**
     * Row of barImages[0] used for the rage bar, always 1 or 2; row 0 is the health bar.
     */
    private byte barBobPhase = (byte)1;
    private long barBobTime = System.currentTimeMillis();
    public static Image iconStrip;
    private boolean colonVisible = true;
    private long colonBlinkTime = System.currentTimeMillis();
    /**
     * Results progress: 0 intro, 1 heading, 2 to 5 one more rating row each, 6 rank sprite, 7
     * bonus bubble pending, 8 summary bubble.
     */
    private byte resultStage = (byte)0;
    /**
     * Update calls spent in the current reveal stage.
     */
    private int stageTicks = 0;
    private String[] ratingLabels = {"战役评价", "击破敌兵", "击破副将", "击破主将", "总分"};
    /**
     * ratingScores[i] is printed beside ratingLabels[i + 1]; update caps them at 25, 25, 50 and
     * 100.
     */
    private int[] ratingScores = new int[4];
    public String[] tutorialTips = {"战役开始！转为操作关羽和张飞！", "请跟随箭头方向移动！", "敌人出现！全灭敌军之后才可继续前进！", "5键攻击，9键切换主角，可选择关羽或张飞", "使用不同的攻击键可以运用不同的连招", "0键进入爆发状态，再按0键使用乱舞攻击", "注意！左上角倒计时归0后战役结束！", "左键进入系统菜单，右键查看人物属性", "在系统菜单中可关闭教学提示", "在系统菜单中可退出战役"};
    
    /**
     * Only stores the owner; no images or animations exist until load runs.
     */
    public BattleScene(final GameScreen parent) {
        this.parent = parent;
    }
     
    /**
     * Shows only the front bubble of the queue; its text is drawn just in phase 4. Vertically, y
     * is 54 + (36 - h) / 2, so a 20-pixel-high text lands at 62.
     */
    private static void drawMessages(final Graphics g) {
        if (GameScene.instance.bubbleQueue.size() > 0) {
            final Bubble msg = (Bubble)GameScene.instance.bubbleQueue.elementAt(0);
            if (Bubble.messageAnim != null) Bubble.messageAnim.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
            if (msg.phase == 4) 
                msg.text.draw(g, (GameUtil.screenWidth  - msg.text.width) / 2, 130 + (36 - msg.text.image.getHeight()) / 2 - 76, 0, 20);
       }
       // Restores the full-screen clip so later drawing in this frame is not limited by any clip
       // set above.
       g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
    }
     
    /**
     * States 1 and 4 draw the HUD; state 3 draws the results screen for the current resultStage.
     * Other states draw nothing.
     */
    public final void draw(final Graphics g) {
       switch(this.parent.battle.state) {
       case 1: 
       case 4: 
           drawMessages(g);
           // Messages are drawn before this clip, so only the banner loses its lower half.
           if (!this.panelVisible) g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight >> 1);
           actionSprite.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
           // While the start or won banner plays, only messages and the banner are shown.
           if (this.parent.battle.dirty || this.parent.battle.won) return;
           // Score is the plain sum of the three defeat counters.
           final int score = EnemyUnit.soldiersDefeated + EnemyUnit.officersDefeated + EnemyUnit.generalsDefeated;
           int scoreX = 192;
           int scoreY = 6;
           Image scoreSpr = FloatingScore.digitImages[4];
           // A change in score starts a flash unless one is already running. If the score changes
           // again mid-flash, the new value only gets a flash on a later frame.
           if (lastScore != score && !scoreFlashing) {
              scoreFlashing = true;
              scoreFlashFrame = 0;
           }
           // Frame 0 draws with digitImages[5] shifted by (-3, -3), frame 1 draws at the base
           // position, frame 2 draws one pixel lower, and then the flash stops.
           if (scoreFlashing) {
              scoreSpr = (this.scoreFlashFrame == 0) ? FloatingScore.digitImages[5] : FloatingScore.digitImages[4];
              scoreX += scoreFlashOffsets[this.scoreFlashFrame][0];
              scoreY += scoreFlashOffsets[this.scoreFlashFrame][1];
              scoreFlashFrame++;
              if (scoreFlashFrame >= scoreFlashOffsets.length) {
                 scoreFlashing = false;
              }
           }
           FloatingScore.drawNumberStacked(g, scoreSpr, score, scoreX, scoreY, 5);
           lastScore = score;
           // Clips to a 14 by 14 window so only one cell of the iconStrip strip shows; drawing at
           // -148 selects the cell that begins 154 pixels in.
           g.setClip(6, 4, 14, 14);
           g.drawImage(iconStrip, -148, 4, 0);
           // A countdown of 125 gives mins 2 and secs 5, shown as "2:05" or "2 05".
           int mins = GameScene.countdown / 60;
           int secs = GameScene.countdown % 60;
           // The colon toggles each time 500 ms or more have passed, so it blinks about once per
           // second.
           int timeDelta = (int) (System.currentTimeMillis() - colonBlinkTime);
           if (timeDelta >= 500) {
               colonBlinkTime = System.currentTimeMillis();
               colonVisible = !colonVisible;
           }
           final String timeStr = mins + (colonVisible ? ":" : " ") 
                              + (secs > 9 ? secs + "" : "0" + secs);
           FloatingScore.drawTextImage(g, FloatingScore.digitImages[6], timeStr, 21, 6, Graphics.TOP | Graphics.LEFT);
           if (!this.panelVisible) return;
           final Hero sel = (Hero)this.parent.battle.getSelectedActor();
           // Same flash scheme as the score, with a (-4, -4) first frame.
           int currentLevel = sel.level;
           int levelX = 25;
           int levelY = 300;
           Image levelSpr = FloatingScore.digitImages[4];
           if (lastLevel != currentLevel && !levelFlashing) {
              levelFlashing = true;
              levelFlashFrame = 0;
           }
           if (levelFlashing) {
              levelSpr = (levelFlashFrame == 0) ? FloatingScore.digitImages[5] : FloatingScore.digitImages[4];
              levelX += levelFlashOffsets[levelFlashFrame][0];
              levelY += levelFlashOffsets[levelFlashFrame][1];
              levelFlashFrame++;
              if (levelFlashFrame >= levelFlashOffsets.length) {
                 levelFlashing = false;
              }
           }
           FloatingScore.drawNumber(g, levelSpr, currentLevel, levelX, levelY, 5);
           lastLevel = currentLevel;
           final int healthFullW = this.barImages[0].getWidth();
           // barImages[0] stacks three equal rows, so one row is a third of its height.
           final int healthFullH = this.barImages[0].getHeight() / 3;
           final int expFullW = this.barImages[1].getWidth();
           final int expFullH = this.barImages[1].getHeight();
           final Hero actor = (Hero)this.parent.battle.getSelectedActor();
           // Width scales with hp over the maximum: a 60-pixel bar at 30 of 120 hp draws 15
           // pixels.
           final int healthW = healthFullW * actor.hp / actor.computeMaxHp();
           final Image healthImg = this.barImages[0];
           g.setClip(60, 299, healthW, healthFullH);
           g.drawImage(healthImg, 60, 299, 0);
           // Rage is treated as a percentage, 0 to 100, of the same bar width.
           int rageW = healthFullW * actor.rage / 100;
           // from half upward the bar alternates frames, faster when full
           if (actor.rage >= 50) {
               final int timer = (int) (System.currentTimeMillis() - this.barBobTime);
               // Period is 100 << 1 = 200 ms below full rage and 100 << 0 = 100 ms at exactly
               // 100 percent, so a full bar flickers twice as fast.
               if (timer >= (100 << ((actor.rage != 100) ? 1 : 0))) {
                   this.barBobPhase = ((this.barBobPhase == 1) ? ((byte)2) : 1);
                   this.barBobTime = System.currentTimeMillis();
               }
           }
           else {
               // Below 50 rage the bar stays on row 1 with no flicker.
               this.barBobPhase = 1;
           }
           
           g.setClip(60, 306, rageW, healthFullH);
           // Shifting the image up by phase rows puts that row at y 306 inside the clip; phase 1
           // shows row 1, phase 2 shows row 2.
           g.drawImage(healthImg, 60, 306 - this.barBobPhase * healthFullH, 0);
           // Experience fills in proportion to exp over expForNextLevel, using the full height of
           // barImages[1].
           final int expW = expFullW * actor.exp / actor.expForNextLevel();
           final Image expImg = this.barImages[1];
           g.setClip(57, 316, expW, expFullH);
           g.drawImage(expImg, 57, 316, 0);
           
           // One icon per buff, left to right in queue order.
           for (int i = 0; i < actor.buffs.size(); ++i) {
               final int frame = ((ShopItem)actor.buffs.elementAt(i)).kind();
               // Each marker gets a 14-pixel cell spaced 24 pixels apart; its frame picks which
               // 14-pixel column of iconStrip shows.
               g.setClip(149 + i * 24, 297, 14, 14);
               g.drawImage(iconStrip, 149 + i * 24 - frame * 14, 297, 0);
           }
           
           g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
          return;
       // Results screen; colour 0 (black) is set for the text that follows.
       case 3: 
           if (this.wonSprite != null) this.wonSprite.draw(g, LayoutConstants.wonX, LayoutConstants.wonY);
           g.setColor(0);
           switch(this.resultStage) {
           case 0: return;
           case 1:
              this.textRenderer.drawText(g, ratingLabels[0], GameUtil.screenWidth / 2, 39, 17);
              return;
           case 2:
           case 3:
           case 4:
           case 5:
              this.textRenderer.drawText(g, ratingLabels[0], GameUtil.screenWidth / 2, 39, 17);
              // Stage n shows rating rows 1 to n - 1, so stage 3 shows the first two rows, spaced
              // 20 pixels apart from y 87.
              for (int i = 1; i < this.resultStage; i++) {
                 this.textRenderer.drawText(g, ratingLabels[i], 70, 87 + 20 * (i - 1), 0);
                 FontRenderer.getInstance().drawText(g, ""+ratingScores[i-1], 160, 87 + 20 * (i - 1), 24, GameUtil.smallFont);
                 this.textRenderer.drawText(g, "分", 176, 87 + 20 * (i - 1), 24);
              }
              return;
           // All four rows stay on screen, and the rank sprite plays over them.
           case 6:
              this.textRenderer.drawText(g, ratingLabels[0], GameUtil.screenWidth / 2, 39, 17);
              for (int i = 1; i < this.ratingLabels.length; i++) {
                 this.textRenderer.drawText(g, this.ratingLabels[i], 70, 87 + 20 * (i - 1), 0);
                 FontRenderer.getInstance().drawText(g, ratingScores[i-1]+"", 160, 87 + 20 * (i - 1), 24, GameUtil.smallFont);
                 this.textRenderer.drawText(g, "分", 176, 87 + 20 * (i - 1), 24);
              }
              if (this.valueSprite != null) this.valueSprite.draw(g, LayoutConstants.rewardX, LayoutConstants.rewardY);
              return;
           // Same as stage 6, with the queued bubbles drawn on top.
           case 7:
           case 8:
              this.textRenderer.drawText(g, ratingLabels[0], GameUtil.screenWidth / 2, 39, 17);
              for (int i = 1; i < this.ratingLabels.length; i++) {
                 this.textRenderer.drawText(g, this.ratingLabels[i], 70, 87 + 20 * (i - 1), 0);
                 FontRenderer.getInstance().drawText(g, ratingScores[i-1]+"", 160, 87 + 20 * (i - 1), 24, GameUtil.smallFont);
                 this.textRenderer.drawText(g, "分", 176, 87 + 20 * (i - 1), 24);
              }
              if (this.valueSprite != null) this.valueSprite.draw(g, LayoutConstants.rewardX, LayoutConstants.rewardY);
              drawMessages(g);
              return;
           }
       }
    }
 
    /**
     * State 1 runs banners, the hero indicator and bubbles; state 3 steps the results sequence,
     * but only while GameScene.paused is set.
     */
    public final void update() {
       switch(this.parent.battle.state) {
       case 1: 
           final Hero sel = (Hero)this.parent.battle.getSelectedActor();
          // Top edge of the hero; if it is within 30 pixels of the bottom, the panel hides, except
          // while a banner plays.
          final int sy = sel.y - sel.height;
          if (sy > GameUtil.screenHeight - 30 && !this.parent.battle.dirty && !this.parent.battle.won) {
             this.panelVisible = false;
          } else {
              this.panelVisible = true;
          }
          
          if (this.actionSprite != null) {
             if (this.parent.battle.dirty) {
                this.actionSprite.play(startBannerAction, 1);
                // Returning here skips updateMessages, so bubbles wait until the start banner
                // ends.
                if (this.actionSprite.isFinished()) this.parent.battle.dirty = false;
                return;
             }
             
             if (this.parent.battle.won) {
                this.actionSprite.play(wonBannerAction, 1);
                if (this.actionSprite.isFinished()) {
                   this.parent.battle.won = false;
                   this.parent.battle.state = 3;
                   this.resultStage = (byte)0;
                   // The score is computed once here and kept in battleScore; it later seeds the
                   // rank thresholds and the shop state.
                   GameScene.battleScore = EnemyUnit.computeScore();
                   // Pausing is what lets the state-3 branch below run.
                   GameScene.paused = true;
                   GameScene.instance.bubbleQueue.removeAllElements();
                   // Bands: 96 and up rank 0, 81 to 95 rank 1, 66 to 80 rank 2, 51 to 65 rank 3,
                   // below 51 rank 4; a score of 70 gives rank 2.
                   if (GameScene.battleScore >= 96) {
                      this.rankLevel = (byte)0;
                   } else if (GameScene.battleScore >= 81) {
                      this.rankLevel = (byte)1;
                   } else if (GameScene.battleScore >= 66) {
                      this.rankLevel = (byte)2;
                   } else if (GameScene.battleScore >= 51) {
                      this.rankLevel = (byte)3;
                   } else {
                      this.rankLevel = (byte)4;
                   } 
                
                   // Created at most once; stage 6 keeps calling play with the same rank until it
                   // finishes.
                   if (this.valueSprite == null) {
                      this.valueSprite = new Animation("/battle_val");
                      this.valueSprite.play(this.rankLevel, 1);
                   } 
                
                   if (this.wonSprite == null) this.wonSprite = new Animation("/battle_won", false);
                   if (this.textRenderer == null) this.textRenderer = new GlyphText();
                } 
                return;
             } 
             
             // Indicator choice: state2 20 plays the switch action, otherwise hero state 0 or 1
             // picks a looping action.
             if (sel.getState2() == 20) {
                this.actionSprite.play(switchAction, 1);
             } else if (sel.state == 0) {
                this.actionSprite.play(firstHeroAction, -1);
             } else if (this.parent.battle.getSelectedActor().state == 1) {
                this.actionSprite.play(secondHeroAction, -1);
             } 
          }
          updateMessages();
          return;
       case 3: 
          if (!GameScene.paused) return;
          switch(this.resultStage) {
          // Waits for the intro action to end, then fixes all four rating rows at once.
          case 0: 
             if (this.wonSprite == null) break;
             this.wonSprite.play(0, 1);
             if (this.wonSprite.isFinished()) {
                this.resultStage = (byte)1;
                this.stageTicks = 0;
                int killQuota = 0;
                // Sums every killLimits entry except index 0; this divisor must be non-zero or
                // the division below throws.
                for (int i = 1; i < GameScene.killLimits.length; i++) killQuota += GameScene.killLimits[i];
                // For example, 30 soldiers against a quota of 40 gives 750 / 40 = 18 in integer
                // division.
                this.ratingScores[0] = EnemyUnit.soldiersDefeated * 25 / killQuota;
                // The divisor is stageOrder.length - 2; a length of 2 would throw here.
                this.ratingScores[1] = EnemyUnit.officersDefeated * 25 / (GameScene.stageOrder.length - 2);
                this.ratingScores[2] = EnemyUnit.generalsDefeated * 50;
                this.ratingScores[3] = EnemyUnit.computeScore();
                // Caps keep each row within its share; only the total is capped at 100, while
                // battleScore itself is not.
                if (this.ratingScores[0] > 25) this.ratingScores[0] = 25;
                if (this.ratingScores[1] > 25) this.ratingScores[1] = 25;
                if (this.ratingScores[2] > 50) this.ratingScores[2] = 50;
                if (this.ratingScores[3] > 100) this.ratingScores[3] = 100;
             } 
             return;
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
             if (this.wonSprite != null) this.wonSprite.play(1, -1);
             // The counter reaches 13 before the stage advances, so each row appears after 13
             // update calls.
             this.stageTicks++;
             if (this.stageTicks > 12) {
                this.resultStage++;
                this.stageTicks = 0;
             } 
             return;
          case 6:
             if (this.wonSprite != null) this.wonSprite.play(1, -1);
             // Once the rank sprite ends, ranks 0 and 1 earn 2 or 1 gems plus a kind 1 bonus
             // bubble and move to stage 7; other ranks go to stage 8. Every rank then queues the
             // kind 2 summary.
             if (this.valueSprite.isFinished()) {
                if (this.rankLevel < 2) {
                   this.resultStage = (byte)7;
                   if (this.rankLevel == 0) {
                      GameScene.gemsEarned += 2;
                   } else if (this.rankLevel == 1) {
                      GameScene.gemsEarned += 1;
                   } 
                   
                   final String bonusMessage = this.rankLevel == 0 ? "“真三国无双”评价奖励！强化宝石+2！" : "“无双”评价奖励！强化宝石+1";
                   final Bubble msg = new Bubble(bonusMessage, 1);
                   this.parent.battle.bubbleQueue.addElement(msg);
                } else {
                   this.resultStage = (byte)8;
                }
                
                final String summary = "本战役共获得" + GameScene.fundsEarned + "资金，" + GameScene.gemsEarned + "强化宝石";
                final Bubble msg = new Bubble(summary, 2);
                this.parent.battle.bubbleQueue.addElement(msg);
             } 
             
             // For rank 0, a shake starts on frames 2, 5, 8, 11 and 14, and for rank 1 on frames 2
             // and 5, each only when frameTick reads 100.
             if (this.valueSprite != null) {
                this.valueSprite.play(this.rankLevel, 1);
                if (this.rankLevel == 0) {
                   final int[] scoreFrames = new int[] {2, 5, 8, 11, 14};
                   for (int i = 0; i < scoreFrames.length; ++i) {
                      if (this.valueSprite.frameIndex == scoreFrames[i] && this.valueSprite.frameTick == 100) {
                         ScreenEffects.startShake(2, 0);
                         break;
                      } 
                   } 
                } else if (this.rankLevel == 1 && (this.valueSprite.frameIndex == 2 || this.valueSprite.frameIndex == 5) && this.valueSprite.frameTick == 100) {
                   ScreenEffects.startShake(2, 0);
                } 
             } 
             return;
          case 7:
          case 8:
             updateMessages();
             return;
          }
       }
    }
 
    /**
     * Steps the front bubble: phase 3 plays the opening once, then lays out the text; phase 4
     * loops until the text reports done; phase 5 plays the close once, then marks the bubble done
     * and resets it to phase 3.
     */
    private void updateMessages() {
       if (GameScene.instance.bubbleQueue.size() <= 0) return;
       final Bubble msg = (Bubble)GameScene.instance.bubbleQueue.elementAt(0);
       if (!msg.done) {
          if (msg.phase == 3) {
              Bubble.messageAnim.play(msg.phase, 1);
              if (Bubble.messageAnim.isFinished()) {
                 // The text is laid out only here, after the opening animation, and that is why
                 // draw shows it only in phase 4.
                 msg.text.setText(msg.message, GameUtil.smallFont, 200, 30, 5);
                 msg.phase = 4;
              } 
           } else if (msg.phase == 4) {
              Bubble.messageAnim.play(msg.phase, -1);
              if (msg.text.done) msg.phase = 5;
           } else if (msg.phase == 5) {
              Bubble.messageAnim.play(msg.phase, 1);
              if (Bubble.messageAnim.isFinished()) {
                 msg.phase = 3;
                 msg.done = true;
              }
           }
       }
       // A bubble is removed in the same call that finishes it, and its kind then decides what
       // follows.
       if (msg.done) {
          GameScene.instance.bubbleQueue.removeElementAt(0);
          switch (msg.kind) {
             case 1: 
                // After the bonus bubble, stage 8 goes on to process the summary bubble.
                this.resultStage = (byte)8;
                return;
             case 2:
                // The summary bubble hands the battle results to the strategy and shop states and
                // then leaves via setState(11, 0).
                final Hero sel = (Hero)this.parent.battle.getSelectedActor();
                sel.buffs.removeAllElements();
                this.parent.strategyState.battleResult = GameScene.battleScore;
                this.parent.strategyState.addPlayerGold(GameScene.fundsEarned);
                // The shop level rises by the total gems earned, which includes any rank bonus
                // added in stage 6.
                this.parent.itemShopState.setLevel(this.parent.itemShopState.level + GameScene.gemsEarned);
                this.parent.strategyState.heroLevel = sel.level;
                this.parent.strategyState.heroExp = sel.exp;
                this.parent.strategyState.heroSwordCount = GameScene.swordPickups;
                this.parent.strategyState.heroArmorCount = GameScene.armorPickups;
                this.parent.strategyState.battleDone = true;
                this.parent.setState(11, 0);
                return;
             case 3:
                // On the last stage in stageOrder, the countdown drops to 10.
                if (GameScene.stageIndex == GameScene.stageOrder.length - 1) GameScene.countdown = 10;
             }
       }
    }
 
    /**
     * Each resource is created only if absent, so repeated calls do not reload; bar images come
     * from /c01 and /c02.
     */
    public final void load() {
       if (this.actionSprite == null) {
           this.actionSprite = new Animation("/act_ui");
           // Starts on firstHeroAction for hero type 0 and on secondHeroAction otherwise.
           this.actionSprite.play(this.parent.battle.getSelectedActor().state == 0 ? firstHeroAction : secondHeroAction, 1);
       }
       for (int i = 0; i < this.barImages.length; ++i) {
           if (this.barImages[i] == null)
                this.barImages[i] = Util.loadImage("/c0" + (i + 1));
       }
       if (iconStrip == null) iconStrip = Util.loadImage("/c08");
       if (Bubble.messageAnim == null) Bubble.messageAnim = new Animation("/message_ui", false);
    }
 
    /**
     * Releases each animation and nulls every reference; load must run again before the next draw.
     */
    public final void unload() {
       if (this.actionSprite != null) {
           this.actionSprite.release();
           this.actionSprite = null;
       }
       if (this.valueSprite != null) {
           this.valueSprite.release();
           this.valueSprite = null;
       }
       if (this.wonSprite != null) {
           this.wonSprite.release();
           this.wonSprite = null;
       }
       if (this.textRenderer != null) {
          // Drops the glyph data and empties its index before dropping the renderer.
          this.textRenderer.glyphs = null;
          this.textRenderer.glyphIndex.clear();
          this.textRenderer.glyphIndex = null;
          this.textRenderer = null;
       }
       
       for (int i = 0; i < this.barImages.length; ++i) {
           this.barImages[i] = null;
       }
       if (Bubble.messageAnim != null) {
           Bubble.messageAnim.release();
           Bubble.messageAnim = null;
       }
       // iconStrip and messageAnim are static, so unloading here also clears them for any other
       // user.
       iconStrip = null;
    }
    /**
     * These lifecycle hooks do nothing; load and unload do all setup and teardown.
     */
    public void show() {
    }

    public void hide() {
    }

    public void pause() {
    }

    public void resume() {
    }
    
    public void reset() {
    }

}
