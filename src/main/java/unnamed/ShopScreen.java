/*
 * Runs an in-game shop screen with a scrolling item list, a top bar showing date, gold and a level
 * counter, a row of held items, and a chain of tutorial dialog and message panels. Each tick,
 * update advances a numeric state machine from key input and from animTimer, which grows by 100
 * per call, and draw renders what that state and the panels show. The lifecycle calls must run in
 * the order show, hide, pause, resume, because resume uses the items, panels and sprites the other
 * three create; unload releases them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements Screen {
     /**
      * Only the held-item list is created here; items, panels, images and pathPoints are built
      * later by show, hide and pause.
      */
     public ShopScreen(GameScreen screen) {
          this.animTimer = 0;
          this.animLimit = 0;
          this.selectedItems = new Vector<ShopItem>(4);
          this.holdTicks = 0;
          this.game = screen;
     }

     public final void unload() {
          textRenderer = null;
          for (int i = 0; i < items.length; i++)
               items[i] = null;
          items = null;
          itemPanel.sprite.release();
          itemPanel = null;
          cursor.sprite.release();
          cursor = null;
          cursorImage = null;
          background = null;
          pathPoints = null;
          dialogPanel.sprite.release();
          dialogPanel = null;
          messagePanel.sprite.release();
          messagePanel = null;
          overlayPanel.sprite.release();
          overlayPanel = null;
     }

     public final void load() {
     }

     public final void update() {
          // The right soft key leaves the shop from any state except the flight in state 5 and
          // while no panel is open. It saves sections 1 to 4 before switching to game state 11.
          if (GameUtil.isRightSoftPressed() && state != 5 && !dialogPanel.active && !messagePanel.active) {
               BaseLayer.clearKeys();
               game.strategyState.save(1);
               game.strategyState.save(2);
               game.strategyState.save(3);
               game.strategyState.save(4);
               game.setState(11, 0);
               return;
          }
          // States: 0 is the opening screen, 1 to 3, 6 and 7 are browsing with a status line
          // picked by selectItem, 4 waits for the cursor's confirm animation, and 5 flies the
          // bought icon along pathPoints.
          switch (state) {
               case 0:
                    if (!dialogPanel.active && !messagePanel.active) {
                         // With animLimit 500 from setState(0), blink flips on the sixth call,
                         // when the timer reaches 600 and first exceeds the limit.
                         animTimer += 100;
                         if (animTimer > animLimit) {
                              animTimer = 0;
                              blink = !blink;
                         }
                         if (GameUtil.isFirePressed()) {
                              BaseLayer.clearKeys();
                              setState(1);
                         } else if (GameUtil.isKeyCode(48)) {
                              BaseLayer.clearKeys();
                              dialogPanel.active = true;
                              dialogPanel.setStateAndIndex(0, 1);
                              game.strategyState.accel = 24;
                         }
                    }
                    break;

               case 4:
                    // Here the timer only cycles through 0 to 300, and draw uses it to flash the
                    // gold amount; the state ends when the cursor's confirm animation finishes,
                    // further down.
                    animTimer += 100;
                    if (animTimer > animLimit)
                         animTimer = 0;
                    break;

               case 5:
                    animTimer += 100;
                    // The check uses >=, so the flight ends when the timer reaches 700 after seven
                    // updates; draw has indexed pathPoints 0 to 6 along the way.
                    if (animTimer >= animLimit) {
                         animTimer = 0;
                         // Row 0 raises the level counter instead of joining the held list, and it
                         // stays buyable until the level reaches 99.
                         if (selectedIndex == 0) {
                              setLevel(level + 1);
                              if (level == 99)
                                   items[selectedIndex].setEnabled(false);
                              // setState(1) calls selectItem, which may at once rewrite state to
                              // 2, 3 or 7 to match the row under the cursor.
                              setState(1);
                         } else {
                              selectedItems.addElement(items[selectedIndex]);
                              items[selectedIndex].setEnabled(false);
                              // Four held items is the limit: every row except row 0 is disabled,
                              // and state 6 only allows browsing.
                              if (selectedItems.size() == 4) {
                                   for (int i = 1; i < items.length; i++)
                                        items[i].setEnabled(false);
                                   setState(6);
                              } else {
                                   setState(1);
                              }
                         }
                    }
                    break;

               case 1:
               case 2:
               case 3:
               case 6:
               case 7:
                    animTimer += 100;
                    if (animTimer > animLimit) {
                         animTimer = 0;
                         blink = !blink;
                    }
                    if (GameUtil.isUpPressed()) {
                         holdTicks += 100;
                         // Key repeat: a move happens on the first held tick (holdTicks 100), then
                         // at 600, 800, 1000 and so on. 500 itself is skipped because 500 % 200 is
                         // 100, and releasing every key resets the count.
                         if ((holdTicks == 100 || holdTicks >= 500 && holdTicks % 200 == 0) && selectedIndex > 0) {
                              selectedIndex--;
                              // Four rows are visible from scrollOffset. Moving up scrolls back
                              // only when the selection drops below items.length - 3; for example,
                              // with 8 items, going from index 5 to 4 lowers the offset by one.
                              if (selectedIndex < items.length - 3 && scrollOffset > 0)
                                   scrollOffset--;
                              cursor.setStateAndIndex(3, 1);
                              selectItem(items[selectedIndex]);
                         }
                    } else if (GameUtil.isDownPressed()) {
                         holdTicks += 100;
                         if ((holdTicks == 100 || holdTicks >= 500 && holdTicks % 200 == 0) && selectedIndex < items.length - 1) {
                              selectedIndex++;
                              // Moving down scrolls once the selection passes index 2. The offset
                              // is capped at items.length - 4 so all four drawn rows exist; with 8
                              // items it stops at 4.
                              if (selectedIndex > 2 && scrollOffset < items.length - 4)
                                   scrollOffset++;
                              cursor.setStateAndIndex(3, 1);
                              selectItem(items[selectedIndex]);
                         }
                    } else if (GameUtil.isFirePressed()) {
                         BaseLayer.clearKeys();
                         // Only state 1 (available and affordable) starts a purchase. Fire in
                         // states 2, 3, 6 and 7 is consumed and ignored.
                         if (state == 1)
                              setState(4);
                    } else {
                         holdTicks = 0;
                    }
                    break;

               default:
                    break;
          }
          if (cursor.active) {
               // Cursor state 3 is the short move animation and returns to idle state 2. State 4
               // is the confirm animation, and its end starts the flight.
               if (cursor.state == 3 && cursor.sprite.isFinished())
                    cursor.setStateAndIndex(2, -1);
               else if (cursor.state == 4 && cursor.sprite.isFinished()) {
                    cursor.setStateAndIndex(2, -1);
                    setState(5);
               }
               cursor.sprite.play(cursor.state, cursor.index);
          }
          if (dialogPanel.active) {
               dialogPanel.sprite.play(dialogPanel.state, dialogPanel.index);
               // Dialog state 0 is the opening animation. When it ends, the message for
               // strategyState.accel is laid out in the font renderer and the panel moves to state
               // 1.
               if (dialogPanel.state == 0 && dialogPanel.sprite.isFinished()) {
                    dialogPanel.setStateAndIndex(1, -1);
                    FontRenderer.getInstance().setText(game.strategyState.getMessage(game.strategyState.accel), GameUtil.defaultFont, 222, 78, 4, false);
               } else if (dialogPanel.state == 1) {
                    if (GameUtil.isFirePressed() || GameUtil.isDownPressed()) {
                         BaseLayer.clearKeys();
                         // Fire or down scrolls one line while more lines lie below the visible
                         // window. On the last page it tells the renderer to finish (state 4) and
                         // sets messageTimer so the panel waits four more updates.
                         if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                              if (FontRenderer.getInstance().state == 1) {
                                   FontRenderer.getInstance().scroll(1);
                                   FontRenderer.getInstance().setState(3);
                              }
                         } else if (!FontRenderer.getInstance().done && FontRenderer.getInstance().state == 1) {
                              FontRenderer.getInstance().setState(4);
                              messageTimer = 4;
                         }
                    }
                    // messageTimer counts down only once the renderer reports done. Message 24
                    // then hands over to the message panel with id 25, and message 36 just closes
                    // the dialog.
                    if (FontRenderer.getInstance().done && --messageTimer == 0) {
                         if (game.strategyState.accel == 24) {
                              game.strategyState.accel = 25;
                              dialogPanel.active = false;
                              messagePanel.active = true;
                              messagePanel.setStateAndIndex(0, 1);
                         } else if (game.strategyState.accel == 36)
                              dialogPanel.active = false;
                    }
               }
          }
          if (messagePanel.active) {
               // Message panel: state 0 opens it, state 1 shows text until the renderer is done,
               // and state 2 closes it. When the close animation ends, accel decides the next
               // step.
               messagePanel.sprite.play(messagePanel.state, messagePanel.index);
               if (messagePanel.state == 0 && messagePanel.sprite.isFinished()) {
                    messagePanel.setStateAndIndex(1, -1);
                    FontRenderer.getInstance().setText(game.strategyState.getMessage(game.strategyState.accel), GameUtil.defaultFont, 200, 30, 5);
               } else if (messagePanel.state == 1 && FontRenderer.getInstance().done) {
                    messagePanel.setStateAndIndex(2, 1);
               } else if (messagePanel.state == 2 && messagePanel.sprite.isFinished())
                    if (game.strategyState.accel == 25) {
                         // Message 25 leads to message 26 only while unlocked[2] is false.
                         if (!game.strategyState.unlocked[2]) {
                              game.strategyState.accel = 26;
                              messagePanel.setStateAndIndex(0, 1);
                         } else {
                              messagePanel.active = false;
                         }
                    } else if (game.strategyState.accel == 26) {
                         // Message 26 grants 500 gold and ten levels, clamped by setLevel so 95
                         // becomes 99. It sets unlocked[2], and if isAllCaptured holds it reopens
                         // the dialog with message 36.
                         game.strategyState.addPlayerGold(500);
                         setLevel(level + 10);
                         game.strategyState.unlocked[2] = true;
                         messagePanel.active = false;
                         if (game.strategyState.isAllCaptured()) {
                              dialogPanel.active = true;
                              dialogPanel.setStateAndIndex(0, 1);
                              dialogPanel.sprite.play(0, 1);
                              game.strategyState.accel = 36;
                         }
                    }
          }
     }

     public final void draw(Graphics graphics) {
          // The item panel is drawn first at screen centre, so everything drawn after it lands on
          // top.
          itemPanel.sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
          switch (state) {
               case 0:
                    if (!messagePanel.active && !dialogPanel.active) {
                         textRenderer.drawText(graphics, "\u6B22\u8FCE!", 13, 257);
                         textRenderer.drawText(graphics, "\u9700\u8981\u4E70\u4EC0\u4E48\u4E1C\u897F\u5417?", 13, 277);
                         if (!blink) {
                              textRenderer.drawText(graphics, "5\u952E\u7EE7\u7EED", 13, 297);
                              textRenderer.drawText(graphics, "0\u952E\u6559\u5B66", 94, 297);
                         }
                         textRenderer.drawText(graphics, "\u8FD4\u56DE", 202, 297);
                    }
                    break;

               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
                    graphics.drawImage(background, LayoutConstants.TOP_BAR_X, 0, 0);
                    // The top bar shows the year and then the month; a one-digit month is shifted
                    // 7 pixels further right (16 against 9).
                    textRenderer.drawText(graphics, Integer.toString(game.strategyState.currentYear), LayoutConstants.TOP_BAR_X + 25, 7);
                    textRenderer.drawText(graphics, "\u5E74", LayoutConstants.TOP_BAR_X + 52, 7);
                    textRenderer.drawText(graphics, Integer.toString(game.strategyState.monthNumber), (LayoutConstants.TOP_BAR_X + 55) + (game.strategyState.monthNumber >= 10 ? 9 : 16), 7);
                    textRenderer.drawText(graphics, "\u6708", LayoutConstants.TOP_BAR_X + 81, 7);
                    // cursorImage is a strip of 14-pixel icons. Clipping to a 14x14 box and
                    // drawing the strip shifted left by n*14 shows icon n, so the offsets 70 and
                    // 84 pick icons 5 and 6, and rows use their kind.
                    graphics.setClip(LayoutConstants.TOP_BAR_X + 98, 7, 14, 14);
                    graphics.drawImage(cursorImage, (LayoutConstants.TOP_BAR_X + 98) - 70, 7, 0);
                    String moneyText;
                    // Gold is right-aligned for up to five digits at 9 pixels each; for example
                    // "500" starts 18 pixels in. In state 4 it shows only when animTimer is 200,
                    // which makes it flash.
                    if (state != 4 || animTimer == 200) {
                         moneyText = Integer.toString(game.strategyState.getPlayerGold());
                         textRenderer.drawText(graphics, moneyText, LayoutConstants.TOP_BAR_X + 115 + (5 - moneyText.length()) * 9, 7);
                    }
                    graphics.setClip(LayoutConstants.TOP_BAR_X + 165, 8, 14, 14);
                    graphics.drawImage(cursorImage, (LayoutConstants.TOP_BAR_X + 165) - 84, 8, 0);
                    // A two-digit level moves 4 pixels left.
                    textRenderer.drawText(graphics, Integer.toString(level), LayoutConstants.TOP_BAR_X + 188 + (level < 10 ? 0 : -4), 7);
                    if (cursor.active)
                         cursor.sprite.draw(graphics, 15, 42 + (selectedIndex - scrollOffset) * 20);
                    int i;
                    // Draws the four visible rows 20 pixels apart from y 42, so items needs at
                    // least four entries. Unavailable rows show "--" in place of a price.
                    for (i = scrollOffset; i < scrollOffset + 4; i++) {
                         ShopItem rowItem = items[i];
                         graphics.setClip(15, 42 + (i - scrollOffset) * 20, 14, 14);
                         graphics.drawImage(cursorImage, 15 - rowItem.kind * 14, 42 + (i - scrollOffset) * 20, 0);
                         textRenderer.drawText(graphics, rowItem.name(), 33, 42 + (i - scrollOffset) * 20);
                         if (rowItem.isAvailable())
                              textRenderer.drawText(graphics, Integer.toString(rowItem.cost()), 100, 42 + (i - scrollOffset) * 20);
                         else
                              textRenderer.drawText(graphics, "--", 100, 42 + (i - scrollOffset) * 20);
                    }

                    // Held items sit in a row at y 140, 28 pixels apart. buildPath aims at the
                    // next free slot in this same row.
                    for (i = 0; i < selectedItems.size(); i++) {
                         ShopItem heldItem = (ShopItem) selectedItems.elementAt(i);
                         graphics.setClip(21 + i * 28, 140, 14, 14);
                         graphics.drawImage(cursorImage, 21 + i * 28 - heldItem.kind * 14, 140, 0);
                    }

                    // While buying, the description area is hidden. In state 5 the bought item's
                    // icon is drawn at path point animTimer / 100.
                    if (state == 4 || state == 5 || cursor.state == 3) {
                         if (state == 5) {
                              PathPoint flightPoint = (PathPoint) pathPoints.elementAt(animTimer / 100);
                              graphics.setClip(flightPoint.x, flightPoint.y, 14, 14);
                              graphics.drawImage(cursorImage, flightPoint.x - items[selectedIndex].kind * 14, flightPoint.y, 0);
                         }
                    } else {
                         textRenderer.drawText(graphics, items[selectedIndex].description(), 13, 257);
                         // Kind 6 gets a different second line from every other kind; selectItem
                         // also treats kind 6 separately.
                         if (items[selectedIndex].kind() == 6)
                              textRenderer.drawText(graphics, "\u6700\u591A\u53EA\u80FD\u6301\u670999\u4E2A", 13, 277);
                         else
                              textRenderer.drawText(graphics, "\u6700\u591A\u53EA\u80FD\u6301\u67091\u4E2A", 13, 277);
                         // The status line is picked by state and hidden on alternate blink
                         // phases, so it flashes.
                         if (!blink)
                              if (state == 1)
                                   textRenderer.drawText(graphics, "\u63095\u952E\u8D2D\u4E70", 13, 297);
                              else if (state == 2)
                                   textRenderer.drawText(graphics, "\u8D44\u91D1\u4E0D\u8DB3", 13, 297);
                              else if (state == 3)
                                   textRenderer.drawText(graphics, "\u4E0D\u53EF\u7EE7\u7EED\u8D2D\u4E70", 13, 297);
                              else if (state == 6)
                                   textRenderer.drawText(graphics, "\u4E0D\u53EF\u7EE7\u7EED\u8D2D\u4E70", 13, 297);
                              else if (state == 7)
                                   textRenderer.drawText(graphics, "\u4E0D\u53EF\u7EE7\u7EED\u8D2D\u4E70", 13, 297);
                         textRenderer.drawText(graphics, "\u8FD4\u56DE", 202, 297);
                    }
                    break;

               default:
                    break;
          }
          // Panels are drawn after the screen so they cover it. The overlay sprite shows only
          // while more text lies below the visible lines.
          if (dialogPanel.active) {
               dialogPanel.sprite.draw(graphics, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
               if (dialogPanel.state == 1) {
                    FontRenderer.getInstance().draw(graphics, 9, 233, 0, 20);
                    if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                         overlayPanel.sprite.play(overlayPanel.state, overlayPanel.index);
                         overlayPanel.sprite.draw(graphics, LayoutConstants.DIALOG_BUTTON_X, LayoutConstants.DIALOG_BUTTON_Y);
                    }
               }
          }
          if (messagePanel.active) {
               messagePanel.sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
               if (messagePanel.state == 1)
                    FontRenderer.getInstance().draw(graphics, (GameUtil.screenWidth - FontRenderer.getInstance().width) / 2, 130 + (36 - FontRenderer.getInstance().image.getHeight()) / 2, 0, 20);
          }
     }

     /**
      * Does nothing if the state is unchanged. Otherwise it clears blink, so the new state's
      * flashing text starts visible, and sets up the panel, cursor and timers for that state.
      */
     private void setState(int newState) {
          if (state != newState) {
               state = newState;
               blink = false;
               if (newState == 0) {
                    itemPanel.setStateAndIndex(0, -1);
                    itemPanel.sprite.play(itemPanel.state, itemPanel.index);
                    itemPanel.active = true;
                    cursor.active = false;
                    animTimer = 0;
                    animLimit = 500;
               } else if (newState == 1) {
                    itemPanel.setStateAndIndex(1, -1);
                    itemPanel.sprite.play(itemPanel.state, itemPanel.index);
                    cursor.setStateAndIndex(2, -1);
                    cursor.active = true;
                    // Only state 1 works out the real browsing state from the selected row; states
                    // 2, 3, 6 and 7 stay as given.
                    selectItem(items[selectedIndex]);
               } else if (newState == 2) {
                    itemPanel.setStateAndIndex(1, -1);
                    itemPanel.sprite.play(itemPanel.state, itemPanel.index);
                    cursor.setStateAndIndex(2, -1);
                    cursor.active = true;
               } else if (newState == 3) {
                    itemPanel.setStateAndIndex(1, -1);
                    itemPanel.sprite.play(itemPanel.state, itemPanel.index);
                    cursor.setStateAndIndex(2, -1);
                    cursor.active = true;
               } else if (newState == 4) {
                    cursor.setStateAndIndex(4, 1);
                    animTimer = 0;
                    animLimit = 300;
               } else if (newState == 5) {
                    cursor.active = false;
                    animTimer = 0;
                    animLimit = 700;
                    // Gold is charged once, when the flight starts, before the item is added or
                    // the level raised.
                    game.strategyState.addPlayerGold(-items[selectedIndex].cost());
                    // Row 0 flies to the level icon in the top bar. Other rows fly to held slot
                    // selectedItems.size(), the slot the item takes when state 5 appends it.
                    if (selectedIndex == 0)
                         buildPath(15, 42, LayoutConstants.TOP_BAR_X + 165, 8);
                    else
                         buildPath(15, 42 + 20 * (selectedIndex - scrollOffset), 21 + selectedItems.size() * 28, 140);
               } else if (newState == 6) {
                    itemPanel.setStateAndIndex(1, -1);
                    itemPanel.sprite.play(itemPanel.state, itemPanel.index);
                    cursor.setStateAndIndex(2, -1);
                    cursor.active = true;
               } else if (newState == 7) {
                    itemPanel.setStateAndIndex(1, -1);
                    itemPanel.sprite.play(itemPanel.state, itemPanel.index);
                    cursor.setStateAndIndex(2, -1);
                    cursor.active = true;
               }
          }
     }

     /**
      * Writes state directly rather than through setState, so the panel and cursor setup from the
      * last setState call stays. State 2 means gold would go negative, for example 300 gold
      * against a cost of 400. State 7 is an unavailable kind 6 item, and state 3 is any other
      * unavailable item.
      */
     private void selectItem(ShopItem item) {
          if (item.isAvailable()) {
               if (game.strategyState.getPlayerGold() - item.cost < 0)
                    state = 2;
               else
                    state = 1;
          } else if (item.kind() == 6)
               state = 7;
          else
               state = 3;
     }

     /**
      * Clamps to 0 through 99; for example 105 becomes 99 and -3 becomes 0.
      */
     public final void setLevel(int newLevel) {
          if (newLevel < 0)
               newLevel = 0;
          else if (newLevel > 99)
               newLevel = 99;
          level = newLevel;
     }

     /**
      * Reads kinds until the first -1 or the end of the array. Existing held items are relabelled
      * in place and new ones appended, and entries past the given kinds are kept. For example {3,
      * 5, -1} on an empty list adds two items.
      */
     public final void setSelectedItems(int itemKinds[]) {
          for (int i = 0; i < itemKinds.length && itemKinds[i] != -1; i++)
               if (i + 1 > selectedItems.size()) {
                    ShopItem shopItem = new ShopItem(0);
                    shopItem.setId(itemKinds[i]);
                    selectedItems.addElement(shopItem);
               } else {
                    ShopItem heldItem = (ShopItem) selectedItems.elementAt(i);
                    heldItem.setId(itemKinds[i]);
                    selectedItems.setElementAt(heldItem, i);
               }

     }

     private static int abs(int i) {
          if (i < 0)
               i = -i;
          return i;
     }

     // Eases a bought icon from the list towards its target in seven rounded steps.
     private void buildPath(int startX, int startY, int endX, int endY) {
          // The path starts at x 15, the icon column of the list, and at startY.
          int currentX = 15;
          int currentY = startY;
          // The factors add up to 100, but only the first six (95 percent) are applied step by
          // step. The seventh step puts the last point exactly on the target, so with the start
          // there are eight points.
          int stepFactors[] = {5, 10, 15, 20, 30, 15, 5};
          pathPoints.removeAllElements();
          pathPoints.addElement(new PathPoint(15, currentY));
          // Each step moves the axis with the larger distance by factor percent of that distance,
          // rounded half away from zero by adding a signed 50 before dividing by 100. For example,
          // dx 150 at factor 5 gives (750 + 50) / 100 = 8.
          boolean verticalMove = abs(endY - startY) > abs(endX - 15);

          for (int i = 0; i < stepFactors.length; i++) {
               if (i == stepFactors.length - 1) {
                    currentX = endX;
                    currentY = endY;
               } else if (verticalMove) {
                    // In this branch |endY - startY| is strictly larger than a non-negative value,
                    // so it is nonzero and the division below is defined.
                    int nextY = stepFactors[i] * (endY - startY);
                    currentY += (nextY + 50 * (endY - startY > 0 ? 1 : -1)) / 100;
                    int nextX = ((nextY - startY) * (endX - 15) + 15 * (endY - startY)) / (endY - startY);
                    currentX += (nextX + 50 * (endX - 15 > 0 ? 1 : -1)) / 100;
               } else {
                    int nextX = stepFactors[i] * (endX - 15);
                    int nextY = ((nextX - 15) * (endY - startY) + startY * (endX - 15)) / (endX - 15);
                    currentX += (nextX + 50 * (endX - 15 > 0 ? 1 : -1)) / 100;
                    currentY += (nextY + 50 * (endY - startY > 0 ? 1 : -1)) / 100;
               }
               pathPoints.addElement(new PathPoint(currentX, currentY));
          }

     }

     public final void show() {
          textRenderer = new GlyphTextRenderer();
          // Builds one ShopItem per entry of ShopItem.defaults, constructed by index.
          items = new ShopItem[ShopItem.defaults.length];
          for (int i = 0; i < items.length; i++)
               items[i] = new ShopItem(i);
     }

     public final void hide() {
          // itemPanel and cursor load the same sprite sheet and differ only by the states played
          // on them.
          itemPanel = new UiPanel("/item_ui", 3, false);
          cursor = new UiPanel("/item_ui", 3, false);
          cursorImage = Util.loadImage("/c08");
          background = Util.loadImage("/b00");
     }

     public final void pause() {
          pathPoints = new Vector<PathPoint>(7);
          dialogPanel = new UiPanel("/dialog_ui", 0, false);
          messagePanel = new UiPanel("/message_ui", 0, false);
          overlayPanel = new UiPanel("/dialog_ui", 6, false);
          overlayPanel.setStateAndIndex(6, -1);
          // With four held items, every row whose kind is not 6 is disabled. Otherwise each held
          // item disables the first row of the same kind, so duplicate held kinds disable only
          // that one row.
          if (selectedItems.size() == 4) {
               for (int i = 0; i < items.length; i++)
                    if (items[i].kind != 6)
                         items[i].setEnabled(false);

          } else {
               for (int i = 0; i < selectedItems.size(); i++) {
                    ShopItem heldItem = (ShopItem) selectedItems.elementAt(i);
                    for (int itemIndex = 0; itemIndex < items.length; itemIndex++)
                         if (heldItem.kind() == items[itemIndex].kind) {
                              items[itemIndex].setEnabled(false);
                              break;
                         }

               }

          }
     }

     public final void resume() {
          // A maxed level keeps row 0 disabled.
          if (level == 99)
               items[0].setEnabled(false);
          // When campaignFlag is 2 and unlocked[2] is still false, the tutorial dialog opens at
          // message 24 on entry.
          if (game.strategyState.campaignFlag == 2 && !game.strategyState.unlocked[2]) {
               dialogPanel.active = true;
               dialogPanel.setStateAndIndex(0, 1);
               game.strategyState.accel = 24;
          }
          // Setting -1 first gets past setState's same-state check, so the state 0 setup always
          // runs.
          state = -1;
          setState(0);
     }

     public final void reset() {
          game.music.load("/2_shop.mid");
          game.music.setLooping(true);
          // Playback starts only when game.menuState.soundOn is true.
          if (game.menuState.soundOn)
               game.music.play();
     }

     private GlyphTextRenderer textRenderer;
     private GameScreen game;
     private UiPanel dialogPanel;
     private UiPanel messagePanel;
     private UiPanel overlayPanel;
     private ShopItem items[];
     private UiPanel itemPanel;
     private UiPanel cursor;
     /**
      * Index into items of the highlighted row, from 0 to items.length - 1.
      */
     private int selectedIndex;
     /**
      * First visible row of the list, from 0 to items.length - 4.
      */
     private int scrollOffset;
     private int state;
     /**
      * Grows by 100 per update and wraps past animLimit, which setState sets to 500, 300 or 700
      * for states 0, 4 and 5.
      */
     private int animTimer;
     private int animLimit;
     private boolean blink;
     private Image background;
     private Image cursorImage;
     /**
      * Holds the eight flight points that buildPath writes and draw reads in state 5.
      */
     private Vector pathPoints;
     public int level;
     /**
      * Held items; purchases stop adding at four.
      */
     public Vector selectedItems;
     private int messageTimer;
     /**
      * Milliseconds-style count of how long up or down has been held; it drives key repeat.
      */
     private int holdTicks;
}
