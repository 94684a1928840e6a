/*
 * Runs a story cutscene. Each update spawns and moves falling particles and steps a phase machine
 * that types story lines through the shared FontRenderer while two UiPanel sprites animate; draw
 * then paints the sprites, a ring effect and the dialog. Setup is split across the Screen calls:
 * show creates the particle list, random source and dialog, hide loads the left sprite, pause
 * loads the right one, and resume starts phase 0, so all four must run before update or draw. Two
 * extra StoryScene instances in figures act only as ring emitters that follow Levels.paths during
 * phase 4. The right soft key, or the end of the last line, sends the host to state 11.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StoryScene implements Screen {
    private GameScreen host;
    private int timer;
    private Random random;
    private FontRenderer dialog;
    private int phase;
    /**
     * Falling particles: update adds at most one per call while fewer than 40 exist, and removes
     * the dead ones.
     */
    private Vector missiles;
    private UiPanel leftSprite;
    private UiPanel rightSprite;
    /**
     * Cleared by resume.
     */
    private boolean particleDied;
    private int textIndex;
    private String[] storyLines;
    private int textX;
    private int textY;
    /**
     * Ring emitters built in phase 0 with the no-argument constructor, so their host stays null;
     * only startRings, drawRings and their centres are used on them.
     */
    private StoryScene[] figures;
    /**
     * Index into Levels.paths for both emitters; it advances during phase 4 and is never reset, so
     * it starts from 0 only the first time.
     */
    private int frame;
    /**
     * Shared sideways push of -1 or 1 that every particle uses, re-rolled after 1 or 2 updates.
     */
    private int drift;
    private int driftTimer;
    /**
     * Colour tables indexed by the values in the ring layer rows, which run from 1 to 8, so index
     * 0 is never looked up by those rows.
     */
    private int[] ringColorsPrimary;
    private int[] ringColorsSecondary;
    private int[] ringColorsTertiary;
    /**
     * Static, so it is shared by every instance; startRings sets it to 2, which selects
     * ringLayersTwo.
     */
    private static int ringStyle;
    /**
     * Centre of this instance's rings. On the emitters it moves along a path; on the scene itself
     * it stays 0 and is passed to drawRings as the offset.
     */
    private int centerX;
    private int centerY;
    private int ringColorSet;
    private boolean ringActive;
    private int ringLayer;
    private byte[][] ringLayersOne;
    private byte[][] ringLayersTwo;

    public StoryScene() {
        this.timer = 0;
        this.storyLines = new String[]{"建安十三年（公元208年），曹军轻军南下伐蜀。九月，刘备军与民众十余万，粮食辎重繁多，行军迟缓，曹军虎豹骑在当阳长坂追上刘备军，乘势进击，刘备军一触即溃。史称长坂坡之战。", "为求抗曹，诸葛孔明只身前往东吴，商讨蜀吴联盟之策。孔明舌战群儒，最终达成蜀吴联盟！", "为求抗曹，诸葛孔明只身前往东吴，商讨蜀吴联盟之策。孔明舌战群儒，最终达成蜀吴联盟！", "建安十三年（公元208年），曹军轻军南下伐蜀。九月，刘备军与民众十余万，粮食辎重繁多，行军迟缓，曹军虎豹骑在当阳长坂追上刘备军，乘势进击，刘备军一触即溃。史称长坂坡之战。", "曹操驻军赤壁，企图消灭蜀吴。诸葛亮使用连环计诱敌上当，万事俱备只欠东风……", "周瑜率领大军火烧赤壁战船，大破二十万曹军，曹操败走华容道！次战役之后，三国局势发生了微妙的变化……", "更不幸的是", "他的脸先着地了……"};
        this.textX = 160;
        this.textY = 40;
        this.figures = new StoryScene[2];
        this.frame = 0;
        this.ringColorsPrimary = new int[]{0, 16383224, 16577480, 16291120, 16740376, 16262656, 13107202, 7405569, 3145740};
        this.ringColorsSecondary = new int[]{0, 16382910, 10877693, 2486452, 317629, 638463, 364253, 281774, 3145740};
        this.ringColorsTertiary = new int[]{0, 16448250, 14869218, 9737364, 9145227, 8158332, 6579300, 3684408, 1579032};
        this.centerX = 0;
        this.centerY = 0;
        this.ringColorSet = 0;
        this.ringLayer = 1;
        // Each row lists colour indices from the innermost ring outwards; drawRings starts at row
        // 1, so row 0 is never drawn.
        this.ringLayersOne = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8}, {2, 3, 4, 5, 6, 7, 8}, {3, 4, 5, 6, 7, 8}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
        this.ringLayersTwo = new byte[][]{{1, 2, 3, 4, 5}, {2, 3, 4, 5, 6}, {3, 4, 5, 6, 7}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
    }

    /**
     * Same setup as the no-argument constructor, plus the host whose state update changes.
     */
    public StoryScene(final GameScreen host) {
        super();
        this.timer = 0;
        this.storyLines = new String[]{"建安十三年（公元208年），曹军轻军南下伐蜀。九月，刘备军与民众十余万，粮食辎重繁多，行军迟缓，曹军虎豹骑在当阳长坂追上刘备军，乘势进击，刘备军一触即溃。史称长坂坡之战。", "为求抗曹，诸葛孔明只身前往东吴，商讨蜀吴联盟之策。孔明舌战群儒，最终达成蜀吴联盟！", "为求抗曹，诸葛孔明只身前往东吴，商讨蜀吴联盟之策。孔明舌战群儒，最终达成蜀吴联盟！", "建安十三年（公元208年），曹军轻军南下伐蜀。九月，刘备军与民众十余万，粮食辎重繁多，行军迟缓，曹军虎豹骑在当阳长坂追上刘备军，乘势进击，刘备军一触即溃。史称长坂坡之战。", "曹操驻军赤壁，企图消灭蜀吴。诸葛亮使用连环计诱敌上当，万事俱备只欠东风……", "周瑜率领大军火烧赤壁战船，大破二十万曹军，曹操败走华容道！次战役之后，三国局势发生了微妙的变化……", "更不幸的是", "他的脸先着地了……"};
        this.textX = 160;
        this.textY = 40;
        this.figures = new StoryScene[2];
        this.frame = 0;
        this.ringColorsPrimary = new int[]{0, 16383224, 16577480, 16291120, 16740376, 16262656, 13107202, 7405569, 3145740};
        this.ringColorsSecondary = new int[]{0, 16382910, 10877693, 2486452, 317629, 638463, 364253, 281774, 3145740};
        this.ringColorsTertiary = new int[]{0, 16448250, 14869218, 9737364, 9145227, 8158332, 6579300, 3684408, 1579032};
        this.centerX = 0;
        this.centerY = 0;
        this.ringColorSet = 0;
        this.ringLayer = 1;
        this.ringLayersOne = new byte[][]{{1, 2, 3, 4, 5, 6, 7, 8}, {2, 3, 4, 5, 6, 7, 8}, {3, 4, 5, 6, 7, 8}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
        this.ringLayersTwo = new byte[][]{{1, 2, 3, 4, 5}, {2, 3, 4, 5, 6}, {3, 4, 5, 6, 7}, {4, 5, 6, 7, 8}, {5, 6, 7, 8}, {6, 7, 8}, {7, 8}, {8}};
        this.host = host;
    }

    /**
     * Releases both sprites, so hide and pause must have created them beforehand.
     */
    public final void unload() {
        this.missiles = null;
        this.random = null;
        this.dialog = null;
        this.leftSprite.sprite.release();
        this.leftSprite = null;
        this.rightSprite.sprite.release();
        this.rightSprite = null;
    }

    public final void load() {
    }

    public final void show() {
        this.missiles = new Vector(20, 10);
        this.random = new Random();
        this.dialog = FontRenderer.getInstance();
    }

    public final void hide() {
        // Loads the left sprite from /opening_ui at index 0; unload releases it.
        this.leftSprite = new UiPanel("/opening_ui", 0, false);
    }

    public final void pause() {
        // Loads the right sprite from the same resource at index 6; unload releases it.
        this.rightSprite = new UiPanel("/opening_ui", 6, false);
    }

    /**
     * Restarts at phase 0 with a 10-update timer and the particle latch cleared; textIndex and
     * frame keep their earlier values.
     */
    public final void resume() {
        this.timer = 10;
        this.particleDied = false;
        this.phase = 0;
    }

    public final void reset() {
    }

    /**
     * Particles are handled first, then the skip key, then the current phase, so particles still
     * move on the update that skips.
     */
    public final void update() {
        if (this.missiles.size() < 40) {
            final int unusedDraw = Math.abs(this.random.nextInt()) % 4;
            // Each new particle starts at the top edge with x from 0 to screenWidth - 1, vx from 0
            // to 2, vy from 2 to 7 and a speed target of 1 or 2.
            final int x = Math.abs(this.random.nextInt()) % GameUtil.screenWidth;
            final int vx = Math.abs(this.random.nextInt()) % 3;
            final int vy = Math.abs(this.random.nextInt()) % 6 + 2;
            final int speedTarget = Math.abs(this.random.nextInt()) % 2 + 1;
            final Missile missile = new Missile();
            missile.x = x;
            missile.y = 0;
            missile.vx = vx;
            missile.vy = vy;
            missile.accel = 1;
            missile.speedTarget = speedTarget;
            missile.alive = true;
            this.missiles.addElement(missile);
        }
        // drift keeps its value while driftTimer counts down, then gets a new random sign and a
        // new count of 1 or 2.
        if (this.driftTimer > 0) {
            --this.driftTimer;
        }
        else {
            this.driftTimer = Math.abs(this.random.nextInt()) % 2 + 1;
            this.drift = ((this.random.nextInt() > 0) ? 1 : -1);
        }
        // Walks backwards so that removing an element never shifts one not yet visited. A particle
        // marked dead is removed on the following update, not the one that kills it.
        for (int n = this.missiles.size() - 1; n >= 0; --n) {
            final Missile missileX = (Missile) this.missiles.elementAt(n);
            final Missile missile = missileX;
            if (!missileX.alive) {
                // The first dead particle at y 10 or more sets particleDied once, and phase 0 waits on
                // it.
                if (!this.particleDied && missile.y >= 10) {
                    this.particleDied = true;
                }
                this.missiles.removeElement(missile);
            }
            else {
                // speedTarget is multiplied by drift on every update, so while drift is -1 its
                // sign flips each update and its size stays at 1 or 2.
                missile.speedTarget *= this.drift;
                // accel moves one step toward speedTarget and drops to 0 once they match. For
                // example, with target 2 and accel 1, accel becomes 2 and vx grows by 2; on the
                // next update the equal case resets accel to 0 if the target is still 2.
                if (missile.accel < missile.speedTarget) {
                    final Missile missile2;
                    ++(missile2 = missile).accel;
                }
                else if (missile.accel > missile.speedTarget) {
                    final Missile missile3;
                    --(missile3 = missile).accel;
                }
                else {
                    missile.accel = 0;
                }
                final Missile missile4;
                (missile4 = missile).vx += missile4.accel;
                // vx is kept within -6..6 after accel is added.
                if (missile.vx < -6) {
                    missile.vx = -6;
                }
                else if (missile.vx > 6) {
                    missile.vx = 6;
                }
                final Missile missile5;
                (missile5 = missile).x += missile5.vx;
                missile.y += missile.vy;
                // A particle dies once it leaves x -20..260 or passes y 220; these bounds are
                // fixed numbers, not the screen size.
                if (missile.x < -20 || missile.x > 260 || missile.y > 220) {
                    missile.alive = false;
                }
            }
        }
        // The skip clears the key state and moves the host to state 11; the return skips the phase
        // logic for this update.
        if (GameUtil.isRightSoftPressed()) {
            BaseLayer.clearKeys();
            this.host.setState(11, 0);
            return;
        }
        // Each phase types one story line, waits until the dialog reports done, then counts timer
        // down. The timer is set when the line starts, so the gap after a finished line is 10
        // updates, or 20 after phase 4. From phase 0 the lines run 3, 2, 4, 5, 6, 7, and then the
        // host leaves for state 11.
        switch (this.phase) {
            case 0: {
                if (this.particleDied) {
                    this.timer = 10;
                    this.leftSprite.setStateAndIndex(5, 1);
                    this.leftSprite.active = true;
                    this.rightSprite.active = true;
                    this.rightSprite.setStateAndIndex(6, 1);
                    this.dialog.setText(this.storyLines[this.textIndex = 3], GameUtil.smallFont, this.textX, this.textY, 3, true);
                    this.phase = 4;
                    for (int i = 0; i < this.figures.length; ++i) {
                        this.figures[i] = new StoryScene();
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.leftSprite.active = true;
                    this.leftSprite.setStateAndIndex(0, 1);
                    this.dialog.setText(this.storyLines[this.textIndex = 1], GameUtil.smallFont, this.textX, this.textY, 3, true);
                    this.phase = 2;
                    break;
                }
                break;
            }
            case 2: {
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                // The dialog moves from state 2 to state 4 only after the left sprite's animation
                // has finished; the later phases repeat this check.
                if (this.leftSprite.sprite.isFinished() && this.dialog.state == 2) {
                    this.dialog.setState(4);
                }
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.leftSprite.setStateAndIndex(1, 1);
                    this.leftSprite.active = true;
                    this.dialog.setText(this.storyLines[this.textIndex = 2], GameUtil.smallFont, this.textX, this.textY, 3, true);
                    this.phase = 3;
                    break;
                }
                break;
            }
            case 3: {
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                if (this.leftSprite.sprite.isFinished() && this.dialog.state == 2) {
                    this.dialog.setState(4);
                }
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.textIndex = 4;
                    this.leftSprite.active = true;
                    this.leftSprite.setStateAndIndex(2, 1);
                    this.dialog.setText(this.storyLines[this.textIndex], GameUtil.smallFont, this.textX, this.textY, 3, false);
                    this.phase = 5;
                    break;
                }
                break;
            }
            case 4: {
                // At left sprite frame 9, both emitters start rings at the first point of their
                // own path with colour sets 0 and 1, and frame becomes 1. While the frame index is
                // above 9 and below 9 plus the length of path 0, each update moves both emitters
                // to the next path point.
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                this.rightSprite.sprite.play(this.rightSprite.state, this.rightSprite.index);
                if (this.leftSprite.sprite.frameIndex == 9) {
                    ++this.frame;
                    this.figures[0].startRings(Levels.paths[0][0][0], Levels.paths[0][0][1], 2, 0);
                    this.figures[1].startRings(Levels.paths[1][0][0], Levels.paths[1][0][1], 2, 1);
                }
                else if (this.leftSprite.sprite.frameIndex > 9 && this.leftSprite.sprite.frameIndex < 9 + Levels.paths[0].length) {
                    for (int j = 0; j < this.figures.length; ++j) {
                        this.figures[j].centerX = Levels.paths[j][this.frame][0];
                        this.figures[j].centerY = Levels.paths[j][this.frame][1];
                    }
                    ++this.frame;
                }
                // Here the move from state 2 to state 4 waits for both sprites' animations to
                // finish.
                if (this.leftSprite.sprite.isFinished() && this.rightSprite.sprite.isFinished() && this.dialog.state == 2) {
                    this.dialog.setState(4);
                }
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.textIndex = 2;
                    this.timer = 20;
                    this.leftSprite.active = true;
                    this.leftSprite.setStateAndIndex(1, 1);
                    this.dialog.setText(this.storyLines[this.textIndex], GameUtil.smallFont, this.textX, this.textY, 3, false);
                    this.phase = 3;
                    break;
                }
                break;
            }
            case 5: {
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.leftSprite.active = true;
                    this.leftSprite.setStateAndIndex(0, 1);
                    this.dialog.setText(this.storyLines[this.textIndex = 5], GameUtil.smallFont, this.textX, this.textY, 3, true);
                    this.phase = 6;
                    break;
                }
                break;
            }
            case 6: {
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                if (this.leftSprite.sprite.isFinished() && this.dialog.state == 2) {
                    this.dialog.setState(4);
                }
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.leftSprite.active = false;
                    this.dialog.setText(this.storyLines[this.textIndex = 6], GameUtil.smallFont, this.textX, this.textY, 3, false);
                    // Phase 7 then types the last line and phase 8 leaves for state 11.
                    this.phase = 7;
                    break;
                }
                break;
            }
            case 7: {
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.leftSprite.active = true;
                    this.leftSprite.setStateAndIndex(3, 1);
                    this.dialog.setText(this.storyLines[this.textIndex = 7], GameUtil.smallFont, this.textX, this.textY, 3, true);
                    this.phase = 8;
                    break;
                }
                break;
            }
            case 8: {
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                if (this.leftSprite.sprite.isFinished() && this.dialog.state == 2) {
                    this.dialog.setState(4);
                }
                if (!this.dialog.done) {
                    break;
                }
                // After the last line and its 10-update gap, the host leaves for state 11 while
                // phase stays at 8.
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.host.setState(11, 0);
                    break;
                }
                break;
            }
            case 9: {
                this.leftSprite.sprite.play(this.leftSprite.state, this.leftSprite.index);
                if (this.leftSprite.sprite.isFinished() && this.dialog.state == 2) {
                    this.dialog.setState(4);
                }
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.leftSprite.active = false;
                    this.dialog.setText(this.storyLines[this.textIndex = 9], GameUtil.smallFont, this.textX, this.textY, 3, false);
                    this.phase = 10;
                    break;
                }
                break;
            }
            case 10: {
                if (!this.dialog.done) {
                    break;
                }
                if (--this.timer == 0) {
                    this.timer = 10;
                    this.host.setState(11, 0);
                    break;
                }
                break;
            }
        }
    }

    public final void draw(final Graphics graphics) {
        // Paints back to front: a black clear, then in phase 4 either the right sprite or the
        // rings, then the left sprite, then a black band from y 220 down, and finally the dialog
        // and the skip label on top.
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        if (this.rightSprite.active && this.phase == 4) {
            // Outside the path window the right sprite is drawn; inside it, the two emitters'
            // rings take its place. The offset passed is this scene's own centre, which stays 0,
            // so the rings sit at the raw path coordinates.
            if (this.leftSprite.sprite.frameIndex < 9 || this.leftSprite.sprite.frameIndex >= 9 + Levels.paths[0].length) {
                this.rightSprite.sprite.draw(graphics, Levels.originX, Levels.originY);
            }
            else {
                this.figures[0].drawRings(graphics, this.centerX, this.centerY);
                this.figures[1].drawRings(graphics, this.centerX, this.centerY);
            }
        }
        if (this.leftSprite.active) {
            this.leftSprite.sprite.draw(graphics, Levels.originX, Levels.originY);
        }
        graphics.setColor(0);
        // Covers any sprite pixels from y 220 down before the dialog is drawn at y 260.
        graphics.fillRect(0, 220, GameUtil.screenWidth, GameUtil.screenHeight - 220);
        final int n = 0;
        graphics.fillRect(0, n, 0, GameUtil.screenHeight);
        final int screenWidth = GameUtil.screenWidth;
        final int y = 0;
        graphics.fillRect(screenWidth, y, 0, GameUtil.screenHeight);
        this.dialog.draw(graphics, Levels.textOriginX, 260, 16777215, 20);
        graphics.setColor(16777215);
        // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, which pins the label for the skip handled
        // in update to the bottom-right corner.
        graphics.drawString("跳过", GameUtil.screenWidth, GameUtil.screenHeight, 40);
    }

    /**
     * Draws one row per call and advances ringLayer, so the effect animates one row per frame and
     * stops after the last row. offsetX and offsetY are subtracted from the centre. ringStyle
     * must be 1 or 2 here.
     */
    private void drawRings(final Graphics graphics, final int offsetX, final int offsetY) {
        if (this.ringActive) {
            byte[][] array = null;
            if (StoryScene.ringStyle == 1) {
                array = this.ringLayersOne;
            }
            else if (StoryScene.ringStyle == 2) {
                array = this.ringLayersTwo;
            }
            // Walks from the outermost ring inward, so each smaller disc is painted over the
            // larger one. With ringLayersTwo row 1, {2, 3, 4, 5, 6}, the first disc is 60 wide in
            // colour 6 and the last is 20 wide in colour 2.
            for (int i = array[this.ringLayer].length - 1; i >= 0; --i) {
                final int diameter = 20 + i * 10;
                if (this.ringColorSet == 0) {
                    graphics.setColor(this.ringColorsPrimary[array[this.ringLayer][i]]);
                }
                else if (this.ringColorSet == 1) {
                    graphics.setColor(this.ringColorsSecondary[array[this.ringLayer][i]]);
                }
                else {
                    graphics.setColor(this.ringColorsTertiary[array[this.ringLayer][i]]);
                }
                // A 360-degree fillArc draws a filled circle whose bounding box is centred on the
                // emitter centre less the offset.
                graphics.fillArc(this.centerX - diameter / 2 - offsetX, this.centerY - diameter / 2 - offsetY, diameter, diameter, 0, 360);
            }
            ++this.ringLayer;
            // Rows from 1 to the last are drawn, which for ringLayersTwo is 7 calls before the
            // effect stops; ringLayer returns to 1 for the next start.
            if (this.ringLayer >= array.length) {
                this.ringActive = false;
                this.ringLayer = 1;
            }
        }
    }

    /**
     * Arms the effect at a point with a colour set; n is not read. Because ringStyle is static,
     * setting it here changes the style for every instance.
     */
    private void startRings(final int centerX, final int centerY, final int n, final int ringColorSet) {
        this.centerX = centerX;
        this.centerY = centerY;
        StoryScene.ringStyle = 2;
        this.ringColorSet = ringColorSet;
        this.ringActive = true;
        this.ringLayer = 1;
    }
}
