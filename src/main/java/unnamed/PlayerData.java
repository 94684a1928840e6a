/*
 * Runs the campaign map screen. On each frame, update reads keys and advances a state machine in
 * which menuState picks the mode and eventCode the pending question or notice; draw then paints
 * the board and panels from the same fields. A player's action goes from cursor selection to the
 * action row, then to a yes/no question, a timed effect on a city and a notice, and then through
 * menuState 4 and 5, which either return to the map or pass the turn. Computer factions take the
 * same path, driven by aiStep decisions and the event 14 attack notice. Most transitions fire only
 * when a panel sprite reports its animation finished, so sprite states gate every step. show,
 * pause, hide and resume create the tiles, panels and board that later calls dereference, so all
 * four must run before reset, update or draw.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map screen: holds cities, factions, panels and the event state that draw renders each frame.
 * Holds the campaign board: cities, their adjacency lists and the factions. update() moves that
 * board forward one frame per call. Faction 0 is the human player; every other faction is played
 * by the decision steps under eventCode 15.
 * Holds the map state (cities and factions) and campaign progress. It saves them as four numbered
 * sections under one store key.
 */
public final class PlayerData implements Screen {

    /**
     * Shared game object reached for the sound flag, help screen and load choice in menuState, for
     * the music player and the two shop states, and for startBattle and setState, which switch the
     * app to other screens.
     */
    private GameScreen app;
    /**
     * Fixed at 480 by the constructor. It bounds the map cursor on the right and sizes the map
     * clip. Dialog centring reads GameUtil.screenWidth instead, a separate value.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Created in show. It drives the computer's rolls and choices, the rolled battle result for
     * attacks between computer factions, and the choice among the three capture rewards.
     */
    private Random random;
    private GlyphTextRenderer glyphText;
    /**
     * Indexed by city number. A City's getNameIndex() is used directly as an index into this array
     * and into adjacency, so each city must sit at the slot equal to its name index.
     */
    private City[] cities;
    /**
     * adjacency[c] lists the numbers of the cities next to city c. The attack, alert and route
     * code reads it from both ends, so each list must hold valid city numbers.
     */
    private int[][] adjacency;
    /**
     * Five factions indexed by allegiance value 0 to 4. A city with allegiance 5 belongs to none
     * of them, and every lookup of players by allegiance is guarded against that value.
     */
    private Squad[] players;
    /**
     * Faction whose turn is running. 0 sends update through the key handlers; any other value runs
     * the computer steps under event 15 instead.
     */
    private int currentPlayer;
    /**
     * City the map panel and action row act on. -1 means nothing is selected, and the many
     * cities[selectedCity] reads rely on callers checking that first.
     */
    private int selectedCity = -1;
    /**
     * Frame timer counted in hundredths. startTimer(n) sets timerLimit to n * 100, and each
     * isTimerDone or advanceTimerSkippable call adds 100, so calling one of them once per frame
     * counts n frames.
     */
    private int elapsedTicks = 0;
    private int timerLimit = 0;
    /**
     * Option codes of the open action row, one per slot. 0 raises supply, 1 adds soldiers, 2 and 3
     * switch the app to states 12 and 13, 4 turns supply into gold, 5 attacks, and 6 and 7 lower
     * another city's soldiers or supply. buildMenuOptions fills it.
     */
    private int[] scores;
    /**
     * Highlighted slot in scores. buildMenuOptions resets it to 0, and the left and right keys
     * keep it between 0 and scores.length - 1.
     */
    private int choiceIndex = 0;
    /**
     * The four hero values are saved and restored with section 1 and reset when a fresh guide run
     * starts. heroLevel also enters the computer's harvest threshold in aiStep 3.
     */
    public int heroLevel = 1;
    public int heroExp = 0;
    public int heroSwordCount = 0;
    public int heroArmorCount = 0;
    /**
     * Twelve background strips loaded in show. draw lays them side by side starting at map x 0.
     */
    private Image[] mapTiles;
    private Image backgroundImage;
    private Image background;
    private Image iconStrip;
    private Image topBarImage;
    private Image factionFlags;
    private Image cursorImage;
    private Image targetMarkImage;
    private Image routeMarkImage;
    /**
     * Sprite drawn at the cursor. Its state 0 is idle, 1 follows a cursor move and 2 is the press
     * animation. setButtonFlags sets whether it is shown (active) and whether input is held
     * (flagged).
     */
    private UiPanel boardButton;
    private UiPanel actionPanel;
    private UiPanel cityInfoPanel;
    private UiPanel tutorialDialog;
    private UiPanel centerDialog;
    private UiPanel dialogButton;
    private UiPanel bannerPanel;
    /**
     * Map cursor, and the point the Hud follows once reset hands it over. On the map it holds map
     * coordinates. Inside the action row and question panels it sits on screen positions such as
     * slot x 44 + 50 * i at y 307 or the yes/no marks, and draw paints it after undoing the map
     * translation.
     */
    private PathPoint cursor;
    /**
     * Cursor position stored when the end-of-month question opens. It is restored whenever no city
     * is selected when map browsing resumes.
     */
    private int savedX;
    private int savedY;
    /**
     * Current yes/no answer of an open question. setAnswer stores it and moves the cursor onto the
     * matching mark.
     */
    private boolean answerYes;
    /**
     * heldFrames counts the consecutive frames with a direction key down. moveStep is the pixel
     * step cursorStep derived from it for the current frame.
     */
    private int moveStep = 0;
    private int heldFrames = 0;
    /**
     * Counter that paces the blinking text of a computer turn. draw updates it; menuState 5 zeroes
     * it when a computer turn begins.
     */
    private int thinkingBlink;
    /**
     * One queue of route markers per possible attack path, rebuilt by buildPathSegments. While
     * paused is true, draw shows the queues and marks their markers finished one at a time.
     */
    private Vector[] routeEffects;
    /**
     * True while a route animation from buildPathSegments is on show. Leaving the action row or
     * starting a notice or battle sets it back to false.
     */
    private boolean paused;
    /**
     * Frame of the route animation and its length. The length is the size of the longest queue,
     * and animFrame wraps to 0 after its last frame.
     */
    private int animFrame = 0;
    private int animFrameCount = 0;
    /**
     * Single target marker drawn at a fixed spot near the attack slot when no route exists. It is
     * created once and kept.
     */
    private Effect animation;
    /**
     * Calendar shown in the top bar and saved in section 1. menuState 5 advances the month and
     * year at the start of each month.
     */
    public int currentYear;
    public int monthNumber;
    private UiPanel pauseFrame;
    private UiPanel pauseMenu;
    private UiPanel soundToggle;
    /**
     * Pause-menu entry 0 to 4. The pause sprite's state is 1 + menuIndex.
     */
    private int menuIndex;
    /**
     * Mode of update and draw: 0 map browsing, 1 action row, 2 questions, notices and computer
     * steps, 3 wait before a paid effect, 4 short wait before 5, 5 turn dispatch, 6 waiting for a
     * battle, 7 and 8 ending banners, 9 pause menu, 10 held while the guide dialog runs, 11 cursor
     * glide to a warned city, 12 help, 13 quit prompt.
     */
    private int menuState;
    /**
     * City level the computer's recruiting pass is serving, counting down from 2 to 0. menuState 5
     * sets it back to 2 each time a computer faction starts a decision cycle.
     */
    private int recruitLevel;
    /**
     * Ends of the current attack. Both start at -1; the route, notice, battle and capture code
     * reads cities[targetCity], and event 14 also reads cities[originCity], so a real city must be
     * set first.
     */
    private int targetCity = -1;
    private int originCity = -1;
    /**
     * Only cleared in this class. menuState 6 waits until battleDone reads true, and
     * applyBattleResult then uses battleResult as a 0 to 100 figure, which event 14 also fills
     * with a rolled value.
     */
    public int battleResult = 0;
    public boolean battleDone = false;
    /**
     * Quit-prompt animation from "/quitui". It is built the first time pause entry 4 is chosen and
     * kept after that.
     */
    private Animation camera;
    /**
     * Whether an attack on targetCity is possible. The computer steps set it to true, and the
     * other-city menu sets it from isAttackable; buildPathSegments draws a route only when it is
     * true.
     */
    private boolean hasTarget;
    /**
     * Pending question or notice in the action panel. 1 to 4, 16, 18 and 19 are yes/no questions,
     * 15 is a computer turn, and -1 marks a menu choice not yet turned into an event. It picks the
     * text draw prints and how menuState 2 and 3 react.
     */
    private int eventCode = -1;
    /**
     * Step of a computer turn under event 15: 5 is the thinking pause, 0 recruits, 1 rolls the
     * plan, 2 and 3 harvest, 4 and 7 to 10 choose an attack, and 6 moves the cursor to the target.
     */
    private int aiStep = -1;
    /**
     * Price of the open question, set when the question is built. supplyChange, soldierChange and
     * harvestGold keep the amounts applied in menuState 3 so the following notice can print them.
     */
    private int cost = 0;
    private int supplyChange = 0;
    private int soldierChange = 0;
    private int harvestGold = 0;
    /**
     * The store is created lazily and shared by save. The four record objects are rebuilt on every
     * save and load.
     */
    private SaveStore saveStore;
    private SaveData gameSave;
    private UnitSave stage;
    private FlagSave flagSave;
    private SaveState hud;
    /**
     * campaignFlag 1 and 2 select the two scripted guide sequences, and accel is the step within
     * them. accel is also the message id the dialogs show when elapsed is 0. Both are saved in
     * section 4.
     */
    public int campaignFlag;
    public int accel;
    /**
     * Index into faction 0's city list during the guide's cursor walk.
     */
    private int delay = 0;
    /**
     * Five tip flags, saved in section 4. The dialog-close code sets entries 0, 1 and 4 when it
     * pays the matching reward, and isAllCaptured is true only once all of them are set.
     */
    public boolean[] unlocked;
    private boolean allCaptured = false;
    /**
     * Id of a one-off message for the centre dialog. 0 means the dialog shows the guide message
     * for accel instead. Closing the dialog pays any reward tied to the id and resets it to 0.
     */
    private int elapsed = 0;
    /**
     * Blink state of the 0-key hint under the develop, reinforce and harvest questions. It flips
     * every 5 frames while such a question is open.
     */
    private boolean blinkOn;
    private int blinkCounter = 0;
    /**
     * Renderer for the one-line tip under the action row, refreshed whenever choiceIndex changes.
     */
    private FontRenderer tipText;
    /**
     * Frame counter with several users: the guide's cursor walk and delays, the 8 frames set when
     * the action row closes, and the value -10 that marks a phase-2 guide page as due.
     */
    private int countdown = 0;
    /**
     * Previous owner of the city just captured, including 5 for an unowned city. -1 means the last
     * battle took nothing.
     */
    private int defeatedArmy = -1;
    /**
     * Store name passed to every SaveStore, so all four sections live under this one key.
     */
    private String SAVE_KEY = "RMS_STR";
    /**
     * -1 means no city is set yet; the same holds for selectedCity.
     */
    private int capturedCity=-1;

    /**
     * Only fixes the screen size and eventCode. Images, panels, factions and cities come later
     * from show, pause, hide and resume.
     */
    public PlayerData(GameScreen app) {
        eventCode = 10;
        this.app = app;
        screenHeight = 320;
        screenWidth = 480;
    }

    /**
     * Each panel's sprite is disposed before its reference is dropped. Panels and mapTiles are
     * dereferenced without null checks, so this must run only once, after all of them exist; a
     * second call throws NullPointerException.
     */
    public final void unload() {
        random = null;
        glyphText = null;
        for (int i = 0; i < mapTiles.length; i++)
            mapTiles[i] = null;
        mapTiles = null;
        backgroundImage = null;
        background = null;
        topBarImage = null;
        iconStrip = null;
        factionFlags = null;
        cursorImage = null;
        targetMarkImage = null;
        routeMarkImage = null;
        boardButton.sprite.release();
        boardButton = null;
        cursor = null;
        actionPanel.sprite.release();
        actionPanel = null;
        cityInfoPanel.sprite.release();
        cityInfoPanel = null;
        pauseFrame.sprite.release();
        pauseFrame = null;
        pauseMenu.sprite.release();
        pauseMenu = null;
        soundToggle.sprite.release();
        soundToggle = null;
        tutorialDialog.sprite.release();
        tutorialDialog = null;
        dialogButton.sprite.release();
        dialogButton = null;
        centerDialog.sprite.release();
        centerDialog = null;
        tipText = null;
        bannerPanel.sprite.release();
        bannerPanel = null;
        // helpMenu is released only when present. It is the one resource here that is checked for
        // null before release.
        if (app.menuState.helpMenu != null) {
            app.menuState.helpMenu.sprite.release();
            app.menuState.helpMenu = null;
        }
    }

    /**
     * Left empty. Saved progress is read through load(int), which resume calls when the menu
     * choice is 1.
     */
    public final void load() {
    }

    /**
     * Runs one frame of logic in five passes. The menuState switch reads keys and moves the turn
     * along. Then the board button, the city panel and the action panel each advance their sprite
     * and react when an animation ends. Last, handleConfirm and the centre dialog run. Later
     * passes see changes made earlier in the same frame. The pause menu (menuState 9) freezes the
     * three panel passes.
     */
    public final void update()
    {
        // Each case handles at most one key per frame. Every branch clears the keys it consumed
        // and breaks.
        switch (this.menuState) {
            case 0:
                if (this.campaignFlag == 1 && this.accel == 8 && !this.tutorialDialog.active) {
                    // tutorial: walk the cursor over every city of the player
                    if (--this.countdown == 0 && this.delay < this.players[0].getMemberCount()) {
                        this.delay++;
                        if (this.delay == this.players[0].getMemberCount()) {
                            this.accel = 9;
                            this.centerDialog.active = true;
                            this.centerDialog.setStateAndIndex(0, 1);
                            this.setButtonFlags(false, true);
                            break;
                        }
                        this.countdown = 10;
                        byte cityIndex = this.players[0].getCity(this.delay).getNameIndex();
                        // getMapX() and getMapY() give the city's screen x and y
                        // wherever the cursor is put on a city.
                        this.cursor.setPosition(this.cities[cityIndex].getMapX(), this.cities[cityIndex].getMapY());
                    }
                    break;
                }
                // Map input is held during guide step 11, while the board button is flagged, and
                // while its press animation (state 2) plays.
                if (this.campaignFlag == 1 && this.accel == 11 || this.boardButton.flagged || this.boardButton.state == 2) {
                    break;
                }
                // Keys are checked in the order up, down, left, right, fire, left soft, right
                // soft, so holding two directions moves only along the first one found.
                if (GameUtil.isUpPressed()) {
                    if (this.cursor.y > 20) {
                        // Holding a key speeds the cursor up: cursorStep turns the count of
                        // consecutive moving frames into a step size. The move is applied before
                        // clamping, so a large step cannot leave the band y 20..screenHeight, x
                        // 9..screenWidth - 9.
                        this.moveStep = cursorStep(this.heldFrames);
                        this.heldFrames++;
                        this.cursor.translate(0, -this.moveStep);
                        if (this.cursor.y < 20) {
                            this.cursor.setPosition(this.cursor.x, 20);
                        }
                        // Each step restarts the 5-frame snap timer and sets the button to state
                        // 1. If the cursor has left the selected city's hitbox, the selection and
                        // the city panel are dropped.
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isDownPressed()) {
                    if (this.cursor.y < screenHeight) {
                        this.moveStep = cursorStep(this.heldFrames);
                        this.heldFrames++;
                        this.cursor.translate(0, this.moveStep);
                        if (this.cursor.y > screenHeight) {
                            this.cursor.setPosition(this.cursor.x, screenHeight);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isLeftPressed()) {
                    if (this.cursor.x > 9) {
                        this.moveStep = cursorStep(this.heldFrames);
                        this.heldFrames++;
                        this.cursor.translate(-this.moveStep, 0);
                        if (this.cursor.x < 9) {
                            this.cursor.setPosition(9, this.cursor.y);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isRightPressed()) {
                    if (this.cursor.x < screenWidth - 9) {
                        this.moveStep = cursorStep(this.heldFrames);
                        this.heldFrames++;
                        this.cursor.translate(this.moveStep, 0);
                        if (this.cursor.x > screenWidth - 9) {
                            this.cursor.setPosition(screenWidth - 9, this.cursor.y);
                        }
                        this.releaseSelection();
                    }
                    break;
                }
                if (GameUtil.isFirePressed()) {
                    // Fire acts only while the button is idle and a city is selected. The press
                    // animation it starts is finished in the board-button pass, which then opens
                    // the action row.
                    if (this.boardButton.state == 0 && this.selectedCity != -1) {
                        BaseLayer.clearKeys();
                        this.boardButton.setStateAndIndex(2, 1);
                        this.setButtonFlags(true, true);
                    }
                    break;
                }
                // Opens the pause menu on its first entry. soundToggle state 12 or 11 mirrors the
                // sound setting, the same pair the sound entry toggles.
                if (GameUtil.isLeftSoftPressed()) {
                    BaseLayer.clearKeys();
                    this.cityInfoPanel.active = false;
                    this.menuState = 9;
                    this.menuIndex = 0;
                    this.pauseFrame.active = true;
                    this.pauseMenu.active = true;
                    this.pauseMenu.setStateAndIndex(1, -1);
                    this.soundToggle.active = true;
                    if (this.app.menuState.soundOn) {
                        this.soundToggle.setStateAndIndex(12, -1);
                        break;
                    }
                    this.soundToggle.setStateAndIndex(11, -1);
                    break;
                }
                if (GameUtil.isRightSoftPressed()) {
                    BaseLayer.clearKeys();
                    // The end-of-month question opens only with no city selected or with the city
                    // panel fully open (state 1). A press made while that panel is still opening
                    // is discarded.
                    if (this.selectedCity != -1 && this.cityInfoPanel.state != 1) {
                        break;
                    }
                    // The saved position lets answering the question put the cursor back where it
                    // was when no city is selected.
                    this.savedX = this.cursor.x;
                    this.savedY = this.cursor.y;
                    // Event 16 is the end-of-month question. Its text and yes mark appear only
                    // when the action panel's state-5 animation ends in the panel pass.
                    this.eventCode = 16;
                    this.menuState = 2;
                    this.setButtonFlags(false, true);
                    this.cityInfoPanel.active = false;
                    this.actionPanel.active = true;
                    this.actionPanel.setStateAndIndex(5, 1);
                    break;
                }
                // No key this frame, so heldFrames resets and the next press starts with the
                // smallest step.
                this.heldFrames = 0;
                BaseLayer.clearKeys();
                // Setting the button back to state 0 is what lets the board-button pass tick the
                // snap timer on rest frames.
                this.boardButton.setStateAndIndex(0, -1);
                break;
            // Action row. actionPanel state 3 is the row for an own city and state 8 the row for
            // another city. Input waits until the opening animation has reached one of these and
            // the button is idle.
            case 1:
                if (!this.boardButton.flagged) {
                    if (this.actionPanel.state == 3 && this.boardButton.state == 0) {
                        if (GameUtil.isLeftPressed()) {
                            BaseLayer.clearKeys();
                            if (this.choiceIndex > 0) {
                                this.choiceIndex--;
                                // Slots sit 50 px apart starting at x 44; slot 2 puts the cursor
                                // at 144, 307 in screen coordinates. The tip follows the option
                                // code in the new slot.
                                this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                                this.tipText.setText(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                        } else if (GameUtil.isRightPressed()) {
                            BaseLayer.clearKeys();
                            if (this.choiceIndex < this.scores.length - 1) {
                                this.choiceIndex++;
                                this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                                this.tipText.setText(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                        } else if (GameUtil.isFirePressed()) {
                            // Fire starts the press. When it ends, the board-button pass sets
                            // countdown to 8, closes this row with panel state 4 and moves to
                            // menuState 2.
                            BaseLayer.clearKeys();
                            this.setButtonFlags(true, true);
                            this.boardButton.setStateAndIndex(2, 1);
                        } else if (GameUtil.isRightSoftPressed()) {
                            BaseLayer.clearKeys();
                            // Right soft plays the closing animation (state 4) without a press.
                            // With menuState still 1, the panel pass goes back to map browsing
                            // when that animation ends.
                            this.setButtonFlags(false, true);
                            this.actionPanel.setStateAndIndex(4, 1);
                        }
                    }
                    if (this.actionPanel.state == 8 && this.boardButton.state == 0) {
                        // In guide step 11, the countdown set when this row opened runs for 10
                        // frames. Step 12's guide dialog then takes over and the row is hidden.
                        if (this.campaignFlag == 1 && this.accel == 11 && this.countdown > 0) {
                            this.countdown--;
                            if (this.countdown == 0) {
                                this.accel = 12;
                                this.tutorialDialog.active = true;
                                this.tutorialDialog.setStateAndIndex(0, 1);
                                this.tutorialDialog.sprite.play(0, 1);
                                this.actionPanel.active = false;
                                this.setButtonFlags(false, true);
                            }
                            break;
                        }
                        // Step 12 waits for handleConfirm to close the guide dialog.
                        if (this.campaignFlag == 1 && this.accel == 12) {
                            break;
                        }
                        if (this.campaignFlag == 1 && this.accel == 13) {
                            // Step 13 accepts only fire, and only after the message dialog has
                            // closed. The press also hands four fixed values to the item shop's
                            // setSelectedItems.
                            if (!this.centerDialog.active && GameUtil.isFirePressed()) {
                                BaseLayer.clearKeys();
                                this.setButtonFlags(true, true);
                                this.boardButton.setStateAndIndex(2, 1);
                                this.app.itemShopState.setSelectedItems(new int[] {7, 9, 10, 13});
                            }
                            break;
                        }
                        // After the first move, slots for other cities are placed by
                        // LayoutConstants.ICON_X instead of the 50-pixel spacing.
                        int[] itemOffsets = LayoutConstants.ICON_X;
                        if (GameUtil.isLeftPressed()) {
                            BaseLayer.clearKeys();
                            if (this.choiceIndex > 0) {
                                this.choiceIndex--;
                                this.cursor.setPosition(26 + itemOffsets[this.choiceIndex], 307);
                                this.tipText.setText(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                            break;
                        }
                        if (GameUtil.isRightPressed()) {
                            BaseLayer.clearKeys();
                            if (this.choiceIndex < this.scores.length - 1) {
                                this.choiceIndex++;
                                this.cursor.setPosition(26 + itemOffsets[this.choiceIndex], 307);
                                this.tipText.setText(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                            }
                            break;
                        }
                        if (GameUtil.isFirePressed()) {
                            BaseLayer.clearKeys();
                            this.setButtonFlags(true, true);
                            this.boardButton.setStateAndIndex(2, 1);
                            break;
                        }
                        if (GameUtil.isRightSoftPressed()) {
                            BaseLayer.clearKeys();
                            this.setButtonFlags(false, true);
                            // Right soft closes this row with state 9. The panel pass turns that
                            // back into map browsing when the animation ends.
                            this.actionPanel.setStateAndIndex(9, 1);
                        }
                    }
                }
                break;
            // Question and notice phase. It reacts only while actionPanel shows its body (state 6)
            // and the button is idle and not flagged.
            case 2:
                if (!this.boardButton.flagged && this.actionPanel.state == 6 && this.boardButton.state == 0) {
                    // During guide step 13 the attack question takes fire or left soft, both
                    // accepting, with answerYes already true. draw hides the no mark for this
                    // step.
                    if (this.campaignFlag == 1 && this.eventCode == 4 && this.accel == 13) {
                        if (!GameUtil.isFirePressed() && !GameUtil.isLeftSoftPressed()) {
                            break;
                        }
                        BaseLayer.clearKeys();
                        this.boardButton.setStateAndIndex(2, 1);
                        this.setButtonFlags(true, true);
                        break;
                    }
                    // In phase 2, the first develop, reinforce or harvest question shows a guide
                    // page before it can be answered, unless that tip was already seen. countdown
                    // runs down from the 8 set when the row closed and is parked at -10 on
                    // reaching 0; the next frame then opens the page for that event.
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
                            this.tutorialDialog.active = true;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            break;
                        }
                        if (this.eventCode == 2 && !this.unlocked[1] && this.countdown == -10) {
                            this.accel = 20;
                            this.actionPanel.active = false;
                            this.setButtonFlags(false, true);
                            this.tutorialDialog.active = true;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            break;
                        }
                        if (this.eventCode == 3 && !this.unlocked[4] && this.countdown == -10) {
                            this.accel = 30;
                            this.actionPanel.active = false;
                            this.setButtonFlags(false, true);
                            this.tutorialDialog.active = true;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            break;
                        }
                    }
                    // Events 0, 6 to 8 and 20 to 25 are messages shown for the timer set when they
                    // were raised. When it ends or is skipped, play moves to the 5-frame wait in
                    // menuState 4. The cursor goes back to the selected city, or to targetCity for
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
                                        this.cursor.setPosition(this.cities[this.targetCity].getMapX(), this.cities[this.targetCity].getMapY());
                                    }
                                    break;
                                }
                                this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 16:
                        case 18:
                        case 19:
                            // blinkCounter reaches 5 and resets, so blinkOn flips every 5 frames.
                            // draw uses it to flash the 0-key hint.
                            this.blinkCounter++;
                            if (this.blinkCounter >= 5) {
                                this.blinkCounter = 0;
                                this.blinkOn = !this.blinkOn;
                            }
                            // Left and right only move the yes/no mark. Fire accepts whichever
                            // answer is marked, while the soft keys set yes or no directly and
                            // press at once.
                            if (GameUtil.isLeftPressed()) {
                                BaseLayer.clearKeys();
                                this.setAnswer(true);
                                break;
                            }
                            if (GameUtil.isRightPressed()) {
                                BaseLayer.clearKeys();
                                this.setAnswer(false);
                                break;
                            }
                            if (GameUtil.isFirePressed()) {
                                BaseLayer.clearKeys();
                                this.boardButton.setStateAndIndex(2, 1);
                                this.setButtonFlags(true, true);
                                break;
                            }
                            if (GameUtil.isLeftSoftPressed()) {
                                BaseLayer.clearKeys();
                                this.setAnswer(true);
                                this.boardButton.setStateAndIndex(2, 1);
                                this.setButtonFlags(true, true);
                                break;
                            }
                            if (GameUtil.isRightSoftPressed()) {
                                BaseLayer.clearKeys();
                                this.setAnswer(false);
                                this.boardButton.setStateAndIndex(2, 1);
                                this.setButtonFlags(true, true);
                                break;
                            }
                            // Key code 48 is the character '0'. For the develop, reinforce and
                            // harvest questions it opens that action's guide page on demand,
                            // through the same steps as the automatic case above.
                            if (GameUtil.isKeyCode(48)) {
                                BaseLayer.clearKeys();
                                if (this.eventCode == 1) {
                                    this.accel = 16;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.tutorialDialog.active = true;
                                    this.tutorialDialog.setStateAndIndex(0, 1);
                                    break;
                                }
                                if (this.eventCode == 2) {
                                    this.accel = 20;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.tutorialDialog.active = true;
                                    this.tutorialDialog.setStateAndIndex(0, 1);
                                    break;
                                }
                                if (this.eventCode == 3) {
                                    this.accel = 30;
                                    this.actionPanel.active = false;
                                    this.setButtonFlags(false, true);
                                    this.tutorialDialog.active = true;
                                    this.tutorialDialog.setStateAndIndex(0, 1);
                                }
                            }
                            break;
                        case 5:
                            // Event 5 (attack refused) ends in guide step 33 and menuState 10,
                            // which has no branch in this switch. Only handleConfirm acts until
                            // the guide moves the cursor to an owned city.
                            if (this.advanceTimerSkippable()) {
                                this.actionPanel.active = false;
                                this.cityInfoPanel.active = false;
                                this.setButtonFlags(false, false);
                                this.paused = false;
                                this.tutorialDialog.active = true;
                                this.tutorialDialog.setStateAndIndex(0, 1);
                                this.accel = 33;
                                this.menuState = 10;
                            }
                            break;
                        case 9:
                            // Event 9 follows the player's paid attack. battleDone is cleared
                            // before the battle so that menuState 6 waits for it to be set again.
                            if (this.advanceTimerSkippable()) {
                                this.paused = false;
                                this.cityInfoPanel.active = false;
                                this.actionPanel.active = false;
                                this.menuState = 6;
                                this.battleDone = false;
                                this.app.startBattle();
                                this.app.setState(2, 0);
                            }
                            break;
                        case 10:
                            if (this.advanceTimerSkippable()) {
                                // A capture happens only when the battle left the target with 0
                                // soldiers. The old owner loses the city unless it was unowned
                                // (5). The new garrison depends on size type: type 0 gets 50
                                // soldiers and 100 less supply, type 1 gets 100 soldiers and 50
                                // less supply.
                                boolean captured = false;
                                if (this.cities[this.targetCity].getSoldiers() == 0) {
                                    captured = true;
                                    int owner = this.cities[this.targetCity].getAllegiance();
                                    // defeatedArmy records the previous owner, 5 included, so
                                    // event 11 can test whether that faction has any city left.
                                    this.defeatedArmy = owner;
                                    if (owner != 5) {
                                        this.players[owner].removeCity(this.cities[this.targetCity]);
                                    }
                                    this.cities[this.targetCity].setAllegiance((byte) this.currentPlayer);
                                    if (this.cities[this.targetCity].getSizeType() == 0) {
                                        this.cities[this.targetCity].setSoldiers(50);
                                        this.cities[this.targetCity].addSupply(-100);
                                    } else if (this.cities[this.targetCity].getSizeType() == 1) {
                                        this.cities[this.targetCity].setSoldiers(100);
                                        this.cities[this.targetCity].addSupply(-50);
                                    }
                                    this.players[this.currentPlayer].addCity(this.cities[this.targetCity]);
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
                                // After every result reached on faction 0's turn, whether captured
                                // or not, all four sections are saved and the message dialog shows
                                // text id 201.
                                if (this.currentPlayer == 0) {
                                    this.save(1);
                                    this.save(2);
                                    this.save(3);
                                    this.save(4);
                                    this.centerDialog.active = true;
                                    this.elapsed = 201;
                                    this.centerDialog.setStateAndIndex(0, 1);
                                }
                            }
                            break;
                        case 11:
                            if (this.advanceTimerSkippable()) {
                                // Taking the last city wins even when no faction falls with it.
                                if (this.currentPlayer == 0 && this.players[0].getMemberCount() == this.cities.length) {
                                    FontRenderer.getInstance().setText(this.getMessage(400), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
                                    this.bannerPanel.active = true;
                                    this.menuState = 7;
                                    break;
                                }
                                // A faction left without cities is announced next. Event 12 is
                                // used when it is faction 0 and leads to the defeat banner; event
                                // 13 is used for any other faction and takes it out of play.
                                // Unowned cities (5) never trigger this.
                                if (this.defeatedArmy != -1 && this.defeatedArmy != 5 && this.players[this.defeatedArmy].getMemberCount() == 0) {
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
                                    // Math.abs of a value modulo 3 lies in 0..2, so the reward id
                                    // is 100, 101 or 102. capturedCity keeps the city named in the
                                    // reward text, and closing the dialog pays the reward.
                                    this.elapsed = Math.abs(this.random.nextInt() % 3) + 100;
                                    this.capturedCity = this.targetCity;
                                    break;
                                }
                                this.cityInfoPanel.active = false;
                                this.menuState = 5;
                            }
                            break;
                        case 12:
                            if (this.advanceTimerSkippable()) {
                                FontRenderer.getInstance().setText(this.getMessage(402), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
                                this.bannerPanel.active = true;
                                this.menuState = 8;
                            }
                            break;
                        case 13:
                            if (this.advanceTimerSkippable()) {
                                // setEnabled(true) takes the faction out of the turn order and out
                                // of month upkeep, because nextActiveFaction and the month loop
                                // pick only factions whose isEnabled is false.
                                this.players[this.defeatedArmy].setEnabled(true);
                                if (this.currentPlayer == 0) {
                                    if (this.players[this.currentPlayer].getMemberCount() == this.cities.length) {
                                        FontRenderer.getInstance().setText(this.getMessage(400), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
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
                            // Event 14 announces a computer attack. Against faction 0 a real
                            // battle runs and menuState 6 waits for it. Against anyone else the
                            // outcome is rolled below and applied at once.
                            if (this.advanceTimerSkippable()) {
                                if (this.cities[this.targetCity].getAllegiance() == 0) {
                                    this.paused = false;
                                    this.cityInfoPanel.active = false;
                                    this.actionPanel.active = false;
                                    this.menuState = 6;
                                    this.battleDone = false;
                                    this.app.startBattle();
                                    this.app.setState(2, 0);
                                    break;
                                }
                                this.paused = false;
                                // The roll is the supply gap divided by 5, plus 35 to 65. For
                                // origin supply 300 and target supply 200 it gives 55 to 85. The
                                // result is clamped to 0..100 before applyBattleResult subtracts
                                // it from the target's soldiers.
                                int resultValue = (this.cities[this.originCity].getSupply() - this.cities[this.targetCity].getSupply()) / 5
                                        + Math.abs(this.random.nextInt() % 31) + 35;
                                if (resultValue > 100) {
                                    resultValue = 100;
                                } else if (resultValue < 0) {
                                    resultValue = 0;
                                }
                                this.battleResult = resultValue;
                                this.applyBattleResult();
                            }
                            break;
                        case 15:
                            // computer player's turn, one decision step per frame
                            switch (this.aiStep) {
                                // Recruiting pass. recruitLevel is the city level being served, and
                                // menuState 5 resets it to 2 each time it sends control back here.
                                // caps[tier][recruitLevel] is the soldier ceiling. tier depends on the
                                // city count: faction 4 or 9+ cities use row 0, 5 to 8 use row 2,
                                // 2 to 4 use row 1, one city uses row 3, and none uses row 0.
                                // Example: 3 cities at recruitLevel 2 give a cap of 700.
                                case 0: {
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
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
                                    int cap = caps[tier][this.recruitLevel];
                                    for (int s = 0; s < cityCount; s++) {
                                        City city = this.players[this.currentPlayer].getCity(s);
                                        if (city.getLevel() == this.recruitLevel && city.getSoldiers() < cap) {
                                            // At most one city is recruited per pass. menuState 5
                                            // then restarts the pass at recruitLevel 2, so the higher
                                            // levels keep filling first.
                                            city.recruit();
                                            this.players[this.currentPlayer].lowerMorale();
                                            this.menuState = 5;
                                            break;
                                        }
                                        if (s == cityCount - 1) {
                                            if (this.recruitLevel == 2) {
                                                this.recruitLevel = 1;
                                            } else if (this.recruitLevel == 1) {
                                                this.recruitLevel = 0;
                                            } else if (this.recruitLevel == 0) {
                                                this.aiStep = 1;
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    // roll lies in 0..99. 0 to 24 harvests the richest city, 25 to
                                    // 94 runs the poorest-city check, and 95 to 99 goes straight
                                    // to attacking, roughly 25%, 70% and 5%.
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
                                    // The list gets the new top city each time the maximum moves
                                    // past city 0, plus any later ties. If city 0 stays strictly
                                    // richest the list is empty and the step moves on to
                                    // attacking. Supplies 300, 500, 500 harvest city 1 or 2 at
                                    // random; supplies 500, 300 harvest nothing.
                                    Vector tiedCities = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    City richestCity = this.players[this.currentPlayer].getCity(0);
                                    for (int j = 1; j < cityCount; j++) {
                                        City otherCity = this.players[this.currentPlayer].getCity(j);
                                        if (richestCity.getSupply() < otherCity.getSupply()) {
                                            richestCity = otherCity;
                                            tiedCities.removeAllElements();
                                            tiedCities.addElement(otherCity);
                                        } else if (richestCity.getSupply() == otherCity.getSupply()) {
                                            tiedCities.addElement(otherCity);
                                        }
                                    }
                                    if (tiedCities.size() > 0) {
                                        ((City) tiedCities.elementAt(Math.abs(this.random.nextInt()) % tiedCities.size())).harvest();
                                        this.players[this.currentPlayer].lowerMorale();
                                        this.menuState = 5;
                                        break;
                                    }
                                    this.aiStep = 4;
                                    break;
                                }
                                case 3: {
                                    Vector tiedCities = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    // An empty list means city 0 is the only city or has strictly
                                    // the lowest supply, so that city is harvested. Otherwise the
                                    // tied lowest cities are harvested only while their supply is
                                    // below 10 * (weaponLevel + heroLevel + armorLevel) / 3. For
                                    // example, weapon 2, hero level 1 and armor 3 give 20. Above that
                                    // threshold the step goes to attacking.
                                    City poorestCity = this.players[this.currentPlayer].getCity(0);
                                    for (int j = 1; j < cityCount; j++) {
                                        City otherCity = this.players[this.currentPlayer].getCity(j);
                                        if (poorestCity.getSupply() > otherCity.getSupply()) {
                                            poorestCity = otherCity;
                                            tiedCities.removeAllElements();
                                            tiedCities.addElement(otherCity);
                                        } else if (poorestCity.getSupply() == otherCity.getSupply()) {
                                            tiedCities.addElement(otherCity);
                                        }
                                    }
                                    if (tiedCities.size() == 0) {
                                        poorestCity.harvest();
                                        this.players[this.currentPlayer].lowerMorale();
                                        this.menuState = 5;
                                        break;
                                    }
                                    if (poorestCity.getSupply() < 10
                                            * (this.app.weaponShopState.weaponLevel + this.heroLevel + this.app.weaponShopState.armorLevel) / 3) {
                                        ((City) tiedCities.elementAt(Math.abs(this.random.nextInt()) % tiedCities.size())).harvest();
                                        this.players[this.currentPlayer].lowerMorale();
                                        this.menuState = 5;
                                        break;
                                    }
                                    this.aiStep = 4;
                                    break;
                                }
                                case 4: {
                                    // First attack choice: any neighbour of another owner with no
                                    // soldiers left. A city found from several own neighbours is
                                    // listed once per neighbour, so it is drawn more often.
                                    Vector targetCities = new Vector(2, 2);
                                    Vector originCities = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ownCity = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ownCity].length; k++) {
                                            if (this.cities[this.adjacency[ownCity][k]].getSoldiers() == 0
                                                    && this.cities[this.adjacency[ownCity][k]].getAllegiance() != this.currentPlayer) {
                                                targetCities.addElement(new Integer(this.adjacency[ownCity][k]));
                                            }
                                        }
                                    }
                                    if (targetCities.size() == 0) {
                                        this.aiStep = 7;
                                        break;
                                    }
                                    // The origin is picked at random among the target's neighbours
                                    // that this faction owns.
                                    this.targetCity = ((Integer) targetCities.elementAt(Math.abs(this.random.nextInt()) % targetCities.size())).intValue();
                                    for (int k = 0; k < this.adjacency[this.targetCity].length; k++) {
                                        if (this.cities[this.adjacency[this.targetCity][k]].getAllegiance() == this.currentPlayer) {
                                            originCities.addElement(new Integer(this.adjacency[this.targetCity][k]));
                                        }
                                    }
                                    this.originCity = ((Integer) originCities.elementAt(Math.abs(this.random.nextInt()) % originCities.size())).intValue();
                                    // hasTarget must be true before buildPathSegments so that a
                                    // real route is built; for a computer faction that route
                                    // starts at the originCity just chosen.
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].lowerMorale();
                                    // If the cursor already rests on the target, the 16-frame
                                    // pause starts now, because step 6 starts it only on arrival.
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                // Thinking pause. The 24-frame timer set by menuState 5 must end
                                // before recruiting begins at step 0.
                                case 5:
                                    if (this.isTimerDone()) {
                                        this.aiStep = 0;
                                    }
                                    break;
                                case 6:
                                    // Once the cursor is on the target, the 16-frame timer must
                                    // finish. Then event 14 opens with a 30-frame notice and the
                                    // actionPanel body.
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
                                        if (this.isTimerDone()) {
                                            this.eventCode = 14;
                                            this.startTimer(30);
                                            this.cityInfoPanel.active = false;
                                            this.actionPanel.active = true;
                                            this.actionPanel.setStateAndIndex(6, -1);
                                        }
                                        break;
                                    }
                                    // The cursor moves up to 16 px per axis per frame and stops
                                    // exactly on the target. From 40 px to the left it moves 16,
                                    // then 16, then 8.
                                    if (this.cursor.x < this.cities[this.targetCity].getMapX()) {
                                        this.cursor.x = this.cursor.x + 16;
                                        if (this.cursor.x > this.cities[this.targetCity].getMapX()) {
                                            this.cursor.x = this.cities[this.targetCity].getMapX();
                                        }
                                    } else if (this.cursor.x > this.cities[this.targetCity].getMapX()) {
                                        this.cursor.x = this.cursor.x - 16;
                                        if (this.cursor.x < this.cities[this.targetCity].getMapX()) {
                                            this.cursor.x = this.cities[this.targetCity].getMapX();
                                        }
                                    }
                                    if (this.cursor.y < this.cities[this.targetCity].getMapY()) {
                                        this.cursor.y = this.cursor.y + 16;
                                        if (this.cursor.y > this.cities[this.targetCity].getMapY()) {
                                            this.cursor.y = this.cities[this.targetCity].getMapY();
                                        }
                                    } else if (this.cursor.y > this.cities[this.targetCity].getMapY()) {
                                        this.cursor.y = this.cursor.y - 16;
                                        if (this.cursor.y < this.cities[this.targetCity].getMapY()) {
                                            this.cursor.y = this.cities[this.targetCity].getMapY();
                                        }
                                    }
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                    }
                                    // The Hud is refreshed after each step so the view keeps
                                    // following the moving cursor.
                                    Hud.getInstance().refresh();
                                    break;
                                // Targets are foreign neighbours where (own supply - target
                                // supply) / 5 + 50 exceeds the target's soldiers. Supply 200
                                // against 100 scores 70, enough against 69 soldiers or fewer. Both
                                // lists skip duplicates. The origin is any neighbour of the target
                                // found in originCities, which holds every own city that
                                // passed against some target.
                                case 7: {
                                    Vector targetCities = new Vector(2, 2);
                                    Vector originCities = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ownCity = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ownCity].length; k++) {
                                            int adjacentCity = this.adjacency[ownCity][k];
                                            if (this.cities[adjacentCity].getAllegiance() != this.currentPlayer
                                                    && (this.cities[ownCity].getSupply() - this.cities[adjacentCity].getSupply()) / 5 + 50
                                                    > this.cities[adjacentCity].getSoldiers()) {
                                                Integer a = new Integer(adjacentCity);
                                                if (!targetCities.contains(a)) {
                                                    targetCities.addElement(a);
                                                }
                                                a = new Integer(ownCity);
                                                if (!originCities.contains(a)) {
                                                    originCities.addElement(a);
                                                }
                                            }
                                        }
                                    }
                                    if (targetCities.size() == 0) {
                                        this.aiStep = 8;
                                        break;
                                    }
                                    this.targetCity = ((Integer) targetCities.elementAt(Math.abs(this.random.nextInt()) % targetCities.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.targetCity].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.targetCity][k]);
                                        if (originCities.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.originCity = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].lowerMorale();
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                case 8: {
                                    Vector targetCities = new Vector(2, 2);
                                    Vector originCities = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ownCity = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ownCity].length; k++) {
                                            int adjacentCity = this.adjacency[ownCity][k];
                                            // The same score as step 7, multiplied by getMorale()
                                            // - 1. A score of 60 with 3 points becomes 120 here,
                                            // so targets holding up to 119 soldiers qualify.
                                            if (this.cities[adjacentCity].getAllegiance() != this.currentPlayer
                                                    && ((this.cities[ownCity].getSupply() - this.cities[adjacentCity].getSupply()) / 5 + 50)
                                                    * (this.players[this.currentPlayer].getMorale() - 1) > this.cities[adjacentCity].getSoldiers()) {
                                                Integer a = new Integer(adjacentCity);
                                                if (!targetCities.contains(a)) {
                                                    targetCities.addElement(a);
                                                }
                                                a = new Integer(ownCity);
                                                if (!originCities.contains(a)) {
                                                    originCities.addElement(a);
                                                }
                                            }
                                        }
                                    }
                                    if (targetCities.size() == 0) {
                                        this.aiStep = 9;
                                        break;
                                    }
                                    this.targetCity = ((Integer) targetCities.elementAt(Math.abs(this.random.nextInt()) % targetCities.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.targetCity].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.targetCity][k]);
                                        if (originCities.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.originCity = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].lowerMorale();
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                case 9: {
                                    Vector targetCities = new Vector(2, 2);
                                    Vector originCities = new Vector(2, 2);
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ownCity = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ownCity].length; k++) {
                                            int adjacentCity = this.adjacency[ownCity][k];
                                            // Like step 8, but multiplied by the full getMorale()
                                            // count. The same score of 60 with 3 points becomes
                                            // 180.
                                            if (this.cities[adjacentCity].getAllegiance() != this.currentPlayer
                                                    && ((this.cities[ownCity].getSupply() - this.cities[adjacentCity].getSupply()) / 5 + 50)
                                                    * this.players[this.currentPlayer].getMorale() > this.cities[adjacentCity].getSoldiers()) {
                                                Integer a = new Integer(adjacentCity);
                                                if (!targetCities.contains(a)) {
                                                    targetCities.addElement(a);
                                                }
                                                a = new Integer(ownCity);
                                                if (!originCities.contains(a)) {
                                                    originCities.addElement(a);
                                                }
                                            }
                                        }
                                    }
                                    if (targetCities.size() == 0) {
                                        this.aiStep = 10;
                                        break;
                                    }
                                    this.targetCity = ((Integer) targetCities.elementAt(Math.abs(this.random.nextInt()) % targetCities.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.targetCity].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.targetCity][k]);
                                        if (originCities.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.originCity = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].lowerMorale();
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
                                        this.startTimer(16);
                                        this.setButtonFlags(true, false);
                                        break;
                                    }
                                    this.setButtonFlags(false, false);
                                    break;
                                }
                                case 10: {
                                    Vector targetCities = new Vector(2, 2);
                                    Vector originCities = new Vector(2, 2);
                                    // Last resort: every neighbour of another owner is scored, and
                                    // only the top score is kept, with targetCities and
                                    // originCities filled in pairs. bestScore starts far below any
                                    // reachable score, so the first pair found is taken.
                                    int bestScore = -100000;
                                    int cityCount = this.players[this.currentPlayer].getMemberCount();
                                    for (int j = 0; j < cityCount; j++) {
                                        byte ownCity = this.players[this.currentPlayer].getCity(j).getNameIndex();
                                        for (int k = 0; k < this.adjacency[ownCity].length; k++) {
                                            int adjacentCity = this.adjacency[ownCity][k];
                                            if (this.cities[adjacentCity].getAllegiance() != this.currentPlayer) {
                                                int score = (this.cities[ownCity].getSupply() - this.cities[adjacentCity].getSupply()) / 5 + 50;
                                                if (bestScore < score) {
                                                    bestScore = score;
                                                    targetCities.removeAllElements();
                                                    originCities.removeAllElements();
                                                    targetCities.addElement(new Integer(adjacentCity));
                                                    originCities.addElement(new Integer(ownCity));
                                                } else if (bestScore == score) {
                                                    targetCities.addElement(new Integer(adjacentCity));
                                                    originCities.addElement(new Integer(ownCity));
                                                }
                                            }
                                        }
                                    }
                                    // The pairing is not kept: the origin is drawn again from the
                                    // target's own neighbours that appear anywhere in
                                    // originCities.
                                    this.targetCity = ((Integer) targetCities.elementAt(Math.abs(this.random.nextInt()) % targetCities.size())).intValue();
                                    Vector a = new Vector();
                                    for (int k = 0; k < this.adjacency[this.targetCity].length; k++) {
                                        Integer j = new Integer(this.adjacency[this.targetCity][k]);
                                        if (originCities.contains(j)) {
                                            a.addElement(j);
                                        }
                                    }
                                    this.originCity = ((Integer) a.elementAt(Math.abs(this.random.nextInt()) % a.size())).intValue();
                                    this.hasTarget = true;
                                    this.buildPathSegments();
                                    this.aiStep = 6;
                                    this.players[this.currentPlayer].lowerMorale();
                                    if (this.cursor.x == this.cities[this.targetCity].getMapX() && this.cursor.y == this.cities[this.targetCity].getMapY()) {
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
                            // Event 17 waits until the reward dialog has been closed, then takes
                            // the 5-frame wait of menuState 4.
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
                // Paid effects land only after the 12-frame pause started on confirmation. The
                // board-button pass checked gold against cost just before that pause.
                if (this.isTimerDone()) {
                    switch (this.eventCode) {
                        case 1:
                            // Develop takes the cost and one point from lowerMorale. The city
                            // gains 40 supply for size type 0 or 20 for type 1, and notice 6
                            // reports the gain.
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].lowerMorale();
                            if (this.cities[this.selectedCity].getSizeType() == 0) {
                                this.supplyChange = 40;
                            } else if (this.cities[this.selectedCity].getSizeType() == 1) {
                                this.supplyChange = 20;
                            }
                            this.cities[this.selectedCity].addSupply(this.supplyChange);
                            this.eventCode = 6;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 2:
                            // Reinforce adds 50 soldiers for size type 0 or 100 for type 1, and
                            // notice 7 reports the gain.
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].lowerMorale();
                            if (this.cities[this.selectedCity].getSizeType() == 0) {
                                this.soldierChange = 50;
                            } else if (this.cities[this.selectedCity].getSizeType() == 1) {
                                this.soldierChange = 100;
                            }
                            this.cities[this.selectedCity].addSoldiers(this.soldierChange);
                            this.eventCode = 7;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 3:
                            this.players[this.currentPlayer].lowerMorale();
                            // Harvest pays three times the current supply before the cut, so
                            // supply 200 gives 600 gold. The supply and soldier cuts are negative
                            // numbers, printed negated by notice 8.
                            this.harvestGold = this.cities[this.selectedCity].getSupply() * 3;
                            this.players[this.currentPlayer].addGold(this.harvestGold);
                            if (this.cities[this.selectedCity].getSizeType() == 0) {
                                this.supplyChange = -100;
                                this.soldierChange = -50;
                            } else if (this.cities[this.selectedCity].getSizeType() == 1) {
                                this.supplyChange = -50;
                                this.soldierChange = -100;
                            }
                            this.cities[this.selectedCity].addSoldiers(this.soldierChange);
                            this.cities[this.selectedCity].addSupply(this.supplyChange);
                            this.eventCode = 8;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 4:
                            // Attack costs 100 gold. targetCity becomes the target, so event 9 and
                            // the battle use it.
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].lowerMorale();
                            this.targetCity = this.selectedCity;
                            this.eventCode = 9;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            break;
                        case 18:
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].lowerMorale();
                            this.targetCity = this.selectedCity;
                            // The cut is capped at 100 and otherwise leaves 10 soldiers: 150
                            // soldiers lose 100, and 60 soldiers lose 50.
                            this.soldierChange = this.cities[this.targetCity].getSoldiers() - 10 > 100 ? 100 : this.cities[this.targetCity].getSoldiers() - 10;
                            this.cities[this.targetCity].addSoldiers(-this.soldierChange);
                            this.eventCode = 22;
                            this.menuState = 2;
                            this.cityInfoPanel.active = false;
                            this.actionPanel.setStateAndIndex(5, 1);
                            this.actionPanel.active = true;
                            this.setButtonFlags(true, true);
                            break;
                        case 19:
                            this.players[this.currentPlayer].addGold(-this.cost);
                            this.players[this.currentPlayer].lowerMorale();
                            this.targetCity = this.selectedCity;
                            // Same rule for supply: supply 80 loses 70 and keeps 10, while supply
                            // 300 loses the full 100.
                            this.supplyChange = this.cities[this.targetCity].getSupply() - 10 > 100 ? 100 : this.cities[this.targetCity].getSupply() - 10;
                            this.cities[this.targetCity].addSupply(-this.supplyChange);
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
                // After the short wait eventCode returns to -1. Usually control then goes to turn
                // dispatch in menuState 5.
                if (this.isTimerDone()) {
                    this.eventCode = -1;
                    // Guide steps 13, 16, 20 and 30 each advance one step here and reopen a dialog
                    // instead of going on to menuState 5; step 13 also saves section 4.
                    if (this.campaignFlag == 1 && this.accel == 13) {
                        this.accel = 14;
                        this.tutorialDialog.setStateAndIndex(0, 1);
                        this.tutorialDialog.active = true;
                        this.save(4);
                        break;
                    }
                    if (this.campaignFlag == 2) {
                        if (this.accel == 16) {
                            this.accel = 17;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            this.tutorialDialog.active = true;
                            break;
                        }
                        if (this.accel == 20) {
                            this.accel = 21;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            this.tutorialDialog.active = true;
                            break;
                        }
                        if (this.accel == 30) {
                            this.accel = 31;
                            this.tutorialDialog.active = false;
                            this.centerDialog.active = true;
                            this.centerDialog.setStateAndIndex(0, 1);
                            break;
                        }
                    }
                    this.menuState = 5;
                }
                break;
            case 5:
                // A faction keeps acting while getMorale() is not 0. Each action lowers that count
                // through lowerMorale.
                if (this.players[this.currentPlayer].getMorale() != 0) {
                    if (this.currentPlayer == 0) {
                        // Faction 0 returns to map browsing with the city panel reopened on the
                        // selected city, or with the saved cursor position when nothing is
                        // selected.
                        if (this.selectedCity != -1) {
                            this.cityInfoPanel.active = true;
                            this.cityInfoPanel.setStateAndIndex(0, 1);
                            this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
                        } else {
                            this.cityInfoPanel.active = false;
                            this.cursor.setPosition(this.savedX, this.savedY);
                        }
                        Hud.getInstance().refresh();
                        this.boardButton.setStateAndIndex(0, -1);
                        this.setButtonFlags(true, true);
                        this.actionPanel.active = false;
                        this.menuState = 0;
                        break;
                    }
                    // A computer faction with points left starts another decision cycle at aiStep
                    // 0, recruiting from city level 2 down.
                    this.recruitLevel = 2;
                    this.menuState = 2;
                    this.eventCode = 15;
                    this.aiStep = 0;
                    break;
                }
                // Rank is 0, so the turn passes to the faction nextActiveFaction returns. Coming
                // back to faction 0 starts a new month.
                this.currentPlayer = this.nextActiveFaction(this.currentPlayer);
                // -1 means no other faction is still in play, so the turn falls back to faction 0.
                if (this.currentPlayer == -1) {
                    this.currentPlayer = 0;
                }
                if (this.currentPlayer == 0) {
                    // currentYear 308 with month 12 ends the campaign with message 401. It is checked
                    // before the month advances.
                    if (this.currentYear == 308 && this.monthNumber == 12) {
                        FontRenderer.getInstance().setText(this.getMessage(401), GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.smallFontHeight << 1) - 20, 0, false);
                        this.bannerPanel.active = true;
                        this.menuState = 8;
                        break;
                    }
                    // Month 13 moves currentYear on by one before both values reach the setters.
                    this.monthNumber++;
                    if (this.monthNumber == 13) {
                        this.currentYear++;
                    }
                    // Month 12 of year 209 becomes month 1 of year 210: the year is raised first,
                    // and setMonth then turns 13 into 1.
                    this.setMonth(this.monthNumber);
                    this.setYear(this.currentYear);
                    // Start-of-month upkeep runs beginTurn and updateMorale for every faction
                    // still in play, faction 0 included.
                    for (int i = 0; i < this.players.length; i++) {
                        if (!this.players[i].isEnabled()) {
                            this.players[i].beginTurn();
                            this.players[i].updateMorale();
                        }
                    }
                    this.save(1);
                    this.save(2);
                    this.save(3);
                    this.save(4);
                    this.centerDialog.active = true;
                    this.elapsed = 201;
                    this.centerDialog.setStateAndIndex(0, 1);
                    // After an attack, the new month opens focused on its target city.
                    if (this.targetCity != -1) {
                        this.selectedCity = this.targetCity;
                    }
                    if (this.selectedCity != -1) {
                        this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
                        this.cityInfoPanel.active = true;
                        this.cityInfoPanel.setStateAndIndex(0, 1);
                    } else {
                        this.cursor.setPosition(this.savedX, this.savedY);
                        this.cityInfoPanel.active = false;
                        Hud.getInstance().refresh();
                    }
                    // cities of the player that a neighbouring enemy could take
                    int[] alert = new int[this.players[this.currentPlayer].getMemberCount()];
                    for (int i = 0; i < alert.length; i++) {
                        alert[i] = this.players[this.currentPlayer].getCity(i).getNameIndex();
                    }
                    for (int i = 0; i < alert.length; i++) {
                        boolean flag = false;
                        for (int k = 0; k < this.adjacency[alert[i]].length; k++) {
                            int neighbour = this.adjacency[alert[i]][k];
                            // A city is at risk when a neighbour held by another faction (not an
                            // unowned one) has getMorale() * 20 at or above the city's soldiers. A
                            // neighbouring faction at 4 points gives 80, so a city with 80
                            // soldiers or fewer is flagged.
                            if (this.cities[neighbour].getAllegiance() != this.currentPlayer && this.cities[neighbour].getAllegiance() != 5
                                    && 20 * this.players[this.cities[neighbour].getAllegiance()].getMorale() >= this.cities[alert[i]].getSoldiers()) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            alert[i] = -1;
                        }
                    }
                    // Among the flagged cities, the one with the smallest name index wins. 100 is
                    // a sentinel above every city number that still fits in a byte.
                    byte lowest = 100;
                    for (int i = 0; i < alert.length; i++) {
                        if (alert[i] != -1) {
                            lowest = lowest < this.cities[alert[i]].getNameIndex() ? lowest : this.cities[alert[i]].getNameIndex();
                        }
                    }
                    // The warning path glides the cursor to the city in menuState 11 and shows
                    // message 500. Setting elapsed to 500 replaces the 201 autosave notice set
                    // above.
                    if (lowest != 100) {
                        this.selectedCity = lowest;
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
                // A computer faction's turn opens with the 24-frame thinking pause (aiStep 5)
                // while the action panel shows event 15's text.
                this.recruitLevel = 2;
                this.menuState = 2;
                this.eventCode = 15;
                this.aiStep = 5;
                this.setButtonFlags(false, false);
                this.cityInfoPanel.active = false;
                this.actionPanel.active = true;
                this.actionPanel.setStateAndIndex(5, 1);
                this.thinkingBlink = 0;
                this.startTimer(24);
                break;
            case 6:
                // battleDone was cleared before the battle started. Once it is set again,
                // applyBattleResult takes the result.
                if (this.battleDone) {
                    this.applyBattleResult();
                }
                break;
            case 7:
            case 8:
                // The ending text moves by visibleLines - 1 lines per key, so one line stays in
                // view across pages; with 6 visible lines each press moves 5. Up snaps to the top
                // once less than a full page remains above.
                if (GameUtil.isUpPressed()) {
                    BaseLayer.clearKeys();
                    if (FontRenderer.getInstance().offset - FontRenderer.getInstance().visibleLines > 0) {
                        FontRenderer.getInstance().scrollBy(-(FontRenderer.getInstance().visibleLines - 1));
                        break;
                    }
                    FontRenderer.getInstance().scrollTo(0);
                    break;
                }
                if (GameUtil.isDownPressed()) {
                    BaseLayer.clearKeys();
                    if (FontRenderer.getInstance().offset + FontRenderer.getInstance().visibleLines < FontRenderer.getInstance().lineCount) {
                        FontRenderer.getInstance().scrollBy(FontRenderer.getInstance().visibleLines - 1);
                    }
                    break;
                }
                if (!GameUtil.isRightSoftPressed() && !GameUtil.isLeftSoftPressed()) {
                    break;
                }
                // Either soft key leaves the map for app state 1.
                BaseLayer.clearKeys();
                this.app.setState(1, 0);
                break;
            case 9:
                if (GameUtil.isUpPressed()) {
                    BaseLayer.clearKeys();
                    // Adding 5 before the modulo keeps the index non-negative: from 0, up gives (0
                    // - 1 + 5) % 5 = 4.
                    this.menuIndex = (this.menuIndex - 1 + 5) % 5;
                    this.pauseMenu.setStateAndIndex(1 + this.menuIndex, -1);
                    break;
                }
                if (GameUtil.isDownPressed()) {
                    BaseLayer.clearKeys();
                    this.menuIndex = (this.menuIndex + 1 + 5) % 5;
                    this.pauseMenu.setStateAndIndex(1 + this.menuIndex, -1);
                    break;
                }
                if (!GameUtil.isFirePressed() && !GameUtil.isLeftSoftPressed()) {
                    if (GameUtil.isRightSoftPressed()) {
                        BaseLayer.clearKeys();
                        this.menuState = 0;
                        this.pauseFrame.active = false;
                        this.pauseMenu.active = false;
                        this.soundToggle.active = false;
                        if (this.selectedCity != -1) {
                            this.cityInfoPanel.active = true;
                        }
                    }
                    break;
                }
                BaseLayer.clearKeys();
                // Fire or left soft runs the entry: 0 resumes, 1 toggles music, 2 saves all
                // sections, 3 opens help, 4 asks before quitting. Right soft resumes.
                if (this.menuIndex == 0) {
                    this.menuState = 0;
                    this.pauseFrame.active = false;
                    this.pauseMenu.active = false;
                    this.soundToggle.active = false;
                    if (this.selectedCity != -1) {
                        this.cityInfoPanel.active = true;
                    }
                    break;
                }
                if (this.menuIndex == 1) {
                    // The flag lives in menuState, so the change also reaches the soundToggle
                    // state that the next pause-menu visit reads.
                    this.app.menuState.soundOn = !this.app.menuState.soundOn;
                    if (this.app.menuState.soundOn) {
                        this.app.music.setLooping(true);
                        this.app.music.play();
                        this.soundToggle.setStateAndIndex(12, -1);
                        break;
                    }
                    this.app.music.stop();
                    this.soundToggle.setStateAndIndex(11, -1);
                    break;
                }
                // A manual save writes all four sections, the same set the autosaves write.
                if (this.menuIndex == 2) {
                    this.save(1);
                    this.save(2);
                    this.save(3);
                    this.save(4);
                    this.centerDialog.active = true;
                    this.centerDialog.setStateAndIndex(0, 1);
                    // Message 200 follows the save as a one-off message, so the tutorial step in
                    // accel is kept and closing the dialog ends it.
                    this.elapsed = 200;
                    this.menuState = 0;
                    this.pauseFrame.active = false;
                    this.pauseMenu.active = false;
                    this.soundToggle.active = false;
                    if (this.selectedCity != -1) {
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
                    // Choosing quit only opens the prompt in menuState 13; the game is saved when
                    // the prompt is confirmed.
                    this.menuState = 13;
                    if (this.camera == null) {
                        this.camera = new Animation("/quitui", false);
                    }
                }
                break;
            case 11:
                // The cursor glides 16 px per axis per frame toward selectedCity. On arrival, a
                // 5-frame wait in menuState 4 follows before menuState 5 resumes the turn.
                if (this.cursor.x < this.cities[this.selectedCity].getMapX()) {
                    this.cursor.x = this.cursor.x + 16;
                    if (this.cursor.x > this.cities[this.selectedCity].getMapX()) {
                        this.cursor.x = this.cities[this.selectedCity].getMapX();
                    }
                } else if (this.cursor.x > this.cities[this.selectedCity].getMapX()) {
                    this.cursor.x = this.cursor.x - 16;
                    if (this.cursor.x < this.cities[this.selectedCity].getMapX()) {
                        this.cursor.x = this.cities[this.selectedCity].getMapX();
                    }
                }
                if (this.cursor.y < this.cities[this.selectedCity].getMapY()) {
                    this.cursor.y = this.cursor.y + 16;
                    if (this.cursor.y > this.cities[this.selectedCity].getMapY()) {
                        this.cursor.y = this.cities[this.selectedCity].getMapY();
                    }
                } else if (this.cursor.y > this.cities[this.selectedCity].getMapY()) {
                    this.cursor.y = this.cursor.y - 16;
                    if (this.cursor.y < this.cities[this.selectedCity].getMapY()) {
                        this.cursor.y = this.cities[this.selectedCity].getMapY();
                    }
                }
                Hud.getInstance().refresh();
                if (this.cursor.x == this.cities[this.selectedCity].getMapX() && this.cursor.y == this.cities[this.selectedCity].getMapY()) {
                    this.startTimer(5);
                    this.setButtonFlags(true, false);
                    this.boardButton.setStateAndIndex(0, -1);
                    this.menuState = 4;
                }
                break;
            case 12:
                // Either soft key closes help and returns to the pause menu.
                if (!GameUtil.isLeftSoftPressed() && !GameUtil.isRightSoftPressed()) {
                    break;
                }
                BaseLayer.clearKeys();
                this.menuState = 9;
                break;
            case 13:
                if (!GameUtil.isLeftSoftPressed() && !GameUtil.isFirePressed()) {
                    if (GameUtil.isRightSoftPressed()) {
                        BaseLayer.clearKeys();
                        this.menuState = 9;
                    }
                    break;
                }
                // Confirming quit saves all four sections before the app leaves for state 1.
                this.save(1);
                this.save(2);
                this.save(3);
                this.save(4);
                this.app.setState(1, 0);
                break;
            default:
                break;
        }

        // The board-button pass is skipped while paused, so press animations freeze with the menu
        // open.
        if (this.menuState != 9 && this.boardButton != null && this.boardButton.active) {
            // The sprite advances every frame the button is active, so the isFinished checks below
            // see this frame's progress.
            this.boardButton.sprite.play(this.boardButton.state, this.boardButton.index);
            switch (this.menuState) {
                case 0:
                    // Press animation done on the map: open the action menu for selectedCity. Panel
                    // state 2 is used for a city of faction 0 and state 7 for any other.
                    if (this.boardButton.state == 2 && this.boardButton.sprite.isFinished()) {
                        this.boardButton.setStateAndIndex(0, -1);
                        this.setButtonFlags(false, true);
                        this.menuState = 1;
                        this.actionPanel.active = true;
                        if (this.cities[this.selectedCity].getAllegiance() == 0) {
                            this.actionPanel.setStateAndIndex(2, 1);
                            break;
                        }
                        this.actionPanel.setStateAndIndex(7, 1);
                        break;
                    }
                    if (this.boardButton.state == 0) {
                        // The snap timer restarted by each cursor step ticks only here, once the
                        // button is back in state 0 after a frame with no keys. A city is picked
                        // up after the cursor has rested for 5 frames.
                        if (this.isTimerDone()) {
                            this.updateCursorSelection();
                        }
                        // In guide step 11, the countdown armed when the city panel opened presses
                        // the button on its own when it reaches 0.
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
                        // countdown 8 feeds the phase-2 guide check in menuState 2. The row closes
                        // with state 4 for an own city and 9 otherwise.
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
                        // With answerYes set, a paid event goes ahead only if gold covers
                        // cost; gold 150 against cost 150 is enough. It then reaches menuState 3
                        // after 12 frames. Short of gold it turns into event 0 for 30 frames.
                        // Event 16 here sets rank 0, which ends the turn.
                        if (this.answerYes) {
                            switch (this.eventCode) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 18:
                                case 19:
                                    if (this.players[this.currentPlayer].getGold() - this.cost >= 0) {
                                        this.setButtonFlags(true, true);
                                        this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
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
                                    this.players[this.currentPlayer].setMorale(0);
                                    this.menuState = 5;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Without answerYes, event 16 returns to the map with the selection,
                        // or the saved cursor when nothing is selected. The other questions reopen
                        // the action menu: the own-city panel (2) for choices below 5, the other
                        // panel (7) from 5 up.
                        if (this.eventCode == 16) {
                            if (this.selectedCity != -1) {
                                this.cityInfoPanel.active = true;
                                this.cityInfoPanel.setStateAndIndex(0, 1);
                                this.setButtonFlags(true, false);
                                this.boardButton.setStateAndIndex(0, -1);
                                this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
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

        // The city panel's state 0 is its opening animation. On the map, once it ends, the panel
        // moves to state 1, where draw fills in the details, and the button is unflagged so fire
        // works again.
        if (this.menuState != 9 && this.cityInfoPanel != null && this.cityInfoPanel.active) {
            this.cityInfoPanel.sprite.play(this.cityInfoPanel.state, this.cityInfoPanel.index);
            // Input stays held between picking a city and the end of this animation, because
            // updateCursorSelection leaves the button flagged.
            if (this.menuState == 0 && this.cityInfoPanel.state == 0 && this.cityInfoPanel.sprite.isFinished()) {
                this.setButtonFlags(true, false);
                this.cityInfoPanel.setStateAndIndex(1, -1);
                if (this.campaignFlag == 1 && this.accel == 11) {
                    this.countdown = 10;
                }
            }
        }

        // Action-panel pass. In menuState 1 it opens and closes the rows; in menuState 2 it turns
        // the opened message area into a question or notice.
        if (this.menuState != 9 && this.actionPanel != null && this.actionPanel.active) {
            this.actionPanel.sprite.play(this.actionPanel.state, this.actionPanel.index);
            switch (this.menuState) {
                case 1:
                    // Own-city menu finished opening. The cursor goes to slot choiceIndex, and the
                    // tip is read after buildMenuOptions has run for selectedCity.
                    if (this.actionPanel.state == 2 && this.actionPanel.sprite.isFinished()) {
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                        this.actionPanel.setStateAndIndex(3, -1);
                        this.buildMenuOptions(this.selectedCity);
                        this.tipText.setText(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                        break;
                    }
                    // Menu for another city. targetCity and hasTarget are set before
                    // buildPathSegments runs, the same order the computer's attack steps use.
                    if (this.actionPanel.state == 7 && this.actionPanel.sprite.isFinished()) {
                        if (this.campaignFlag == 1) {
                            this.countdown = 10;
                        }
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(44 + this.choiceIndex * 50, 307);
                        this.actionPanel.setStateAndIndex(8, -1);
                        this.buildMenuOptions(this.selectedCity);
                        this.targetCity = this.selectedCity;
                        this.hasTarget = this.isAttackable(this.targetCity);
                        this.buildPathSegments();
                        this.tipText.setText(getTip(this.scores[this.choiceIndex]), GameUtil.smallFont, 197, 30, 6);
                        break;
                    }
                    if (this.actionPanel.state == 4 && this.actionPanel.sprite.isFinished()) {
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
                        this.actionPanel.active = false;
                        this.paused = false;
                        this.menuState = 0;
                        break;
                    }
                    if (this.actionPanel.state == 9 && this.actionPanel.sprite.isFinished()) {
                        this.setButtonFlags(true, false);
                        this.cursor.setPosition(this.cities[this.selectedCity].getMapX(), this.cities[this.selectedCity].getMapY());
                        this.actionPanel.active = false;
                        this.paused = false;
                        this.menuState = 0;
                    }
                    break;
                case 2:
                    if (this.actionPanel.state == 4 && this.actionPanel.sprite.isFinished()) {
                        // The own-city row has closed after a press, and state 5 opens the message
                        // area. Option codes 2 and 3 also switch the app to states 12 and 13 at
                        // this point.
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
                    // The other-city row has closed; the message area opens, and the choice is
                    // resolved when its animation ends.
                    if (this.actionPanel.state == 9 && this.actionPanel.sprite.isFinished()) {
                        this.actionPanel.setStateAndIndex(5, 1);
                        this.eventCode = -1;
                        break;
                    }
                    // When the message area has finished opening, the pending eventCode decides
                    // what appears. -1 turns the chosen option into a question or refusal, and
                    // notices already set start their 30-frame timer.
                    if (this.actionPanel.state == 5 && this.actionPanel.sprite.isFinished()) {
                        this.actionPanel.setStateAndIndex(6, -1);
                        switch (this.eventCode) {
                            case -1:
                                this.blinkOn = true;
                                this.blinkCounter = 0;
                                if (this.scores[this.choiceIndex] == 0) {
                                    // Develop is refused with event 24 once supply reaches 999.
                                    // Otherwise the price is half the supply, so supply 300 costs
                                    // 150. setAnswer(true) opens every question with yes marked.
                                    if (this.cities[this.selectedCity].getSupply() >= 999) {
                                        this.eventCode = 24;
                                        this.startTimer(30);
                                        this.setButtonFlags(false, false);
                                        break;
                                    }
                                    this.cost = this.cities[this.selectedCity].getSupply() / 2;
                                    this.setButtonFlags(true, false);
                                    this.setAnswer(true);
                                    this.eventCode = 1;
                                    break;
                                }
                                if (this.scores[this.choiceIndex] == 1) {
                                    // Reinforce is refused with event 25 at the soldier cap for
                                    // the city level: 300 for level 0, 500 for level 1 and 999 for
                                    // level 2. The price is again half the supply.
                                    if (this.cities[this.selectedCity].getLevel() == 0 && this.cities[this.selectedCity].getSoldiers() >= 300
                                            || this.cities[this.selectedCity].getLevel() == 1 && this.cities[this.selectedCity].getSoldiers() >= 500
                                            || this.cities[this.selectedCity].getLevel() == 2 && this.cities[this.selectedCity].getSoldiers() >= 999) {
                                        this.eventCode = 25;
                                        this.startTimer(30);
                                        this.setButtonFlags(false, false);
                                        break;
                                    }
                                    this.cost = this.cities[this.selectedCity].getSupply() / 2;
                                    this.setButtonFlags(true, false);
                                    this.setAnswer(true);
                                    this.eventCode = 2;
                                    break;
                                }
                                if (this.scores[this.choiceIndex] != 2 && this.scores[this.choiceIndex] != 3) {
                                    if (this.scores[this.choiceIndex] == 4) {
                                        this.cost = 0;
                                        this.setButtonFlags(true, false);
                                        this.setAnswer(true);
                                        this.eventCode = 3;
                                        break;
                                    }
                                    // Attack costs 100 when hasTarget holds. Otherwise event 5
                                    // shows a refusal for 30 frames.
                                    if (this.scores[this.choiceIndex] == 5) {
                                        if (this.hasTarget) {
                                            this.cost = 100;
                                            this.setButtonFlags(true, false);
                                            this.setAnswer(true);
                                            this.eventCode = 4;
                                            break;
                                        }
                                        this.startTimer(30);
                                        this.setButtonFlags(false, false);
                                        this.eventCode = 5;
                                        break;
                                    }
                                    if (this.scores[this.choiceIndex] == 6) {
                                        // Lowering soldiers needs more than 10 of them and costs
                                        // 2000. Lowering supply below follows the same rule.
                                        if (this.cities[this.selectedCity].getSoldiers() <= 10) {
                                            this.eventCode = 20;
                                            this.startTimer(30);
                                            this.setButtonFlags(false, false);
                                            break;
                                        }
                                        this.eventCode = 18;
                                        this.cost = 2000;
                                        this.setButtonFlags(true, false);
                                        this.setAnswer(true);
                                        break;
                                    }
                                    if (this.scores[this.choiceIndex] == 7) {
                                        if (this.cities[this.selectedCity].getSupply() <= 10) {
                                            this.eventCode = 21;
                                            this.startTimer(30);
                                            this.setButtonFlags(false, false);
                                            break;
                                        }
                                        this.eventCode = 19;
                                        this.cost = 2000;
                                        this.setButtonFlags(true, false);
                                        this.setAnswer(true);
                                    }
                                }
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                // Result notices 6 to 9, 10, 22 and 23 run for 30 frames with the
                                // button shown at the cursor.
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
                                // The end-of-month question opens with yes marked.
                                this.setAnswer(true);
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

        // The guide dialog runs every frame after the panel passes and before the message dialog.
        handleConfirm();

        // The centre dialog plays state 0 to open, state 1 while text shows and state 2 to close.
        // Each frame that changes its state returns at once, so nothing below runs that frame.
        if (this.centerDialog != null && this.centerDialog.active) {
            this.centerDialog.sprite.play(this.centerDialog.state, this.centerDialog.index);
            if (this.centerDialog.state == 0 && this.centerDialog.sprite.isFinished()) {
                this.centerDialog.setStateAndIndex(1, -1);
                // The text is picked once, when the opening animation ends: elapsed when it is not
                // 0, otherwise the guide step in accel.
                if (this.elapsed != 0) {
                    FontRenderer.getInstance().setText(this.getMessage(this.elapsed), GameUtil.defaultFont, 197, 30, 5);
                    return;
                }
                FontRenderer.getInstance().setText(this.getMessage(this.accel), GameUtil.defaultFont, 197, 30, 5);
                return;
            }
            if (this.centerDialog.state == 1) {
                // The dialog starts closing as soon as the renderer reports done.
                if (FontRenderer.getInstance().done) {
                    this.centerDialog.setStateAndIndex(2, 1);
                    return;
                }
            } else if (this.centerDialog.state == 2 && this.centerDialog.sprite.isFinished()) {
                // A non-zero elapsed marks a one-off message. 100, 101 and 102 are the capture
                // rewards drawn at event 11. 100 gives 500 gold times the captured city's level
                // plus one, so level 1 gives 1000. 101 raises itemShopState's level by 2, and 102 adds
                // one rank. Other values, such as 201 or 500, only close the dialog.
                if (this.elapsed != 0) {
                    if (this.elapsed == 100) {
                        this.players[0].addGold(500 * (this.cities[this.targetCity].getLevel() + 1));
                    } else if (this.elapsed == 101) {
                        this.app.itemShopState.setLevel(this.app.itemShopState.level + 2);
                    } else if (this.elapsed == 102) {
                        this.players[0].setMorale(this.players[0].getMorale() + 1);
                    }
                    this.elapsed = 0;
                    this.centerDialog.active = false;
                    return;
                }
                // Guide steps with no one-off message: step 9 hands over to the guide dialog at
                // step 10, step 13 just closes, and step 15 ends phase 1 by switching campaignFlag
                // to 2, arming the countdown and saving section 4.
                if (this.campaignFlag == 1) {
                    if (this.accel == 9) {
                        this.accel = 10;
                        this.centerDialog.active = false;
                        this.tutorialDialog.active = true;
                        this.tutorialDialog.setStateAndIndex(0, 1);
                        this.tutorialDialog.sprite.play(this.tutorialDialog.state, this.tutorialDialog.index);
                    } else if (this.accel == 13) {
                        this.centerDialog.active = false;
                    } else if (this.accel == 15) {
                        this.centerDialog.active = false;
                        this.campaignFlag = 2;
                        this.countdown = 8;
                        this.startTimer(5);
                        this.save(4);
                    }
                } else if (this.campaignFlag == 2) {
                    // Phase 2 pairs a lesson with a one-time reward. Steps 18, 22 and 31 move on
                    // to reward step 19, 23 or 32 only while the matching unlocked entry is clear.
                    // Each reward sets that entry and pays gold, and the last two also add a
                    // point. Once every entry is set, the closing guide page (step 36) opens.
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
                        if (this.isAllCaptured()) {
                            this.tutorialDialog.active = true;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            this.tutorialDialog.sprite.play(this.tutorialDialog.state, this.tutorialDialog.index);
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
                        this.players[0].setMorale(this.players[0].getMorale() + 1);
                        if (this.isAllCaptured()) {
                            this.tutorialDialog.active = true;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            this.tutorialDialog.sprite.play(this.tutorialDialog.state, this.tutorialDialog.index);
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
                        this.players[0].setMorale(this.players[0].getMorale() + 1);
                        if (this.isAllCaptured()) {
                            this.tutorialDialog.active = true;
                            this.tutorialDialog.setStateAndIndex(0, 1);
                            this.tutorialDialog.sprite.play(this.tutorialDialog.state, this.tutorialDialog.index);
                            this.accel = 36;
                        } else {
                            this.countdown = -10;
                            this.startTimer(5);
                        }
                    }
                }
                // Steps 34 and 35 are the two notes after a refused attack. Closing 34 reopens the
                // dialog at 35, and closing 35 ends them.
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

    /**
     * Draws the map layer in map coordinates (background tiles, city markers, effects, map
     * cursor), then restores screen coordinates for the top bar, panels and dialogs, each drawn
     * over the previous. Besides drawing, it advances animFrame, marks effects finished and steps
     * thinkingBlink, so it must run once per frame.
     */
    public final void draw(Graphics graphics) {
        // Everything up to the top bar is drawn in map coordinates: a point at map x 300 lands at
        // 300 - offsetX on screen.
        graphics.translate(-Hud.getInstance().offsetX, -Hud.getInstance().offsetY);
        Graphics canvas = graphics;
        PlayerData self = this;

        // Only the background tiles that overlap the visible area are drawn.
        for(int tile = 0; tile < self.mapTiles.length; ++tile) {
            // Tile t covers map x from t * w to (t + 1) * w, where w is its own width, so the
            // tiles are expected to share one width. With 40-px tiles and offsetX 100, tile 1 ends
            // at 80 and is skipped, while tile 2 is drawn.
            if((tile + 1) * self.mapTiles[tile].getWidth() >= Hud.getInstance().offsetX && Hud.getInstance().offsetX + Hud.getInstance().viewWidth >= tile * self.mapTiles[tile].getWidth()) {
                canvas.drawImage(self.mapTiles[tile], tile * self.mapTiles[tile].getWidth(), 0, 0);
            }
        }

        int posX;
        int posY;
        int marker;
        for(posX = 0; posX < self.cities.length; ++posX) {
            // The value from getMapX is used as the marker's x and getMapY as its bottom
            // y.
            posY = self.cities[posX].getMapX();
            int cityY = self.cities[posX].getMapY();
            // Allegiance 0 draws the whole cursorImage with its bottom on the city's y. Allegiance
            // 5 draws nothing, and any other value picks a frame from factionFlags that sits 3 px
            // above that y.
            if((marker = self.cities[posX].getAllegiance()) == 0) {
                // Faction 0 cities show cursorImage shifted 2 px left of the city's x.
                canvas.setClip(posY - 2, cityY - self.cursorImage.getHeight(), self.cursorImage.getWidth(), self.cursorImage.getHeight());
                canvas.drawImage(self.cursorImage, posY - 2, cityY - self.cursorImage.getHeight(), 0);
            } else if(marker != 5) {
                canvas.setClip(posY, cityY - 3 - 10, 8, 10);
                // marker + 1 << 3 parses as (marker + 1) << 3 because + binds tighter than <<.
                // factionFlags is read as a strip of 8-px frames, so allegiance 2 shifts it 24 px
                // left and its fourth frame falls inside the 8x10 clip.
                canvas.drawImage(self.factionFlags, posY - (marker + 1 << 3), cityY - 3 - 10, 0);
            }
        }

        canvas.setClip(0, 0, screenWidth, screenHeight);
        boolean finishedOne;
        Effect effect;
        // Route queues are drawn only while paused holds, that is while a route from
        // buildPathSegments is on show.
        if(self.paused) {
            // At most one effect per queue is marked finished per frame, paced over the animation cycle.
            for(marker = 0; marker < self.routeEffects.length; ++marker) {
                finishedOne = false;

                for(int effectIndex = 0; effectIndex < self.routeEffects[marker].size(); ++effectIndex) {
                    (effect = (Effect)self.routeEffects[marker].elementAt(effectIndex)).draw(graphics);
                    if(!effect.isFinished() && !finishedOne) {
                        if(self.animFrame == self.animFrameCount - 1) {
                            if(effectIndex == self.routeEffects[marker].size() - 1) {
                                effect.setFinished(true);
                                finishedOne = true;
                            }
                        } else {
                            int lastFrame;
                            int step;
                            if((lastFrame = self.animFrameCount - 1) >= 1) {
                                // step spreads a queue over the longest queue's frames, rounded to
                                // the nearest whole frame. For a 5-marker queue and animFrameCount
                                // 8: step = (70 / 4 + 5) / 10 = 2, markers 0 to 3 finish on frames
                                // 0, 2, 4 and 6, and marker 4 finishes on frame 7.
                                step = (lastFrame * 10 / (step = self.routeEffects[marker].size() - 1) + 5) / 10;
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

            // animFrame advances once per draw and wraps at animFrameCount.
            ++self.animFrame;
            if(self.animFrame == self.animFrameCount) {
                self.animFrame = 0;
            }
        }

        UiPanel panel;
        PathPoint pointX;
        PathPoint pointY;
        // In map coordinates the button is drawn in menuState 0, 4, 5 and 11, and in menuState 2
        // or 3 only for notices 6 to 11, 14 and 15, when the cursor sits on a city.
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
        graphics.translate(Hud.getInstance().offsetX, Hud.getInstance().offsetY);
        graphics.drawImage(self.topBarImage, LayoutConstants.TOP_BAR_X, 0, 0);
        // currentYear is the number printed before the year glyph.
        self.glyphText.drawText(graphics, Integer.toString(self.currentYear), LayoutConstants.TOP_BAR_X + 25, 7);
        self.glyphText.drawText(graphics, "年", LayoutConstants.TOP_BAR_X + 52, 7);
        // One-digit months are shifted 7 px further right than two-digit ones.
        self.glyphText.drawText(graphics, Integer.toString(self.monthNumber), LayoutConstants.TOP_BAR_X + 55 + (self.monthNumber < 10?16:9), 7);
        self.glyphText.drawText(graphics, "月", LayoutConstants.TOP_BAR_X + 81, 7);
        // During the wait in menuState 3, elapsedTicks rises by 100 per frame, so % 300 is 0 only
        // every third frame and the gold figure flickers. It stays steady when the pending action
        // is harvest (code 4).
        if(self.menuState != 3 || self.elapsedTicks % 300 == 0 || self.scores[self.choiceIndex] == 4) {
            graphics.setClip(LayoutConstants.TOP_BAR_X + 98, 7, 14, 14);
            // The 14x14 clip with the image shifted 70 px left shows columns 70..84 of iconStrip,
            // which serve as the gold icon. The food icon below uses columns 168..182.
            graphics.drawImage(self.iconStrip, LayoutConstants.TOP_BAR_X + 98 - 70, 7, 0);
            String goldText;
            // Gold is right-aligned on 9-px digits: five digits start at x + 115, and 1000 starts
            // 9 px further right.
            posY = (goldText = Integer.toString(self.players[0].getGold())).length();
            self.glyphText.drawText(graphics, goldText, LayoutConstants.TOP_BAR_X + 115 + (5 - posY) * 9, 7);
        }

        // The getMorale() count beside its icon flickers the same way during menuState 3, with no
        // harvest exception.
        if(self.menuState != 3 || self.elapsedTicks % 300 == 0) {
            graphics.setClip(LayoutConstants.TOP_BAR_X + 165, 8, 14, 14);
            graphics.drawImage(self.iconStrip, LayoutConstants.TOP_BAR_X + 165 - 168, 8, 0);
            self.glyphText.drawText(graphics, Integer.toString(self.players[0].getMorale()), LayoutConstants.TOP_BAR_X + 188, 7);
        }

        UiPanel current;
        UiPanel currentRef;
        // The panel sprite is drawn at every state, and the details only once it reaches state 1.
        if((current = self.cityInfoPanel).active) {
            (current = self.cityInfoPanel).sprite.draw(graphics, LayoutConstants.CITY_PANEL_X, LayoutConstants.CITY_PANEL_Y);
            if((currentRef = self.cityInfoPanel).state == 1) {
                int textX = 0;
                int textY = 0;
                String factionName;
                // cities is indexed with selectedCity, which starts at -1, so it must name a city
                // whenever this panel reaches state 1. An empty faction name is shown as "--".
                if((factionName = Squad.heroNames[self.cities[self.selectedCity].getAllegiance()]).equals("")) {
                    factionName = "--";
                }

                self.glyphText.drawText(graphics, new StringBuffer().append("所属").append(factionName).toString(), 36, 51);
                self.glyphText.drawText(graphics, self.cities[self.selectedCity].getName(), 116, 51);
                self.glyphText.drawText(graphics, "税收", 36, 67);
                self.glyphText.drawText(graphics, Integer.toString(self.cities[self.selectedCity].getSupply()), 116, 67);
                self.glyphText.drawText(graphics, "城防", 36, 83);
                self.glyphText.drawText(graphics, Integer.toString(self.cities[self.selectedCity].getSoldiers()), 116, 83);
                // The size-type and level labels come from City.typeNames and City.sizeNames
                // indexed by getSizeType() and getLevel().
                self.glyphText.drawText(graphics, new StringBuffer().append(City.typeNames[self.cities[self.selectedCity].getSizeType()]).append("都市").toString(), 36, 99);
                self.glyphText.drawText(graphics, City.sizeNames[self.cities[self.selectedCity].getLevel()], 116, 99);
            }
        }

        // The action panel's contents depend on menuState: the option rows in 1, and question or
        // notice text in 2 and 5.
        if((current = self.actionPanel).active) {
            (current = self.actionPanel).sprite.draw(graphics, LayoutConstants.ACTION_PANEL_X, LayoutConstants.ACTION_PANEL_Y);
            switch(self.menuState) {
            case 1:
                if((current = self.actionPanel).state == 3) {
                    // The highlight sits 26 px left of the cursor slot, and the labels 12 px right
                    // of it, both on 50-px spacing.
                    graphics.drawImage(self.backgroundImage, 18 + self.choiceIndex * 50, 300, 0);

                    for(posY = 0; posY < self.scores.length; ++posY) {
                        self.glyphText.drawText(graphics, Squad.strategyNames[self.scores[posY]], 32 + posY * 50, 304);
                    }

                    self.tipText.draw(graphics, 21, 282, 0, 20);
                }

                // Rows for another city place their slots by LayoutConstants.ICON_X. Slot 0's
                // highlight uses backgroundImage and the others use background.
                if((current = self.actionPanel).state == 8) {
                    int[] iconX = LayoutConstants.ICON_X;
                    if(self.choiceIndex == 0) {
                        graphics.drawImage(self.backgroundImage, iconX[self.choiceIndex], 300, 0);
                    } else {
                        graphics.drawImage(self.background, iconX[self.choiceIndex], 300, 0);
                    }

                    for(int labelIndex = 0; labelIndex < self.scores.length; ++labelIndex) {
                        self.glyphText.drawText(graphics, Squad.strategyNames[self.scores[labelIndex]], 14 + iconX[labelIndex], 304);
                    }

                    // With no route, the single target marker is marked finished before it is
                    // drawn.
                    if(!self.hasTarget && self.paused) {
                        if(!self.animation.isFinished()) {
                            self.animation.setFinished(true);
                        }

                        self.animation.draw(graphics);
                    }

                    self.tipText.draw(graphics, 21, 282, 0, 20);
                }

                // The clip is reset because the slot drawing above can leave a narrower one
                // behind.
                graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                break;
            case 2:
            case 5:
                // Text appears only once the panel body is open (state 6). Each eventCode has its
                // own lines at y 248 to 296.
                if((current = self.actionPanel).state == 6) {
                    switch(self.eventCode) {
                    case 0:
                        self.glyphText.drawText(graphics, "资金不足", 22, 248);
                        break;
                    case 1:
                        self.glyphText.drawText(graphics, new StringBuffer().append("发展").append(City.cityNames[self.selectedCity]).append("的税收").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "需", 22, 264);
                        // The cost row reuses the top-bar icons: iconStrip at -34 under a clip at
                        // 36 shows columns 70..84 (gold), and at -83 under a clip at 85 shows
                        // 168..182 (food). The row reads as cost in gold plus 1 food.
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -34, 264, 0);
                        self.glyphText.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(85, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -83, 264, 0);
                        self.glyphText.drawText(graphics, "1", 99, 264);
                        self.glyphText.drawText(graphics, "确认吗?", 113, 264);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        self.glyphText.drawText(graphics, "否", 180, 296);
                        if(self.blinkOn) {
                            self.glyphText.drawText(graphics, "0键教学", 82, 296);
                        }
                        break;
                    case 2:
                        self.glyphText.drawText(graphics, new StringBuffer().append("巩固").append(City.cityNames[self.selectedCity]).append("的城防").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -34, 264, 0);
                        self.glyphText.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(85, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -83, 264, 0);
                        self.glyphText.drawText(graphics, "1", 99, 264);
                        self.glyphText.drawText(graphics, "确认吗?", 113, 264);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        self.glyphText.drawText(graphics, "否", 180, 296);
                        if(self.blinkOn) {
                            self.glyphText.drawText(graphics, "0键教学", 82, 296);
                        }
                        break;
                    case 3:
                        self.glyphText.drawText(graphics, new StringBuffer().append("对").append(City.cityNames[self.selectedCity]).append("征税会降低税收").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "和城防!", 22, 264);
                        self.glyphText.drawText(graphics, "确认吗?", 78, 264);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        self.glyphText.drawText(graphics, "否", 180, 296);
                        if(self.blinkOn) {
                            self.glyphText.drawText(graphics, "0键教学", 82, 296);
                        }
                        break;
                    case 4:
                        self.glyphText.drawText(graphics, new StringBuffer().append("进攻").append(City.cityNames[self.selectedCity]).toString(), 22, 248);
                        self.glyphText.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -34, 264, 0);
                        self.glyphText.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(85, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -83, 264, 0);
                        self.glyphText.drawText(graphics, "1", 99, 264);
                        self.glyphText.drawText(graphics, "确认吗?", 113, 264);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        // The no mark is hidden during guide step 13, matching the input there,
                        // which takes only accepting keys.
                        if(self.campaignFlag != 1 || self.accel != 13) {
                            self.glyphText.drawText(graphics, "否", 180, 296);
                        }
                        break;
                    case 5:
                        self.glyphText.drawText(graphics, "不可进攻", 22, 248);
                        break;
                    case 6:
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.selectedCity].getName()).append("的税收提高了").append(Integer.toString(self.supplyChange)).toString(), 22, 248);
                        break;
                    case 7:
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.selectedCity].getName()).append("的城防提高了").append(Integer.toString(self.soldierChange)).toString(), 22, 248);
                        break;
                    case 8:
                        self.glyphText.drawText(graphics, new StringBuffer().append("获得资金").append(Integer.toString(self.harvestGold)).toString(), 22, 248);
                        // For code 8, supplyChange and soldierChange hold the decreases as negative numbers and
                        // are printed negated. Codes 6 and 7 print them as they are.
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.selectedCity].getName()).append("的税收降低了").append(Integer.toString(-self.supplyChange)).toString(), 22, 264);
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.selectedCity].getName()).append("的城防降低了").append(Integer.toString(-self.soldierChange)).toString(), 22, 280);
                        break;
                    case 9:
                        // Codes 9–11, 14 and 20–23 index cities with targetCity, and 14 also with
                        // originCity; 12 and 13 index heroNames with defeatedArmy. All of these
                        // start at -1 and must hold valid indices before their code is shown.
                        self.glyphText.drawText(graphics, new StringBuffer().append(Squad.heroNames[self.currentPlayer]).append("军进攻").append(self.cities[self.targetCity].getName()).toString(), 22, 248);
                        break;
                    case 10:
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.targetCity].getName()).append("的城防降低了").append(self.soldierChange).toString(), 22, 248);
                        break;
                    case 11:
                        self.glyphText.drawText(graphics, new StringBuffer().append(Squad.heroNames[self.currentPlayer]).append("军夺得了").append(self.cities[self.targetCity].getName()).toString(), 22, 248);
                        break;
                    case 12:
                    case 13:
                        self.glyphText.drawText(graphics, new StringBuffer().append(Squad.heroNames[self.defeatedArmy]).append("军灭亡了！").toString(), 22, 248);
                        break;
                    case 14:
                        self.glyphText.drawText(graphics, new StringBuffer().append(Squad.heroNames[self.currentPlayer]).append("军从").append(self.cities[self.originCity].getName()).append("进攻").append(self.cities[self.targetCity].getName()).toString(), 22, 248);
                        break;
                    case 15:
                        // Each draw adds 100. The text shows at 100..500 and hides at 600..800,
                        // then the counter resets, giving a 5-on, 3-off blink. The reset is hit
                        // only if thinkingBlink is a multiple of 100 below 800 on entry.
                        self.thinkingBlink += 100;
                        if(self.thinkingBlink <= 500) {
                            self.glyphText.drawText(graphics, new StringBuffer().append(Squad.heroNames[self.currentPlayer]).append("军战略中").toString(), 22, 248);
                        }

                        if(self.thinkingBlink == 800) {
                            self.thinkingBlink = 0;
                        }
                        break;
                    case 16:
                        self.glyphText.drawText(graphics, "是否结束本月战略?", 22, 248);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        self.glyphText.drawText(graphics, "否", 180, 296);
                        break;
                    case 17:
                    default:
                        break;
                    case 18:
                        self.glyphText.drawText(graphics, new StringBuffer().append("降低").append(City.cityNames[self.selectedCity]).append("的城防").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -34, 264, 0);
                        self.glyphText.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        // The lower-soldiers and lower-supply questions put the second icon's clip
                        // at 94 with the image at -74, still showing iconStrip columns 168 to 181,
                        // but 9 px further right than in the other questions to leave room for a
                        // four-digit price.
                        graphics.setClip(94, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -74, 264, 0);
                        self.glyphText.drawText(graphics, "1", 108, 264);
                        self.glyphText.drawText(graphics, "确认吗?", 122, 264);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        self.glyphText.drawText(graphics, "否", 180, 296);
                        break;
                    case 19:
                        self.glyphText.drawText(graphics, new StringBuffer().append("降低").append(City.cityNames[self.selectedCity]).append("的税收").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "需", 22, 264);
                        graphics.setClip(36, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -34, 264, 0);
                        self.glyphText.drawText(graphics, Integer.toString(self.cost), 50, 264);
                        graphics.setClip(94, 264, 14, 14);
                        graphics.drawImage(self.iconStrip, -74, 264, 0);
                        self.glyphText.drawText(graphics, "1", 108, 264);
                        self.glyphText.drawText(graphics, "确认吗?", 122, 264);
                        self.glyphText.drawText(graphics, "是", 20, 296);
                        self.glyphText.drawText(graphics, "否", 180, 296);
                        break;
                    case 20:
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.targetCity].getName()).append("的城防只能降低到10").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "不可继续降低", 22, 264);
                        break;
                    case 21:
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.targetCity].getName()).append("的税收只能降低到10").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "不可继续降低", 22, 264);
                        break;
                    case 22:
                        self.glyphText.drawText(graphics, new StringBuffer().append("对").append(self.cities[self.targetCity].getName()).append("使用了降防之计").toString(), 22, 248);
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.targetCity].getName()).append("的城防降低了").append(self.soldierChange).toString(), 22, 264);
                        break;
                    case 23:
                        self.glyphText.drawText(graphics, new StringBuffer().append("对").append(self.cities[self.targetCity].getName()).append("使用了降税之计").toString(), 22, 248);
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.targetCity].getName()).append("的税收降低了").append(self.supplyChange).toString(), 22, 264);
                        break;
                    case 24:
                        self.glyphText.drawText(graphics, new StringBuffer().append(self.cities[self.selectedCity].getName()).append("的税收最高只能到999").toString(), 22, 248);
                        self.glyphText.drawText(graphics, "不可继续发展", 22, 264);
                        break;
                    case 25:
                        byte level = self.cities[self.selectedCity].getLevel();
                        posY = 0;
                        // Defence cap depends on the city's size level.
                        if(level == 0) {
                            posY = 300;
                        } else if(level == 1) {
                            posY = 500;
                        } else {
                            posY = 999;
                        }

                        self.glyphText.drawText(graphics, new StringBuffer().append(City.sizeNames[level]).append("城市城防最高").toString(), 22, 248);
                        self.glyphText.drawText(graphics, new StringBuffer().append("最高只能到").append(Integer.toString(posY)).toString(), 22, 264);
                        self.glyphText.drawText(graphics, "不可继续巩固", 22, 280);
                    }
                }
            }
        }

        // In menuState 1, and for question events in menuState 2, the button is drawn here in
        // screen coordinates, on top of the panels, where the cursor sits on a slot or a yes/no
        // mark.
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

        // The three pause layers are centred on the screen, each sprite advancing by one play call
        // per draw.
        if((current = self.pauseFrame).active) {
            graphics.setColor(6035459);
            graphics.fillRect(36, 59, 167, 207);
            (current = self.pauseFrame).sprite.play((currentRef = self.pauseFrame).state, (currentRef = self.pauseFrame).index);
            (current = self.pauseFrame).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
        }

        if((current = self.pauseMenu).active) {
            (current = self.pauseMenu).sprite.play((currentRef = self.pauseMenu).state, (currentRef = self.pauseMenu).index);
            (current = self.pauseMenu).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
        }

        if((current = self.soundToggle).active) {
            (current = self.soundToggle).sprite.play((currentRef = self.soundToggle).state, (currentRef = self.soundToggle).index);
            (current = self.soundToggle).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
        }

        FontRenderer fontA;
        FontRenderer fontB;
        FontRenderer fontC;
        // The continue marker appears while text remains beyond the visible lines.
        if((current = self.tutorialDialog).active) {
            (current = self.tutorialDialog).sprite.draw(graphics, LayoutConstants.DIALOG_X, LayoutConstants.DIALOG_Y);
            if((currentRef = self.tutorialDialog).state == 1) {
                FontRenderer.getInstance().draw(graphics, 9, 233, 0, 20);
                // The continue button is shown while more text remains.
                if((fontA = FontRenderer.getInstance()).offset < (fontB = FontRenderer.getInstance()).lineCount - (fontC = FontRenderer.getInstance()).visibleLines) {
                    (panel = self.dialogButton).sprite.play((current = self.dialogButton).state, (currentRef = self.dialogButton).index);
                    (panel = self.dialogButton).sprite.draw(graphics, LayoutConstants.DIALOG_BUTTON_X, LayoutConstants.DIALOG_BUTTON_Y);
                }
            }
        }

        // The message dialog is centred on the screen, and its text shows only in state 1.
        if((current = self.centerDialog).active) {
            (current = self.centerDialog).sprite.draw(graphics, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
            if((currentRef = self.centerDialog).state == 1) {
                FontRenderer widthFont = FontRenderer.getInstance();
                FontRenderer heightFont = FontRenderer.getInstance();
                // The text is centred horizontally and within a 36-px band starting at y 130. On a
                // 480-px screen, text 200 px wide starts at x 140.
                FontRenderer.getInstance().draw(graphics, (GameUtil.screenWidth - widthFont.width) / 2, 130 + (36 - heightFont.image.getHeight()) / 2, 0, 20);
            }
        }

        // Ending banners draw the scrolling text at 8, 32 in white with anchor 20, top-left.
        if((current = self.bannerPanel).active) {
            (current = self.bannerPanel).sprite.draw(graphics, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
            FontRenderer.getInstance().draw(graphics, 8, 32, 16777215, 20);
        }

        // Help is drawn over the map by the menu object while menuState 12 holds.
        if(self.menuState == 12) {
            self.app.menuState.renderHelp(graphics);
        }

        if(self.menuState == 13) {
            // Anchor 17 is HCENTER | TOP, so the prompt text is centred 20 px above the middle of
            // the screen.
            self.camera.play(0, -1);
            self.camera.draw(graphics, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
            graphics.drawString("确定返回", GameUtil.screenWidth >> 1, (GameUtil.screenHeight >> 1) - 20, 17);
        }

    }

    /**
     * active decides whether the board button is drawn and animated. flagged holds input in
     * menuState 0, 1 and 2 while the button stays on screen.
     */
    private void setButtonFlags(boolean active, boolean flagged) {
        boardButton.active = active;
        boardButton.flagged = flagged;
    }

    // Drives the tutorial dialog: shows each message and advances the tutorial step on confirm.
    private void handleConfirm() {
        // The dialog sprite advances every frame it is shown, even while the pause menu is open.
        if (tutorialDialog != null && tutorialDialog.active) {
            tutorialDialog.sprite.play(tutorialDialog.state, tutorialDialog.index);
            // The message for the current step loads once the opening animation ends, into a 222
            // by 78 area.
            if (tutorialDialog.state == 0 && tutorialDialog.sprite.isFinished()) {
                tutorialDialog.setStateAndIndex(1, -1);
                FontRenderer.getInstance().setText(getMessage(accel), GameUtil.defaultFont, 222, 78, 4, false);
                return;
            }

            if (tutorialDialog.state == 1) {
                // Fire or down moves the text on: a page forward while lines remain, and on the
                // last page the renderer is set to state 4 and countdown is armed at 4. Both
                // changes are made only while the renderer is in state 1.
                if (GameUtil.isFirePressed() || GameUtil.isDownPressed()) {
                    BaseLayer.clearKeys();
                    if (FontRenderer.getInstance().offset < FontRenderer.getInstance().lineCount - FontRenderer.getInstance().visibleLines) {
                        if (FontRenderer.getInstance().state == 1) {
                            FontRenderer.getInstance().scroll(1);
                            FontRenderer.getInstance().setState(3);
                        }
                    } else if (!FontRenderer.getInstance().done
                               && FontRenderer.getInstance().state == 1) {
                        FontRenderer.getInstance().setState(4);
                        countdown = 4;
                    }
                }

                // The step change waits until the renderer reports done and countdown reaches 0,
                // so it fires on the fourth done frame after the last page.
                if (FontRenderer.getInstance().done && --countdown == 0) {
                    if (campaignFlag == 1) {
                        // In phase 1, steps up to 10 other than 8 show the next message in the
                        // same dialog. Step 8 closes it and starts the city walk at faction 0's
                        // first city. Step 11 parks the cursor on city 23 with nothing selected.
                        // Step 12 moves to 13 with the attack question. Step 14 shows 15 in the
                        // message dialog and saves section 4.
                        if (accel <= 10 && accel != 8) {
                            accel++;
                            FontRenderer.getInstance().setText(getMessage(accel), GameUtil.defaultFont, 222, 78, 4, false);
                        } else if (accel == 8) {
                            tutorialDialog.active = false;
                            delay = 0;
                            countdown = 10;
                            byte home = players[0].getCity(delay).getNameIndex();
                            cursor.setPosition(cities[home].getMapX(), cities[home].getMapY());
                            setButtonFlags(true, true);
                        } else if (accel == 11) {
                            tutorialDialog.active = false;
                            startTimer(5);
                            selectedCity = -1;
                            cursor.setPosition(cities[23].getMapX(), cities[23].getMapY());
                            setButtonFlags(true, true);
                        } else if (accel == 12) {
                            accel = 13;
                            tutorialDialog.active = false;
                            actionPanel.active = true;
                            setButtonFlags(true, false);
                            centerDialog.active = true;
                            centerDialog.setStateAndIndex(0, 1);
                        } else if (accel == 14) {
                            accel = 15;
                            tutorialDialog.active = false;
                            centerDialog.active = true;
                            centerDialog.setStateAndIndex(0, 1);
                            save(4);
                        }
                    } else if (campaignFlag == 2) {
                        // In phase 2, the lesson pages for steps 16, 20 and 30 hand control back
                        // to the pending question. Steps 17 and 21 move one step on into the
                        // message dialog.
                        if (accel == 16 || accel == 20 || accel == 30) {
                            tutorialDialog.active = false;
                            actionPanel.active = true;
                            setButtonFlags(true, false);
                        } else if (accel == 17 || accel == 21) {
                            accel++;
                            tutorialDialog.active = false;
                            centerDialog.active = true;
                            centerDialog.setStateAndIndex(0, 1);
                        }
                    }

                    // Checked whatever campaignFlag is. The cursor stays on the alerted city while
                    // selectedCity is swapped for the player's nearest city; the return keeps the
                    // step-36 check from running on this pass.
                    if (accel == 33) {
                        cursor.setPosition(cities[selectedCity].getMapX(), cities[selectedCity].getMapY());
                        // pick the player's own city closest to the alerted one
                        byte nearest = players[0].getCity(0).getNameIndex();
                        // The starting minimum is far above any distance between two map points,
                        // so the first owned city always becomes the candidate.
                        int minDist = 10000000;
                        for (int i = 0; i < players[0].getMemberCount(); i++) {
                            City o = players[0].getCity(i);
                            int dx = cities[selectedCity].getMapX() - o.getMapX();
                            int dy = cities[selectedCity].getMapY() - o.getMapY();
                            int dist = (int) isqrt(dx * dx + dy * dy);
                            if (minDist > dist) {
                                minDist = dist;
                                nearest = o.getNameIndex();
                            }
                        }
                        selectedCity = nearest;
                        setButtonFlags(true, true);
                        boardButton.setStateAndIndex(1, -1);
                        menuState = 11;
                        tutorialDialog.active = false;
                        centerDialog.active = true;
                        centerDialog.setStateAndIndex(0, 1);
                        accel = 34;
                        return;
                    }
                    if (accel == 36) {
                        tutorialDialog.active = false;
                        countdown = -10;
                        startTimer(5);
                    }
                }
            }
        }
    }

    /**
     * Hitbox test: a 28 by 28 box centred on the city against a 10 by 8 box above the cursor
     * point, with touching edges counted. A city at 100, 100 covers 86..114, and a cursor at 118,
     * 104 gives 113..123 by 96..104, which overlaps.
     */
    private boolean isNodeUnderCursor(int cityIndex) {
        int ax = cities[cityIndex].getMapX() - 14;
        int ay = cities[cityIndex].getMapY() - 14;
        int cx = cursor.x - 5;
        int cy = cursor.y - 8;
        return ax + 28 >= cx && ay + 28 >= cy && cx + 10 >= ax && cy + 8 >= ay;
    }

    /**
     * Restarting the timer also resets elapsedTicks, which the top-bar flicker reads.
     */
    private void startTimer(int frames) {
        elapsedTicks = 0;
        timerLimit = frames * 100;
    }

    /**
     * Returns true only on the call that reaches the limit. Later calls return false until
     * startTimer runs again, and startTimer(0) never reports done.
     */
    private boolean isTimerDone() {
        if (elapsedTicks < timerLimit) {
            elapsedTicks += 100;
            if (elapsedTicks >= timerLimit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isTimerDone, but fire ends the wait at once and its key is cleared, so a skipped notice
     * does not also trigger the next input.
     */
    private boolean advanceTimerSkippable() {
        if (elapsedTicks < timerLimit) {
            elapsedTicks += 100;
            if (elapsedTicks >= timerLimit || GameUtil.isFirePressed()) {
                BaseLayer.clearKeys();
                return true;
            }
        }
        return false;
    }

    /**
     * With nothing selected, the lowest-numbered city whose hitbox touches the cursor is taken,
     * the cursor snaps onto it and its panel opens. With a city already selected, the cursor snaps
     * back onto it.
     */
    private void updateCursorSelection() {
        if (selectedCity == -1) {
            for (int i = 0; i < cities.length; i++) {
                if (isNodeUnderCursor(i)) {
                    selectedCity = i;
                    cursor.setPosition(cities[i].getMapX(), cities[i].getMapY());
                    cityInfoPanel.active = true;
                    cityInfoPanel.setStateAndIndex(0, 1);
                    setButtonFlags(true, true);
                    Hud.getInstance().refresh();
                    break;
                }
            }
        } else {
            cursor.setPosition(cities[selectedCity].getMapX(), cities[selectedCity].getMapY());
        }
    }

    /**
     * Called after each cursor step. It drops the selection only once the cursor no longer
     * overlaps the selected city.
     */
    private void releaseSelection() {
        startTimer(5);
        boardButton.setStateAndIndex(1, 1);
        if (selectedCity != -1 && !isNodeUnderCursor(selectedCity)) {
            selectedCity = -1;
            cityInfoPanel.active = false;
        }
        Hud.getInstance().refresh();
    }

    /**
     * Own cities get four options, with the third depending on size type: 2 for type 0 and 3 for
     * type 1. Other cities get the three hostile options. scores is replaced only on faction 0's
     * turn.
     */
    private void buildMenuOptions(int cityIndex) {
        choiceIndex = 0;
        cursor.setPosition(44 + choiceIndex * 50, 29 + 278);
        if (currentPlayer == 0) {
            if (cities[cityIndex].getAllegiance() == 0) {
                if (cities[cityIndex].getSizeType() == 0) {
                    scores = new int[]{0, 1, 2, 4};
                } else if (cities[cityIndex].getSizeType() == 1) {
                    scores = new int[]{0, 1, 3, 4};
                }
            } else {
                scores = new int[]{5, 6, 7};
            }
        }
    }

    /**
     * The yes mark sits at 27, 301 and the no mark at 187, 301, in screen coordinates.
     */
    private void setAnswer(boolean yes) {
        answerYes = yes;
        if (answerYes) {
            cursor.setPosition(25 + 2, 22 + 279);
        } else {
            cursor.setPosition(187, 22 + 279);
        }
    }

    /**
     * Used by month rollover and by loading. Year 308 is also the value menuState 5 checks for the
     * time-limit ending.
     */
    private void setYear(int v) {
        // Clamped to the range 204..308.
        if (v < 204) {
            v = 204;
        } else if (v > 308) {
            v = 308;
        }
        currentYear = v;
    }

    /**
     * Values above 12 wrap to 1; lower values, including 0 or negatives read from a save, are
     * kept.
     */
    private void setMonth(int v) {
        if (v > 12) {
            v = 1;
        }
        monthNumber = v;
    }

    /**
     * Gold of faction 0, the human player, for callers outside the map.
     */
    public final int getPlayerGold() {
        return players[0].getGold();
    }

    /**
     * Negative amounts subtract, as the map's own spending does with addGold(-cost).
     */
    public final void addPlayerGold(int i) {
        players[0].addGold(i);
    }

    /**
     * True when some city of the current faction lists the given city as a neighbour and does not
     * own it. City 10 is attackable from city 3, whose list holds 2, 10, 1 and 9.
     */
    private boolean isAttackable(int cityNameIndex) {
        int n = players[currentPlayer].getMemberCount();
        for (int ci = 0; ci < n; ci++) {
            City owned = players[currentPlayer].getCity(ci);
            for (int nb = 0; nb < adjacency[owned.getNameIndex()].length; nb++) {
                if (adjacency[owned.getNameIndex()][nb] == cityNameIndex
                    && cities[adjacency[owned.getNameIndex()][nb]].getAllegiance() != currentPlayer) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyBattleResult() {
        // A city with allegiance 0 loses the complement of battleResult; e.g. with battleResult 30
        // it loses 70 soldiers, any other city loses 30.
        if (cities[targetCity].getAllegiance() == 0) {
            soldierChange = 100 - battleResult;
        } else {
            soldierChange = battleResult;
        }
        cities[targetCity].addSoldiers(-soldierChange);
        // Event 10 then shows the loss and settles any capture once its timer ends.
        eventCode = 10;
        menuState = 2;
        cityInfoPanel.active = false;
        actionPanel.active = true;
        actionPanel.setStateAndIndex(5, 1);
        setButtonFlags(true, true);
    }

    /**
     * Walks the factions cyclically from the next one and returns the first whose isEnabled is
     * false. With five factions and from 4, the search starts at 0. It returns -1 after a full lap
     * back to currentPlayer without a match.
     */
    private int nextActiveFaction(int from) {
        int result = -1;
        int n = players.length;
        int j = (from + 1) % n;
        while (currentPlayer != j) {
            if (!players[j].isEnabled()) {
                result = j;
                break;
            }
            j = (j + 1) % n;
        }
        return result;
    }

    /**
     * 2 px on the first frame of a press, then 4, then 6, then 8 from the fourth frame on.
     */
    private static int cursorStep(int heldFrames) {
        int v = 2 + heldFrames * 2;
        return v > 8 ? 8 : v;
    }

    /**
     * Rebuilds the route animation for targetCity and sets paused so draw shows it. The old queues
     * are dropped and the frame counters reset.
     */
    private void buildPathSegments() {
        paused = true;
        int i;
        int to;
        // Clearing each slot before dropping the array leaves no marker referenced from the old
        // queues.
        if (routeEffects != null) {
            for (i = 0; i < routeEffects.length; i++) {
                routeEffects[i] = null;
            }
            routeEffects = null;
        }
        animFrame = 0;
        animFrameCount = 0;
        // With no attack possible, one marker sits on the target, and the fixed marker near the
        // attack slot is created if missing.
        if (!hasTarget) {
            Effect e = new Effect(targetMarkImage,
                                      cities[targetCity].getMapX(),
                                      cities[targetCity].getMapY());
            routeEffects = new Vector[1];
            routeEffects[0] = new Vector(3, 2);
            routeEffects[0].addElement(e);
            animFrameCount = routeEffects[0].size();
            if (animation == null) {
                animation = new Effect(targetMarkImage, 45, 310);
            }

        } else if (currentPlayer == 0) {
            // one path from each adjacent city the player owns; the end city is chosen at random
            Vector vector = new Vector();

            // For the player, every owned neighbour of the target gets its own route, and
            // animFrameCount becomes the longest one so the routes end together.
            for (i = 0; i < adjacency[targetCity].length; i++) {
                to = adjacency[targetCity][i];
                if (cities[to].getAllegiance() == currentPlayer) {
                    vector.addElement(new Integer(to));
                }
            }

            routeEffects = new Vector[vector.size()];

            for (i = 0; i < routeEffects.length; i++) {
                routeEffects[i] = new Vector(3, 2);
                addRouteEffects(((Integer) vector.elementAt(i)).intValue(), targetCity, routeEffects[i]);
                if (routeEffects[i].size() > animFrameCount) {
                    animFrameCount = routeEffects[i].size();
                }
            }

            // The origin is drawn at random from the owned neighbours after the routes are built,
            // so the attack uses one of the paths shown.
            originCity = (Integer) vector.elementAt(Math.abs(random.nextInt()) % vector.size());
        } else {
            // Other players use the originCity chosen before this call rather than a random one.
            routeEffects = new Vector[1];
            routeEffects[0] = new Vector(3, 2);
            addRouteEffects(originCity, targetCity, routeEffects[0]);
            animFrameCount = routeEffects[0].size();

        }
    }

    // Fills the vector with effect markers placed along the line between two cities.
    private void addRouteEffects(int from, int to, Vector effects) {
        int x1 = cities[from].getMapX();
        int y1 = cities[from].getMapY();
        int x2 = cities[to].getMapX();
        int y2 = cities[to].getMapY();
        int dx100;
        int dy100;
        int distance;
        // The distance is rounded to whole pixels by working at 100 times scale: a gap of 30 by 40
        // gives a root of 5000, and (5000 + 50) / 100 = 50. Pairs 22 px apart or less get just
        // three marks: start, midpoint and end.
        if ((distance = (int) (isqrt((dx100 = 100 * (x1 - x2)) * dx100 + (dy100 = 100 * (y1 - y2)) * dy100) + 50L) / 100) <= 22) {
            effects.addElement(new Effect(routeMarkImage, x1, y1));
            effects.addElement(new Effect(routeMarkImage, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2));
            effects.addElement(new Effect(routeMarkImage, x2, y2));
            return;
        }
        // Straight routes use splitSteps: for length 47 it returns step 9, 5 steps and remainder
        // 2, so the steps run 10, 10, 9, 9, 9 and the 6 marks land on both ends.
        if (x1 == x2) {
            int length = y2 - y1;
            int[] steps;
            int stepSize = (steps = splitSteps(length))[0];
            int count = steps[1];
            int remainder = steps[2];
            // count + 1 marks are placed, the last one on the far end because the extra pixels
            // spread over the first steps add up exactly.
            for (int n = 0; n <= count; n++) {
                effects.addElement(new Effect(routeMarkImage, x1, y1));
                if (n < remainder) {
                    y1 += (stepSize + 1) * (length > 0 ? 1 : -1);
                } else {
                    y1 += stepSize * (length > 0 ? 1 : -1);
                }
            }
            return;
        }
        if (y1 == y2) {
            int length = x2 - x1;
            int[] steps;
            int stepSize = (steps = splitSteps(length))[0];
            int count = steps[1];
            int remainder = steps[2];
            for (int n = 0; n <= count; n++) {
                effects.addElement(new Effect(routeMarkImage, x1, y1));
                if (n < remainder) {
                    x1 += (stepSize + 1) * (length > 0 ? 1 : -1);
                } else {
                    x1 += stepSize * (length > 0 ? 1 : -1);
                }
            }
            return;
        }
        int[] steps;
        // Distances above 22 make splitSteps return at least one segment, so the divisions below
        // never divide by zero.
        int segments = (steps = splitSteps(distance))[1];
        int absDy = abs(y2 - y1);
        int absDx = abs(x2 - x1);
        // Step along the longer axis and derive the other coordinate from the line equation.
        boolean stepAlongX = absDy < absDx;
        int stepSize;
        int remainder;
        // From 0, 0 to 60, 45 the distance rounds to 75, giving 8 segments. x steps 8, 8, 8, 8, 7,
        // 7, 7, 7, and y follows, so the second mark is at 8, 6.
        if (stepAlongX) {
            stepSize = absDx / segments;
            remainder = absDx % segments;
        } else {
            stepSize = absDy / segments;
            remainder = absDy % segments;
        }
        int px = x1;
        int py = y1;
        for (int n = 0; n <= segments; n++) {
            effects.addElement(new Effect(routeMarkImage, px, py));
            if (stepAlongX) {
                if (n < remainder) {
                    px += (stepSize + 1) * (x2 - x1 > 0 ? 1 : -1);
                } else {
                    px += stepSize * (x2 - x1 > 0 ? 1 : -1);
                }
                // This is y1 + (px - x1) * (y2 - y1) / (x2 - x1) in a single division. x2 - x1 is
                // not 0 here, because equal x values returned earlier.
                py = ((px - x1) * (y2 - y1) + y1 * (x2 - x1)) / (x2 - x1);
            } else {
                if (n < remainder) {
                    py += (stepSize + 1) * (y2 - y1 > 0 ? 1 : -1);
                } else {
                    py += stepSize * (y2 - y1 > 0 ? 1 : -1);
                }
                px = ((py - y1) * (x2 - x1) + x1 * (y2 - y1)) / (y2 - y1);
            }
        }
    }

    /**
     * Plain absolute value for ints, used by the route math.
     */
    private static int abs(int value) {
        if (value < 0) {
            value = -value;
        }
        return value;
    }

    // Integer square root by the bit-by-bit method.
    private static long isqrt(long value) {
        long root = 0L;
        // bit starts at 4 to the 31st, the largest power of four a long holds, and drops by a
        // factor of four each pass. The result is the floor of the square root, so 50 gives 7 and
        // 2500 gives 50.
        for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return root;
    }

    // Picks a step size from 9 to 12 for the given length; returns {step size, step count, remainder}.
    private int[] splitSteps(int length) {
        // The first size from 9 up whose step count exceeds the leftover is taken, otherwise 12.
        // Length 20 gives 9 with 2 left over, which fails, then 10 with 2 steps and nothing left
        // over. Length 0 yields 12, 0, 0.
        int absLength = abs(length);
        int count = 0;
        int remainder = 0;
        int divisor = 0;
        for (int candidate = 9; candidate <= 12; candidate++) {
            divisor = candidate;
            count = absLength / divisor;
            remainder = absLength % divisor;
            if (count > remainder) {
                break;
            }
        }
        return new int[]{divisor, count, remainder};
    }

    /**
     * Section numbers match load(int). The store is created on the first save with whichever
     * record is being written, then reused; each call builds a fresh record.
     */
    public final void save(int section) {
        if (section == 1) {
            this.gameSave = new SaveData();
            // Record fields are reused under other names: mana holds getMorale(), timer the month,
            // stage the year, health the item shop level, kills heroSwordCount and flags
            // heroArmorCount. load(int) reads them back in the same pairs.
            this.gameSave.gold = players[0].getGold();
            this.gameSave.mana = players[0].getMorale();
            this.gameSave.timer = this.monthNumber;
            this.gameSave.stage = this.currentYear;
            this.gameSave.health = app.itemShopState.level;
            ShopScreen inventory = app.itemShopState;
            int[] itemIds = new int[4];
            for (int n = 0; n < itemIds.length; n++) {
                // Up to four selected items are stored by kind(), with -1 padding the unused
                // slots.
                if (n + 1 > inventory.selectedItems.size()) {
                    itemIds[n] = -1;
                } else {
                    itemIds[n] = ((ShopItem) inventory.selectedItems.elementAt(n)).kind();
                }
            }
            this.gameSave.slots = itemIds;
            this.gameSave.attack = app.weaponShopState.weaponLevel;
            this.gameSave.defense = app.weaponShopState.armorLevel;
            this.gameSave.level = this.heroLevel;
            this.gameSave.experience = this.heroExp;
            this.gameSave.kills = this.heroSwordCount;
            this.gameSave.flags = heroArmorCount;
            if (saveStore == null) {
                saveStore = new SaveStore(SAVE_KEY, this.gameSave);
            }
            saveStore.write(this.gameSave, 1);
            return;
        }
        if (section == 2) {
            this.stage = new UnitSave();
            // One row per city with allegiance, soldiers and supply, in city-number order.
            int[][] cityStates = new int[this.cities.length][3];
            for (int n = 0; n < cityStates.length; n++) {
                cityStates[n][0] = this.cities[n].getAllegiance();
                cityStates[n][1] = this.cities[n].getSoldiers();
                cityStates[n][2] = this.cities[n].getSupply();
            }
            this.stage.cityStates = cityStates;
            if (saveStore == null) {
                saveStore = new SaveStore(SAVE_KEY, this.stage);
            }
            saveStore.write(this.stage, 2);
            return;
        }
        if (section == 3) {
            this.flagSave = new FlagSave();
            // One flag per faction from isEnabled, marking the factions out of play.
            boolean[] activeFlags = new boolean[players.length];
            for (int n = 0; n < activeFlags.length; n++) {
                activeFlags[n] = players[n].isEnabled();
            }
            this.flagSave.activeFlags = activeFlags;
            if (saveStore == null) {
                saveStore = new SaveStore(SAVE_KEY, this.flagSave);
            }
            saveStore.write(this.flagSave, 3);
            return;
        }
        if (section == 4) {
            this.hud = new SaveState();
            // The guide phase and step, the tip flags, the cached completion flag and
            // GameScene.tipsOn go into section 4; hud.soundOn holds tipsOn.
            this.hud.stage = this.campaignFlag;
            this.hud.difficulty = this.accel;
            this.hud.flags = this.unlocked;
            this.hud.allCaptured = this.allCaptured;
            this.hud.soundOn = GameScene.tipsOn;
            if (saveStore == null) {
                saveStore = new SaveStore(SAVE_KEY, this.hud);
            }
            saveStore.write(this.hud, 4);
        }
    }

    /**
     * Each call replaces saveStore with a new store for the requested record type. A null read
     * leaves the current values untouched and returns false.
     */
    private boolean load(int section) {
        saveStore = null;
        if (section == 1) {
            this.gameSave = new SaveData();
            saveStore = new SaveStore(SAVE_KEY, this.gameSave);
            this.gameSave = (SaveData) saveStore.read(1);
            // Month and year pass through their setters, so a stored month above 12 comes back as
            // 1 and the year is clamped.
            if (this.gameSave != null) {
                players[0].setGold(this.gameSave.gold);
                players[0].setMorale(this.gameSave.mana);
                setMonth(this.gameSave.timer);
                setYear(this.gameSave.stage);
                app.itemShopState.setLevel(this.gameSave.health);
                app.itemShopState.setSelectedItems(this.gameSave.slots);
                app.weaponShopState.armorLevel = this.gameSave.defense;
                app.weaponShopState.weaponLevel = this.gameSave.attack;
                this.heroLevel = this.gameSave.level;
                this.heroExp = this.gameSave.experience;
                heroSwordCount = this.gameSave.kills;
                heroArmorCount = this.gameSave.flags;
                return true;
            }
        } else if (section == 2) {
            this.stage = new UnitSave();
            saveStore = new SaveStore(SAVE_KEY, this.stage);
            this.stage = (UnitSave) saveStore.read(2);
            if (this.stage != null) {
                int[][] cityStates = this.stage.cityStates;
                for (int n = 0; n < cityStates.length; n++) {
                    // Only the cities change here. resume rebuilds each faction's city list from
                    // the restored allegiances afterwards.
                    cities[n].setAllegiance((byte) cityStates[n][0]);
                    cities[n].setSupply(cityStates[n][2]);
                    cities[n].setSoldiers(cityStates[n][1]);
                }
                return true;
            }
        } else if (section == 3) {
            this.flagSave = new FlagSave();
            saveStore = new SaveStore(SAVE_KEY, this.flagSave);
            this.flagSave = (FlagSave) saveStore.read(3);
            if (this.flagSave != null) {
                for (int n = 0; n < players.length; n++) {
                    // The stored flag array must hold at least one entry per faction.
                    players[n].setEnabled(this.flagSave.activeFlags[n]);
                }
                return true;
            }
        } else if (section == 4) {
            this.hud = new SaveState();
            saveStore = new SaveStore(SAVE_KEY, this.hud);
            this.hud = (SaveState) saveStore.read(4);
            if (this.hud != null) {
                campaignFlag = this.hud.stage;
                accel = this.hud.difficulty;
                // The saved array replaces unlocked itself rather than being copied into it.
                unlocked = this.hud.flags;
                allCaptured = this.hud.allCaptured;
                GameScene.tipsOn = this.hud.soundOn;
                return true;
            }
        }
        return false;
    }

    // Returns the end of the current route not held by faction 0, or null when neither end is.
    public final City getEnemyCity() {
        // targetCity and originCity start at -1, so a route must be set before this call. When both
        // ends have owner 0, the originCity city is returned.
        if (cities[targetCity].getAllegiance() == 0) {
            return cities[originCity];
        }
        if (cities[originCity].getAllegiance() == 0) {
            return cities[targetCity];
        }
        return null;
    }

    /**
     * Maps a message id to its text. 1 to 36 follow the guide step in accel. 100 to 102 name
     * capturedCity for the capture reward. 200 and 201 follow manual and automatic saves. 400 to
     * 402 are the win, time-limit and defeat banners. 500 warns about selectedCity. Other ids give
     * null.
     */
    public final String getMessage(int messageId) {
        switch (messageId) {
                case 1:return "刘备：\n\t孔明，赤壁之战能大破曹军还有劳与军师。若不是军师那神来之笔的借东风，也不能够借来十万只箭来打那曹贼啊！如今曹贼必定不敢来袭，不知军师下一步有什么想法？";
                case 2:return "刘备：\n\t什么？休养生息？";
                case 3:return "刘备：\n\t虽说刚经历了一场大战，但是我军现在士气鼓舞，何不乘胜追击，直取曹操狗贼的老窝。";
                case 4:return "刘备：\n\t不知军师意下如何？";
                case 5:return "刘备：\n\t为何军师坐而不语，难道军师心里早有打算？不妨说来听听？";
                case 6:return "刘备：\n\t屯兵积粮？军师啊，汉帝如今还在那曹贼手里，让我坐立不安，早日破曹，汉帝方能早日安全啊！不如这样吧，咱们先从攻击附近的小城，这样不仅能屯兵积粮还能灭灭曹军的锐气！你说如何？";
                case 7:return "刘备：\n\t哈哈，那咱们就来看看附近有什么可以袭击的小城吧。";
                case 8:return "刘备：\n\t首先看看地图上的城池形式，插着红色小旗子的就是我们的城池。";
                case 9:return "插着红色旗子的是我方城池";
                case 10:return "刘备：\n\t再来吗，行军打仗之事，军师你是最在行的了。";
                case 11:return "刘备：\n\t零陵还未攻下，就有劳军师下令，进攻零陵吧。";
                case 12:return "刘备：\n\t\"进攻\"时只能选择与我方相邻的城池，军师一定要记住。现在选择“进攻”吧！不用担心，我已经派二弟三弟领军先行了，他们会接应你的。";
                case 13:return "选择\"进攻\"指令，开始战役吧！";
                case 14:return "刘备：\n\t军师果然厉害，摔傻了都学得这么快！看来我可以放心把军政大事都教给你了。";
                case 15:return "注意！城池的城防降低到0之后会被占领";
                case 16:return "刘备：\n\t军师要发展城池吗？发展之后城池的税收会高，税收可以在左上角的城池属性中查看。";
                case 17:return "刘备：\n\t军师干得漂亮！城池的税收提高之后，每个月月初获得的资金就会提高。有了钱我们就可以去花天酒……呃，就可以去扩充军备了。";
                case 18:return "\"发展\"指令可提高城池税收！";
                case 19:return "恭喜您看完提示，资金+1000";
                case 20:return "刘备：\n\t军师要巩固城防吗？城防非常重要！如果城防太低，就很容易被曹操啊孙权啊他们打下来，所以一定要记得巩固城防啊！军师你来试试吧";
                case 21:return "刘备：\n\t军师好厉害！不过巩固城防虽然重要，也要经常去“发展”城池啊！否则很快就没钱花了。";
                case 22:return "\"巩固\"指令可提高城池税收！";
                case 23:return "恭喜您看完提示，资金+500，本月行动次数+1";
                case 24:return "刘备：\n\t这里可以买到各种打仗必备的道具，不过最多只能带4个进战场。强化武器和防具用的宝石也可以买到。不过我们钱不多，还是不要乱花了，军师你随便看看就出来吧……";
                case 25:return "道具店可购买各种战斗用品！";
                case 26:return "恭喜您看完提示，资金+500，强化宝石+10";
                case 27:return "刘备：\n\t这里可以强化武器和防具，武器等级和防具等级高的话，二弟三弟上战场打人的时候就会更威猛！不过强化时需要强化宝石，如果不想买的话，就只能在战场上获得了。强化也是要钱的，军师也要注意。";
                case 28:return "武器店可强化武器防具，提高攻击力和最大生命值";
                case 29:return "恭喜您看完提示，资金+500，强化宝石+10";
                case 30:return "刘备：\n\t啊！军师你要征税吗？征税可以获得三倍于税收的资金，但会大幅降低城市的税收和城防，不是太缺钱的话还是不要征税为好。";
                case 31:return "\"征税\"指令可快速获得大量金钱，但会降低税收和城防！";
                case 32:return "恭喜您看完提示，资金+500，本月行动次数+1";
                case 33:return "刘备：\n\t唉，看来军师真是摔傻了……记住啊！插着红色旗子的城池才是我们的！进攻时只能进攻与我们相邻的城池！我还是替你自动移回自己的城池吧。唉，可怜的军师啊，当年那么聪明一个人……";
                case 34:return "插着红色旗帜的是我方城市！";
                case 35:return "只可进攻与我方相邻的城市！";
                case 36:return "刘备：\n\t好啦军师，我记得的东西可都教给你了，你学得很快，我也放心多了。我记得你以前好像说过什么“天下三分，先打刘璋”之类的话，不过也记不清了……总之，能不能一统三国重振汉室就全看你的了！";
            case 100:return "成功占领"+cities[capturedCity].getName()+
            ",资金+"+500*(cities[capturedCity].getLevel()+1);
            case 101:return "成功占领"+cities[capturedCity].getName()+
            "，强化宝石+2";
            case 102:return "成功占领"+cities[capturedCity].getName()+
            "，本月行动次数+1";
                case 200:return "存储游戏成功！";
                case 201:return "游戏自动存储成功";
                case 300:return "升级武器成功！攻击力+2";
                case 301:return "升级防具成功！最大生命值+20";
                case 400:return "在天才军师诸葛亮（虽然摔傻了）的帮助下，刘备终于统一了三国乱世。从此重振汉室，一统三国。\n\n\n恭喜通关，感谢您的支持！";
                case 401:return "100年过去了……你居然还没通关？！我实在佩服你的耐心，不过很可惜，这游戏只能玩100年。不然你想啊，都100年了一群人还活蹦乱跳的到处乱打，那不成妖怪了么？所以，游戏结束！\n很遗憾你没有成功统一三国，不过我觉得你肯定是故意的。\n\n\n虽然没通关，不过仍然感谢您的支持，嘿嘿……";
                case 402:return "天才军师诸葛亮被摔傻之后，刘备军失去了主心骨。从此一路兵败如山倒，最后终于被彻底消灭了……\n\n\n游戏失败，不过不要气馁，继续一桶之旅吧！";
            // Needs selectedCity set to a valid index; left at -1 this throws instead of returning
            // text.
            case 500:return cities[selectedCity].getName()+
            "的城防过低，可能会被占领。请立刻巩固城防！";
            }
        return null;
    }

    /**
     * Once every unlocked entry is true, the result is cached in allCaptured, which section 4
     * saves. A stored true skips the scan.
     */
    public final boolean isAllCaptured() {
        if (allCaptured) {
            return true;
        }
        for (int i = 0; i < unlocked.length; i++) {
            if (!unlocked[i]) {
                return false;
            }
            if (i == unlocked.length - 1) {
                allCaptured = true;
            }
        }
        return true;
    }

    /**
     * Returns the tip line for option codes 0 to 7 shown under the action row; any other code
     * gives an empty string.
     */
    private static String getTip(int i) {
        switch (i) {
            case 0:
                return "\u589e\u52a0\u57ce\u6c60\u7684\u7a0e\u6536\uff0c\u6bcf\u6708\u6708\u521d\u53ef\u83b7\u5f97\u66f4\u591a\u8d44\u91d1";
            case 1:
                return "\u589e\u52a0\u57ce\u6c60\u7684\u57ce\u9632\uff0c\u57ce\u9632\u8d8a\u9ad8\u5219\u8d8a\u4e0d\u5bb9\u6613\u88ab\u653b\u4e0b";
            case 2:
                return "\u8fdb\u5165\u9053\u5177\u5e97\uff0c\u53ef\u8d2d\u4e70\u5f3a\u5316\u5b9d\u77f3\u53ca\u8f85\u52a9\u9053\u5177";
            case 3:
                return "\u8fdb\u5165\u6b66\u5668\u5e97\uff0c\u53ef\u5f3a\u5316\u6b66\u5668\u548c\u9632\u5177";
            case 4:
                return "\u8fc5\u901f\u83b7\u5f97\u5927\u91cf\u8d44\u91d1\uff0c\u4f46\u6709\u5f88\u5927\u526f\u4f5c\u7528";
            case 5:
                return "\u8fdb\u653b\u76f8\u90bb\u7684\u654c\u65b9\u57ce\u6c60\uff0c\u4f46\u4e0d\u53ef\u8fdb\u653b\u4e0d\u76f8\u90bb\u7684\u57ce\u6c60";
            case 6:
                return "\u4f7f\u7528\u8ba1\u8c0b\u964d\u4f4e\u57ce\u6c60\u7684\u57ce\u9632\uff0c\u6d88\u8017\u5927\u91cf\u8d44\u91d1";
            case 7:
                return "\u4f7f\u7528\u8ba1\u8c0b\u964d\u4f4e\u57ce\u6c60\u7684\u7a0e\u6536\uff0c\u6d88\u8017\u5927\u91cf\u8d44\u91d1";
            default:
                return "";
        }
    }

    /**
     * Creates the random source, the text renderers and the twelve background tiles that update
     * and draw use from then on.
     */
    public final void show() {
        random = new Random();
        glyphText = new GlyphTextRenderer();
        tipText = new FontRenderer(0);

        mapTiles = new Image[12];
        for (int i = 0; i < mapTiles.length; i++) {
            String fileName = null;
            // Tiles 0 to 2 load /b07 to /b09 and tiles 3 to 11 load /b10 to /b18, so every name
            // has two digits.
            if (i < 3)
                fileName = "/b0".concat(String.valueOf(i + 7));
            else
                fileName = "/b".concat(String.valueOf(i + 7));
            mapTiles[i] = Util.loadImage(fileName);
        }
    }

    /**
     * Builds the pause, guide, banner, continue and message panels, all hidden. update, draw and
     * unload use them without null checks, so this must run before them.
     */
    public final void pause() {
        this.pauseFrame = new UiPanel("/system_ui", 0, false);
        this.pauseMenu = new UiPanel("/system_ui", 1, false);
        this.soundToggle = new UiPanel("/system_ui", 11, false);
        this.tutorialDialog = new UiPanel("/dialog_ui", 0, false);
        bannerPanel = new UiPanel("/help_ui", 0, false);
        dialogButton = new UiPanel("/dialog_ui", 6, false);
        dialogButton.setStateAndIndex(6, -1);
        this.centerDialog = new UiPanel("/message_ui", 0, false);
        this.centerDialog.active = false;
        this.tutorialDialog.active = false;
        this.pauseFrame.setStateAndIndex(0, -1);
        this.pauseFrame.active = false;
        this.pauseMenu.setStateAndIndex(1, -1);
        this.pauseMenu.active = false;
        this.soundToggle.setStateAndIndex(11, -1);
        this.soundToggle.active = false;
    }

    /**
     * Rebuilds the board only when the menu choice is 0 or 1, with 1 also loading the save. It
     * then sets the choice to 2 so later calls keep the running board.
     */
    public final void resume() {
        int allegiance;
        // The cursor starts far off the map until reset places it on a city.
        cursor = new PathPoint(-1100, -1000);
        if (app.menuState.choice == 0 || app.menuState.choice == 1) {
            players = null;
            players = new Squad[5];
            for (int i = 0; i < players.length; i++) {
                players[i] = new Squad(i);
            }
            // one row per city, passed whole to the City constructor
            int[][] sections = {{0, 271, 156, 0, 700, 300, 1}, {1, 216, 143, 1, 900, 300, 1}, {2, 102, 202, 0, 600, 300, 4}, {3, 147, 173, 1, 600, 300, 4}, {4, 419, 202, 0, 800, 300, 2}, {5, 403, 232, 1, 700, 200, 2}, {6, 326, 218, 1, 220, 200, 2}, {7, 322, 118, 1, 460, 200, 1}, {8, 373, 202, 0, 500, 200, 2}, {9, 165, 121, 0, 480, 200, 1}, {10, 161, 222, 0, 260, 200, 4}, {11, 452, 42, 1, 120, 100, 1}, {12, 339, 56, 0, 360, 100, 1}, {13, 403, 89, 1, 140, 0, 5}, {14, 273, 70, 1, 100, 0, 5}, {15, 198, 52, 0, 380, 100, 1}, {16, 101, 89, 1, 220, 100, 1}, {17, 101, 138, 1, 140, 0, 5}, {18, 243, 172, 0, 200, 100, 1}, {19, 22, 251, 0, 100, 0, 5}, {20, 112, 255, 0, 140, 0, 5}, {21, 212, 235, 0, 200, 200, 4}, {22, 194, 281, 0, 220, 200, 4}, {23, 244, 265, 1, 200, 0, 5}, {24, 291, 251, 1, 180, 200, 0}, {25, 356, 284, 1, 380, 100, 2}, {26, 262, 220, 0, 300, 200, 0}, {27, 403, 142, 1, 460, 200, 1}, {28, 339, 153, 0, 440, 200, 1}, {29, 324, 188, 1, 220, 200, 1,}};
            this.cities = null;
            this.cities = new City[City.cityNames.length];
            for (int i = 0; i < sections.length; i++) {
                this.cities[i] = new City(sections[i]);
            }
            // neighbouring city indices for each city
            int[][] records = {{1, 18, 29, 28, 7}, {9, 3, 18, 0}, {19, 20, 10, 3}, {2, 10, 1, 9}, {27, 8, 5}, {4, 8, 6, 25}, {29, 26, 24, 25, 5, 8}, {0, 28, 13, 12, 14}, {6, 5, 4}, {16, 17, 3, 1, 14, 15}, {3, 2, 20, 22, 21}, {12, 13}, {14, 7, 13, 11}, {12, 7, 27, 11}, {15, 9, 7, 12}, {14, 9}, {17, 9}, {16, 9}, {0, 1, 26}, {2, 20}, {19, 2, 10}, {10, 22, 23, 26}, {10, 21, 23}, {22, 21, 26, 24}, {23, 26, 6}, {5, 6}, {18, 21, 23, 24, 6, 29}, {13, 28, 4}, {7, 0, 29, 27}, {28, 0, 26, 6}};
            // Each neighbour list is copied into adjacency.
            adjacency = null;
            adjacency = new int[records.length][];
            for (int i = 0; i < adjacency.length; i++) {
                adjacency[i] = new int[records[i].length];
                System.arraycopy(records[i], 0, adjacency[i], 0, records[i].length);
            }
            // allegiance 5 means the city belongs to no faction
            for (int i = 0; i < cities.length; i++) {
                allegiance = cities[i].getAllegiance();
                if (allegiance != 5)
                    this.players[allegiance].addCity(cities[i]);
            }
            // A new board starts in month 1 of year 209, with 1000 gold per faction.
            setYear(209);
            setMonth(1);
            for (int i = 0; i < players.length; i++) {
                players[i].addGold(1000);
                players[i].updateMorale();
            }
            // Tip flags start clear. A load replaces them through section 4.
            unlocked = new boolean[5];
            // the player's faction moves first, also after a game that ended in a computer turn
            this.currentPlayer = 0;
            if (app.menuState.choice == 1) {
                load(1);
                load(2);
                load(3);
                load(4);
                // Loading replaces allegiances, so the lists built from the starting table are
                // cleared and rebuilt.
                for (int i = 0; i < players.length; i++) {
                    players[i].clearCities();
                }
                for (int i = 0; i < cities.length; i++) {
                    allegiance = cities[i].getAllegiance();
                    if (allegiance != 5)
                        this.players[allegiance].addCity(cities[i]);
                }
            }
            // A faction that ends up holding no city is flagged through setEnabled(true).
            for (int i = 0; i < players.length; i++) {
                if (players[i].getMemberCount() == 0)
                    players[i].setEnabled(true);
            }
            // Faction 0 must hold at least one city here. Its first city becomes the selection
            // that reset centres on.
            selectedCity = players[0].getCity(0).getNameIndex();
            // Choice 2 keeps later resume calls from rebuilding the board.
            app.menuState.choice = 2;
            // untouched starting state: begin the introductory campaign
            if (currentYear == 209 && monthNumber == 1 && players[0].getGold() == 1000 && players[0].getMorale() == 4) {
                campaignFlag = 1;
                accel = 1;
                unlocked = new boolean[5];
                allCaptured = false;
                countdown = 8;
                // A fresh guide run also sets weapon and armor levels to 10 and clears the hero
                // values, the item shop level and the selected items.
                app.weaponShopState.armorLevel = 10;
                app.weaponShopState.weaponLevel = 10;
                heroLevel = 1;
                heroExp = 0;
                heroSwordCount = 0;
                heroArmorCount = 0;
                app.itemShopState.setLevel(0);
                if (app.itemShopState.selectedItems != null) {
                    app.itemShopState.selectedItems.removeAllElements();
                }
            }
        }
    }

    /**
     * Loads the map images and the three map panels. The board button starts shown, unflagged and
     * in state 0; the other two panels start hidden.
     */
    public final void hide() {
        backgroundImage = Util.loadImage("/b02");
        background = Util.loadImage("/b24");
        topBarImage = Util.loadImage("/b00");
        iconStrip = Util.loadImage("/c08");
        factionFlags = Util.loadImage("/b04");
        cursorImage = Util.loadImage("/b25");
        targetMarkImage = Util.loadImage("/b21");
        routeMarkImage = Util.loadImage("/b20");

        // The board button is drawn at the cursor; the action and city panels come from two parts
        // of the same "/slg_ui" sheet.
        boardButton = new UiPanel("/b19", 0, false);
        this.actionPanel = new UiPanel("/slg_ui", 2, false);
        this.cityInfoPanel = new UiPanel("/slg_ui", 1, false);

        setButtonFlags(true, false);

        boardButton.setStateAndIndex(0, -1);
        this.actionPanel.active = false;
        this.cityInfoPanel.active = false;
    }

    /**
     * Places the cursor and HUD when the map screen comes back. After a battle (menuState 6) it
     * centres on the target, otherwise on the selected city, and it restarts the map music.
     */
    public final void reset() {
        // State 6 centres the cursor on targetCity, which starts at -1 and must be set to a real
        // city first.
        if (menuState == 6) {
            cursor.setPosition(cities[targetCity].getMapX(), cities[targetCity].getMapY());
        } else {
            // selectedCity starts at -1 and is set only in resume, so resume has to run before this.
            cursor.setPosition(cities[selectedCity].getMapX(), cities[selectedCity].getMapY());
            // Guide step 1 opens the guide dialog with input held. Otherwise the city panel
            // reopens and a 5-frame timer starts.
            if (campaignFlag == 1 && accel == 1) {
                this.tutorialDialog.setStateAndIndex(0, 1);
                this.tutorialDialog.active = true;
                setButtonFlags(false, true);
            } else {
                startTimer(5);
                this.cityInfoPanel.active = true;
                this.cityInfoPanel.setStateAndIndex(0, 1);
                setButtonFlags(true, true);
            }
            // If faction 0 has no points left, the screen goes straight to turn dispatch in
            // menuState 5.
            if (players[0].getMorale() == 0)
                menuState = 5;
            else
                menuState = 0;
        }
        final Hud hud = Hud.getInstance();
        final int n = GameUtil.screenWidth;
        final int n2 = GameUtil.screenHeight;
        // The Hud covers the whole screen, follows the cursor and is then started.
        hud.anchor = 0;
        hud.x = 0;
        hud.width = n;
        hud.height = n2;
        Hud.getInstance().setTarget(cursor);
        Hud.getInstance().setScreen(5);
        Hud.getInstance().start();
        // The map tune loops, and plays only when sound is on.
        app.music.load("/0_slgmode.mid");
        app.music.setLooping(true);
        if (app.menuState.soundOn)
            app.music.play();
    }
}
