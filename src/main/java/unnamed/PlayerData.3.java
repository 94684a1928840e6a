package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map screen: holds cities, factions, panels and the event state that draw renders each frame.
 */
public final class PlayerData implements Screen {
    private GameScreen app;
    public static int screenWidth;
    public static int screenHeight;
    private Random random;
    private GlyphTextRenderer battleMap;
    private City[] cities;
    private Faction[] players;
    private int currentPlayer;
    private int alertCity = -1;
    private int elapsedTicks = 0;
    private int[] scores;
    private int choiceIndex = 0;
    public int phase = 1;
    public int focusIndex = 0;
    public int cursor2 = 0;
    private Image[] buttonImages;
    private Image backgroundImage;
    private Image background;
    private Image boardImage;
    private Image iconImage;
    private Image borderImage;
    private Image cursorImage;
    private Image backgroundImage2;
    private Image overlayImage;
    private UiPanel boardButton;
    private UiPanel actionPanel;
    private UiPanel cityInfoPanel;
    private UiPanel ambiencePlayer;
    private UiPanel centerDialog;
    private UiPanel dialogButton;
    private UiPanel bannerPanel;
    private PathPoint cursor;
    private int idleTicks;
    private Vector[] messageQueues;
    private boolean paused;
    private int animFrame = 0;
    private int animFrameCount = 0;
    private Effect animation;
    public int scrollX;
    public int monthNumber;
    private UiPanel fullPanelA;
    private UiPanel bgmPlayer;
    private UiPanel endSprite;
    private int menuIndex;
    private int menuState;
    private int activeNode = -1;
    private int endIndex = -1;
    private int eventCode = -1;
    private int cost = 0;
    private int bonusA = 0;
    private int bonusB = 0;
    private int doneCount = 0;
    public int campaignFlag;
    public int accel;
    private boolean blinkOn;
    private FontRenderer eventQueue;
    private int defeatedArmy = -1;
    private boolean hasTarget;
    private Animation camera;

    /**
     * Draws the map layer in map coordinates (background tiles, city markers, effects, map
     * cursor), then restores screen coordinates for the top bar, panels and dialogs, each drawn
     * over the previous. Besides drawing, it advances animFrame, marks effects finished and steps
     * idleTicks, so it must run once per frame.
     */
    public final void draw(Graphics graphics) {
        Hud hud1;
        Hud hud2;
        // Shifts the origin by the HUD scroll offset. The translate before the top bar undoes it,
        // and everything in between is in map coordinates.
        graphics.translate(-(hud1 = Hud.getInstance()).offsetX, -(hud2 = Hud.getInstance()).offsetY);
        Graphics canvas = graphics;
        PlayerData self = this;

        Hud hud3;
        Hud hud4;
        // Only the background tiles that overlap the visible area are drawn.
        for(int tile = 0; tile < self.buttonImages.length; ++tile) {
            Hud hud5;
            Hud hud6;
            Hud hud7;
            // Tile i spans i*w to (i+1)*w, where w is that tile's own width, so all tiles are
            // expected to share one width. With w 240, offsetX 300 and viewWidth 240, tile 0
            // (0..240) is skipped, tiles 1 and 2 (240..720) are drawn, and tile 3 (from 720, past
            // 540) is skipped.
            if((tile + 1) * self.buttonImages[tile].getWidth() >= (hud5 = Hud.getInstance()).offsetX && (hud6 = Hud.getInstance()).offsetX + (hud7 = Hud.getInstance()).viewWidth >= tile * self.buttonImages[tile].getWidth()) {
                canvas.drawImage(self.buttonImages[tile], tile * self.buttonImages[tile].getWidth(), 0, 0);
            }
        }

        int posX;
        int posY;
        int marker;
        for(posX = 0; posX < self.cities.length; ++posX) {
            // The value from getPopulation is used as the marker's x and getWealth as its bottom
            // y.
            posY = self.cities[posX].getPopulation();
            int cityY = self.cities[posX].getWealth();
            // Allegiance 0 draws the whole cursorImage with its bottom on the city's y. Allegiance
            // 5 draws nothing, and any other value picks a frame from borderImage that sits 3 px
            // above that y.
            if((marker = self.cities[posX].getAllegiance()) == 0) {
                canvas.setClip(posY - 2, cityY - self.cursorImage.getHeight(), self.cursorImage.getWidth(), self.cursorImage.getHeight());
                canvas.drawImage(self.cursorImage, posY - 2, cityY - self.cursorImage.getHeight(), 0);
            } else if(marker != 5) {
                canvas.setClip(posY, cityY - 3 - 10, 8, 10);
                // marker + 1 << 3 parses as (marker + 1) << 3 because + binds tighter than <<.
                // borderImage is read as a strip of 8-px frames, so allegiance 2 shifts it 24 px
                // left and its fourth frame falls inside the 8x10 clip.
                canvas.drawImage(self.borderImage, posY - (marker + 1 << 3), cityY - 3 - 10, 0);
            }
        }

        // Clears the last city marker's clip before effects and the cursor are drawn.
        canvas.setClip(0, 0, screenWidth, screenHeight);
        boolean finishedOne;
        Effect effect;
        if(self.paused) {
            // At most one effect per queue is marked finished per frame, paced over the animation cycle.
            for(marker = 0; marker < self.messageQueues.length; ++marker) {
                finishedOne = false;

                // Every effect is drawn before the check below, so an effect marked finished here
                // shows its new state only from the next draw.
                for(int effectIndex = 0; effectIndex < self.messageQueues[marker].size(); ++effectIndex) {
                    (effect = (Effect)self.messageQueues[marker].elementAt(effectIndex)).draw(graphics);
                    if(!effect.isFinished() && !finishedOne) {
                        // On the cycle's last frame only the queue's final effect can be marked,
                        // so a queue whose pacing skipped it still ends the cycle with that effect
                        // finished.
                        if(self.animFrame == self.animFrameCount - 1) {
                            if(effectIndex == self.messageQueues[marker].size() - 1) {
                                effect.setFinished(true);
                                finishedOne = true;
                            }
                        } else {
                            int lastFrame;
                            int step;
                            if((lastFrame = self.animFrameCount - 1) >= 1) {
                                // Rounds lastFrame / (size - 1) to the nearest whole frame by
                                // working in tenths. With animFrameCount 11 and four effects, (10
                                // * 10 / 3 + 5) / 10 = (33 + 5) / 10 = 3, so effects 0, 1 and 2
                                // finish on frames 0, 3 and 6, and the last one on frame 9.
                                step = (lastFrame * 10 / (step = self.messageQueues[marker].size() - 1) + 5) / 10;
                                // An effect is finished only on a frame that is an exact multiple
                                // of step and whose quotient equals its index, so each effect gets
                                // a single chance per cycle.
                                if(self.animFrame % step == 0 && self.animFrame / step == effectIndex) {
                                    effect.setFinished(true);
                                    finishedOne = true;
                                }
                            } else if(lastFrame == 0) {
                                effect.setFinished(true);
                                finishedOne = true;
                            }
                        }
                    }
                }
            }

            // The pacing cycle advances once per draw call and only while paused, so calling draw
            // twice in one frame doubles its speed.
            ++self.animFrame;
            if(self.animFrame == self.animFrameCount) {
                self.animFrame = 0;
            }
        }

        UiPanel panel;
        PathPoint pointX;
        PathPoint pointY;
        // These states, and states 2 and 3 with result codes, draw the cursor sprite in map
        // coordinates. The block after the top bar draws it in screen coordinates for state 1 and
        // for state 2 with prompt codes. The two code lists are disjoint, so for any state and
        // code it is drawn at most once.
        if((panel = self.boardButton).active) {
            if(self.menuState != 0 && self.menuState != 5 && self.menuState != 4 && self.menuState != 11) {
                if((self.menuState == 2 || self.menuState == 3) && (self.eventCode == 6 || self.eventCode == 7 || self.eventCode == 8 || self.eventCode == 9 || self.eventCode == 10 || self.eventCode == 11 || self.eventCode == 14 || self.eventCode == 15)) {
                    (panel = self.boardButton).sprite.draw(graphics, (pointX = self.cursor).x, (pointY = self.cursor).y);
                }
            } else {
                (panel = self.boardButton).sprite.draw(graphics, (pointX = self.cursor).x, (pointY = self.cursor).y);
            }
        }

        // Top bar in screen coordinates: year, month, gold and food.
        graphics.translate((hud3 = Hud.getInstance()).offsetX, (hud4 = Hud.getInstance()).offsetY);
        graphics.drawImage(self.iconImage, LayoutConstants.TOP_BAR_X, 0, 0);
        // scrollX is the number printed before the year glyph.
        self.battleMap.drawText(graphics, Integer.toString(self.scrollX), LayoutConstants.TOP_BAR_X + 25, 7);
        self.battleMap.drawText(graphics, "年", LayoutConstants.TOP_BAR_X + 52, 7);
        // A one-digit month is drawn 7 px further right than a two-digit one.
        self.battleMap.drawText(graphics, Integer.toString(self.monthNumber), LayoutConstants.TOP_BAR_X + 55 + (self.monthNumber < 10?16:9), 7);
        self.battleMap.drawText(graphics, "月", LayoutConstants.TOP_BAR_X + 81, 7);
        // During menuState 3 the gold figure shows only on ticks that are multiples of 300, unless
        // the chosen score is 4, which keeps it steady. Food below follows the same rule without
        // the exception.
        if(self.menuState != 3 || self.elapsedTicks % 300 == 0 || self.scores[self.choiceIndex] == 4) {
            graphics.setClip(LayoutConstants.TOP_BAR_X + 98, 7, 14, 14);
            // The 14x14 clip with the image shifted 70 px left shows columns 70..84 of boardImage,
            // which serve as the gold icon. The food icon below uses columns 168..182.
            graphics.drawImage(self.boardImage, LayoutConstants.TOP_BAR_X + 98 - 70, 7, 0);
            String goldText;
            posY = (goldText = Integer.toString(self.players[0].getGold())).length();
            // Right-aligns gold in a five-glyph field of 9 px. A gold value of 320 has 3 digits
            // and starts at TOP_BAR_X + 115 + 18. More than five digits shifts it left.
            self.battleMap.drawText(graphics, goldText, LayoutConstants.TOP_BAR_X + 115 + (5 - posY) * 9, 7);
        }

        if(self.menuState != 3 || self.elapsedTicks % 300 == 0) {
            graphics.setClip(LayoutConstants.TOP_BAR_X + 165, 8, 14, 14);
            graphics.drawImage(self.boardImage, LayoutConstants.TOP_BAR_X + 165 - 168, 8, 0);
            self.battleMap.drawText(graphics, Integer.toString(self.players[0].getFood()), LayoutConstants.TOP_BAR_X + 188, 7);
        }

        UiPanel current;
        UiPanel currentRef;
        if((current = self.cityInfoPanel).active) {
            (current = self.cityInfoPanel).sprite.draw(graphics, LayoutConstants.CITY_PANEL_X, LayoutConstants.CITY_PANEL_Y);
            if((currentRef = self.cityInfoPanel).state == 1) {
                int textX = 0;
                int textY = 0;
                String factionName;
                // cities is indexed with alertCity, which starts at -1, so it must name a city
                // whenever this panel reaches state 1. An empty faction name is shown as "--".
                if((factionName = Faction.factionNames[self.cities[self.alertCity].getAllegiance()]).equals("")) {
                    factionName = "--";
                }

                self.battleMap.drawText(graphics, new StringBuffer().append("所属").append(factionName).toString(), 36, 51);
                self.battleMap.drawText(graphics, self.cities[self.alertCity].getName(), 116, 51);
                self.battleMap.drawText(graphics, "税收", 36, 67);
                self.battleMap.drawText(graphics, Integer.toString(self.cities[self.alertCity].getSupply()), 116, 67);
                self.battleMap.drawText(graphics, "城防", 36, 83);
                self.battleMap.drawText(graphics, Integer.toString(self.cities[self.alertCity].getSoldiers()), 116, 83);
                self.battleMap.drawText(graphics, new StringBuffer().append(City.typeNames[self.cities[self.alertCity].getSizeType()]).append("都市").toString(), 36, 99);
                self.battleMap.drawText(graphics, City.sizeNames[self.cities[self.alertCity].getLevel()], 116, 99);
            }
        }

        Object text;
        if((current = self.actionPanel).active) {
            (current = self.actionPanel).sprite.draw(graphics, LayoutConstants.ACTION_PANEL_X, LayoutConstants.ACTION_PANEL_Y);
            switch(self.menuState) {
            case 1:
                if((current = self.actionPanel).state == 3) {
                    graphics.drawImage(self.backgroundImage, 18 + self.choiceIndex * 50, 300, 0);

                    for(posY = 0; posY < self.scores.length; ++posY) {
                        self.battleMap.drawText(graphics, Faction.factionLabels[self.scores[posY]], 32 + posY * 50, 304);
                    }

                    self.eventQueue.drawFrame(graphics, 21, 282, 0, 20);
                }

                if((current = self.actionPanel).state == 8) {
                    int[] iconX = LayoutConstants.ICON_X;
                    if(self.choiceIndex == 0) {
                        graphics.drawImage(self.backgroundImage, iconX[self.choiceIndex], 300, 0);
                    } else {
                        graphics.drawImage(self.background, iconX[self.choiceIndex], 300, 0);
                    }

                    // ICON_X is indexed for every score, so it needs at least scores.length
                    // entries.
                    for(int labelIndex = 0; labelIndex < self.scores.length; ++labelIndex) {
                        self.battleMap.drawText(graphics, Faction.factionLabels[self.scores[labelIndex]], 14 + iconX[labelIndex], 304);
                    }

                    // With no target while paused, the animation is forced to its finished state
                    // before it is drawn.
                    if(!self.hasTarget && self.paused) {
                        if(!self.animation.isFinished()) {
                            self.animation.setFinished(true);
                        }

                        self.animation.draw(graphics);
                    }

                    self.eventQueue.drawFrame(graphics, 21, 282, 0, 20);
                }

                // Resets the clip the label and frame drawing may have narrowed, so later panels
                // are not cut off.
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                break;
            case 2:
            case 5:
                if((current = self.actionPanel).state == 6) {
                    text = null;
                    switch(self.eventCode) {
                    case 0:
                        self.battleMap.drawText(graphics, "资金不足", 22, 248);
                        break;
                    case 1:
                        self.battleMap.drawText(graphics, new StringBuffer().append("发展").append(City.cityNames[self.alertCity]).append("的税收").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "需", 22, 264);
                        // The cost row reuses the top-bar icons: boardImage at -34 under a clip at
                        // 36 shows columns 70..84 (gold), and at -83 under a clip at 85 shows
                        // 168..182 (food). The row reads as cost in gold plus 1 food.
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -34, 264, 0);
                        self.battleMap.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(85, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -83, 264, 0);
                        self.battleMap.drawText(graphics, "1", 99, 264);
                        self.battleMap.drawText(graphics, "确认吗?", 113, 264);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        self.battleMap.drawText(graphics, "否", 180, 296);
                        if(self.blinkOn) {
                            self.battleMap.drawText(graphics, "0键教学", 82, 296);
                        }
                        break;
                    case 2:
                        self.battleMap.drawText(graphics, new StringBuffer().append("巩固").append(City.cityNames[self.alertCity]).append("的城防").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -34, 264, 0);
                        self.battleMap.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(85, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -83, 264, 0);
                        self.battleMap.drawText(graphics, "1", 99, 264);
                        self.battleMap.drawText(graphics, "确认吗?", 113, 264);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        self.battleMap.drawText(graphics, "否", 180, 296);
                        if(self.blinkOn) {
                            self.battleMap.drawText(graphics, "0键教学", 82, 296);
                        }
                        break;
                    case 3:
                        self.battleMap.drawText(graphics, new StringBuffer().append("对").append(City.cityNames[self.alertCity]).append("征税会降低税收").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "和城防!", 22, 264);
                        self.battleMap.drawText(graphics, "确认吗?", 78, 264);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        self.battleMap.drawText(graphics, "否", 180, 296);
                        if(self.blinkOn) {
                            self.battleMap.drawText(graphics, "0键教学", 82, 296);
                        }
                        break;
                    case 4:
                        self.battleMap.drawText(graphics, new StringBuffer().append("进攻").append(City.cityNames[self.alertCity]).toString(), 22, 248);
                        self.battleMap.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -34, 264, 0);
                        self.battleMap.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(85, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -83, 264, 0);
                        self.battleMap.drawText(graphics, "1", 99, 264);
                        self.battleMap.drawText(graphics, "确认吗?", 113, 264);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        // When campaignFlag is 1 and accel is 13, only "是" is offered.
                        if(self.campaignFlag != 1 || self.accel != 13) {
                            self.battleMap.drawText(graphics, "否", 180, 296);
                        }
                        break;
                    case 5:
                        self.battleMap.drawText(graphics, "不可进攻", 22, 248);
                        break;
                    case 6:
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.alertCity].getName()).append("的税收提高了").append(Integer.toString(self.bonusA)).toString(), 22, 248);
                        break;
                    case 7:
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.alertCity].getName()).append("的城防提高了").append(Integer.toString(self.bonusB)).toString(), 22, 248);
                        break;
                    case 8:
                        self.battleMap.drawText(graphics, new StringBuffer().append("获得资金").append(Integer.toString(self.doneCount)).toString(), 22, 248);
                        // For code 8, bonusA and bonusB hold the decreases as negative numbers and
                        // are printed negated. Codes 6 and 7 print them as they are.
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.alertCity].getName()).append("的税收降低了").append(Integer.toString(-self.bonusA)).toString(), 22, 264);
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.alertCity].getName()).append("的城防降低了").append(Integer.toString(-self.bonusB)).toString(), 22, 280);
                        break;
                    case 9:
                        // Codes 9–11, 14 and 20–23 index cities with activeNode, and 14 also with
                        // endIndex; 12 and 13 index factionNames with defeatedArmy. All of these
                        // start at -1 and must hold valid indices before their code is shown.
                        self.battleMap.drawText(graphics, new StringBuffer().append(Faction.factionNames[self.currentPlayer]).append("军进攻").append(self.cities[self.activeNode].getName()).toString(), 22, 248);
                        break;
                    case 10:
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.activeNode].getName()).append("的城防降低了").append(self.bonusB).toString(), 22, 248);
                        break;
                    case 11:
                        self.battleMap.drawText(graphics, new StringBuffer().append(Faction.factionNames[self.currentPlayer]).append("军夺得了").append(self.cities[self.activeNode].getName()).toString(), 22, 248);
                        break;
                    case 12:
                    case 13:
                        self.battleMap.drawText(graphics, new StringBuffer().append(Faction.factionNames[self.defeatedArmy]).append("军灭亡了！").toString(), 22, 248);
                        break;
                    case 14:
                        self.battleMap.drawText(graphics, new StringBuffer().append(Faction.factionNames[self.currentPlayer]).append("军从").append(self.cities[self.endIndex].getName()).append("进攻").append(self.cities[self.activeNode].getName()).toString(), 22, 248);
                        break;
                    case 15:
                        // Each draw adds 100. The text shows at 100..500 and hides at 600..800,
                        // then the counter resets, giving a 5-on, 3-off blink. The reset is hit
                        // only if idleTicks is a multiple of 100 below 800 on entry.
                        self.idleTicks += 100;
                        if(self.idleTicks <= 500) {
                            self.battleMap.drawText(graphics, new StringBuffer().append(Faction.factionNames[self.currentPlayer]).append("军战略中").toString(), 22, 248);
                        }

                        if(self.idleTicks == 800) {
                            self.idleTicks = 0;
                        }
                        break;
                    case 16:
                        self.battleMap.drawText(graphics, "是否结束本月战略?", 22, 248);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        self.battleMap.drawText(graphics, "否", 180, 296);
                        break;
                    case 17:
                    default:
                        break;
                    case 18:
                        self.battleMap.drawText(graphics, new StringBuffer().append("降低").append(City.cityNames[self.alertCity]).append("的城防").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -34, 264, 0);
                        self.battleMap.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        // Codes 18 and 19 show the same food icon (columns 168..182), 9 px further
                        // right, with the text after it moved by the same amount.
                        graphics.setClip(94, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -74, 264, 0);
                        self.battleMap.drawText(graphics, "1", 108, 264);
                        self.battleMap.drawText(graphics, "确认吗?", 122, 264);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        self.battleMap.drawText(graphics, "否", 180, 296);
                        break;
                    case 19:
                        self.battleMap.drawText(graphics, new StringBuffer().append("降低").append(City.cityNames[self.alertCity]).append("的税收").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -34, 264, 0);
                        self.battleMap.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(94, 264, 14, 14);
                        graphics.drawImage(self.boardImage, -74, 264, 0);
                        self.battleMap.drawText(graphics, "1", 108, 264);
                        self.battleMap.drawText(graphics, "确认吗?", 122, 264);
                        self.battleMap.drawText(graphics, "是", 20, 296);
                        self.battleMap.drawText(graphics, "否", 180, 296);
                        break;
                    case 20:
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.activeNode].getName()).append("的城防只能降低到10").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "不可继续降低", 22, 264);
                        break;
                    case 21:
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.activeNode].getName()).append("的税收只能降低到10").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "不可继续降低", 22, 264);
                        break;
                    case 22:
                        self.battleMap.drawText(graphics, new StringBuffer().append("对").append(self.cities[self.activeNode].getName()).append("使用了降防之计").toString(), 22, 248);
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.activeNode].getName()).append("的城防降低了").append(self.bonusB).toString(), 22, 264);
                        break;
                    case 23:
                        self.battleMap.drawText(graphics, new StringBuffer().append("对").append(self.cities[self.activeNode].getName()).append("使用了降税之计").toString(), 22, 248);
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.activeNode].getName()).append("的税收降低了").append(self.bonusA).toString(), 22, 264);
                        break;
                    case 24:
                        self.battleMap.drawText(graphics, new StringBuffer().append(self.cities[self.alertCity].getName()).append("的税收最高只能到999").toString(), 22, 248);
                        self.battleMap.drawText(graphics, "不可继续发展", 22, 264);
                        break;
                    case 25:
                        byte level = self.cities[self.alertCity].getLevel();
                        posY = 0;
                        // Defence cap depends on the city's size level.
                        if(level == 0) {
                            posY = 300;
                        } else if(level == 1) {
                            posY = 500;
                        } else {
                            posY = 999;
                        }

                        self.battleMap.drawText(graphics, new StringBuffer().append(City.sizeNames[level]).append("城市城防最高").toString(), 22, 248);
                        self.battleMap.drawText(graphics, new StringBuffer().append("最高只能到").append(Integer.toString(posY)).toString(), 22, 264);
                        self.battleMap.drawText(graphics, "不可继续巩固", 22, 280);
                    }
                }
            }
        }

        if((current = self.boardButton).active) {
            switch(self.menuState) {
            case 1:
                (current = self.boardButton).sprite.draw(graphics, (pointX = self.cursor).x, (pointY = self.cursor).y);
                break;
            case 2:
                if(self.eventCode == 1 || self.eventCode == 2 || self.eventCode == 3 || self.eventCode == 4 || self.eventCode == 16 || self.eventCode == 18 || self.eventCode == 19) {
                    (current = self.boardButton).sprite.draw(graphics, (pointX = self.cursor).x, (pointY = self.cursor).y);
                }
                break;
            // States 3 to 10 draw no screen-space cursor.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            }
        }

        if((current = self.fullPanelA).active) {
            // setColor takes packed 0xRRGGBB, here 0x5C1803. The 167x207 rectangle is filled
            // before the centred sprite is drawn over it.
            graphics.setColor(6035459);
            graphics.fillRect(36, 59, 167, 207);
            (current = self.fullPanelA).sprite.setPosition((currentRef = self.fullPanelA).state, (currentRef = self.fullPanelA).index);
            (current = self.fullPanelA).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
        }

        if((current = self.bgmPlayer).active) {
            (current = self.bgmPlayer).sprite.setPosition((currentRef = self.bgmPlayer).state, (currentRef = self.bgmPlayer).index);
            (current = self.bgmPlayer).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
        }

        if((current = self.endSprite).active) {
            (current = self.endSprite).sprite.setPosition((currentRef = self.endSprite).state, (currentRef = self.endSprite).index);
            (current = self.endSprite).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
        }

        FontRenderer fontA;
        FontRenderer fontB;
        FontRenderer fontC;
        if((current = self.ambiencePlayer).active) {
            (current = self.ambiencePlayer).sprite.draw(graphics, LayoutConstants.AMBIENCE_X, LayoutConstants.AMBIENCE_Y);
            if((currentRef = self.ambiencePlayer).state == 1) {
                FontRenderer.getInstance().drawFrame(graphics, 9, 233, 0, 20);
                // The continue button is shown while more text remains.
                if((fontA = FontRenderer.getInstance()).offset < (fontB = FontRenderer.getInstance()).limit - (fontC = FontRenderer.getInstance()).margin) {
                    (panel = self.dialogButton).sprite.setPosition((current = self.dialogButton).state, (currentRef = self.dialogButton).index);
                    (panel = self.dialogButton).sprite.draw(graphics, LayoutConstants.DIALOG_BUTTON_X, LayoutConstants.DIALOG_BUTTON_Y);
                }
            }
        }

        if((current = self.centerDialog).active) {
            (current = self.centerDialog).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
            if((currentRef = self.centerDialog).state == 1) {
                FontRenderer widthFont = FontRenderer.getInstance();
                FontRenderer heightFont = FontRenderer.getInstance();
                // The text is centred across the screen and within a 36-px band from y 130: a
                // 16-px-high font image lands at 130 + 10 = 140.
                FontRenderer.getInstance().drawFrame(graphics, (GameUtil.screenWidth - widthFont.width) / 2, 130 + (36 - heightFont.image.getHeight()) / 2, 0, 20);
            }
        }

        if((current = self.bannerPanel).active) {
            (current = self.bannerPanel).sprite.draw(graphics, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
            FontRenderer.getInstance().drawFrame(graphics, 8, 32, 16777215, 20);
        }

        // State 12 lets the app's menu paint over the finished map and panels.
        if(self.menuState == 12) {
            self.app.menuState.paint(graphics);
        }

        if(self.menuState == 13) {
            self.camera.setOffset(0, -1);
            self.camera.draw(graphics, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the label is centred 20 px above
            // the screen midline.
            graphics.drawString("确定返回", GameUtil.screenWidth >> 1, (GameUtil.screenHeight >> 1) - 20, 17);
        }

    }

}
