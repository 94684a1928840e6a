/*
 * Runs the start-up and main-menu flow as a state machine: update() advances the current state and
 * reads keys, and draw() paints what that state shows. The path goes from a timed logo to a sound
 * prompt, a title animation, a row-by-row uncovering of the menu, and then a seven-item menu that
 * hands off to the owning GameScreen or opens a link page, scrolling help and about pages, a sound
 * toggle or an exit prompt. load() must run before update() or draw(), since it builds the three
 * UI panels and loads the music held by the GameScreen; unload() releases them together with the
 * help text. The sound choice lives in soundOn and decides whether music plays on each load, on
 * the toggle and after the link page.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen implements Screen {
    /**
     * Rises by 100 per update in STATE_IN and is compared against duration.
     */
    private int timer;
    private int duration;
    /**
     * Records which of the first two menu items was confirmed, set just before game.setState is
     * called.
     */
    public int choice;
    /**
     * False until the sound prompt is answered, so the first load() starts no music.
     */
    public boolean soundOn;
    private GameScreen game;
    private boolean firstLoad;
    /**
     * One slot, loaded only on the first load() and dropped by unload().
     */
    private Image[] logos = new Image[1];

    /**
     * The renderer is created once and rewound to the top on every call, while help.txt is read
     * and wrapped only when helpString is null, which holds after construction and after unload().
     * The text is decoded as UTF-8, trimmed, stripped of its first character and of every '\r',
     * then wrapped to a box 16 pixels narrower than the screen and two large-font lines plus 20
     * pixels shorter.
     */
    public void loadHelp() {
        if (this.helpText == null) {
            this.helpText = new FontRenderer(0);
        }
        this.helpText.scrollTo(0);
        if (this.helpMenu == null) {
            this.helpMenu = new UiPanel("/help_ui", 0, false);
        }
        if (this.helpString == null) {
            InputStream is = this.getClass().getResourceAsStream("/help.txt");
            try {
                // The buffer is sized from available() before reading, so the stream must report
                // its full length up front.
                byte[] data = new byte[is.available()];
                int i = 0;
                int b;
                while ((b = is.read()) != -1) {
                    data[i] = (byte)b;
                    ++i;
                }
                is.close();
                this.helpString = new String(data, "UTF-8");
                this.helpString = this.helpString.trim();
                this.helpString = this.helpString.substring(1);
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < this.helpString.length(); ++j) {
                    char sc = this.helpString.charAt(j);
                    if (sc == '\r') continue;
                    if (b == 32) continue;
                    sb.append(sc);
                }
                this.helpString = sb.toString();
            } catch (IOException e) {
            }
            // Wrapping runs only together with a fresh read; a later call that finds helpString
            // kept reuses the existing layout.
            this.helpText.setText(this.helpString, GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.largeFont.getHeight() << 1) - 20, 0, false);
        }
    }

    /**
     * Draws the help page and also handles its paging, so paging happens during draw() while
     * update() in STATE_HELP only watches for a soft key to leave.
     */
    public void renderHelp(Graphics g) {
        this.helpMenu.sprite.play(0, -1);
        this.helpMenu.sprite.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
        this.helpText.drawText(g, "\u6e38\u620f\u5e2e\u52a9", GameUtil.screenWidth >> 1, 8, 17, GameUtil.largeFont);
        TitleScreen.drawTopLine(g);
        this.helpText.draw(g, 8, 12 + GameUtil.largeFont.getHeight(), 16777215, 20);
        TitleScreen.drawBottomLine(g);
        if (GameUtil.isUpPressed()) {
            BaseLayer.clearKeys();
            // Up moves back one page less one line so a line stays in view: with 10 visible lines
            // an offset of 25 becomes 16, while an offset of 8 or 10 snaps to the top instead of
            // going negative.
            if (this.helpText.offset - this.helpText.visibleLines > 0) {
                this.helpText.scrollBy(-(this.helpText.visibleLines - 1));
            } else {
                this.helpText.scrollTo(0);
            }
        } else if (GameUtil.isDownPressed()) {
            BaseLayer.clearKeys();
            // Down pages only while lines remain below: with 30 lines and 10 visible, offsets 0, 9
            // and 18 advance by 9, and at 27 it stops.
            if (this.helpText.offset + this.helpText.visibleLines < this.helpText.lineCount) {
                this.helpText.scrollBy(this.helpText.visibleLines - 1);
            }
        }
    }

    private static final int STATE_IN = 0;
    private static final int STATE_PRESS = 1;
    private static final int STATE_FADE = 2;
    private static final int STATE_MENU = 3;
    private static final int STATE_REVEAL = 4;
    private static final int STATE_ABOUT = 5;
    private static final int STATE_HELP = 6;
    private static final int STATE_EXIT = 7;
    private static final int STATE_PROMO = 8;
    /**
     * Holds one of the STATE_ constants; update() and draw() both switch on it, and only update()
     * changes it.
     */
    int state;
    private int logoIndex = 1;
    private UiPanel titleMenu;
    private UiPanel titleButtons;
    public UiPanel helpMenu;
    private int selected;
    /**
     * Reveal level per black bar, 0 to 5, used as an index into the bar heights in draw(), so
     * values must stay in that range; update() stops each bar at 5.
     */
    private int[] levels;
    /**
     * Highest bar index allowed to shrink so far during STATE_REVEAL.
     */
    private int revealIndex;
    private FontRenderer helpText;
    private String helpString;
    private int itemCount;
    private boolean pendingFlag;
    private Image promoImage;
    private Image promoImageBackup;

    /**
     * firstLoad is true until the first load(), which sets it to false so later loads take the
     * lighter branch.
     */
    public TitleScreen(GameScreen gameScreen) {
        // Must equal the seven actions handled in STATE_MENU and selectItem(), since left and
        // right wrap the selection over 0 to itemCount - 1.
        this.itemCount = 7;
        this.pendingFlag = false;
        this.helpString = null;
        this.game = gameScreen;
        this.firstLoad = true;
        this.state = TitleScreen.STATE_IN;
    }

    @Override
    public void load() {
        // The first load also loads the logo, starts the title panel's opening animation and keeps
        // the buttons hidden until STATE_FADE ends, and zeroes the bar levels so STATE_REVEAL
        // starts fully covered. Later loads skip the logo and bars and show the buttons at once.
        if (this.firstLoad) {
            this.firstLoad = false;
            for (int i = 0; i < this.logos.length; ++i) {
                this.logos[i] = Util.loadImage("/logo_" + i + ".png");
            }
            this.titleMenu = new UiPanel("/title_ui", 0, false);
            this.titleMenu.setStateAndIndex(0, 1);
            this.titleMenu.sprite.play(this.titleMenu.state, this.titleMenu.index);
            this.titleButtons = new UiPanel("/title_ui", 1, false);
            this.titleButtons.setStateAndIndex(1, -1);
            this.titleButtons.active = false;
            this.helpMenu = new UiPanel("/help_ui", 0, false);
            this.helpMenu.active = true;
            // One bar per StageConfig entry; draw() stacks them in 40-pixel rows from the top of
            // the screen.
            this.levels = new int[StageConfig.all.length];
            for (int i = 0; i < this.levels.length; ++i) {
                this.levels[i] = 0;
            }
            this.revealIndex = 0;
        } else {
            this.titleMenu = new UiPanel("/title_ui", 0, false);
            this.titleMenu.setStateAndIndex(0, -1);
            this.titleButtons = new UiPanel("/title_ui", 1, false);
            this.titleButtons.setStateAndIndex(1, -1);
            this.titleButtons.active = true;
            this.helpMenu = new UiPanel("/help_ui", 0, false);
            this.helpMenu.active = true;
        }
        // Music is loaded looping on every load but played only if sound was chosen earlier, which
        // on the first load it has not been.
        this.game.music.load("/0_slgmode.mid");
        this.game.music.setLooping(true);
        if (this.soundOn) {
            this.game.music.play();
        }
        this.timer = 0;
        this.logoIndex = 0;
        this.duration = 6000;
        // Index 0 matches the button state 1 set above, the same state selectItem(0) uses.
        this.selected = 0;
    }

    @Override
    public void unload() {
        this.logos = null;
        this.titleMenu.sprite.release();
        this.titleMenu = null;
        this.titleButtons.sprite.release();
        this.titleButtons = null;
        this.helpMenu.sprite.release();
        this.helpMenu = null;
        FontRenderer.instance = null;
        this.helpString = null;
        this.helpText = null;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void update() {
        switch (this.state) {
            case TitleScreen.STATE_IN: {
                // With duration 6000 and 100 added per update, the timer reaches duration / 3 on
                // the twentieth update and the screen moves to the sound prompt.
                this.timer += 100;
                if (this.timer == this.duration / 3) {
                    this.state = TitleScreen.STATE_PRESS;
                    this.logoIndex = 1;
                    break;
                }
                if (this.timer == 2 * this.duration / 3) {
                    this.logoIndex = 2;
                    break;
                }
                if (this.timer == this.duration) {
                    this.state = TitleScreen.STATE_PRESS;
                    break;
                }
                break;
            }
            case TitleScreen.STATE_PRESS: {
                // Left soft turns sound on and starts the music loaded by load(); right soft
                // leaves it off. Both go on to the title animation.
                if (GameUtil.isLeftSoftPressed()) {
                    BaseLayer.clearKeys();
                    this.soundOn = true;
                    this.game.music.setLooping(true);
                    this.game.music.play();
                    this.state = TitleScreen.STATE_FADE;
                    break;
                }
                if (GameUtil.isRightSoftPressed()) {
                    BaseLayer.clearKeys();
                    this.soundOn = false;
                    this.state = TitleScreen.STATE_FADE;
                    break;
                }
                break;
            }
            case TitleScreen.STATE_FADE: {
                // Plays the title animation until its sprite reports finished, then switches the
                // panel to index -1, shows the buttons and starts uncovering the menu.
                this.titleMenu.sprite.play(this.titleMenu.state, this.titleMenu.index);
                if (this.titleMenu.sprite.isFinished()) {
                    this.timer = 0;
                    this.duration = 500;
                    this.titleMenu.setStateAndIndex(0, -1);
                    this.titleButtons.active = true;
                    this.state = TitleScreen.STATE_REVEAL;
                    break;
                }
                break;
            }
            case TitleScreen.STATE_MENU: {
                this.titleMenu.sprite.play(this.titleMenu.state, this.titleMenu.index);
                this.titleButtons.sprite.play(this.titleButtons.state, this.titleButtons.index);
                if (GameUtil.isLeftPressed()) {
                    BaseLayer.clearKeys();
                    --this.selected;
                    // Adding itemCount before the remainder keeps the index non-negative: from 0,
                    // left gives (-1 + 7) % 7 = 6, the last item.
                    this.selected = (this.selected + this.itemCount) % this.itemCount;
                    this.selectItem(this.selected);
                } else if (GameUtil.isRightPressed()) {
                    BaseLayer.clearKeys();
                    ++this.selected;
                    this.selected %= this.itemCount;
                    this.selectItem(this.selected);
                } else if (GameUtil.isFirePressed() || GameUtil.isLeftSoftPressed()) {
                    BaseLayer.clearKeys();
                    // The first two items hand control to the game screen with states 14 and 11;
                    // only the first stops the title music.
                    if (this.selected == 0) {
                        this.choice = 0;
                        this.game.music.stop();
                        this.game.setState(14, 0);
                    } else if (this.selected == 1) {
                        this.choice = 1;
                        this.game.setState(11, 0);
                    } else if (this.selected == 2) {
                        // The image is loaded fresh on each visit, and leaving the page drops it
                        // again.
                        this.pendingFlag = false;
                        this.promoImage = this.promoImageBackup = null;
                        this.promoImage = Util.loadImage("/last.png");
                        this.state = TitleScreen.STATE_PROMO;
                    } else if (this.selected == 3) {
                        this.loadHelp();
                        this.state = TitleScreen.STATE_HELP;
                    } else if (this.selected == 4) {
                        // The about page uses the shared FontRenderer instance, not helpText.
                        // unload() clears that shared instance.
                        FontRenderer.getInstance().setText("\u793a\u4f8b\u6e38\u620f\n\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a\n000-00000000\n\u5ba2\u670d\u90ae\u7bb1\uff1a\nsupport@studio.example\n\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\u4e3a\u4e09\u56fd\u4f20\u8bb0\u4e4b\u4e00\u9a6c\u5f53\u5148\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\u6388\u6743\u793a\u4f8b\u8fd0\u8425\u5546\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002\u793a\u4f8b\u8fd0\u8425\u5546\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002", GameUtil.smallFont, GameUtil.screenWidth - 16, GameUtil.screenHeight - (GameUtil.largeFont.getHeight() << 1) - 20, 0, false);
                        this.state = TitleScreen.STATE_ABOUT;
                    } else if (this.selected == 5) {
                        // The button is refreshed after soundOn flips so selectItem() picks the
                        // art for the new setting.
                        this.soundOn = !this.soundOn;
                        this.selectItem(this.selected);
                        if (this.soundOn) {
                            this.game.music.setLooping(true);
                            this.game.music.play();
                        } else {
                            this.game.music.stop();
                        }
                    } else if (this.selected == 6) {
                        this.state = TitleScreen.STATE_EXIT;
                    }
                }
                break;
            }
            case TitleScreen.STATE_ABOUT: {
                // Paging mirrors renderHelp() but runs here, against the shared instance that
                // holds the about text; either soft key returns to the menu.
                this.helpMenu.sprite.play(0, -1);
                if (GameUtil.isUpPressed()) {
                    BaseLayer.clearKeys();
                    if (FontRenderer.getInstance().offset - FontRenderer.getInstance().visibleLines > 0) {
                        FontRenderer.getInstance().scrollBy(-(FontRenderer.getInstance().visibleLines - 1));
                    } else {
                        FontRenderer.getInstance().scrollTo(0);
                    }
                } else if (GameUtil.isDownPressed()) {
                    BaseLayer.clearKeys();
                    if (FontRenderer.getInstance().offset + FontRenderer.getInstance().visibleLines < FontRenderer.getInstance().lineCount) {
                        FontRenderer.getInstance().scrollBy(FontRenderer.getInstance().visibleLines - 1);
                    }
                } else if (GameUtil.isRightSoftPressed() || GameUtil.isLeftSoftPressed()) {
                    BaseLayer.clearKeys();
                    this.state = TitleScreen.STATE_MENU;
                }
                break;
            }
            case TitleScreen.STATE_REVEAL: {
                // the black bars shrink one row after another until the menu is uncovered
                if (this.revealIndex < this.levels.length - 1) {
                    ++this.revealIndex;
                }
                for (int i = 0; i < this.levels.length; ++i) {
                    if (i > this.revealIndex || this.levels[i] >= 5) continue;
                    ++this.levels[i];
                }
                this.titleMenu.sprite.play(this.titleMenu.state, this.titleMenu.index);
                this.titleButtons.sprite.play(this.titleButtons.state, this.titleButtons.index);
                // Only the last bar is checked because it starts last, so every earlier bar has
                // already reached 5.
                if (this.levels[this.levels.length - 1] == 5) {
                    this.state = TitleScreen.STATE_MENU;
                    break;
                }
                break;
            }
            case TitleScreen.STATE_HELP: {
                // Leaving help keeps helpText and helpString, so a later visit reopens at the top
                // without reading the file again.
                if (GameUtil.isRightSoftPressed() || GameUtil.isLeftSoftPressed()) {
                    BaseLayer.clearKeys();
                    this.state = TitleScreen.STATE_MENU;
                    break;
                }
                break;
            }
            case TitleScreen.STATE_EXIT: {
                if (GameUtil.isLeftSoftPressed()) {
                    BaseLayer.clearKeys();
                    // The screen stays in STATE_EXIT after setting the flag.
                    GameState.quitRequested = true;
                } else if (GameUtil.isRightSoftPressed()) {
                    BaseLayer.clearKeys();
                    this.state = TitleScreen.STATE_MENU;
                }
                break;
            }
            case TitleScreen.STATE_PROMO: {
                // Music is stopped before the link goes to the platform; the page stays open
                // afterwards, and a failed connection is only printed.
                if (GameUtil.isLeftSoftPressed() || GameUtil.isFirePressed()) {
                    try {
                        if (this.soundOn) {
                            this.game.music.stop();
                        }
                        MainLet.instance.platformRequest("http://channel.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
                        GameScreen.instance.flushCanvas();
                    }
                    catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (!GameUtil.isRightSoftPressed()) break;
                // Leaving the promo drops both images, so the next visit loads a fresh one. The
                // music that the link stopped plays again.
                this.state = TitleScreen.STATE_MENU;
                if (this.soundOn) {
                    this.game.music.play();
                }
                this.promoImage = null;
                this.promoImageBackup = null;
                break;
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        switch (this.state) {
            case TitleScreen.STATE_IN: {
                g.setColor(16777215);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                // Falls back to a text line centred on the screen when the logo image is null.
                if (this.logos[this.logoIndex] == null) {
                    g.setColor(0);
                    g.drawString("\u52a0\u8f7d\u4e2d\u3002\u3002\u3002", GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, GameUtil.anchorBottomCenter);
                    break;
                }
                // Anchor 3 is HCENTER | VCENTER, centring the logo on the given point.
                g.drawImage(this.logos[this.logoIndex], GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 3);
                break;
            }
            case TitleScreen.STATE_PRESS: {
                g.setColor(0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                g.setFont(GameUtil.smallFont);
                g.setColor(16777215);
                // Anchor 65 is BASELINE | HCENTER; 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT,
                // placing the two answers in the corners over the left and right soft keys that
                // STATE_PRESS reads.
                g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", GameUtil.screenWidth / 2, GameUtil.screenHeight / 2, 65);
                g.drawString("\u662f", 0, GameUtil.screenHeight, 36);
                g.drawString("\u5426", GameUtil.screenWidth, GameUtil.screenHeight, 40);
                break;
            }
            case TitleScreen.STATE_FADE: {
                this.titleMenu.sprite.draw(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                break;
            }
            case TitleScreen.STATE_MENU:
            case TitleScreen.STATE_REVEAL: {
                this.titleMenu.sprite.draw(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                this.titleButtons.sprite.draw(g, GameUtil.screenWidth / 2, GameUtil.screenHeight / 2);
                g.setColor(0);
                // Bar height per reveal level 0 to 5, each bar anchored to the bottom of its
                // 40-pixel row: level 0 fills the row from i*40, level 2 leaves a 20-pixel strip
                // starting at (i+1)*40-20, and level 5 draws nothing.
                int[] h = new int[]{40, 32, 20, 8, 2, 0};
                for (int i = 0; i < this.levels.length; ++i) {
                    g.fillRect(0, (i + 1) * 40 - h[this.levels[i]], GameUtil.screenWidth, h[this.levels[i]]);
                }
                break;
            }
            case TitleScreen.STATE_ABOUT: {
                // Same layout as renderHelp(): panel, heading centred at the top (anchor 17 is TOP
                // | HCENTER), a rule, the wrapped text from 12 pixels below the large font height,
                // and a bottom rule.
                this.helpMenu.sprite.draw(g, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1);
                FontRenderer.getInstance().drawText(g, "\u5173\u4e8e\u4ea7\u54c1", GameUtil.screenWidth >> 1, 8, 17, GameUtil.largeFont);
                TitleScreen.drawTopLine(g);
                FontRenderer.getInstance().draw(g, 8, 12 + GameUtil.largeFont.getHeight(), 16777215, 20);
                TitleScreen.drawBottomLine(g);
                break;
            }
            case TitleScreen.STATE_HELP: {
                this.renderHelp(g);
                break;
            }
            case TitleScreen.STATE_EXIT: {
                g.setColor(0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                g.setColor(16777215);
                g.drawString("\u786e\u8ba4\u79bb\u5f00\u6e38\u620f\u5417?", GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, 65);
                g.drawString("\u662f", 0, GameUtil.screenHeight, 36);
                g.drawString("\u5426", GameUtil.screenWidth, GameUtil.screenHeight, 40);
                break;
            }
            case TitleScreen.STATE_PROMO: {
                g.setColor(0);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                // Centred image with labels in the bottom corners, matching update(), where left
                // soft or fire follows the link and right soft goes back.
                g.drawImage(this.promoImage, GameUtil.screenWidth >> 1, GameUtil.screenHeight >> 1, 3);
                g.setColor(16777215);
                g.setFont(GameUtil.smallFont);
                g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", GameUtil.screenWidth >> 1, 60, 17);
                g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", GameUtil.screenWidth >> 1, 90, 17);
                g.drawString("channel.example", GameUtil.screenWidth >> 1, 120, 17);
                g.drawString("\u786e\u5b9a", 0, GameUtil.screenHeight, 36);
                g.drawString("\u8fd4\u56de", GameUtil.screenWidth, GameUtil.screenHeight, 40);
            }
        }
    }

    /**
     * Items 0 to 6 map to button states 1, 2, 9, 3, 4, 5 or 6, and 7, with item 5 choosing 5 when
     * sound is on and 6 when off; any other index leaves the panel unchanged.
     */
    private void selectItem(int index) {
        if (index == 0) {
            this.titleButtons.setStateAndIndex(1, -1);
        } else if (index == 1) {
            this.titleButtons.setStateAndIndex(2, -1);
        } else if (index == 2) {
            this.titleButtons.setStateAndIndex(9, -1);
        } else if (index == 3) {
            this.titleButtons.setStateAndIndex(3, -1);
        } else if (index == 4) {
            this.titleButtons.setStateAndIndex(4, -1);
        } else if (index == 5) {
            if (this.soundOn) {
                this.titleButtons.setStateAndIndex(5, -1);
            } else {
                this.titleButtons.setStateAndIndex(6, -1);
            }
        } else if (index == 6) {
            this.titleButtons.setStateAndIndex(7, -1);
        }
    }

    /**
     * Draws the rule under the page heading at the large font height plus 8, with a black line one
     * pixel lower and inset by one pixel at each end.
     */
    private static void drawTopLine(Graphics g) {
        g.setColor(0);
        g.drawLine(10 + 1, GameUtil.largeFont.getHeight() + 8 + 1, GameUtil.screenWidth - 10 - 1, GameUtil.largeFont.getHeight() + 8 + 1);
        g.setColor(0xFFDE00);
        g.drawLine(10, GameUtil.largeFont.getHeight() + 8, GameUtil.screenWidth - 10, GameUtil.largeFont.getHeight() + 8);
    }

    /**
     * Draws the rule a large font height plus 10 above the bottom edge, with the black line again
     * one pixel lower and inset by one pixel at each end.
     */
    private static void drawBottomLine(Graphics g) {
        g.setColor(0);
        g.drawLine(10 + 1, GameUtil.screenHeight - 9 - GameUtil.largeFont.getHeight(), GameUtil.screenWidth - 10 - 1, GameUtil.screenHeight - 9 - GameUtil.largeFont.getHeight());
        g.setColor(0xFFDE00);
        g.drawLine(10, GameUtil.screenHeight - 10 - GameUtil.largeFont.getHeight(), GameUtil.screenWidth - 10, GameUtil.screenHeight - 10 - GameUtil.largeFont.getHeight());
    }

    @Override
    public void reset() {
    }
}
