/*
 * Runs the screen where the player spends gold and item shop levels to raise a weapon or armor
 * level, driven as a state machine by update and draw. show builds the background, selector and
 * images, and pause builds the dialog, cursor and message panels; reset enters state 0, and
 * update, draw and unload dereference all of these, so both builders must run first. State 0 is
 * the idle prompt, states 1 to 6 show the cost of the chosen row, 7 plays the upgrade animation
 * and 8 applies it. Tutorial dialogs and upgrade messages are layered on top, each taking its text
 * from strategyState.accel, and leaving the screen calls save and switches the game to state 11.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeaponUpgradeScreen implements Screen {
   private GameScreen game;
   public int armorLevel;
   public int weaponLevel;
   /**
    * coinCost and gemCost are set by advanceUpgrade for the chosen row and charged in state 8; the
    * gem cost is paid from itemShopState.level.
    */
   private int coinCost;
   private int gemCost;
   /**
    * Screen state: 0 idle prompt, 1 upgrade affordable, 2 short of gold, 3 short of gems, 4 short
    * of both, 5 armor at the maximum, 6 weapon at the maximum, 7 upgrade animation, 8 upgrade
    * applied.
    */
   private int state;
   /**
    * Queue of Integer choices (0 weapon, 1 armor), one per completed upgrade; its head is the
    * message currently shown as accel 300 or 301.
    */
   private Vector pendingEvents;
   private UiPanel background;
   private UiPanel selectorPanel;
   /**
    * dialogPanel carries tutorial scenes 27 and 36; messagePanel carries scenes 28 and 29 and the
    * upgrade messages 300 and 301.
    */
   private UiPanel dialogPanel;
   private UiPanel messagePanel;
   private UiPanel cursorPanel;
   private Image iconStrip;
   private Image backgroundImage;
   /**
    * Selected row: 0 for weapon, 1 for armor. pause resets it to 0, and up or down flips it.
    */
   private int choice;
   private GlyphTextRenderer textRenderer;
   /**
    * Grows by 100 each update and wraps to 0 once it exceeds blinkLimit. In states 0 to 6 each
    * wrap flips blinkOn, so with a limit of 500 the flip comes every sixth update.
    */
   private int blinkTimer = 0;
   private int blinkLimit = 0;
   private boolean blinkOn;
   /**
    * Flips on each blink that turns blinkOn true while both resources are short (state 4), so draw
    * alternates between the two shortage texts.
    */
   private boolean showCoinShortage;
   /**
    * Set to 4 when the dialog text is told to finish. It is decremented only on updates where the
    * text reports done, and the dialog follow-up runs when it reaches zero.
    */
   private int counter;

   public WeaponUpgradeScreen(GameScreen game) {
      this.game = game;
   }

   /**
    * Releases every panel sprite and drops the images, renderer and queue; every panel is
    * dereferenced here, so show and pause must both have run.
    */
   public final void unload() {
      this.textRenderer = null;
      UiPanel backdrop;
      (backdrop = this.background).sprite.release();
      this.background = null;
      this.selectorPanel.sprite.release();
      this.selectorPanel = null;
      this.iconStrip = null;
      this.backgroundImage = null;
      this.dialogPanel.sprite.release();
      this.dialogPanel = null;
      UiPanel message;
      (message = this.messagePanel).sprite.release();
      this.messagePanel = null;
      UiPanel cursor;
      (cursor = this.cursorPanel).sprite.release();
      this.cursorPanel = null;
      this.pendingEvents.removeAllElements();
      this.pendingEvents = null;
   }

   public final void load() {}

   /**
    * The guard lets the tick run unless the right soft key is pressed while the screen may be
    * left. Leaving is possible only in state 0, or in states 1 to 6 with the selector not moving
    * (selector state 3), and only when no dialog or message is open, though an upgrade message
    * (accel 300 or 301) does not block it.
    */
   public final void update() {
      UiPanel dialog;
      UiPanel message;
      UiPanel weapon;
      if(((dialog = this.dialogPanel).active || (message = this.messagePanel).active)
         && this.game.strategyState.accel != 300
         && this.game.strategyState.accel != 301
         || !GameUtil.isRightSoftPressed()
         || this.state != 0 && (this.state < 1 || this.state > 6 || (weapon = this.selectorPanel).state == 3)) {
         switch(this.state) {
         case 0:
            UiPanel idleDialog;
            UiPanel idleMessage;
            if(!(idleDialog = this.dialogPanel).active && !(idleMessage = this.messagePanel).active) {
               // In state 0 the limit is always the 500 set by setState(0), so the hints flip
               // every six updates, since 600 is the first timer value above 500.
               this.blinkTimer += 100;
               if(this.blinkTimer > this.blinkLimit) {
                  this.blinkTimer = 0;
                  this.blinkOn = !this.blinkOn;
               }

               if(GameUtil.isFirePressed()) {
                  BaseLayer.clearKeys();
                  this.setState(1);
                  // advanceUpgrade then chooses state 1 to 6 from the costs of the chosen row.
                  this.advanceUpgrade();
               } else if(GameUtil.isKeyCode(48)) {
                  // the 0 key opens the tutorial dialog
                  BaseLayer.clearKeys();
                  UiPanel tutorial;
                  boolean show = true;
                  UiPanel tutorialAlias = tutorial = this.dialogPanel;
                  tutorial.active = show;
                  this.dialogPanel.setStateAndIndex(0, 1);
                  // Scene 27 is the dialog that starts the tutorial chain; the message panel then
                  // carries 28 and 29.
                  this.game.strategyState.accel = 27;
               }
            }
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            // The limit stays at 500 until the first upgrade sets 600 in state 7; after that the
            // cost hints flip every seventh update instead.
            this.blinkTimer += 100;
            if(this.blinkTimer > this.blinkLimit) {
               this.blinkTimer = 0;
               this.blinkOn = !this.blinkOn;
               if(this.state == 4 && this.blinkOn) {
                  this.showCoinShortage = !this.showCoinShortage;
               }
            }

            // Up and down both just flip the row, and costs and state are then recomputed. The
            // selector is set to its move animation (3, 1) after advanceUpgrade because a state
            // change inside it puts the selector back to (2, -1).
            if(GameUtil.isUpPressed() || GameUtil.isDownPressed()) {
               BaseLayer.clearKeys();
               if(this.choice == 0) {
                  this.choice = 1;
               } else {
                  this.choice = 0;
               }

               this.advanceUpgrade();
               this.selectorPanel.setStateAndIndex(3, 1);
            }

            // Fire upgrades only from state 1, where both costs are covered; states 2 to 6 ignore
            // it.
            if(this.state == 1 && GameUtil.isFirePressed()) {
               BaseLayer.clearKeys();
               this.setState(7);
            }
            break;
         // State 7 only cycles the timer through 0 to 600 without flipping blinkOn; draw shows the
         // gold and level figures only while the timer equals 200, one update in seven.
         case 7:
            this.blinkTimer += 100;
            if(this.blinkTimer > this.blinkLimit) {
               this.blinkTimer = 0;
            }
         }

         UiPanel weaponActive;
         // A finished move (3) settles the selector back to idle (2). A finished upgrade animation
         // (4) moves to state 8, which applies the upgrade and starts selector state 5. When that
         // ends, the screen returns to state 1 and advanceUpgrade prices the next level.
         if((weaponActive = this.selectorPanel).active) {
            UiPanel raising;
            UiPanel raisingEnd;
            if((raising = this.selectorPanel).state == 3 && (raisingEnd = this.selectorPanel).sprite.isFinished()) {
               this.selectorPanel.setStateAndIndex(2, -1);
            } else {
               UiPanel upgrading;
               UiPanel upgradingEnd;
               if((upgrading = this.selectorPanel).state == 4 && (upgradingEnd = this.selectorPanel).sprite.isFinished()) {
                  this.setState(8);
               } else {
                  UiPanel finishing;
                  UiPanel finishingEnd;
                  if((finishing = this.selectorPanel).state == 5 && (finishingEnd = this.selectorPanel).sprite.isFinished()) {
                     this.setState(1);
                     this.advanceUpgrade();
                  }
               }
            }

            UiPanel frameTarget;
            UiPanel frameState;
            UiPanel frameIndex;
            (frameTarget = this.selectorPanel).sprite.play((frameState = this.selectorPanel).state, (frameIndex = this.selectorPanel)
               .index);
         }

         UiPanel dialogActive;
         if((dialogActive = this.dialogPanel).active) {
            UiPanel frameTarget;
            UiPanel frameState;
            UiPanel frameIndex;
            (frameTarget = this.dialogPanel).sprite.play((frameState = this.dialogPanel).state, (frameIndex = this.dialogPanel)
               .index);
            UiPanel opening;
            UiPanel openingEnd;
            // State 0 of the dialog is its opening animation. Once it ends, the panel moves to
            // state 1 and the FontRenderer singleton is loaded with the text for accel as it
            // stands at that moment.
            if((opening = this.dialogPanel).state == 0 && (openingEnd = this.dialogPanel).sprite.isFinished()) {
               this.dialogPanel.setStateAndIndex(1, -1);
               FontRenderer.getInstance().setText(this.game.strategyState.getMessage(this.game.strategyState.accel),
                  GameUtil.defaultFont, 222, 78, 4, false);
            } else {
               UiPanel reading;
               if((reading = this.dialogPanel).state == 1) {
                  // Fire or down scrolls one line while lines remain beyond the window (offset <
                  // lineCount - visibleLines); on the last page it tells the text to finish (state
                  // 4) and arms the countdown, and both need renderer state 1. For example, with 6
                  // lines and 4 visible, presses scroll at offsets 0 and 1 and finish at offset 2.
                  if(GameUtil.isFirePressed() || GameUtil.isDownPressed()) {
                     BaseLayer.clearKeys();
                     FontRenderer progressText;
                     FontRenderer totalText;
                     FontRenderer stepText;
                     if((progressText = FontRenderer.getInstance()).offset < (totalText = FontRenderer.getInstance()).lineCount
                        - (stepText = FontRenderer.getInstance()).visibleLines) {
                        FontRenderer phaseText;
                        if((phaseText = FontRenderer.getInstance()).state == 1) {
                           FontRenderer.getInstance().scroll(1);
                           FontRenderer.getInstance().setState(3);
                        }
                     } else {
                        FontRenderer doneText;
                        FontRenderer phaseText;
                        if(!(doneText = FontRenderer.getInstance()).done && (phaseText = FontRenderer.getInstance()).state == 1) {
                           FontRenderer.getInstance().setState(4);
                           this.counter = 4;
                        }
                     }
                  }

                  FontRenderer finished;
                  // The countdown only runs once the text is done. After scene 27 the dialog
                  // closes and hands over to the message panel at scene 28; after scene 36 the
                  // dialog just closes.
                  if((finished = FontRenderer.getInstance()).done && --this.counter == 0) {
                     if(this.game.strategyState.accel == 27) {
                        this.game.strategyState.accel = 28;
                        UiPanel closing;
                        boolean hide = false;
                        UiPanel closingAlias = closing = this.dialogPanel;
                        closing.active = hide;
                        UiPanel opened;
                        boolean show = true;
                        UiPanel openedAlias = opened = this.messagePanel;
                        opened.active = show;
                        this.messagePanel.setStateAndIndex(0, 1);
                     } else if(this.game.strategyState.accel == 36) {
                        UiPanel closing;
                        boolean hide = false;
                        UiPanel closingAlias = closing = this.dialogPanel;
                        closing.active = hide;
                     }
                  }
               }
            }
         }

         UiPanel messageActive;
         if((messageActive = this.messagePanel).active) {
            UiPanel frameTarget;
            UiPanel frameState;
            UiPanel frameIndex;
            (frameTarget = this.messagePanel).sprite.play((frameState = this.messagePanel).state, (frameIndex = this.messagePanel)
               .index);
            UiPanel opening;
            UiPanel openingEnd;
            // The message panel opens (state 0), shows text for the current accel (state 1),
            // closes (state 2) once the text is done, and when closing ends decides what follows
            // from accel.
            if((opening = this.messagePanel).state == 0 && (openingEnd = this.messagePanel).sprite.isFinished()) {
               this.messagePanel.setStateAndIndex(1, -1);
               FontRenderer.getInstance().setText(this.game.strategyState.getMessage(this.game.strategyState.accel),
                  GameUtil.defaultFont, 200, 30, 5);
            } else {
               UiPanel reading;
               if((reading = this.messagePanel).state == 1) {
                  FontRenderer finished;
                  if((finished = FontRenderer.getInstance()).done) {
                     this.messagePanel.setStateAndIndex(2, 1);
                  }
               } else {
                  UiPanel closing;
                  UiPanel closingEnd;
                  if((closing = this.messagePanel).state == 2 && (closingEnd = this.messagePanel).sprite.isFinished()) {
                     // Scene 28 chains into 29 by reopening the same panel only while unlocked[3]
                     // is false; otherwise the tutorial ends here, so the reward in 29 is granted
                     // once.
                     if(this.game.strategyState.accel == 28) {
                        if(!this.game.strategyState.unlocked[3]) {
                           this.messagePanel.setStateAndIndex(0, 1);
                           this.game.strategyState.accel = 29;
                           return;
                        }

                        UiPanel hidden;
                        boolean hide = false;
                        UiPanel hiddenAlias = hidden = this.messagePanel;
                        hidden.active = hide;
                        return;
                     }

                     boolean show;
                     UiPanel hiddenAlias;
                     boolean hide;
                     // Scene 29 grants 500 gold and 10 item shop levels and sets unlocked[3], so
                     // 28 no longer leads here; when isAllCaptured holds, it opens the dialog at
                     // scene 36.
                     if(this.game.strategyState.accel == 29) {
                        // tutorial reward
                        this.game.strategyState.addPlayerGold(500);
                        this.game.itemShopState.setLevel(this.game.itemShopState.level + 10);
                        this.game.strategyState.unlocked[3] = true;
                        UiPanel hidden;
                        hide = false;
                        hiddenAlias = hidden = this.messagePanel;
                        hiddenAlias.active = hide;
                        if(this.game.strategyState.isAllCaptured()) {
                           UiPanel shown;
                           show = true;
                           UiPanel shownAlias = shown = this.dialogPanel;
                           shown.active = show;
                           this.dialogPanel.setStateAndIndex(0, 1);
                           UiPanel dialogSprite;
                           (dialogSprite = this.dialogPanel).sprite.play(0, 1);
                           this.game.strategyState.accel = 36;
                           return;
                        }
                     } else if(this.game.strategyState.accel == 300 || this.game.strategyState.accel == 301) {
                        // Each completed upgrade queued its choice, the first of them being the one
                        // just shown; queued messages play one after another as scene 300 (weapon)
                        // or 301 (armor).
                        this.pendingEvents.removeElementAt(0);
                        // Example: if the queue is [0, 1] when the weapon message closes, removing
                        // 0 leaves [1], so the panel reopens as scene 301.
                        if(this.pendingEvents.size() > 0) {
                           int queuedChoice = ((Integer)this.pendingEvents.elementAt(0)).intValue();
                           this.messagePanel.setStateAndIndex(0, 1);
                           this.game.strategyState.accel = 300 + queuedChoice;
                           return;
                        }

                        UiPanel hidden;
                        hide = false;
                        hiddenAlias = hidden = this.messagePanel;
                        hiddenAlias.active = hide;
                     }
                  }
               }
            }
         }

      } else {
         // leave the shop
         BaseLayer.clearKeys();
         // Calls save with 1 to 4 before switching the game to state 11 with argument 0.
         this.game.strategyState.save(1);
         this.game.strategyState.save(2);
         this.game.strategyState.save(3);
         this.game.strategyState.save(4);
         this.game.setState(11, 0);
      }
   }

   /**
    * Draws back to front: the background, then either the idle prompt (state 0 with no panel open)
    * or the full upgrade view, then the dialog and message panels over both.
    */
   public final void draw(Graphics graphics) {
      UiPanel backdrop;
      (backdrop = this.background).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
      if(this.state == 0) {
         UiPanel idleDialog;
         UiPanel idleMessage;
         if(!(idleDialog = this.dialogPanel).active && !(idleMessage = this.messagePanel).active) {
            // The first string is always drawn, the next two only while blinkOn is false, and the
            // label at x 202 always.
            this.textRenderer.drawText(graphics, "\u8981\u5f3a\u5316\u6b66\u5668\u8fd8\u662f\u9632\u5177?", 13, 257);
            if(!this.blinkOn) {
               this.textRenderer.drawText(graphics, "5\u952e\u7ee7\u7eed", 13, 297);
               this.textRenderer.drawText(graphics, "0\u952e\u6559\u5b66", 94, 297);
            }

            this.textRenderer.drawText(graphics, "\u8fd4\u56de", 202, 297);
         }
      } else {
         // The top bar shows the year and month from strategyState, then the gold and the item
         // shop level, each beside an icon cut from iconStrip.
         graphics.drawImage(this.backgroundImage, LayoutConstants.TOP_BAR_X, 0, 0);
         PlayerData player;
         GlyphTextRenderer yearRenderer = this.textRenderer;
         player = this.game.strategyState;
         yearRenderer.drawText(graphics, Integer.toString(player.currentYear), LayoutConstants.TOP_BAR_X + 25, 7);
         this.textRenderer.drawText(graphics, "\u5e74", LayoutConstants.TOP_BAR_X + 52, 7);
         GlyphTextRenderer monthRenderer = this.textRenderer;
         player = this.game.strategyState;
         PlayerData monthData = this.game.strategyState;
         // Month text shifts right by 16 for one digit and by 9 for two: month 3 starts at
         // TOP_BAR_X + 71 and month 12 at TOP_BAR_X + 64.
         monthRenderer.drawText(graphics, Integer.toString(player.monthNumber), LayoutConstants.TOP_BAR_X + 55 + (monthData.monthNumber < 10?16:9), 7);
         this.textRenderer.drawText(graphics, "\u6708", LayoutConstants.TOP_BAR_X + 81, 7);
         // The 14 by 14 clip picks one icon from the strip; drawing the strip 70 pixels left of
         // the clip shows its columns 70 to 83.
         graphics.setClip(LayoutConstants.TOP_BAR_X + 98, 7, 14, 14);
         graphics.drawImage(this.iconStrip, LayoutConstants.TOP_BAR_X + 98 - 70, 7, 0);
         // In state 7 both figures appear only on the update where blinkTimer is 200.
         if(this.state != 7 || this.blinkTimer == 200) {
            // Gold is right-aligned in a five-digit field of 9-pixel digits, so 500, with three
            // digits, starts 18 pixels further right.
            String coins = Integer.toString(this.game.strategyState.getPlayerGold());
            this.textRenderer.drawText(graphics, coins, LayoutConstants.TOP_BAR_X + 115 + (5 - coins.length()) * 9, 7);
         }

         graphics.setClip(LayoutConstants.TOP_BAR_X + 165, 8, 14, 14);
         // Strip columns 84 to 97 give the item shop level icon; the same columns mark the gem
         // cost in the cost line.
         graphics.drawImage(this.iconStrip, LayoutConstants.TOP_BAR_X + 165 - 84, 8, 0);
         if(this.state != 7 || this.blinkTimer == 200) {
            ShopScreen mapData = this.game.itemShopState;
            int level = mapData.level;
            // Two-digit levels move 4 pixels left.
            this.textRenderer.drawText(graphics, Integer.toString(level), LayoutConstants.TOP_BAR_X + 188 + (level < 10?0:-4), 7);
         }

         int row = 0;
         graphics.setClip(116, 51, 14, 14);
         // The weapon row icon is strip columns 126 to 139; the armor row below draws the strip at
         // -24 and gets columns 140 to 153.
         graphics.drawImage(this.iconStrip, -10, 51, 0);
         this.textRenderer.drawText(graphics, "\u6b66\u5668\u7b49\u7ea7", 136, 51);
         int weaponShown;
         int shownLevel = weaponShown = this.weaponLevel;
         // In state 1 or 7 the chosen row previews its next level with an arrow, so weapon level
         // 14 shows 15.
         if((this.state == 7 || this.state == 1) && this.choice == 0) {
            shownLevel = weaponShown = this.weaponLevel + 1;
            this.textRenderer.drawText(graphics, "\u2191", 197, 51);
         }

         // Numbers under 10 are pushed 9 pixels right, one digit width, so one- and two-digit
         // levels end at the same x.
         this.textRenderer.drawText(graphics, Integer.toString(shownLevel), 207 + (weaponShown < 10?9:0), 51);
         graphics.setClip(116, 91, 14, 14);
         graphics.drawImage(this.iconStrip, -24, 91, 0);
         this.textRenderer.drawText(graphics, "\u9632\u5177\u7b49\u7ea7", 136, 91);
         int armorShown;
         shownLevel = armorShown = this.armorLevel;
         if((this.state == 7 || this.state == 1) && this.choice == 1) {
            int current = this.armorLevel;
            shownLevel = armorShown = current + 1;
            this.textRenderer.drawText(graphics, "\u2191", 197, 91);
         }

         this.textRenderer.drawText(graphics, Integer.toString(shownLevel), 207 + (armorShown < 10?9:0), 91);
         UiPanel selectorCheck;
         if((selectorCheck = this.selectorPanel).active) {
            UiPanel selector;
            // In state 8 the selector sits on the level row just raised (rows at y 51 and 91, 40
            // apart); otherwise it marks the option list, 20 pixels per row from y 131.
            if(this.state == 8) {
               (selector = this.selectorPanel).sprite.draw(graphics, 214, 64 + this.choice * 40);
            } else {
               UiPanel listSelector;
               (listSelector = this.selectorPanel).sprite.draw(graphics, 114, 131 + this.choice * 20);
            }
         }

         this.textRenderer.drawText(graphics, "\u5f3a\u5316\u6b66\u5668", 144, 131);
         this.textRenderer.drawText(graphics, "\u5f3a\u5316\u9632\u5177", 144, 151);
         Object unused = null;
         String label;
         if(this.choice == 0) {
            label = "\u5f3a\u5316\u6b66\u5668";
         } else {
            label = "\u5f3a\u5316\u9632\u5177";
         }

         // The cost line appears only in states 1 to 4 while the selector is not moving. While it
         // moves (state 3), nothing is drawn here; states 5, 6 and 8 draw their fixed texts, and
         // state 7 draws nothing.
         UiPanel weaponState;
         if(this.state != 1 && this.state != 2 && this.state != 3 && this.state != 4
            || (weaponState = this.selectorPanel).state == 3) {
            if(this.state == 5) {
               this.textRenderer.drawText(graphics, "\u9632\u5177\u7b49\u7ea7\u6700\u9ad8", 13, 257);
               this.textRenderer.drawText(graphics, "\u4e0d\u80fd\u7ee7\u7eed\u5f3a\u5316", 13, 277);
               this.textRenderer.drawText(graphics, "\u8fd4\u56de", 202, 297);
            } else if(this.state == 6) {
               this.textRenderer.drawText(graphics, "\u6b66\u5668\u7b49\u7ea7\u6700\u9ad8", 13, 257);
               this.textRenderer.drawText(graphics, "\u4e0d\u80fd\u7ee7\u7eed\u5f3a\u5316", 13, 277);
               this.textRenderer.drawText(graphics, "\u8fd4\u56de", 202, 297);
            } else if(this.state == 8) {
               this.textRenderer.drawText(graphics, "\u5f3a\u5316\u6210\u529f", 13, 257);
            }
         } else {
            this.textRenderer.drawText(graphics, label + "\u9700", 13, 257);
            // The gold icon uses strip columns 70 to 83, as in the top bar, and the gem icon after
            // the cost uses 84 to 97. For example, coinCost 120 is three digits wide, so the gem
            // icon starts at 97 + 27 = 124 and gemCost is drawn at 138.
            graphics.setClip(83, 257, 14, 14);
            graphics.drawImage(this.iconStrip, 13, 257, 0);
            String costText = Integer.toString(this.coinCost);
            this.textRenderer.drawText(graphics, Integer.toString(this.coinCost), 97, 257);
            int iconX = 97 + costText.length() * 9;
            graphics.setClip(iconX, 257, 14, 14);
            graphics.drawImage(this.iconStrip, iconX - 84, 257, 0);
            iconX += 14;
            this.textRenderer.drawText(graphics, Integer.toString(this.gemCost), iconX, 257);
            if(!this.blinkOn) {
               // While blinkOn is false, the hint depends on the state: state 1 has its own text,
               // states 2 and 3 each have theirs, and state 4 alternates between the texts of
               // states 2 and 3 as showCoinShortage flips.
               if(this.state == 1) {
                  this.textRenderer.drawText(graphics, "\u63095\u952e\u5f3a\u5316", 13, 297);
               } else if(this.state == 2) {
                  this.textRenderer.drawText(graphics, "\u8d44\u91d1\u4e0d\u8db3", 22, 297);
               } else if(this.state != 3) {
                  if(this.state == 4) {
                     if(this.showCoinShortage) {
                        this.textRenderer.drawText(graphics, "\u8d44\u91d1\u4e0d\u8db3", 22, 297);
                     } else {
                        this.textRenderer.drawText(graphics, "\u5b9d\u77f3\u4e0d\u8db3", 22, 297);
                     }
                  }
               } else {
                  this.textRenderer.drawText(graphics, "\u5b9d\u77f3\u4e0d\u8db3", 22, 297);
               }
            }

            this.textRenderer.drawText(graphics, "\u8fd4\u56de", 202, 297);
         }
      }

      UiPanel dialogShown;
      // Dialog text is drawn at (9, 233) only in panel state 1, and the cursor uses the same
      // remaining-lines test as the scrolling in update.
      if((dialogShown = this.dialogPanel).active) {
         UiPanel dialogDraw;
         (dialogDraw = this.dialogPanel).sprite.draw(graphics, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
         UiPanel dialogState;
         if((dialogState = this.dialogPanel).state == 1) {
            FontRenderer text = FontRenderer.getInstance();
            text.draw(graphics, 9, 233, 0, 20);
            FontRenderer progressText;
            FontRenderer totalText;
            FontRenderer stepText;
            if((progressText = FontRenderer.getInstance()).offset < (totalText = FontRenderer.getInstance()).lineCount
               - (stepText = FontRenderer.getInstance()).visibleLines) {
               // more text follows: show the continue cursor
               UiPanel cursorTarget;
               UiPanel cursorState;
               UiPanel cursorIndex;
               (cursorTarget = this.cursorPanel).sprite.play((cursorState = this.cursorPanel).state,
                  (cursorIndex = this.cursorPanel).index);
               UiPanel cursorDraw;
               (cursorDraw = this.cursorPanel).sprite.draw(graphics, LayoutConstants.DIALOG_BUTTON_X, LayoutConstants.DIALOG_BUTTON_Y);
            }
         }
      }

      UiPanel messageShown;
      if((messageShown = this.messagePanel).active) {
         UiPanel messageDraw;
         (messageDraw = this.messagePanel).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
         UiPanel messageState;
         // Centres the text across the screen and within a 36-pixel band from y 130, so a
         // 20-pixel-high text image starts at y 138.
         if((messageState = this.messagePanel).state == 1) {
            FontRenderer widthSource;
            FontRenderer heightSource;
            FontRenderer.getInstance().draw(graphics, (GameUtil.screenWidth - (widthSource = FontRenderer.getInstance()).width) / 2,
               130 + (36 - (heightSource = FontRenderer.getInstance()).image.getHeight()) / 2, 0, 20);
         }
      }

   }

   /**
    * Repeating the current state is ignored, so entry actions run once per transition; each
    * transition clears blinkOn.
    */
   private void setState(int newState) {
      if(this.state != newState) {
         this.state = newState;
         this.blinkOn = false;
         switch(newState) {
         // Entering state 0 hides the selector, replays the background's current animation and
         // sets a blink limit of 500.
         case 0:
            UiPanel hiddenPanel = this.selectorPanel;
            boolean hide = false;
            UiPanel hiddenAlias = hiddenPanel;
            hiddenPanel.active = hide;
            UiPanel frameTarget;
            UiPanel frameState;
            UiPanel frameIndex;
            (frameTarget = this.background).sprite.play((frameState = this.background).state, (frameIndex = this.background).index);
            this.setBlinkLimit(5);
            break;
         // These entry actions also run on each change between states 1 and 6, so every re-pricing
         // that changes state puts the selector back to idle (2, -1) and the background to (1,
         // -1).
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            this.background.setStateAndIndex(1, -1);
            UiPanel bgTarget;
            UiPanel bgState;
            UiPanel bgIndex;
            (bgTarget = this.background).sprite.play((bgState = this.background).state, (bgIndex = this.background).index);
            boolean show = true;
            UiPanel shownAlias = bgTarget = this.selectorPanel;
            bgTarget.active = show;
            this.selectorPanel.setStateAndIndex(2, -1);
            break;
         // State 7 plays the selector's upgrade animation with a blink limit of 600; update moves
         // to state 8 when the animation ends.
         case 7:
            this.selectorPanel.setStateAndIndex(4, 2);
            this.setBlinkLimit(6);
            break;
         case 8:
            // upgrade done: raise the level and pay for it
            this.selectorPanel.setStateAndIndex(5, 1);
            int raised;
            if(this.choice == 0) {
               raised = this.weaponLevel + 1;
               WeaponUpgradeScreen self = this;
               self.weaponLevel = raised;
            } else {
               raised = this.armorLevel + 1;
               WeaponUpgradeScreen self = this;
               self.armorLevel = raised;
            }

            // Gems are taken from the item shop level and gold from the player, so raising weapon
            // 14 to 15 costs 150 gold and 2 levels.
            ShopScreen gemTarget;
            ShopScreen gemSource;
            (gemTarget = this.game.itemShopState)
               .setLevel((gemSource = this.game.itemShopState).level - this.gemCost);
            this.game.strategyState.addPlayerGold(-this.coinCost);
            // Each upgrade queues its choice, but the message opens only if none is showing;
            // otherwise update plays the queued ones in turn as each closes.
            this.pendingEvents.addElement(new Integer(this.choice));
            UiPanel messageCheck;
            if(!(messageCheck = this.messagePanel).active) {
               boolean showMessage = true;
               UiPanel messageAlias = messageCheck = this.messagePanel;
               messageCheck.active = showMessage;
               this.messagePanel.setStateAndIndex(0, 1);
               this.game.strategyState.accel = 300 + this.choice;
            }
         }
      }

   }

   /**
    * The timer wraps when it passes ticks × 100, which is after ticks + 1 updates.
    */
   private void setBlinkLimit(int ticks) {
      this.blinkOn = false;
      this.blinkTimer = 0;
      this.blinkLimit = ticks * 100;
   }

   /**
    * Chooses state 1 to 6 for the current row. A row at level 99 goes to 5 or 6; otherwise the
    * next level costs (level + 1) × 10 gold and (level + 1) / 10 + 1 gems, so level 9 costs 100
    * and 2, and level 14 costs 150 and 2.
    */
   private void advanceUpgrade() {
      // 99 is the highest level
      if(this.armorLevel == 99 && this.choice == 1) {
         this.setState(5);
      } else if(this.weaponLevel == 99 && this.choice == 0) {
         this.setState(6);
      } else {
         int nextLevel;
         if(this.choice == 0) {
            this.coinCost = (this.weaponLevel + 1) * 10;
            nextLevel = this.weaponLevel + 1;
            nextLevel /= 10;
            this.gemCost = nextLevel + 1;
         } else {
            this.coinCost = (this.armorLevel + 1) * 10;
            nextLevel = this.armorLevel + 1;
            nextLevel /= 10;
            this.gemCost = nextLevel + 1;
         }

         // Both costs short gives state 4, gold short alone gives 2, gems short alone gives 3, and
         // anything else gives 1.
         ShopScreen mapData;
         if(this.coinCost > this.game.strategyState.getPlayerGold() && this.gemCost > (mapData = this.game.itemShopState).level) {
            this.setState(4);
         } else if(this.coinCost > this.game.strategyState.getPlayerGold()) {
            this.setState(2);
         } else {
            mapData = this.game.itemShopState;
            if(this.gemCost > this.game.itemShopState.level) {
               this.setState(3);
            } else {
               this.setState(1);
            }
         }
      }
   }

   /**
    * Creates the renderer, background, selector and images that reset, update and draw use; the
    * new queue also drops any upgrade messages still pending.
    */
   public final void show() {
      this.pendingEvents = new Vector();
      this.textRenderer = new GlyphTextRenderer();
      this.background = new UiPanel("/weapon_ui", 4, false);
      this.selectorPanel = new UiPanel("/weapon_ui", 4, false);
      this.iconStrip = Util.loadImage("/c08");
      this.backgroundImage = Util.loadImage("/b00");
   }

   public final void hide() {
   }

   /**
    * Creates the dialog, cursor and message panels and resets the row to weapon. When campaignFlag
    * is 2 and unlocked[3] is false, the tutorial dialog opens at scene 27 by itself.
    */
   public final void pause() {
      this.choice = 0;
      this.dialogPanel = new UiPanel("/dialog_ui", 0, false);
      this.cursorPanel = new UiPanel("/dialog_ui", 6, false);
      this.cursorPanel.setStateAndIndex(6, -1);
      this.messagePanel = new UiPanel("/message_ui", 0, false);
      if(this.game.strategyState.campaignFlag == 2 && !this.game.strategyState.unlocked[3]) {
         this.game.strategyState.accel = 27;
         UiPanel dialog = this.dialogPanel;
         boolean show = true;
         UiPanel dialogAlias = dialog;
         dialog.active = show;
         this.dialogPanel.setStateAndIndex(0, 1);
      }

   }

   public final void resume() {
   }

   /**
    * Setting -1 first ensures setState(0) runs its entry actions even if the state is already 0.
    * Then the looping shop music is loaded and played only when sound is on.
    */
   public final void reset() {
      this.state = -1;
      this.setState(0);
      this.game.music.load("/2_shop.mid");
      this.game.music.setLooping(true);
      if(this.game.menuState.soundOn) {
         this.game.music.play();
      }

   }
}
