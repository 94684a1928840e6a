package unnamed;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class PlayerData implements Screen {

	/**
	 * Field initializers run before this body, so eventCode ends up 10, not its declared -1.
	 * screenWidth and screenHeight are static, so each construction resets them to 480 by 320 for
	 * every reader.
	 */
	public PlayerData(GameScreen app) {
		eventCode = 10;
		this.app = app;
		screenHeight = 320;
		screenWidth = 480;
	}

	/**
	 * Each panel's sprite is disposed before its reference is dropped. Panels and buttonImages are
	 * dereferenced without null checks, so this must run only once, after all of them exist; a
	 * second call throws NullPointerException.
	 */
	public final void unload() {
		random = null;
		battleMap = null;
		for (int i = 0; i < buttonImages.length; i++)
			buttonImages[i] = null;
		buttonImages = null;
		backgroundImage = null;
		background = null;
		iconImage = null;
		boardImage = null;
		borderImage = null;
		cursorImage = null;
		backgroundImage2 = null;
		overlayImage = null;
		boardButton.sprite.dispose();
		boardButton = null;
		cursor = null;
		actionPanel.sprite.dispose();
		actionPanel = null;
		cityInfoPanel.sprite.dispose();
		cityInfoPanel = null;
		fullPanelA.sprite.dispose();
		fullPanelA = null;
		bgmPlayer.sprite.dispose();
		bgmPlayer = null;
		endSprite.sprite.dispose();
		endSprite = null;
		ambiencePlayer.sprite.dispose();
		ambiencePlayer = null;
		dialogButton.sprite.dispose();
		dialogButton = null;
		centerDialog.sprite.dispose();
		centerDialog = null;
		eventQueue = null;
		bannerPanel.sprite.dispose();
		bannerPanel = null;
		// The battle panel may be absent, hence the check. Nulling it on app.menuState keeps other
		// code from reaching the disposed sprite.
		if (app.menuState.battle != null) {
			app.menuState.battle.sprite.dispose();
			app.menuState.battle = null;
		}
	}

	public final void load() {
	}

	private GameScreen app;
	/**
	 * Static, so shared by all instances; only the constructor assigns it here.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private Random random;
	private GlyphTextRenderer battleMap;
	private City cities[];
	private int adjacency[][];
	private Faction players[];
	private int currentPlayer;
	private int alertCity = -1;
	private int elapsedTicks = 0;
	private int score = 0;
	private int scores[];
	private int choiceIndex = 0;
	public int phase = 1;
	public int focusIndex = 0;
	public int offsetY = 0;
	public int cursor2 = 0;
	private Image buttonImages[];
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
	private int savedX;
	private int savedY;
	private boolean actionPending;
	private int hitCount = 0;
	private int missCount = 0;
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
	private SaveStore sceneA;
	private SaveData gameSave;
	private UnitSave stage;
	private FlagSave flagSave;
	private SaveState hud;
	public int campaignFlag;
	public int accel;
	private int delay = 0;
	public boolean unlocked[];
	private boolean allCaptured = false;
	private int elapsed = 0;
	private boolean blinkOn;
	private int blinkCounter = 0;
	private TextPanel eventQueue;
	private int countdown = 0;
	private int defeatedArmy = -1;
	private String STORE_NAME = "RMS_STR";
}
