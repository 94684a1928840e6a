package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds the campaign board: cities, their adjacency lists and the factions. update() moves that
 * board forward one frame per call. Faction 0 is the human player; every other faction is played
 * by the decision steps under eventCode 15.
 */
public final class PlayerData implements Screen
{
    private GameScreen app;
    public static int screenWidth;
    public static int screenHeight;
    private Random random;
    private GlyphTextRenderer battleMap;
    private City[] cities;
    private int[][] adjacency;
    private Faction[] players;
    private int currentPlayer;
    private int alertCity = -1;
    private int[] scores;
    private int choiceIndex = 0;
    public int phase = 1;
    public int focusIndex = 0;
    public int cursor2 = 0;
    private Image[] buttonImages;
    private Image background;
    private Image boardImage;
    private Image backgroundImage2;
    private Image overlayImage;
    private UiPanel boardButton;
    private UiPanel actionPanel;
    private UiPanel cityInfoPanel;
    private UiPanel ambiencePlayer;
    private UiPanel centerDialog;
    private UiPanel bannerPanel;
    private PathPoint cursor;
    private int savedX;
    private int savedY;
    private boolean actionPending;
    private int hitCount = 0;
    private int missCount = 0;
    private int idleTicks;
    private boolean paused;
    public int scrollX;
    public int monthNumber;
    private UiPanel fullPanelA;
    private UiPanel bgmPlayer;
    private UiPanel endSprite;
    private int menuIndex;
    private int menuState;
    private int gravity;
    private int activeNode = -1;
    private int endIndex = -1;
    public int aiThreshold = 0;
    public boolean needsRefresh = false;
    private Animation camera;
    private boolean hasTarget;
    private int eventCode = -1;
    private int aiStep = -1;
    private int cost = 0;
    private int bonusA = 0;
    private int bonusB = 0;
    private int doneCount = 0;
    public int campaignFlag;
    public int accel;
    private int delay = 0;
    public boolean[] unlocked;
    private int elapsed = 0;
    private boolean blinkOn;
    private int blinkCounter = 0;
    private FontRenderer eventQueue;
    private int countdown = 0;
    private int defeatedArmy = -1;

    /**
     * Runs one frame. menuState picks the handler, and most handlers only start an animation or a
     * timer before leaving. The blocks after the switch notice the finished animation on a later
     * frame and move menuState on. The values used are: 0 map cursor, 1 action menu open, 2 action
     * result or yes/no question (eventCode picks which), 3 applying a paid action, 4 short wait
     * after an action, 5 turn handover, 6 waiting on a battle, 7 and 8 scrolling end text, 9 pause
     * menu, 11 cursor glide to a threatened city, 12 help, 13 quit question. No case handles
     * menuState 10, so nothing in this method leaves it.
     */
    public final void update()
    {
        switch (this.menuState) {
            case 0:
                // While tutorial step 8 runs with the ambience panel closed, the cursor is driven
                // here and every key is ignored.
                if (this.campaignFlag == 1 && this.accel == 8 && !this.ambiencePlayer.active) {
                    // tutorial: walk the cursor over every city of the player
                    if (--this.countdown == 0 && this.delay < this.players[0].cityCount()) {
                        // delay is raised before it is used as an index, so each 10-frame step
                        // shows the next city in the faction's list. Once delay equals cityCount,
                        // the walk ends and step 9 opens its dialog.
                        this.delay++;
                        if (this.delay == this.players[0].cityCount()) {
                            this.accel = 9;
                            this.centerDialog.active = true;
                            this.centerDialog.setStateAndIndex(0, 1);
                            this.setButtonFlags(false, true);
                            break;
                        }
                        this.countdown = 10;
                        byte cityIndex = this.players[0].getCity(this.delay).getNameIndex();
                        // getPopulation() and getWealth() serve as the city's screen x and y
                        // wherever the cursor is put on a city.
                        this.cursor.setPosition(this.cities[cityIndex].getPopulation(), this.cities[cityIndex].getWealth());
                    }
                    break;
                }
                // Cursor keys are ignored while tutorial step 11 runs, while the board button is
                // flagged, or while its press animation (state 2) plays.
                if (this.campaignFlag == 1 && this.accel == 11 || this.boardButton.flagged || this.boardButton.state == 2) {
                    break;
                }
                if (GameUtil.isUpPressed()) {
                    if (this.cursor.y > 20) {
                        // Holding a key speeds the cursor up: clampedLevel turns the count of
                        // consecutive moving frames into a step size. The move is applied before
                        // clamping, so a large step cannot leave the band y 20..screenHeight, x
                        // 9..screenWidth - 9.
                        this.hitCount = clampedLevel(this.missCount);
                        this.missCount++;
                        this.cursor.translate(0, -this.hitCount);
                        if (this.cursor.y < 20) {
                            this.cursor.setPosition(this.cursor.x, 20);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isDownPressed()) {
                    if (this.cursor.y < screenHeight) {
                        this.hitCount = clampedLevel(this.missCount);
                        this.missCount++;
                        this.cursor.translate(0, this.hitCount);
                        if (this.cursor.y > screenHeight) {
                            this.cursor.setPosition(this.cursor.x, screenHeight);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isLeftPressed()) {
                    if (this.cursor.x > 9) {
                        this.hitCount = clampedLevel(this.missCount);
                        this.missCount++;
                        this.cursor.translate(-this.hitCount, 0);
                        if (this.cursor.x < 9) {
                            this.cursor.setPosition(9, this.cursor.y);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isRightPressed()) {
                    if (this.cursor.x < screenWidth - 9) {
                        this.hitCount = clampedLevel(this.missCount);
                        this.missCount++;
                        this.cursor.translate(this.hitCount, 0);
                        if (this.cursor.x > screenWidth - 9) {
                            this.cursor.setPosition(screenWidth - 9, this.cursor.y);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isFirePressed()) {
                    // Fire works only on an idle button with a city selected.
                    if (this.boardButton.state == 0 && this.alertCity != -1) {
                        AudioManager.playClick();
                        this.boardButton.setStateAndIndex(2, 1);
                        this.setButtonFlags(true, true);
                    }
                    break;
                }
                // Opens the pause menu on its first entry. endSprite state 12 or 11 mirrors the
                // sound setting, the same pair the sound entry toggles.
                if (GameUtil.isLeftSoftPressed()) {
                    AudioManager.playClick();
                    this.cityInfoPanel.active = false;
                    this.menuState = 9;
                    this.menuIndex = 0;
                    this.fullPanelA.active = true;
                    this.bgmPlayer.active = true;
                    this.bgmPlayer.setStateAndIndex(1, -1);
                    this.endSprite.active = true;
                    if (this.app.menuState.soundOn) {
                        this.endSprite.setStateAndIndex(12, -1);
                        break;
                    }
                    this.endSprite.setStateAndIndex(11, -1);
                    break;
                }
                if (GameUtil.isRightSoftPressed()) {
                    AudioManager.playClick();
                    // With a city selected, the end-turn request waits until the city panel has
                    // finished opening (state 1).
                    if (this.alertCity != -1 && this.cityInfoPanel.state != 1) {
                        break;
                    }
                    // The free cursor position is kept for the places that restore it when nothing
                    // is selected, including after the turn ends.
                    this.savedX = this.cursor.x;
                    this.savedY = this.cursor.y;
                    // Event 16 is the end-turn question, and actionPanel state 5 opens the panel
                    // that asks it.
                    this.eventCode = 16;
                    this.menuState = 2;
                    this.setButtonFlags(false, true);
                    this.cityInfoPanel.active = false;
                    this.actionPanel.active = true;
                    this.actionPanel.setStateAndIndex(5, 1);
                    break;
                }
                // No key this frame, so missCount resets and the next press starts with the
                // smallest step.
                this.missCount = 0;
                AudioManager.playClick();
                this.boardButton.setStateAndIndex(0, -1);
                break;
            case 1:
                if (!this.boardButton.flagged) {
                    // Panel state 3 is the menu for one of the player's own cities and state 8 the
                    // menu for any other city. Both take keys only while the board button is idle.
                    if (this.actionPanel.state == 3 && this.boardButton.state == 0) {
                        if (GameUtil.isLeftPressed()) {
                            AudioManager.playClick();
                            if (this.choiceIndex > 0) {
                                this.choiceIndex--;
                                // Own-city slots are 50 pixels apart starting at x 44, so choice 2
                                // puts the cursor at x 144, y 307.
                                this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                                this.eventQueue.show(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                        } else if (GameUtil.isRightPressed()) {
                            AudioManager.playClick();
                            if (this.choiceIndex < this.scores.length - 1) {
                                this.choiceIndex++;
                                this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                                this.eventQueue.show(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                        } else if (GameUtil.isFirePressed()) {
                            AudioManager.playClick();
                            // Fire plays the button press. When it ends, the post-switch block
                            // closes this panel and moves to menuState 2.
                            this.setButtonFlags(true, true);
                            this.boardButton.setStateAndIndex(2, 1);
                        } else if (GameUtil.isRightSoftPressed()) {
                            AudioManager.playClick();
                            // Right soft closes the panel with state 4 while menuState stays 1,
                            // and the post-switch block treats that as a cancel back to the map.
                            // The fire path also ends in state 4 or 9, but it switches to
                            // menuState 2 first, where the same states mean a choice was made.
                            this.setButtonFlags(false, true);
                            this.actionPanel.setStateAndIndex(4, 1);
                        }
                    }
                    if (this.actionPanel.state == 8 && this.boardButton.state == 0) {
                        // Tutorial step 11 lets countdown run before handing over to step 12,
                        // which then ignores every key here.
                        if (this.campaignFlag == 1 && this.accel == 11 && this.countdown > 0) {
                            this.countdown--;
                            if (this.countdown == 0) {
                                this.accel = 12;
                                this.ambiencePlayer.active = true;
                                this.ambiencePlayer.setStateAndIndex(0, 1);
                                this.ambiencePlayer.sprite.setPosition(0, 1);
                                this.actionPanel.active = false;
                                this.setButtonFlags(false, true);
                            }
                            break;
                        }
                        if (this.campaignFlag == 1 && this.accel == 12) {
                            break;
                        }
                        if (this.campaignFlag == 1 && this.accel == 13) {
                            if (!this.centerDialog.active && GameUtil.isFirePressed()) {
                                AudioManager.playClick();
                                this.setButtonFlags(true, true);
                                this.boardButton.setStateAndIndex(2, 1);
                                this.app.mapState.setSelectedItems(new int[] {7, 9, 10, 13});
                            }
                            break;
                        }
                        // After the first move, slots for other cities are placed by
                        // LayoutConstants.itemOffsets instead of the 50-pixel spacing.
                        int[] itemOffsets = LayoutConstants.itemOffsets;
                        if (GameUtil.isLeftPressed()) {
                            AudioManager.playClick();
                            if (this.choiceIndex > 0) {
                                this.choiceIndex--;
                                this.cursor.setPosition(26 + itemOffsets[this.choiceIndex], 307);
                                this.eventQueue.show(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                            break;
                        }
                        if (GameUtil.isRightPressed()) {
                            AudioManager.playClick();
                            if (this.choiceIndex < this.scores.length - 1) {
                                this.choiceIndex++;
                                this.cursor.setPosition(26 + itemOffsets[this.choiceIndex], 307);
                                this.eventQueue.show(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                            break;
                        }
                        if (GameUtil.isFirePressed()) {
                            AudioManager.playClick();
                            this.setButtonFlags(true, true);
                            this.boardButton.setStateAndIndex(2, 1);
                            break;
                        }
                        if (GameUtil.isRightSoftPressed()) {
                            AudioManager.playClick();
                            this.setButtonFlags(false, true);
                            this.actionPanel.setStateAndIndex(9, 1);
                        }
                    }
                }
                break;
            case 2:
                // Acts only once actionPanel has reached its open state 6 and the button is idle.
                if (!this.boardButton.flagged && this.actionPanel.state == 6 && this.boardButton.state == 0) {
                    // Tutorial step 13 accepts only fire or left soft to confirm the attack.
                    if (this.campaignFlag == 1 && this.eventCode == 4 && this.accel == 13) {
                        if (!GameUtil.isFirePressed() && !GameUtil.isLeftSoftPressed()) {
                            break;
                        }
                        AudioManager.playClick();
                        this.boardButton.setStateAndIndex(2, 1);
                        this.setButtonFlags(true, true);
                        break;
                    }
                    // In campaign stage 2, events 1, 2 and 3 are gated by unlocked[0], unlocked[1]
                    // and unlocked[4]. The first time one of them is raised, it waits out
                    // countdown (8 when this state was entered from the menu) and then opens its
                    // tutorial at step 16, 20 or 30. The value -10 marks a finished countdown: it
                    // fails the > 0 test and matches the triggers below. The dialog handler stores
                    // -10 again after a lesson, so the countdown does not restart.
                    if (this.campaignFlag == 2) {
                        if ((this.eventCode == 1 && !this.unlocked[0] || this.eventCode == 2 && !this.unlocked[1] || this.eventCode == 3 && !this.unlocked[4])
                                && this.countdown > 0) {
                            this.countdown--;
                            if (this.countdown == 0) {
                                this.countdown = -10;
                            }
                            break;
                        }
                        if (this.eventCode == 1 && !this.unlocked[0] && this.countdown == -10) {
                            this.accel = 16;
                            this.actionPanel.active = false;
                            this.setButtonFlags(false, true);
                            this.ambiencePlayer.active = true;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            break;
                        }
                        if (this.eventCode == 2 && !this.unlocked[1] && this.countdown == -10) {
                            this.accel = 20;
                            this.actionPanel.active = false;
                            this.setButtonFlags(false, true);
                            this.ambiencePlayer.active = true;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            break;
                        }
                        if (this.eventCode == 3 && !this.unlocked[4] && this.countdown == -10) {
                            this.accel = 30;
                            this.actionPanel.active = false;
                            this.setButtonFlags(false, true);
                            this.ambiencePlayer.active = true;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            break;
                        }
                    }
                    // Events 0, 6 to 8 and 20 to 25 are messages shown for the timer set when they
                    // were raised. When it ends or is skipped, play moves to the 5-frame wait in
                    // menuState 4. The cursor goes back to the selected city, or to activeNode for
                    // events 20 to 23.
                    switch (this.eventCode) {
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            if (this.advanceTimerSkippable()) {
                                this.menuState = 4;
                                this.cityInfoPanel.active = false;
                                this.actionPanel.active = false;
                                this.setButtonFlags(true, true);
                                this.startTimer(5);
                                this.paused = false;
                                if (this.eventCode != 0 && this.eventCode != 6 && this.eventCode != 7 && this.eventCode != 8 && this.eventCode != 24 && this.eventCode != 25) {
                                    if (this.eventCode >= 20 && this.eventCode <= 24) {
                                        this.cursor.setPosition(this.cities[this.activeNode].getPopulation(), this.cities[this.activeNode].getWealth());
                                    }
                                    break;
                                }
                                this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 16:
                        case 18:
                        case 19:
                            // Events 1 to 4, 16, 18 and 19 are yes/no questions. blinkOn flips
                            // every 5 frames, a 10-frame blink. Left and right only change the
                            // choice. Fire confirms it, and each soft key picks its side and
                            // confirms in one press.
                            this.blinkCounter++;
                            if (this.blinkCounter >= 5) {
                                this.blinkCounter = 0;
                                this.blinkOn = !this.blinkOn;
                            }
                            if (GameUtil.isLeftPressed()) {
                                AudioManager.playClick();
                                this.setShowingMenu(true);
                                break;
                            }
                            if (GameUtil.isRightPressed()) {
                                AudioManager.playClick();
                                this.setShowingMenu(false);
                                break;
                            }
                            if (GameUtil.isFirePressed()) {
                                AudioManager.playClick();
                                this.boardButton.setStateAndIndex(2, 1);
                                this.setButtonFlags(true, true);
                                break;
                            }
                            if (GameUtil.isLeftSoftPressed()) {
                                AudioManager.playClick();
                                this.setShowingMenu(true);
                                this.boardButton.setStateAndIndex(2, 1);
                                this.setButtonFlags(true, true);
                                break;
                            }
                            if (GameUtil.isRightSoftPressed()) {
                                AudioManager.playClick();
                                this.setShowingMenu(false);
                                this.boardButton.setStateAndIndex(2, 1);
                                this.setButtonFlags(true, true);
                                break;
                            }
                            // Key code 48 is the 0 key in MIDP (Canvas.KEY_NUM0). It replays the
                            // tutorial for events 1, 2 and 3 at the same steps the first-use
                            // trigger uses.
                            if (GameUtil.isKeyCode(48)) {
                                AudioManager.playClick();
                                if (this.eventCode == 1) {
                                    this.accel = 16;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.ambiencePlayer.active = true;
                                    this.ambiencePlayer.setStateAndIndex(0, 1);
                                    break;
                                }
                                if (this.eventCode == 2) {
                                    this.accel = 20;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.ambiencePlayer.active = true;
                                    this.ambiencePlayer.setStateAndIndex(0, 1);
                                    break;
                                }
                                if (this.eventCode == 3) {
                                    this.accel = 30;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.ambiencePlayer.active = true;
                                    this.ambiencePlayer.setStateAndIndex(0, 1);
                                }
                            }
                            break;
                        case 5:
                            // Event 5 follows an attack choice with no target. After its message
                            // the tutorial moves to step 33 and menuState 10.
                            if (this.advanceTimerSkippable()) {
                                this.actionPanel.active = false;
                                this.cityInfoPanel.active = false;
                                this.setButtonFlags(false, false);
                                this.paused = false;
                                this.ambiencePlayer.active = true;
                                this.ambiencePlayer.setStateAndIndex(0, 1);
                                this.accel = 33;
                                this.menuState = 10;
                            }
                            break;
                        case 9:
                            // Event 9 follows the player's paid attack. needsRefresh is cleared
                            // before the battle so that menuState 6 waits for it to be set again.
                            if (this.advanceTimerSkippable()) {
                                this.paused = false;
                                this.cityInfoPanel.active = false;
                                this.actionPanel.active = false;
                                this.menuState = 6;
                                this.needsRefresh = false;
                                this.app.startBattle();
                                this.app.setState(2, 0);
                            }
                            break;
                        case 10:
                            if (this.advanceTimerSkippable()) {
                                // A city changes hands only when the battle left it with 0
                                // soldiers. The old owner loses it unless its allegiance was 5.
                                // The new owner gets a fixed garrison and a supply cut set by size
                                // type: type 0 gets 50 soldiers and -100 supply, type 1 gets 100
                                // soldiers and -50 supply. Other size types keep their values.
                                // defeatedArmy keeps the old owner for event 11, or -1 when
                                // nothing was taken.
                                boolean captured = false;
                                if (this.cities[this.activeNode].getSoldiers() == 0) {
                                    captured = true;
                                    int owner = this.cities[this.activeNode].getAllegiance();
                                    this.defeatedArmy = owner;
                                    if (owner != 5) {
                                        this.players[owner].removeCity(this.cities[this.activeNode]);
                                    }
                                    this.cities[this.activeNode].setAllegiance((byte) this.currentPlayer);
                                    if (this.cities[this.activeNode].getSizeType() == 0) {
                                        this.cities[this.activeNode].setSoldiers(50);
                                        this.cities[this.activeNode].addSupply(-100);
                                    } else if (this.cities[this.activeNode].getSizeType() == 1) {
                                        this.cities[this.activeNode].setSoldiers(100);
                                        this.cities[this.activeNode].addSupply(-50);
                                    }
                                    this.players[this.currentPlayer].addCity(this.cities[this.activeNode]);
                                } else {
                                    this.defeatedArmy = -1;
                                }
                                if (captured) {
                                    this.cityInfoPanel.active = false;
                                    this.eventCode = 11;
                                    this.setButtonFlags(true, false);
                                    this.startTimer(30);
                                } else if (this.currentPlayer == 0) {
                                    this.menuState = 4;
                                    this.cityInfoPanel.active = false;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(true, true);
                                    this.startTimer(5);
                                } else {
                                    this.menuState = 5;
                                }
                                // The player's result is saved in all four sections and followed
                                // by dialog message 201, whether or not the city fell.
                                if (this.currentPlayer == 0) {
                                    this.saveSection(1);
                                    this.saveSection(2);
                                    this.saveSection(3);
                                    this.saveSection(4);
                                    this.centerDialog.active = true;
                                    this.elapsed = 201;
                                    this.centerDialog.setStateAndIndex(0, 1);
                                }
                            }
                            break;
                        case 11:
                            if (this.advanceTimerSkippable()) {
                                // A faction left with no cities is out of the game: event 12 if it
                                // was faction 0, event 13 otherwise.
                                if (this.defeatedArmy != -1 && this.defeatedArmy != 5 && this.players[this.defeatedArmy].cityCount() == 0) {
                                    if (this.defeatedArmy == 0) {
                                        this.cityInfoPanel.active = false;
                                        this.eventCode = 12;
                                        this.setButtonFlags(false, false);
                                        this.startTimer(30);
                                        break;
                                    }
                                    this.cityInfoPanel.active = false;
                                    this.eventCode = 13;
                                    this.setButtonFlags(false, false);
                                    this.startTimer(30);
                                    break;
                                }
                                if (this.currentPlayer == 0) {
                                    this.eventCode = 17;
                                    this.cityInfoPanel.active = false;
                                    this.actionPanel.active = false;
                                    this.centerDialog.active = true;
                                    this.centerDialog.setStateAndIndex(0, 1);
                                    // nextInt() % 3 lies in -2..2, so the absolute value is 0, 1
                                    // or 2 and elapsed becomes 100, 101 or 102. The center dialog
                                    // grants the matching reward when it closes, and event 17
                                    // waits for that dialog.
                                    this.elapsed = Math.abs(this.random.nextInt() % 3) + 100;
                                    break;
                                }
                                this.cityInfoPanel.active = false;
                                this.menuState = 5;
                            }
                            break;
                        case 12:
                            if (this.advanceTimerSkippable()) {
                                FontRenderer.getInstance().show(this.getMessage(402), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
                                this.bannerPanel.active = true;
                                this.menuState = 8;
                            }
                            break;
                        case 13:
                            if (this.advanceTimerSkippable()) {
                                this.players[this.defeatedArmy].setActive(true);
                                if (this.currentPlayer == 0) {
                                    // The player wins only by owning every city. Otherwise play
                                    // goes on through menuState 4.
                                    if (this.players[this.currentPlayer].cityCount() == this.cities.length) {
                                        FontRenderer.getInstance().show(this.getMessage(400), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
                                        this.bannerPanel.active = true;
                                        this.menuState = 7;
                                        break;
                                    }
                                    this.menuState = 4;
                                    this.cityInfoPanel.active = false;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.startTimer(5);
                                    break;
                                }
                                this.menuState = 5;
                            }
                            break;
                        case 14:
                            if (this.advanceTimerSkippable()) {
                                // Event 14 ends a computer attack. If the target belongs to the
                                // player the battle is fought. Otherwise the result is settled
                                // here without one.
                                if (this.cities[this.activeNode].getAllegiance() == 0) {
                                    this.paused = false;
                                    this.cityInfoPanel.active = false;
                                    this.actionPanel.active = false;
                                    this.menuState = 6;
                                    this.needsRefresh = false;
                                    this.app.startBattle();
                                    this.app.setState(2, 0);
                                    break;
                                }
                                this.paused = false;
                                // Outcome = supply gap / 5 plus 35..65, clamped to 0..100. With
                                // attacker supply 300 and target supply 100 it is 40 + 35..65 =
                                // 75..105, so any random part of 25 or more caps at 100. A gap of
                                // -500 gives -65..-35, which clamps to 0.
                                int resultValue = (this.cities[this.endIndex].getSupply() - this.cities[this.activeNode].getSupply()) / 5
                                        + Math.abs(this.random.nextInt() % 31) + 35;
                                if (resultValue > 100) {
                                    resultValue = 100;
                                } else if (resultValue < 0) {
                                    resultValue = 0;
                                }
                                this.aiThreshold = resultValue;
                                this.applyPenalty();
                            }
                            break;
                        case 15:
                            // computer player's turn, one decision step per frame
                            switch (this.aiStep) {
                                // Recruiting pass. gravity is the city level being served, and
                                // menuState 5 resets it to 2 each time it sends control back here.
                                // caps[tier][gravity] is the soldier ceiling. tier depends on the
                                // city count: faction 4 or 9+ cities use row 0, 5 to 8 use row 2,
                                // 2 to 4 use row 1, one city uses row 3, and none uses row 0.
                                // Example: 3 cities at gravity 2 give a cap of 700.
                                case 0: {
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    int[][] caps = {{200, 300, 400}, {300, 500, 700}, {200, 400, 500}, {300, 500, 999}};
                                    int tier = 0;
                                    if (this.currentPlayer == 4) {
                                        tier = 0;
                                    } else if (cityCount >= 9) {
                                        tier = 0;
                                    } else if (cityCount >= 5) {
                                        tier = 2;
                                    } else if (cityCount >= 2) {
                                        tier = 1;
                                    } else if (cityCount >= 1) {
                                        tier = 3;
                                    }
                                    int cap = caps[tier][this.gravity];
                                    for (int s = 0; s < cityCount; s++) {
                                        City city = this.players[this.currentPlayer].getCity(s);
                                        if (city.getLevel() == this.gravity && city.getSoldiers() < cap) {
                                            // At most one city is recruited per pass. menuState 5
                                            // then restarts the pass at gravity 2, so the higher
                                            // levels keep filling first.
                                            city.recruit();
                                            this.players[this.currentPlayer].refreshTotals();
                                            this.menuState = 5;
                                            break;
                                        }
                                        // The last city was reached with no recruit, so the next
                                        // frame tries one level lower. After level 0 the faction
                                        // moves on to aiStep 1.
                                        if (s == cityCount - 1) {
                                            if (this.gravity == 2) {
                                                this.gravity = 1;
                                            } else if (this.gravity == 1) {
                                                this.gravity = 0;
                                            } else if (this.gravity == 0) {
                                                this.aiStep = 1;
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    // Out of 100 rolls, 25 harvest the richest city, 70 try the
                                    // poorest, and 5 go straight to attacking.
                                    int roll = Math.abs(this.random.nextInt()) % 100;
                                    if (roll <= 24) {
                                        this.aiStep = 2;
                                        break;
                                    }
                                    if (roll <= 94) {
                                        this.aiStep = 3;
                                        break;
                                    }
                                    this.aiStep = 4;
                                    break;
                                }
                                case 2: {
                                    // Harvests a city with the highest supply, chosen at random
                                    // among ties. Only cities after index 0 that match or beat the
                                    // running maximum are collected. When that list is empty, the
                                    // step goes to attacking instead of harvesting.
                                    Vector gold = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    City richestCity = this.players[this.currentPlayer].getCity(0);
                                    for (int j = 1; j < cityCount; j++) {
                                        City originalCity = this.players[this.currentPlayer].getCity(j);
                                        if (richestCity.getSupply() < originalCity.getSupply()) {
                                            richestCity = originalCity;
                                            gold.removeAllElements();
                                            gold.addElement(originalCity);
                                        } else if (richestCity.getSupply() == originalCity.getSupply()) {
                                            gold.addElement(originalCity);
                                        }
                                    }
                                    if (gold.size() > 0) {
                                        ((City) gold.elementAt(Math.abs(this.random.nextInt()) % gold.size())).harvest();
                                        this.players[this.currentPlayer].refreshTotals();
                                        this.menuState = 5;
                                        break;
                                    }
                                    this.aiStep = 4;
                                    break;
                                }
                                case 3: {
                                    Vector gold = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    // An empty list means city 0 is the only city or has strictly
                                    // the lowest supply, so that city is harvested. Otherwise the
                                    // tied lowest cities are harvested only while their supply is
                                    // below 10 * (weaponLevel + phase + armorLevel) / 3. For
                                    // example, weapon 2, phase 1 and armor 3 give 20. Above that
                                    // threshold the step goes to attacking.
                                    City poorestCity = this.players[this.currentPlayer].getCity(0);
                                    for (int j = 1; j < cityCount; j++) {
                                        City originalCity = this.players[this.currentPlayer].getCity(j);
                                        if (poorestCity.getSupply() > originalCity.getSupply()) {
                                            poorestCity = originalCity;
                                            gold.removeAllElements();
                                            gold.addElement(originalCity);
                                        } else if (poorestCity.getSupply() == originalCity.getSupply()) {
                                            gold.addElement(originalCity);
                                        }
                                    }
                                    if (gold.size() == 0) {
                                        poorestCity.harvest();
                                        this.players[this.currentPlayer].refreshTotals();
                                        this.menuState = 5;
                                        break;
                                    }
                                    if (poorestCity.getSupply() < 10
                                            * (this.app.bonusState.weaponLevel + this.phase + this.app.bonusState.armorLevel) / 3) {
                                        ((City) gold.elementAt(Math.abs(this.random.nextInt()) % gold.size())).harvest();
                                        this.players[this.currentPlayer].refreshTotals();
                                        this.menuState = 5;
                                        break;
                                    }
                                    this.aiStep = 4;
                                    break;
                                }
                                // First attack choice: a foreign neighbour with 0 soldiers. A
                                // target is added once for every own city bordering it, so targets
                                // with more own neighbours are picked more often.
                                case 4: {
                                    Vector novice = new Vector(2, 2);
                                    Vector vector_adversary = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ally = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ally].length; k++) {
                                            if (this.cities[this.adjacency[ally][k]].getSoldiers() == 0
                                                    && this.cities[this.adjacency[ally][k]].getAllegiance() != this.currentPlayer) {
                                                novice.addElement(new Integer(this.adjacency[ally][k]));
                                            }
                                        }
                                    }
                                    if (novice.size() == 0) {
                                        this.aiStep = 7;
                                        break;
                                    }
                                    this.activeNode = ((Integer) novice.elementAt(Math.abs(this.random.nextInt()) % novice.size())).intValue();
                                    // The origin is picked among the target's neighbours owned by
                                    // this faction. This relies on adjacency listing each link in
                                    // both directions. If the own city that found the target is
                                    // missing from the target's list, the list stays empty and the
                                    // modulo by its size throws ArithmeticException.
                                    for (int k = 0; k < this.adjacency[this.activeNode].length; k++) {
                                        if (this.cities[this.adjacency[this.activeNode][k]].getAllegiance() == this.currentPlayer) {
                                            vector_adversary.addElement(new Integer(this.adjacency[this.activeNode][k]));
                                        }
                                    }
                                    this.endIndex = ((Integer) vector_adversary.elementAt(Math.abs(this.random.nextInt()) % vector_adversary.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].refreshTotals();
                                    // If the cursor already sits on the target, aiStep 6 only
                                    // waits out this 16-frame timer. Otherwise the cursor first
                                    // glides there.
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                // Entered from menuState 5 together with a 24-frame timer, so a
                                // computer turn opens with a pause before its first decision.
                                case 5:
                                    if (this.isTimerDone()) {
                                        this.aiStep = 0;
                                    }
                                    break;
                                case 6:
                                    // Glides the cursor 16 pixels per axis per frame, clamping so
                                    // the last step lands exactly on the city. For example, x goes
                                    // 100, 116, 130 for a city at 130. On arrival the 16-frame
                                    // timer starts; when it ends, event 14 settles the attack
                                    // after 30 more frames.
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        if (this.isTimerDone()) {
                                            this.eventCode = 14;
                                            this.startTimer(30);
                                            this.cityInfoPanel.active = false;
                                            this.actionPanel.active = true;
                                            this.actionPanel.setStateAndIndex(6, -1);
                                        }
                                        break;
                                    }
                                    if (this.cursor.x < this.cities[this.activeNode].getPopulation()) {
                                        this.cursor.x = this.cursor.x + 16;
                                        if (this.cursor.x > this.cities[this.activeNode].getPopulation()) {
                                            this.cursor.x = this.cities[this.activeNode].getPopulation();
                                        }
                                    } else if (this.cursor.x > this.cities[this.activeNode].getPopulation()) {
                                        this.cursor.x = this.cursor.x - 16;
                                        if (this.cursor.x < this.cities[this.activeNode].getPopulation()) {
                                            this.cursor.x = this.cities[this.activeNode].getPopulation();
                                        }
                                    }
                                    if (this.cursor.y < this.cities[this.activeNode].getWealth()) {
                                        this.cursor.y = this.cursor.y + 16;
                                        if (this.cursor.y > this.cities[this.activeNode].getWealth()) {
                                            this.cursor.y = this.cities[this.activeNode].getWealth();
                                        }
                                    } else if (this.cursor.y > this.cities[this.activeNode].getWealth()) {
                                        this.cursor.y = this.cursor.y - 16;
                                        if (this.cursor.y < this.cities[this.activeNode].getWealth()) {
                                            this.cursor.y = this.cities[this.activeNode].getWealth();
                                        }
                                    }
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                    }
                                    Hud.get().refresh();
                                    break;
                                // Targets are foreign neighbours where (own supply - target
                                // supply) / 5 + 50 exceeds the target's soldiers. Supply 200
                                // against 100 scores 70, enough against 69 soldiers or fewer. Both
                                // lists skip duplicates. The origin is any neighbour of the target
                                // found in vector_adversary, which holds every own city that
                                // passed against some target.
                                case 7: {
                                    Vector novice = new Vector(2, 2);
                                    Vector vector_adversary = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ally = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ally].length; k++) {
                                            int currentCity = this.adjacency[ally][k];
                                            if (this.cities[currentCity].getAllegiance() != this.currentPlayer
                                                    && (this.cities[ally].getSupply() - this.cities[currentCity].getSupply()) / 5 + 50
                                                    > this.cities[currentCity].getSoldiers()) {
                                                Integer a = new Integer(currentCity);
                                                if (!novice.contains(a)) {
                                                    novice.addElement(a);
                                                }
                                                a = new Integer(ally);
                                                if (!vector_adversary.contains(a)) {
                                                    vector_adversary.addElement(a);
                                                }
                                            }
                                        }
                                    }
                                    if (novice.size() == 0) {
                                        this.aiStep = 8;
                                        break;
                                    }
                                    this.activeNode = ((Integer) novice.elementAt(Math.abs(this.random.nextInt()) % novice.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.activeNode].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.activeNode][k]);
                                        if (vector_adversary.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.endIndex = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].refreshTotals();
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                // Same test with the score multiplied by rank - 1. At rank 1 the
                                // product is 0, which no target with 0 or more soldiers beats. At
                                // rank 3 the score doubles.
                                case 8: {
                                    Vector novice = new Vector(2, 2);
                                    Vector vector_adversary = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ally = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ally].length; k++) {
                                            int currentCity = this.adjacency[ally][k];
                                            if (this.cities[currentCity].getAllegiance() != this.currentPlayer
                                                    && ((this.cities[ally].getSupply() - this.cities[currentCity].getSupply()) / 5 + 50)
                                                    * (this.players[this.currentPlayer].getRank() - 1) > this.cities[currentCity].getSoldiers()) {
                                                Integer a = new Integer(currentCity);
                                                if (!novice.contains(a)) {
                                                    novice.addElement(a);
                                                }
                                                a = new Integer(ally);
                                                if (!vector_adversary.contains(a)) {
                                                    vector_adversary.addElement(a);
                                                }
                                            }
                                        }
                                    }
                                    if (novice.size() == 0) {
                                        this.aiStep = 9;
                                        break;
                                    }
                                    this.activeNode = ((Integer) novice.elementAt(Math.abs(this.random.nextInt()) % novice.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.activeNode].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.activeNode][k]);
                                        if (vector_adversary.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.endIndex = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].refreshTotals();
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                // Same test multiplied by rank itself. At rank 1 this repeats step
                                // 7; at rank 3 the score triples.
                                case 9: {
                                    Vector vector_enemy = new Vector(2, 2);
                                    Vector vector_adversary = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ally = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ally].length; k++) {
                                            int currentCity = this.adjacency[ally][k];
                                            if (this.cities[currentCity].getAllegiance() != this.currentPlayer
                                                    && ((this.cities[ally].getSupply() - this.cities[currentCity].getSupply()) / 5 + 50)
                                                    * this.players[this.currentPlayer].getRank() > this.cities[currentCity].getSoldiers()) {
                                                Integer a = new Integer(currentCity);
                                                if (!vector_enemy.contains(a)) {
                                                    vector_enemy.addElement(a);
                                                }
                                                a = new Integer(ally);
                                                if (!vector_adversary.contains(a)) {
                                                    vector_adversary.addElement(a);
                                                }
                                            }
                                        }
                                    }
                                    if (vector_enemy.size() == 0) {
                                        this.aiStep = 10;
                                        break;
                                    }
                                    this.activeNode = ((Integer) vector_enemy.elementAt(Math.abs(this.random.nextInt()) % vector_enemy.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.activeNode].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.activeNode][k]);
                                        if (vector_adversary.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.endIndex = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].refreshTotals();
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                // Last resort: attack the foreign neighbour with the best score
                                // whatever its soldiers. bestScore starts far below any reachable
                                // score; a supply gap of -1000 still gives -150. Targets and
                                // origins are added in pairs, so ties keep each target with its
                                // origin. At least one foreign neighbour has to exist, or the
                                // random pick takes a modulo by 0.
                                case 10: {
                                    Vector novice = new Vector(2, 2);
                                    Vector vector_adversary = new Vector(2, 2);
                                    int bestScore = -100000;
                                    int cityCount = this.players[this.currentPlayer].cityCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte defNode = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[defNode].length; k++) {
                                            int currentCity = this.adjacency[defNode][k];
                                            if (this.cities[currentCity].getAllegiance() != this.currentPlayer) {
                                                int score = (this.cities[defNode].getSupply() - this.cities[currentCity].getSupply()) / 5 + 50;
                                                if (bestScore < score) {
                                                    bestScore = score;
                                                    novice.removeAllElements();
                                                    vector_adversary.removeAllElements();
                                                    novice.addElement(new Integer(currentCity));
                                                    vector_adversary.addElement(new Integer(defNode));
                                                } else if (bestScore == score) {
                                                    novice.addElement(new Integer(currentCity));
                                                    vector_adversary.addElement(new Integer(defNode));
                                                }
                                            }
                                        }
                                    }
                                    this.activeNode = ((Integer) novice.elementAt(Math.abs(this.random.nextInt()) % novice.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.activeNode].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.activeNode][k]);
                                        if (vector_adversary.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.endIndex = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].refreshTotals();
                                    if (this.cursor.x == this.cities[this.activeNode].getPopulation() && this.cursor.y == this.cities[this.activeNode].getWealth()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 17:
                            // Waits for the reward dialog raised at event 11 to close.
                            if (!this.centerDialog.active) {
                                this.menuState = 4;
                                this.cityInfoPanel.active = false;
                                this.actionPanel.active = false;
                                this.setButtonFlags(true, true);
                                this.startTimer(5);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (this.isTimerDone()) {
                    switch (this.eventCode) {
                        case 1:
                            // Event 1 pays cost (half the supply, fixed when chosen) and adds
                            // supply: +40 for size type 0, +20 for type 1. Event 6 then shows the
                            // result.
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].refreshTotals();
                            if (this.cities[this.alertCity].getSizeType() == 0) {
                                this.bonusA = 40;
                            } else if (this.cities[this.alertCity].getSizeType() == 1) {
                                this.bonusA = 20;
                            }
                            this.cities[this.alertCity].addSupply(this.bonusA);
                            this.eventCode = 6;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 2:
                            // Event 2 pays the same kind of cost and adds 50 soldiers for size
                            // type 0, 100 for type 1.
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].refreshTotals();
                            if (this.cities[this.alertCity].getSizeType() == 0) {
                                this.bonusB = 50;
                            } else if (this.cities[this.alertCity].getSizeType() == 1) {
                                this.bonusB = 100;
                            }
                            this.cities[this.alertCity].addSoldiers(this.bonusB);
                            this.eventCode = 7;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 3:
                            this.players[this.currentPlayer].refreshTotals();
                            // Harvest pays nothing and earns three times the supply, read before
                            // the cut below; supply 200 earns 600 gold. Size type 0 then loses 100
                            // supply and 50 soldiers, type 1 loses 50 supply and 100 soldiers.
                            this.doneCount = this.cities[this.alertCity].getSupply() * 3;
                            this.players[this.currentPlayer].addGold(this.doneCount);
                            if (this.cities[this.alertCity].getSizeType() == 0) {
                                this.bonusA = -100;
                                this.bonusB = -50;
                            } else if (this.cities[this.alertCity].getSizeType() == 1) {
                                this.bonusA = -50;
                                this.bonusB = -100;
                            }
                            this.cities[this.alertCity].addSoldiers(this.bonusB);
                            this.cities[this.alertCity].addSupply(this.bonusA);
                            this.eventCode = 8;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 4:
                            // Attack costs 100 gold. activeNode becomes the target, so event 9 and
                            // the battle use it.
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].refreshTotals();
                            this.activeNode = this.alertCity;
                            this.eventCode = 9;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 18:
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].refreshTotals();
                            this.activeNode = this.alertCity;
                            // Moves out at most 100 soldiers and leaves 10 behind when more than
                            // 10 are present: 150 soldiers give 100, 60 give 50.
                            this.bonusB = this.cities[this.activeNode].getSoldiers() - 10 > 100 ? 100 : this.cities[this.activeNode].getSoldiers() - 10;
                            this.cities[this.activeNode].addSoldiers(-this.bonusB);
                            this.eventCode = 22;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            this.setButtonFlags(true, true);
                            break;
                        case 19:
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].refreshTotals();
                            this.activeNode = this.alertCity;
                            // Same rule for supply: at most 100 moves, and 10 stays behind.
                            this.bonusA = this.cities[this.activeNode].getSupply() - 10 > 100 ? 100 : this.cities[this.activeNode].getSupply() - 10;
                            this.cities[this.activeNode].addSupply(-this.bonusA);
                            this.eventCode = 23;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            this.setButtonFlags(true, true);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (this.isTimerDone()) {
                    // The short wait after an action is over. A pending tutorial step (stage 1
                    // step 13, or stage 2 steps 16, 20 or 30) is shown first. Otherwise the turn
                    // goes to menuState 5.
                    this.eventCode = -1;
                    if (this.campaignFlag == 1 && this.accel == 13) {
                        this.accel = 14;
                        this.ambiencePlayer.setStateAndIndex(0, 1);
                        this.ambiencePlayer.active = true;
                        this.saveSection(4);
                        break;
                    }
                    if (this.campaignFlag == 2) {
                        if (this.accel == 16) {
                            this.accel = 17;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            this.ambiencePlayer.active = true;
                            break;
                        }
                        if (this.accel == 20) {
                            this.accel = 21;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            this.ambiencePlayer.active = true;
                            break;
                        }
                        if (this.accel == 30) {
                            this.accel = 31;
                            this.ambiencePlayer.active = false;
                            this.centerDialog.active = true;
                            this.centerDialog.setStateAndIndex(0, 1);
                            break;
                        }
                    }
                    this.menuState = 5;
                }
                break;
            case 5:
                // A non-zero rank keeps the turn with the current faction. The player gets the map
                // back, and a computer faction runs another decision cycle from aiStep 0.
                // Confirming the end-turn question sets rank to 0.
                if (this.players[this.currentPlayer].getRank() != 0) {
                    if (this.currentPlayer == 0) {
                        if (this.alertCity != -1) {
                            this.cityInfoPanel.active = true;
                            this.cityInfoPanel.setStateAndIndex(0, 1);
                            this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                        } else {
                            this.cityInfoPanel.active = false;
                            this.cursor.setPosition(this.savedX, this.savedY);
                        }
                        Hud.get().refresh();
                        this.boardButton.setStateAndIndex(0, -1);
                        this.setButtonFlags(true, true);
                        this.actionPanel.active = false;
                        this.menuState = 0;
                        break;
                    }
                    this.gravity = 2;
                    this.menuState = 2;
                    this.eventCode = 15;
                    this.aiStep = 0;
                    break;
                }
                // Rank is 0, so the turn passes to the faction findNextFreeRoute returns. Coming
                // back to faction 0 starts a new month.
                this.currentPlayer = this.findNextFreeRoute(this.currentPlayer);
                if (this.currentPlayer == 0) {
                    // scrollX 308 with month 12 ends the campaign with message 401. It is checked
                    // before the month advances.
                    if (this.scrollX == 308 && this.monthNumber == 12) {
                        FontRenderer.getInstance().show(this.getMessage(401), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
                        this.bannerPanel.active = true;
                        this.menuState = 8;
                        break;
                    }
                    // Month 13 moves scrollX on by one before both values reach the setters.
                    this.monthNumber++;
                    if (this.monthNumber == 13) {
                        this.scrollX++;
                    }
                    this.setSoundLevel(this.monthNumber);
                    this.setSliderPos(this.scrollX);
                    // Every unfinished faction runs its turn start and end before the save below,
                    // so the saved state already includes them.
                    for (int i = 0; i < this.players.length; i++) {
                        if (!this.players[i].isFinished()) {
                            this.players[i].beginTurn();
                            this.players[i].endTurn();
                        }
                    }
                    this.saveSection(1);
                    this.saveSection(2);
                    this.saveSection(3);
                    this.saveSection(4);
                    this.centerDialog.active = true;
                    this.elapsed = 201;
                    this.centerDialog.setStateAndIndex(0, 1);
                    // The city of the last action, if any, becomes the selection for the new
                    // month.
                    if (this.activeNode != -1) {
                        this.alertCity = this.activeNode;
                    }
                    if (this.alertCity != -1) {
                        this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                        this.cityInfoPanel.active = true;
                        this.cityInfoPanel.setStateAndIndex(0, 1);
                    } else {
                        this.cursor.setPosition(this.savedX, this.savedY);
                        this.cityInfoPanel.active = false;
                        Hud.get().refresh();
                    }
                    // cities of the player that a neighbouring enemy could take
                    int[] alert = new int[this.players[this.currentPlayer].cityCount()];
                    for (int i = 0; i < alert.length; i++) {
                        alert[i] = this.players[this.currentPlayer].getCity(i).getNameIndex();
                    }
                    for (int i = 0; i < alert.length; i++) {
                        boolean flag = false;
                        // A foreign owner of rank 3 threatens an adjacent city holding 60 soldiers
                        // or fewer (20 * 3 = 60).
                        for (int k = 0; k < this.adjacency[alert[i]].length; k++) {
                            int neighbour = this.adjacency[alert[i]][k];
                            if (this.cities[neighbour].getAllegiance() != this.currentPlayer
                                    && 20 * this.players[this.cities[neighbour].getAllegiance()].getRank() >= this.cities[alert[i]].getSoldiers()) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            alert[i] = -1;
                        }
                    }
                    // 100 means none found, so city indices must stay below 100. Of the threatened
                    // cities, the lowest index is chosen, and menuState 11 glides the cursor to it
                    // under message 500.
                    byte lowest = 100;
                    for (int i = 0; i < alert.length; i++) {
                        if (alert[i] != -1) {
                            lowest = lowest < this.cities[alert[i]].getNameIndex() ? lowest : this.cities[alert[i]].getNameIndex();
                        }
                    }
                    if (lowest != 100) {
                        this.alertCity = lowest;
                        this.setButtonFlags(true, true);
                        this.menuState = 11;
                        this.centerDialog.active = true;
                        this.centerDialog.setStateAndIndex(0, 1);
                        this.elapsed = 500;
                        this.cityInfoPanel.active = false;
                    } else {
                        this.setButtonFlags(true, false);
                        this.menuState = 0;
                    }
                    this.boardButton.setStateAndIndex(0, -1);
                    this.actionPanel.active = false;
                    break;
                }
                // The next faction is computer-controlled. It starts at aiStep 5, so it waits 24
                // frames under the action panel before deciding.
                this.gravity = 2;
                this.menuState = 2;
                this.eventCode = 15;
                this.aiStep = 5;
                this.setButtonFlags(false, false);
                this.cityInfoPanel.active = false;
                this.actionPanel.active = true;
                this.actionPanel.setStateAndIndex(5, 1);
                this.idleTicks = 0;
                this.startTimer(24);
                break;
            case 6:
                // needsRefresh was cleared before the battle started. Once it is set again,
                // applyPenalty takes the result.
                if (this.needsRefresh) {
                    this.applyPenalty();
                }
                break;
            case 7:
            case 8:
                // Scrolls the end text. Either soft key leaves for app state 1.
                if (GameUtil.isUpPressed()) {
                    AudioManager.playClick();
                    if (FontRenderer.getInstance().scrollLimit - FontRenderer.getInstance().scrollPos > 0) {
                        FontRenderer.getInstance().scrollBy(-(FontRenderer.getInstance().scrollPos - 1));
                        break;
                    }
                    FontRenderer.getInstance().scrollTo(0);
                    break;
                }
                if (GameUtil.isDownPressed()) {
                    AudioManager.playClick();
                    if (FontRenderer.getInstance().scrollLimit + FontRenderer.getInstance().scrollPos < FontRenderer.getInstance().scrollEnd) {
                        FontRenderer.getInstance().scrollBy(FontRenderer.getInstance().scrollPos - 1);
                    }
                    break;
                }
                if (!GameUtil.isRightSoftPressed() && !GameUtil.isLeftSoftPressed()) {
                    break;
                }
                AudioManager.playClick();
                this.app.setState(1, 0);
                break;
            case 9:
                if (GameUtil.isUpPressed()) {
                    AudioManager.playClick();
                    // Adding 5 keeps the value non-negative before % 5, so up from entry 0 wraps
                    // to 4.
                    this.menuIndex = (this.menuIndex - 1 + 5) % 5;
                    this.bgmPlayer.setStateAndIndex(1 + this.menuIndex, -1);
                    break;
                }
                if (GameUtil.isDownPressed()) {
                    AudioManager.playClick();
                    this.menuIndex = (this.menuIndex + 1 + 5) % 5;
                    this.bgmPlayer.setStateAndIndex(1 + this.menuIndex, -1);
                    break;
                }
                if (!GameUtil.isFirePressed() && !GameUtil.isLeftSoftPressed()) {
                    if (GameUtil.isRightSoftPressed()) {
                        AudioManager.playClick();
                        this.menuState = 0;
                        this.fullPanelA.active = false;
                        this.bgmPlayer.active = false;
                        this.endSprite.active = false;
                        if (this.alertCity != -1) {
                            this.cityInfoPanel.active = true;
                        }
                    }
                    break;
                }
                AudioManager.playClick();
                if (this.menuIndex == 0) {
                    this.menuState = 0;
                    this.fullPanelA.active = false;
                    this.bgmPlayer.active = false;
                    this.endSprite.active = false;
                    if (this.alertCity != -1) {
                        this.cityInfoPanel.active = true;
                    }
                    break;
                }
                if (this.menuIndex == 1) {
                    this.app.menuState.soundOn = !this.app.menuState.soundOn;
                    if (this.app.menuState.soundOn) {
                        this.app.music.setLooping(true);
                        this.app.music.play();
                        this.endSprite.setStateAndIndex(12, -1);
                        break;
                    }
                    this.app.music.stop();
                    this.endSprite.setStateAndIndex(11, -1);
                    break;
                }
                if (this.menuIndex == 2) {
                    this.saveSection(1);
                    this.saveSection(2);
                    this.saveSection(3);
                    this.saveSection(4);
                    this.centerDialog.active = true;
                    this.centerDialog.setStateAndIndex(0, 1);
                    // Message 200 follows the save. This replaces whatever tutorial step accel
                    // held.
                    this.accel = 200;
                    this.menuState = 0;
                    this.fullPanelA.active = false;
                    this.bgmPlayer.active = false;
                    this.endSprite.active = false;
                    if (this.alertCity != -1) {
                        this.cityInfoPanel.active = true;
                    }
                    break;
                }
                if (this.menuIndex == 3) {
                    this.app.menuState.loadHelp();
                    this.menuState = 12;
                    break;
                }
                if (this.menuIndex == 4) {
                    this.menuState = 13;
                    // The quit screen's Animation is built on first use and then kept.
                    if (this.camera == null) {
                        this.camera = new Animation("/quitui", false);
                    }
                }
                break;
            case 11:
                // Glides the cursor 16 pixels per axis per frame to the threatened city, then
                // holds for 5 frames in menuState 4.
                if (this.cursor.x < this.cities[this.alertCity].getPopulation()) {
                    this.cursor.x = this.cursor.x + 16;
                    if (this.cursor.x > this.cities[this.alertCity].getPopulation()) {
                        this.cursor.x = this.cities[this.alertCity].getPopulation();
                    }
                } else if (this.cursor.x > this.cities[this.alertCity].getPopulation()) {
                    this.cursor.x = this.cursor.x - 16;
                    if (this.cursor.x < this.cities[this.alertCity].getPopulation()) {
                        this.cursor.x = this.cities[this.alertCity].getPopulation();
                    }
                }
                if (this.cursor.y < this.cities[this.alertCity].getWealth()) {
                    this.cursor.y = this.cursor.y + 16;
                    if (this.cursor.y > this.cities[this.alertCity].getWealth()) {
                        this.cursor.y = this.cities[this.alertCity].getWealth();
                    }
                } else if (this.cursor.y > this.cities[this.alertCity].getWealth()) {
                    this.cursor.y = this.cursor.y - 16;
                    if (this.cursor.y < this.cities[this.alertCity].getWealth()) {
                        this.cursor.y = this.cities[this.alertCity].getWealth();
                    }
                }
                Hud.get().refresh();
                if (this.cursor.x == this.cities[this.alertCity].getPopulation() && this.cursor.y == this.cities[this.alertCity].getWealth()) {
                    this.startTimer(5);
                    this.setButtonFlags(true, false);
                    this.boardButton.setStateAndIndex(0, -1);
                    this.menuState = 4;
                }
                break;
            case 12:
                if (!GameUtil.isLeftSoftPressed() && !GameUtil.isRightSoftPressed()) {
                    break;
                }
                AudioManager.playClick();
                this.menuState = 9;
                break;
            case 13:
                if (!GameUtil.isLeftSoftPressed() && !GameUtil.isFirePressed()) {
                    if (GameUtil.isRightSoftPressed()) {
                        AudioManager.playClick();
                        this.menuState = 9;
                    }
                    break;
                }
                // Quitting saves all four sections before leaving.
                this.saveSection(1);
                this.saveSection(2);
                this.saveSection(3);
                this.saveSection(4);
                this.app.setState(1, 0);
                break;
            default:
                break;
        }

        // The panel follow-ups run after the input switch and are skipped while the pause menu
        // (menuState 9) is open, so their states do not advance there.
        if (this.menuState != 9 && this.boardButton != null && this.boardButton.active) {
            this.boardButton.sprite.setPosition(this.boardButton.state, this.boardButton.index);
            switch (this.menuState) {
                case 0:
                    // Press animation done on the map: open the action menu for alertCity. Panel
                    // state 2 is used for a city of faction 0 and state 7 for any other.
                    if (this.boardButton.state == 2 && this.boardButton.sprite.isFinished()) {
                        this.boardButton.setStateAndIndex(0, -1);
                        this.setButtonFlags(false, true);
                        this.menuState = 1;
                        this.actionPanel.active = true;
                        if (this.cities[this.alertCity].getAllegiance() == 0) {
                            this.actionPanel.setStateAndIndex(2, 1);
                            break;
                        }
                        this.actionPanel.setStateAndIndex(7, 1);
                        break;
                    }
                    if (this.boardButton.state == 0) {
                        if (this.isTimerDone()) {
                            this.updateCursorSelection();
                        }
                        // Tutorial step 11 presses the button by itself when countdown runs out;
                        // the city panel block sets it to 10.
                        if (this.campaignFlag == 1 && this.accel == 11 && this.countdown > 0) {
                            this.countdown--;
                            if (this.countdown == 0) {
                                this.boardButton.setStateAndIndex(2, 1);
                            }
                        }
                    }
                    break;
                case 1:
                    if (this.boardButton.state == 2 && this.boardButton.sprite.isFinished()) {
                        // countdown 8 is the delay the stage-2 tutorial checks in menuState 2. The
                        // closing state matches the open menu: 4 after the own-city menu (state
                        // 3), 9 otherwise.
                        this.countdown = 8;
                        this.boardButton.setStateAndIndex(0, -1);
                        this.setButtonFlags(false, true);
                        this.actionPanel.active = true;
                        if (this.actionPanel.state == 3) {
                            this.actionPanel.setStateAndIndex(4, 1);
                        } else {
                            this.actionPanel.setStateAndIndex(9, 1);
                        }
                        this.menuState = 2;
                    }
                    break;
                case 2:
                    if (this.boardButton.state == 2 && this.boardButton.sprite.isFinished()) {
                        this.boardButton.setStateAndIndex(0, -1);
                        // With actionPending set, a paid event goes ahead only if gold covers
                        // cost; gold 150 against cost 150 is enough. It then reaches menuState 3
                        // after 12 frames. Short of gold it turns into event 0 for 30 frames.
                        // Event 16 here sets rank 0, which ends the turn.
                        if (this.actionPending) {
                            switch (this.eventCode) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 18:
                                case 19:
                                    if (this.players[this.currentPlayer].getGold() - this.cost >= 0) {
                                        this.setButtonFlags(true, true);
                                        this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                                        this.actionPanel.active = false;
                                        this.startTimer(12);
                                        this.menuState = 3;
                                        break;
                                    }
                                    this.eventCode = 0;
                                    this.startTimer(30);
                                    this.setButtonFlags(false, false);
                                    break;
                                case 16:
                                    this.cursor.setPosition(this.savedX, this.savedY);
                                    this.players[this.currentPlayer].setRank(0);
                                    this.menuState = 5;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Without actionPending, event 16 returns to the map with the selection,
                        // or the saved cursor when nothing is selected. The other questions reopen
                        // the action menu: the own-city panel (2) for choices below 5, the other
                        // panel (7) from 5 up.
                        if (this.eventCode == 16) {
                            if (this.alertCity != -1) {
                                this.cityInfoPanel.active = true;
                                this.cityInfoPanel.setStateAndIndex(0, 1);
                                this.setButtonFlags(true, false);
                                this.boardButton.setStateAndIndex(0, -1);
                                this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                            } else {
                                this.cityInfoPanel.active = false;
                                this.cursor.setPosition(this.savedX, this.savedY);
                                this.boardButton.setStateAndIndex(0, -1);
                                this.setButtonFlags(true, false);
                            }
                            this.actionPanel.active = false;
                            this.menuState = 0;
                            break;
                        }
                        this.countdown = 8;
                        this.setButtonFlags(false, true);
                        this.menuState = 1;
                        if (this.scores[this.choiceIndex] < 5) {
                            this.actionPanel.setStateAndIndex(2, 1);
                            break;
                        }
                        this.actionPanel.setStateAndIndex(7, 1);
                    }
                    break;
                default:
                    break;
            }
        }

        if (this.menuState != 9 && this.cityInfoPanel != null && this.cityInfoPanel.active) {
            this.cityInfoPanel.sprite.setPosition(this.cityInfoPanel.state, this.cityInfoPanel.index);
            // The city panel's opening state 0 ends in state 1, which also releases the right soft
            // key on the map.
            if (this.menuState == 0 && this.cityInfoPanel.state == 0 && this.cityInfoPanel.sprite.isFinished()) {
                this.setButtonFlags(true, false);
                this.cityInfoPanel.setStateAndIndex(1, -1);
                if (this.campaignFlag == 1 && this.accel == 11) {
                    this.countdown = 10;
                }
            }
        }

        if (this.menuState != 9 && this.actionPanel != null && this.actionPanel.active) {
            this.actionPanel.sprite.setPosition(this.actionPanel.state, this.actionPanel.index);
            switch (this.menuState) {
                case 1:
                    // Own-city menu finished opening. The cursor goes to slot choiceIndex, and the
                    // tip is read after buildMenuOptions has run for alertCity.
                    if (this.actionPanel.state == 2 && this.actionPanel.sprite.isFinished()) {
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                        this.actionPanel.setStateAndIndex(3, -1);
                        this.buildMenuOptions(this.alertCity);
                        this.eventQueue.show(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                        break;
                    }
                    // Menu for another city. activeNode and hasTarget are set before
                    // buildPathSegments runs, the same order the computer's attack steps use.
                    if (this.actionPanel.state == 7 && this.actionPanel.sprite.isFinished()) {
                        if (this.campaignFlag == 1) {
                            this.countdown = 10;
                        }
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                        this.actionPanel.setStateAndIndex(8, -1);
                        this.buildMenuOptions(this.alertCity);
                        this.activeNode = this.alertCity;
                        this.hasTarget = this.hasForeignNeighbor(this.activeNode);
                        this.buildPathSegments();
                        this.eventQueue.show(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                        break;
                    }
                    // States 4 and 9 finishing in menuState 1 are cancels, which return to the map
                    // on the selected city.
                    if (this.actionPanel.state == 4 && this.actionPanel.sprite.isFinished()) {
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                        this.actionPanel.active = false;
                        this.paused = false;
                        this.menuState = 0;
                        break;
                    }
                    if (this.actionPanel.state == 9 && this.actionPanel.sprite.isFinished()) {
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(this.cities[this.alertCity].getPopulation(), this.cities[this.alertCity].getWealth());
                        this.actionPanel.active = false;
                        this.paused = false;
                        this.menuState = 0;
                    }
                    break;
                case 2:
                    // A closed own-city menu reopens as state 5. Choices 2 and 3 leave for app
                    // states 12 and 13 instead of raising an event.
                    if (this.actionPanel.state == 4 && this.actionPanel.sprite.isFinished()) {
                        this.actionPanel.setStateAndIndex(5, 1);
                        this.eventCode = -1;
                        if (this.scores[this.choiceIndex] == 2) {
                            this.app.setState(12, 0);
                            break;
                        }
                        if (this.scores[this.choiceIndex] == 3) {
                            this.app.setState(13, 0);
                        }
                        break;
                    }
                    if (this.actionPanel.state == 9 && this.actionPanel.sprite.isFinished()) {
                        this.actionPanel.setStateAndIndex(5, 1);
                        this.eventCode = -1;
                        break;
                    }
                    // eventCode -1 means a choice was just made, and it becomes an event here.
                    // Refusals (24, 25, 20, 21 and 5) are messages on a 30-frame timer. The other
                    // choices become yes/no questions, with cost set first.
                    if (this.actionPanel.state == 5 && this.actionPanel.sprite.isFinished()) {
                        this.actionPanel.setStateAndIndex(6, -1);
                        switch (this.eventCode) {
                            case -1:
                                this.blinkOn = true;
                                this.blinkCounter = 0;
                                if (this.scores[this.choiceIndex] == 0) {
                                    // At 999 supply, develop is refused with event 24. The price
                                    // is half the supply: 300 supply costs 150 gold.
                                    if (this.cities[this.alertCity].getSupply() >= 999) {
                                        this.eventCode = 24;
                                        this.startTimer(30);
                                        this.setButtonFlags(false, false);
                                        break;
                                    }
                                    this.cost = this.cities[this.alertCity].getSupply() / 2;
                                    this.setButtonFlags(true, false);
                                    this.setShowingMenu(true);
                                    this.eventCode = 1;
                                    break;
                                }
                                if (this.scores[this.choiceIndex] == 1) {
                                    // Soldier limits by level: 300 for level 0, 500 for level 1,
                                    // 999 for level 2. At or above the limit, event 25 refuses.
                                    if (this.cities[this.alertCity].getLevel() == 0 && this.cities[this.alertCity].getSoldiers() >= 300
                                            || this.cities[this.alertCity].getLevel() == 1 && this.cities[this.alertCity].getSoldiers() >= 500
                                            || this.cities[this.alertCity].getLevel() == 2 && this.cities[this.alertCity].getSoldiers() >= 999) {
                                        this.eventCode = 25;
                                        this.startTimer(30);
                                        this.setButtonFlags(false, false);
                                        break;
                                    }
                                    this.cost = this.cities[this.alertCity].getSupply() / 2;
                                    this.setButtonFlags(true, false);
                                    this.setShowingMenu(true);
                                    this.eventCode = 2;
                                    break;
                                }
                                if (this.scores[this.choiceIndex] != 2 && this.scores[this.choiceIndex] != 3) {
                                    if (this.scores[this.choiceIndex] == 4) {
                                        // Choice 4 costs nothing.
                                        this.cost = 0;
                                        this.setButtonFlags(true, false);
                                        this.setShowingMenu(true);
                                        this.eventCode = 3;
                                        break;
                                    }
                                    if (this.scores[this.choiceIndex] == 5) {
                                        // Choice 5 costs 100 gold when hasTarget is set; without a
                                        // target, event 5 is shown instead.
                                        if (this.hasTarget) {
                                            this.cost = 100;
                                            this.setButtonFlags(true, false);
                                            this.setShowingMenu(true);
                                            this.eventCode = 4;
                                            break;
                                        }
                                        this.startTimer(30);
                                        this.setButtonFlags(false, false);
                                        this.eventCode = 5;
                                        break;
                                    }
                                    if (this.scores[this.choiceIndex] == 6) {
                                        // Choices 6 and 7 cost 2000 each. They need more than 10
                                        // soldiers or supply, because the move in menuState 3
                                        // keeps 10 back.
                                        if (this.cities[this.alertCity].getSoldiers() <= 10) {
                                            this.eventCode = 20;
                                            this.startTimer(30);
                                            this.setButtonFlags(false, false);
                                            break;
                                        }
                                        this.eventCode = 18;
                                        this.cost = 2000;
                                        this.setButtonFlags(true, false);
                                        this.setShowingMenu(true);
                                        break;
                                    }
                                    if (this.scores[this.choiceIndex] == 7) {
                                        if (this.cities[this.alertCity].getSupply() <= 10) {
                                            this.eventCode = 21;
                                            this.startTimer(30);
                                            this.setButtonFlags(false, false);
                                            break;
                                        }
                                        this.eventCode = 19;
                                        this.cost = 2000;
                                        this.setButtonFlags(true, false);
                                        this.setShowingMenu(true);
                                    }
                                }
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                // Results of finished actions (6 to 9) and of events 10, 22 and 23
                                // stay on screen for 30 frames.
                                this.startTimer(30);
                                this.setButtonFlags(true, false);
                                break;
                            case 10:
                            case 22:
                            case 23:
                                this.startTimer(30);
                                this.setButtonFlags(true, false);
                                break;
                            case 16:
                                this.setShowingMenu(true);
                                this.setButtonFlags(true, false);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // handleConfirm and the center dialog below run every frame, the pause menu included.
        handleConfirm();

        if (this.centerDialog != null && this.centerDialog.active) {
            this.centerDialog.sprite.setPosition(this.centerDialog.state, this.centerDialog.index);
            // Opening animation done: show the message numbered elapsed, or accel when elapsed is
            // 0, and end this frame's update.
            if (this.centerDialog.state == 0 && this.centerDialog.sprite.isFinished()) {
                this.centerDialog.setStateAndIndex(1, -1);
                if (this.elapsed != 0) {
                    FontRenderer.getInstance().show(this.getMessage(this.elapsed), GameUtil.defaultFont, 197, 30, 5);
                    return;
                }
                // accel is both the tutorial step and the message number shown here when elapsed
                // is 0. Any code that sets accel to pick a message also replaces the tutorial
                // step.
                FontRenderer.getInstance().show(this.getMessage(this.accel), GameUtil.defaultFont, 197, 30, 5);
                return;
            }
            if (this.centerDialog.state == 1) {
                if (FontRenderer.getInstance().busy) {
                    this.centerDialog.setStateAndIndex(2, 1);
                    return;
                }
            } else if (this.centerDialog.state == 2 && this.centerDialog.sprite.isFinished()) {
                // A non-zero elapsed marks a one-off message. 100, 101 and 102 are the capture
                // rewards drawn at event 11. 100 gives 500 gold times the captured city's level
                // plus one, so level 1 gives 1000. 101 raises mapState's level by 2, and 102 adds
                // one rank. Other values, such as 201 or 500, only close the dialog.
                if (this.elapsed != 0) {
                    if (this.elapsed == 100) {
                        this.players[0].addGold(500 * (this.cities[this.activeNode].getLevel() + 1));
                    } else if (this.elapsed == 101) {
                        this.app.mapState.setLevel(this.app.mapState.level + 2);
                    } else if (this.elapsed == 102) {
                        this.players[0].setRank(this.players[0].getRank() + 1);
                    }
                    this.elapsed = 0;
                    this.centerDialog.active = false;
                    return;
                }
                // With no one-off message, closing the dialog advances the tutorial. Stage 1
                // handles steps 9, 13 and 15, and 15 switches to stage 2 and saves section 4. In
                // stage 2, the pairs 18/19, 22/23 and 31/32 each grant a reward once, guarded by
                // unlocked[0], unlocked[1] and unlocked[4].
                if (this.campaignFlag == 1) {
                    if (this.accel == 9) {
                        this.accel = 10;
                        this.centerDialog.active = false;
                        this.ambiencePlayer.active = true;
                        this.ambiencePlayer.setStateAndIndex(0, 1);
                        this.ambiencePlayer.sprite.setPosition(this.ambiencePlayer.state, this.ambiencePlayer.index);
                    } else if (this.accel == 13) {
                        this.centerDialog.active = false;
                    } else if (this.accel == 15) {
                        this.centerDialog.active = false;
                        this.campaignFlag = 2;
                        this.countdown = 8;
                        this.startTimer(5);
                        this.saveSection(4);
                    }
                } else if (this.campaignFlag == 2) {
                    if (this.accel == 18) {
                        if (!this.unlocked[0]) {
                            this.accel = 19;
                            this.centerDialog.setStateAndIndex(0, 1);
                        } else {
                            this.centerDialog.active = false;
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    } else if (this.accel == 19) {
                        this.centerDialog.active = false;
                        this.unlocked[0] = true;
                        this.players[0].addGold(1000);
                        // When every city is taken, the reward leads to step 36 instead of
                        // resuming play after 5 frames.
                        if (this.isAllCaptured()) {
                            this.ambiencePlayer.active = true;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            this.ambiencePlayer.sprite.setPosition(this.ambiencePlayer.state, this.ambiencePlayer.index);
                            this.accel = 36;
                        } else {
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    } else if (this.accel == 22) {
                        if (!this.unlocked[1]) {
                            this.accel = 23;
                            this.centerDialog.setStateAndIndex(0, 1);
                        } else {
                            this.centerDialog.active = false;
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    } else if (this.accel == 23) {
                        this.centerDialog.active = false;
                        this.unlocked[1] = true;
                        this.players[0].addGold(500);
                        this.players[0].setRank(this.players[0].getRank() + 1);
                        if (this.isAllCaptured()) {
                            this.ambiencePlayer.active = true;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            this.ambiencePlayer.sprite.setPosition(this.ambiencePlayer.state, this.ambiencePlayer.index);
                            this.accel = 36;
                        } else {
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    } else if (this.accel == 31) {
                        if (!this.unlocked[4]) {
                            this.accel = 32;
                            this.centerDialog.setStateAndIndex(0, 1);
                        } else {
                            this.centerDialog.active = false;
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    } else if (this.accel == 32) {
                        this.centerDialog.active = false;
                        this.unlocked[4] = true;
                        this.players[0].addGold(500);
                        this.players[0].setRank(this.players[0].getRank() + 1);
                        if (this.isAllCaptured()) {
                            this.ambiencePlayer.active = true;
                            this.ambiencePlayer.setStateAndIndex(0, 1);
                            this.ambiencePlayer.sprite.setPosition(this.ambiencePlayer.state, this.ambiencePlayer.index);
                            this.accel = 36;
                        } else {
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    }
                }
                // Step 34 reopens the dialog as step 35, and step 35 closes it.
                if (this.accel == 34) {
                    this.accel = 35;
                    this.centerDialog.setStateAndIndex(0, 1);
                    return;
                }
                if (this.accel == 35) {
                    this.centerDialog.active = false;
                }
            }
            return;
        }
    }
}
