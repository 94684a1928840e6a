/*
 * Owns one instance of each screen and routes the frame loop to whichever is current. setState
 * unloads the old screen, loads the new one and, for menu-type screens, starts a loading
 * transition. While that transition runs, drawContent draws a progress bar and a random tip
 * instead of the screen, and updateState holds back the screen's update. Static fields for shake,
 * flash and transition let other classes trigger these effects, which drawContent and
 * paintBackground then consume frame by frame. Pausing silences music and blocks drawing, updating
 * and key handling until the next key press.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseLayer {
	
    /**
     * Set at the end of the constructor, so it stays null until the first GameScreen is fully
     * built.
     */
    public static GameScreen instance;
	
    public GameScene battle;
    public TitleScreen menuState;
    private SplashScreen splashState;
    public PlayerData strategyState;
    public ShopScreen itemShopState;
    public WeaponUpgradeScreen weaponShopState;
    private StoryScene storyState;
    
    public SoundPlayer music = new SoundPlayer();
    /**
     * The screen that receives draw, update and transition calls; previousState is only kept long
     * enough for setState to unload it.
     */
    private Screen currentState;
    private Screen previousState;
	
    /**
     * Frames of shake left; drawContent decrements it once per drawn frame.
     */
    public static int shakeFrames;
	
    /**
     * Mode 1 adds a horizontal jitter that flips sign; any other value shakes only vertically.
     */
    public static byte shakeMode = 0;
    private int shakeAmount = 0;
    private int shakeDx = 0;
    private int shakeBase = 0;
    private boolean shakeUp = true;
    private boolean shakeFlip = true;
	
    /**
     * Counts flash frames still to show; paintBackground consumes it.
     */
    public static int pendingFlashes;
    public static int flashColor;
    public static boolean useTiles; //能否使用图块渲染
    private int tileRepeats = 0;
	/**
	 * 过渡进度，达到100时过渡结束
	 */
    public static int transitionProgress = 100;
    /**
     * Set to 100 while a transition runs and back to 0 once it finishes; the progress bar width is
     * scaled by it.
     */
    public static int transitionTarget;
    /**
     * Must divide every value in ticks, otherwise progress skips a tick and its screen call never
     * happens.
     */
    private int transitionStep = 5;
	
	//提示
    private String tips[][] = new String[][] {
        {
            "按1键可使用强力攻击",
            "使用不同的攻击键可以运用不同的连招",
            "按9键切换关羽和张飞",
            "无双槽闪烁时按0键进入爆发状态，爆发后按0键可使用乱舞攻击",
            "按右软键查看人物属性",
            "打败敌人可能掉落强化宝石",
            "打击掉落的宝箱可获得珍贵宝物",
            "如果觉得时间紧，可在道具店中购买时间机器",
            "购买青虹剑可提高50%攻击力",
            "购买龙鳞铠可提高25%防御力",
            "购买太平要术后无双无限",
            "如果觉得难，可以去武器店强化武器和防具",
            "评价81分以上可额外获得一颗强化宝石",
            "评价96分以上可额外获得两颗强化宝石",
            "一直按住5键可连续攻击",
            "按#键可开启/关闭敌人血条的显示"}, {
            "征税可获得立刻三倍税收的资金",
            "城防降低到0之后就会被占领",
            "税收越高，每月收入越高",
            "武器店可以强化武器和防具",
            "强化宝石可以在道具店购买",
            "道具店贩卖各种战争道具",
            "只可进攻相邻的敌方城市",
            "可以对敌方城市使用计谋，降低城防或税收",
            "插着红色旗帜的是我方城池",
            "我方城池越多，每月可行动的次数就越多"}};
			
    /**
     * Progress values at which the current screen gets show, hide, pause, resume and reset, in
     * that order, during a transition.
     */
    private int[] ticks = new int[] {
        15, 35, 55, 75, 95};
		
    private Image[] loadingImage = new Image[2];
    private Animation dialog;
    /**
     * Incremented before each transition starts, so the first transition plays animation index 3.
     */
    private int dialogIndex = 2;
    /**
     * 1 means a new tip must be picked on the next transition frame; 2 means the dialog is being
     * drawn.
     */
    private byte dialogState = 1;
    private int tipIndex = 0;
    private FontRenderer textRenderer = FontRenderer.getInstance();
    private int tipX = 222;
    private int tipY = 78;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int previousStateId;
    private int stateId;
    private GameCanvas canvas;
    private boolean paused;
	
    public GameScreen() {
        menuState = new TitleScreen(this);
        battle = new GameScene(this);
        strategyState = new PlayerData(this);
        itemShopState = new ShopScreen(this);
        weaponShopState = new WeaponUpgradeScreen(this);
        storyState = new StoryScene(this);
        splashState = new SplashScreen(this);
        // Starts on the splash screen with mode -1, so no loading bar is shown.
        setState(15, -1);
        instance = this;
    }
	
    public final void drawContent(Graphics graphics) {
        graphics.setFont(GameUtil.smallFont);
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, GameUtil.screenWidth,
                GameUtil.screenHeight);
        // A paused frame only shows the resume prompt; nothing else is drawn.
        if (paused) { //游戏暂停
            if (menuState.soundOn) { //音效开启
                music.stop(); //停止音乐播放
            }
            graphics.setColor(16777215); //设置颜色
            graphics.drawString("按任意键继续", GameUtil.screenWidth >> 1,
                    GameUtil.screenHeight >> 1, GameUtil.anchorBottomCenter);
            return;
        }
        // Screen shake: shakeAmount oscillates in steps of 2 for shakeFrames frames. In mode 1
        // the horizontal offset also alternates sign.
        if (shakeFrames > 0) { //屏幕震动
            shakeFrames--;
            // Traced from 0 outside mode 1, the vertical offset runs -2, 0, 2, 0, -2, and so on;
            // in mode 1 the stricter >= 0 check turns it back at 0, so it runs -2, 0, -2, 0.
            if (shakeUp) {
                shakeAmount -= 2;
                if (shakeAmount < 0) {
                    shakeUp = false;
                    shakeFlip = !shakeFlip;
                }
            }
            else {
                shakeAmount += 2;
                if (shakeMode == 1) {
                    if (shakeAmount >= 0) {
                        shakeUp = true;
                    }
                }
                else if (shakeAmount > 0) {
                    shakeUp = true;
                }
            }
            if (shakeMode == 1) {
                if (shakeFlip) {
                    shakeDx = shakeUp ? shakeAmount : -shakeAmount;
                }
                else {
                    shakeDx = shakeUp ? -shakeAmount : shakeAmount;
                }
            }
            // The offset is only applied while frames remain, so the screen is drawn at its normal
            // position once the shake ends.
            graphics.translate(shakeDx, shakeAmount);
        }
        // Any unfinished transition replaces normal drawing for this frame; see the return below.
        if (transitionProgress < 100) {
            if (transitionProgress < transitionTarget) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameUtil.screenWidth,
                        GameUtil.screenHeight);
                // Starting from 0 in steps of 5, progress goes 5, 10, 15 … 100, so it hits each
                // tick exactly once.
                transitionProgress += transitionStep;
                if (transitionProgress >= 100) {
                    transitionProgress = 100;
                }
                // At most one screen call per frame; the inner break stops the search after the
                // matching tick.
                for (int i = 0; i < ticks.length; i++) {
                    if (transitionProgress == ticks[i]) {
                        switch (i) {
                            case 0:
                                currentState.show();
                                break;
                            case 1:
                                currentState.hide();
                                break;
                            case 2:
                                currentState.pause();
                                break;
                            case 3:
                                currentState.resume();
                                break;
                            case 4:
                                currentState.reset();
                                break;
                        }
                        break;
                    }
                }
                // The first transition frame only loads the bar images, and drawing starts on the
                // next frame.
                if (loadingImage[0] == null) {
                    loadingImage[0] = Util.loadImage("/l00.png");
                    loadingImage[1] = Util.loadImage("/l01.png");
                    imageWidth = loadingImage[0].getWidth();
                    imageHeight = loadingImage[0].getHeight();
                }
                else {
                    int filledWidth = 0;//百分比
                    graphics.drawImage(loadingImage[0],
                            GameUtil.screenWidth >> 1, 50,
                            GameUtil.anchorTopCenter);
                    // For example, progress 50, image width 120 and target 100 give a 60-pixel
                    // clip, so half of the filled bar shows over the empty one.
                    filledWidth = transitionProgress * imageWidth /
                            transitionTarget;
                    // The clip limits the filled image to the bar's left part and is widened back
                    // to the full screen right after.
                    graphics.setClip( (GameUtil.screenWidth - imageWidth) / 2,
                            50,
                            filledWidth, imageHeight);
                    graphics.drawImage(loadingImage[1],
                            (GameUtil.screenWidth - imageWidth) / 2, 50, 0);
                    graphics.setClip(0, 0, GameUtil.screenWidth,
                            GameUtil.screenHeight);
                    FontRenderer.getInstance().drawText(graphics,
                            transitionProgress + "%",
                            GameUtil.screenWidth >> 1, 50 + imageHeight,
                            GameUtil.anchorTopCenter, GameUtil.smallFont);
                }
                // Created once per transition and released when progress reaches 100.
                if (dialog == null) {
                    dialog = new Animation("/dialog_ui", false);
                }
                if (dialog != null) {
                    if (dialogState == 1) {
                        dialogIndex++;
                        dialogState = 2;
                        // Battle loads (state 2) show battle tips; all other loads show
                        // strategy-map tips.
                        String[] tipSet = stateId == 2 ? tips[0] : tips[1];
                        tipIndex = Util.randomInt(tipSet.length);
                        textRenderer.setText(tipSet[tipIndex],
                                GameUtil.smallFont,
                                tipX, tipY, 1, false);
                    }
                    if (dialogState == 2) {
                        dialog.play(dialogIndex, -1);
                        dialog.draw(graphics, LayoutConstants.DIALOG_X,
                                LayoutConstants.DIALOG_Y);
                        textRenderer.draw(graphics, 9, 233, 0xffffff, 20);
                    }
                }
                // Cleanup runs on the frame that reaches 100, so the next setState with loading
                // starts fresh.
                if (transitionProgress == 100) {
                    transitionTarget = 0;
                    // The result is 2 or 4 for the battle state and 0 otherwise; the increment at
                    // the next transition makes the played index 3, 5 or 1.
                    dialogIndex = stateId == 2 ?
                            Util.randomRange(1, 2) << 1 : 0;
                    dialogState = 1;
                    // Bar images are dropped so they are reloaded only when another transition
                    // begins.
                    for (int i = 0; i < loadingImage.length; i++) {
                        loadingImage[i] = null;
                    }
                    if (dialog != null) {
                        dialog.release();
                        dialog = null;
                    }
                }
            }
            // The current screen is not drawn on any frame while progress is below 100.
            return;
        }
        currentState.draw(graphics);
    }
	
    /**
     * Draws flash overlays. With tiles, only flashColor -1 or 0 draw anything, each using a
     * different battle image; without tiles, the whole screen is filled with flashColor.
     */
    public final void paintBackground(Graphics graphics) {
        if (useTiles) {
            Image image = null;
            if (flashColor == -1) {
                image = battle.images[0];
            }
            else if (flashColor == 0) {
                image = battle.images[1];
            }
            // A missing image, or any other flashColor in tile mode, draws nothing and leaves
            // pendingFlashes untouched.
            if (image == null) {
                return;
            }
            int x = 0, y = 0;
            int num = 4;
            int imageWidth = image.getWidth();
            // Ceiling division so the tiles cover the full screen, e.g. width 240 and tile 64 give
            // 4 columns.
            int len = GameUtil.screenWidth % imageWidth == 0 ?
                    GameUtil.screenWidth / imageWidth :
                    GameUtil.screenWidth / imageWidth + 1;
            int imageHeight = image.getHeight();
            int len2 = GameUtil.screenHeight % imageHeight == 0 ?
                    GameUtil.screenHeight / imageHeight :
                    GameUtil.screenHeight / imageHeight + 1;
            if (flashColor != -1) {
                if (flashColor != 0) {
                    return;
                }
                // Passes grow with each call up to 4; the first call draws zero passes because
                // tileRepeats starts at 0.
                num = tileRepeats > 4 ? 4 : tileRepeats;
                for (int i = 0; i < num; i++) {
                    for (int k = 0; k < len2; k++) {
                        for (int j = 0; j < len; j++) {
                            graphics.drawImage(image,
                                    x + imageWidth * j,
                                    y + imageHeight * k, 0);
                        }
                    }
                }
                //绘制次数 与 连续次数相等 清零
                tileRepeats++;
                // Once as many calls have run as flashes were requested, both counters reset,
                // ending the effect.
                if (tileRepeats >= pendingFlashes) {
                    pendingFlashes = 0;
                    tileRepeats = 0;
                }
                return;
            }
            // This branch draws up to 4 full-screen passes and counts pendingFlashes down by one
            // per call instead.
            num = pendingFlashes > 4 ? 4 : pendingFlashes;
            for (int i = 0; i < num; i++) {
                for (int k = 0; k < len2; k++) {
                    for (int j = 0; j < len; j++) {
                        graphics.drawImage(image, x + imageWidth * j,
                                y + imageHeight * k, 0);
                    }
                }
            }
            pendingFlashes--;
            return;
        }
        // The fallback flash fills with flashColor and consumes one pending flash per call.
        graphics.setColor(flashColor);
        graphics.fillRect(0, 0, GameUtil.screenWidth,
                GameUtil.screenHeight);
        pendingFlashes--;
    }
	
    /**
     * Prepares the battle screen and the current hero from strategy, shop and upgrade data, resets
     * the per-battle counters, then starts looping battle music.
     */
    public final void startBattle() {
        battle.init();
        battle.showStageTitle();
        // The cast assumes the selected actor of a freshly initialised battle is a Hero.
        Hero hero = (Hero) battle.getSelectedActor();
        hero.gainExp(strategyState.heroExp);
        hero.rageMode = false;
        hero.setLevel(strategyState.heroLevel);
        battle.state = 1;
        // Stage time is read per enemy city and multiplied by 60; a table value of 3 gives a
        // countdown of 180.
        GameScene.countdown = GameScene.stageTimes[
                strategyState.getEnemyCity().getNameIndex()] * 60;
        GameScene.fundsEarned = 0;
        GameScene.gemsEarned = 0;
        battle.dirty = true;
        battle.won = false;
        // The hero takes the shop's selection array directly as its buffs.
        hero.buffs = itemShopState.selectedItems;
        hero.setArmorLevel( (byte) weaponShopState.armorLevel);
        hero.setWeaponLevel( (byte) weaponShopState.weaponLevel);
        // Max HP is computed after the armor and weapon levels are set above, and the hero starts
        // at that full value.
        hero.setHp(hero.computeMaxHp());
        hero.setRage(0);
        hero.setMode(0);
        battle.breakDone = false;
        battle.timerRunning = true;
        GameScene.paused = false;
        EnemyUnit.generalsDefeated = 0;
        EnemyUnit.officersDefeated = 0;
        EnemyUnit.soldiersDefeated = 0;
        GameScene.paused = false;
        GameScene.battleScore = 0;
        GameScene.swordPickups = strategyState.heroSwordCount;
        GameScene.armorPickups = strategyState.heroArmorCount;
        // The track is always loaded, but only played when sound is on.
        music.load("/1_battle.mid");
        music.setLooping(true);
        if (menuState.soundOn) {
            music.play();
        }
    }
	
    /**
     * 设置状态
     * @param newId 新场景Id
     * @param mode int
     */
    public final void setState(int newId, int mode) {
        // Previous id and screen are captured before the switch so the old screen can be unloaded
        // below.
        previousStateId = stateId;
        previousState = currentState; //进入前态
        stateId = newId; //新场景
        boolean showLoading = false; //是否切换
        // Ids 1, 11, 12, 13 and 14 request the loading bar; 2 (battle) and 15 (splash) switch at
        // once. An unmatched id leaves currentState as it was, so that same screen is unloaded and
        // then loaded again.
        switch (stateId) {
            case 1:
                currentState = menuState;
                showLoading = true;
                break;
            case 2:
                currentState = battle;
                break;
            case 11:
                currentState = strategyState;
                showLoading = true;
                break;
            case 12:
                currentState = itemShopState;
                showLoading = true;
                break;
            case 13:
                currentState = weaponShopState;
                showLoading = true;
                break;
            case 14:
                currentState = storyState;
                showLoading = true;
                break;
            case 15:
                currentState = splashState;
                break;
        }
        // Re-entering the same id skips the unload, so the screen is just loaded again.
        if ( (previousState != null) && (previousStateId != stateId)) {
            previousState.unload();
            // Only this local reference to a battle screen is dropped; the battle field still
            // holds it.
            if (previousState instanceof GameScene) {
                previousState = null;
            }
            System.gc(); //请求内存回收
        }
        if (currentState != null) {
            currentState.load();
        }
        // Mode -1 suppresses the loading bar even for screens that request it.
        if ( (mode != -1) && showLoading) {
            transitionProgress = 0;
            transitionTarget = 100;
        }
        // Key state from the old screen is cleared through BaseLayer so presses do not carry over.
        clearKeys();
    }
	
    /**
     * 更新状态
     */
    public final void updateState() {
        if (paused) {
            if (menuState.soundOn) {
                music.stop();
            }
            return;
        }
        // Music is stopped on every update while the story screen is current.
        if (currentState == storyState) {
            music.stop();
        }
        // Screen logic is frozen until the loading transition reaches 100.
        if (transitionProgress >= 100) {
            currentState.update();
        }
    }
	
    /**
     * 处理按键事件
     * @param key int
     */
    public final void handleKey(int key) {

        // While paused, any key only resumes; it is not passed on to the screen.
        if (paused) {
            paused = false;
            // Music stays off when resuming into the story screen.
            if (menuState.soundOn && (currentState != storyState)) {
                music.play();
            }
            return;
        }
        super.handleKey(key);
    }
	
	/**
	 * 刷新画布
	 */
    public final void flushCanvas() {
        canvas.flush();
    }
	
	/**
	 * 设置画布
	 * @param canvas
	 */
    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }
	
	/**
	 * 重绘
	 */
    public final void repaintNow() {
        if (canvas != null) {
            canvas.repaint();
            // serviceRepaints blocks until the pending paint has finished, so the frame is drawn
            // when this returns.
            canvas.serviceRepaints();
        }
    }
	
    /**
     * 暂停
     */
	public final void pause() {
        paused = true; //暂停游戏
        // Music is stopped when sound is on or the story screen is current; pausing also blocks
        // drawing and updating until a key is pressed.
        if (menuState.soundOn || (currentState == storyState)) {
            music.stop();
        }
        return;
    }
}
