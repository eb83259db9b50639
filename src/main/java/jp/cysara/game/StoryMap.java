package jp.cysara.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.cysara.engine.framework.GameObject;
import jp.cysara.engine.framework.MapFile;
import jp.cysara.a.a.cache.DataCache;
import jp.cysara.a.a.cache.EntityComparator;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.board.BoardScreen;
import jp.cysara.character.Actor;
import jp.cysara.event.SwitchboardScene;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.mt.actor.ActionSprite;
import jp.cysara.mt.actor.CenterPoint;
import jp.cysara.mt.actor.FallingItem;
import jp.cysara.mt.actor.InterpolatedMover;
import jp.cysara.mt.actor.LabeledSprite;
import jp.cysara.mt.actor.TweenMover;
import jp.cysara.mt.actor.ValueSprite;
import jp.cysara.mt.actor.WaveMover;
import jp.cysara.pathfind.Grid;
import jp.cysara.pathfind.PathFinder;
import jp.cysara.pathfind.Point;

/**
 * The world of one map: StageScene feeds it the player's input and SceneRenderer draws it. It
 * loads the map as EventController does (layers, through layers, collision, touch and walk events,
 * event contents, auto events, messages, monologues) and runs the same command rows, and it adds
 * what a walkable map needs: the characters of the entry as Actors, a draw list sorted by
 * EntityComparator, walking against the collision grid, the camera following the hero, the
 * play timer, the menu's item and archive actions, the chase, hiding, game over and the ending.
 *
 * States (static, shared with StageScene and SceneRenderer): 0 frozen, 1 play, 2 menu, 3 quit
 * prompt, 4 item list, 5 item detail, 6 archive list, 7 an archive entry being read, 8 save slots,
 * 9 save confirm, 10 save done, 11 a timed script (EventController's 9), 12 an auto-event track
 * (EventController's 10), 13 hidden, 14 game over, 15 ending.
 *
 * Map coordinates: tile (column k, row j counted from the top) is centred on world (k,
 * mapHeight - j), one unit square; an actor standing on it has that position.
 */
public class StoryMap {

	/**
	 * Static: StageScene and script rows set it as well as this class.
	 */
	public static int state;
	public static boolean messageShowing;						// メッセージ表示中
	public static boolean snippetShowing;						// 独り言表示中
	public static boolean archiveShown;								// 档案を表示するか（noteN フラグのどれかが 1）
	public static boolean chaseActive;							// 追跡中（マップを移っても続く）

	// 追跡をマップの間で引き継ぐ値: set when this map hands the player to the next one, so that
	// only a chase going on when a map was left goes on in the next; a new game or a load starts
	// without one.
	static boolean chaseCarried;
	/**
	 * Read only when chaseCarried is set.
	 */
	static float chaseCarryLimit;
	static float chaseCarryTimer;

	// The hero's feet cover one tile: his edges lie this far from his position. Just under half a
	// tile, so that standing on a tile's centre touches no neighbour.
	static final float EDGE = 0.49f;
	// A chase started without a limit (the hiding place's "猫头鹰之头") lasts this long.
	static final float CHASE_LIMIT = 30.0f;
	// Where the ending text lies below the credits when ENDING gives no depth, and how fast the
	// camera scrolls down to it (units per second).
	static final float ENDING_DEPTH = 45.0f;
	static final float ENDING_SPEED = 1.5f;

	StageScene scene;
	MapFile world;
	MapEntry eventData;

	// マップ関連
	public ArrayList<ArrayList<ArrayList<Integer>>> mapTiles;	// タイルレイヤー（キャラクターの下）
	public ArrayList<ArrayList<ArrayList<Integer>>> throughLayers;	// 通過レイヤー（キャラクターの上）
	/**
	 * In tiles, one world unit each.
	 */
	public float mapWidth;										// マップ幅
	public float mapHeight;										// マップ高さ
	public TweenMover camera;
	public float frameTimer;									// アニメーション用タイマー
	public ArrayList<GameObject> drawList;						// 描画リスト
	public ArrayList charaList;									// キャラクターリスト
	public Actor mainChara;										// 主人公
	public long totalTime;										// プレイ時間（秒）
	public String mapId;										// 来たマップ
	public String stageName;									// マップフォルダ

	/**
	 * Rows from the top, Integer cells; 0 is walkable.
	 */
	public ArrayList collisionData;								// 当たり判定
	public ArrayList touchEvents;								// タッチイベント
	public ArrayList walkEvents;								// 通過イベント
	public HashMap eventMap;									// イベント内容
	public ArrayList autoEvents;								// オートイベント名
	public ArrayList messageTable;								// 台詞テーブル
	public ArrayList monologueTable;							// 独り言テーブル
	public ArrayList objects;									// アクションオブジェクト
	CenterPoint view;											// 画面（カメラの中心と半分の大きさ）
	float minCameraX;
	float maxCameraX;
	float minCameraY;
	float maxCameraY;
	boolean cameraHeld;											// スクリプトがカメラを動かしている
	boolean cameraReturning;									// カメラが主人公へ戻る途中
	EntityComparator comparator = new EntityComparator();
	PathFinder pathFinder;
	Grid pathGrid;

	// パッドとボタン（StageScene が設定し SceneRenderer が描く）
	public float padSize;
	public float padX;
	public float padY;
	public float buttonASize;
	public float buttonAX;
	public float buttonAY;
	public float buttonBSize;
	public float buttonBX;
	public float buttonBY;
	/**
	 * -1 while no finger holds it.
	 */
	public int padPointer;
	public int buttonAPointer;
	public int buttonBPointer;

	// 歩行
	public boolean upHeld;
	public boolean downHeld;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean buttonAPressed;
	public boolean buttonBPressed;
	/**
	 * 0 when none.
	 */
	int lastWalk;												// 最後に押された矢印（1 上、2 下、3 左、4 右）
	/**
	 * The hero's tile at the last update; a walk event fires only when it changes.
	 */
	int lastTileX;
	int lastTileY;
	/**
	 * Once per StoryMap; reloading the map builds a new one, which checks again.
	 */
	boolean autoChecked;										// マップに入ったときのオートイベントを調べたか

	// 台詞関連
	public Rect textBox;
	public boolean textBoxPressed;
	public String messageText;									// 現在のページ
	public ArrayList<String> messageLines;						// ページリスト
	public ArrayList<String> messageRow;						// 台詞データ
	public float textTimer;										// テキスト進行度
	public float textX;										// テキスト開始X
	public String speakerName;									// 名前ラベル（立ち絵）
	public String speakerLabel;									// フルネームラベル（表情）
	public String speakerDisplay;								// 話者
	public boolean choiceMode;									// 選択モード
	public ArrayList<String> choiceTexts;						// 選択肢（表示とキーの組）
	public ArrayList<Boolean> choiceSelected;						// 選択肢の押下
	public ArrayList pendingKeys;
	/**
	 * 1 the map's table, 2 GameStorage.itemMessages; back to 1 after each message.
	 */
	int messageKind;
	int messageSource;											// 表示中の台詞のテーブル（1 マップ、2 スペア）

	// 独り言関連
	public String snippetText;
	public float snippetAlpha;								// 独り言透明度
	ArrayList snippetEntry;
	ArrayList<String> snippetLines;
	boolean snippetFadingIn;
	boolean snippetFadingOut;
	/**
	 * Per update, not per second: about 118 updates to full, 50 to clear.
	 */
	public float fadeInStep = 0.0085f;
	public float fadeOutStep = 0.02f;

	// スクリプト
	public Actor actor;											// イベントのアクター
	public ArrayList currentLines;								// 実行中のイベントコード
	boolean linesRun;											// 実行済みか
	public float eventTimer;
	/**
	 * Seconds on eventTimer.
	 */
	float triggerTime;
	float resumeTime;
	public int nextState;										// 完了時の状態
	public ArrayList tracks;									// トラックリスト
	/**
	 * For each track, the index of its next entry.
	 */
	public ArrayList trackIndexes;
	public float trackTime;
	/**
	 * Bumped by startTrack.
	 */
	int trackSerial;
	/**
	 * Set by leaveMap; from then on nothing more runs here.
	 */
	boolean mapChanged;											// 別の画面へ移った
	/**
	 * The state seen at the last update.
	 */
	int lastState;

	// 画面
	public float nearDensity;
	public float farDensity;
	public int nearFilterType;
	public int farFilterType;
	public boolean nearFadeIn;
	public boolean nearFadeOut;
	public float nearFadeStep;
	public float nearFadeLimit;
	public boolean farFadeIn;
	public boolean farFadeOut;
	public float farFadeStep;
	public float farFadeLimit;
	/**
	 * What buildEntry hands on, not the density now.
	 */
	float baseNearDensity;
	float baseFarDensity;
	public boolean lightOn;										// 光設定
	public boolean lightMode;									// true: 光源なし（全体が明るい）
	public String mapCaption;										// マップ名テロップ
	public float captionAlpha;
	public boolean captionDone;
	float captionTimer;
	public ArrayList nearImages = new ArrayList();				// 近景画像リスト
	public ArrayList snowParticles;
	public boolean snowing;
	public ArrayList avalancheParticles;
	public boolean avalancheActive;

	// サウンド
	String delayedSound;
	/**
	 * Measured on elapsedTime.
	 */
	float delayEnd;
	boolean delayActive;
	float fadeValue;
	float fadeStep;
	int fadeChannel;
	boolean fadingInBgm;
	boolean fadingOutBgm;
	/**
	 * Seconds since the map opened, stopped in state 0.
	 */
	public float elapsedTime;
	public float secondFraction;

	// メニュー
	public boolean quitSelected;
	public boolean saveSelected;
	public boolean itemsSelected;
	public boolean archiveSelected;
	public boolean backSelected;
	public boolean quitYesSelected;
	public boolean quitNoSelected;
	public boolean listBackSelected;
	public boolean useSelected;
	public boolean itemBackSelected;
	public boolean saveYesSelected;
	public boolean saveNoSelected;
	public boolean saveOkSelected;
	public boolean leaveSelected;
	public boolean gameOverTitleSelected;
	public boolean titleSelected;
	public boolean shareSelected;
	public ArrayList<String> slotNames;
	public ArrayList<String> slotTimes;
	public ArrayList<String> slotDates;
	public float listScroll;
	public ArrayList<Rect> rowBounds;
	public ArrayList<SaveSlot> heldItems;
	public ArrayList<Boolean> rowSelected;
	public ArrayList<Boolean> slotSelected;
	public ArrayList<ArrayList> archiveRows;
	public int chosenIndex;

	// 追跡と結末
	public boolean chaseOn;
	/**
	 * Waiting for free play; updateChase turns it into chaseOn.
	 */
	public boolean chaseStart;
	public boolean chaseArmed;
	public float chaseTimer;
	public float chaseTimeLimit;
	public float hideTimer;
	public float hideLimit;
	public float endingDepth;
	public String endingText;
	public String endingTitle;
	public String endingSub;
	/**
	 * Keep the game over and the ending from starting twice.
	 */
	boolean gameOverStarted;
	boolean endingStarted;
	boolean endingScrolling;


	/**
	 * entry.key is the map the player came from and entry.label the map folder. Row 0 of
	 * entry.links holds the camera and filters as in EventController (x, y counted from the top,
	 * -1/-2 meaning the edges, near filter, near density, then optionally far filter and far
	 * density); rows 1.. hold the characters [spriteKey, x, y from the top, direction].
	 * entry.enabled, flagged and locked are the hero running, lightOn and lightMode.
	 */
	public StoryMap(StageScene scene, MapFile file, long seconds, MapEntry entry) {
		this.scene = scene;
		world = file;
		eventData = entry;
		// The map the player came from; buildEntry hands it on unchanged.
		mapId = entry.key;
		stageName = entry.label;
		totalTime = seconds;

		ArrayList coords = entry.links;

		// モードを設定
		state = 1;
		lastState = 1;
		messageShowing = false;
		snippetShowing = false;

		messageRow = new ArrayList<String>();
		messageLines = new ArrayList<String>();
		messageText = "";
		messageKind = 1;
		messageSource = 1;
		// "null" in a name is what showMessageRow reads as no portrait.
		speakerName = "null";
		speakerLabel = "null";
		speakerDisplay = "你";
		choiceTexts = new ArrayList<String>();
		choiceSelected = new ArrayList<Boolean>();
		// Six choice rows, one for each of StageScene's choice buttons.
		for (int i = 0; i < 6; i++) {
			choiceSelected.add(false);
		}
		pendingKeys = new ArrayList();
		snippetEntry = new ArrayList();
		snippetLines = new ArrayList<String>();
		snippetText = "";
		tracks = new ArrayList();
		trackIndexes = new ArrayList();
		currentLines = new ArrayList();

		slotNames = new ArrayList<String>();
		slotTimes = new ArrayList<String>();
		slotDates = new ArrayList<String>();
		rowBounds = new ArrayList<Rect>();
		heldItems = new ArrayList<SaveSlot>();
		rowSelected = new ArrayList<Boolean>();
		slotSelected = new ArrayList<Boolean>();
		archiveRows = new ArrayList<ArrayList>();
		// -1: no finger on the pad or a button.
		padPointer = -1;
		buttonAPointer = -1;
		buttonBPointer = -1;

		endingText = "";
		endingTitle = "";
		endingSub = "";

		// データを読み込む
		mapCaption = MapDataLoader.loadMapName(file, stageName);
		// A map without a name skips the caption (captionDone).
		if (mapCaption == null) {
			mapCaption = "";
		}

		mapTiles = DataCache.getMapLayers(file, stageName);
		throughLayers = DataCache.getThroughLayers(file, stageName);

		// The map "construction" reads its collision and touch grids from its CSV files on every
		// entry instead of through DataCache.
		if (stageName.equals("construction")) {
			collisionData = MapDataLoader.loadIntCsv(file, stageName, "collision");
			touchEvents = MapDataLoader.loadStringCsv(file, stageName, "event_touch");
		} else {
			collisionData = DataCache.getCollisions(file, stageName);
			touchEvents = DataCache.getTouchEvents(file, stageName);
		}

		walkEvents = DataCache.getWalkEvents(file, stageName);
		eventMap = DataCache.getEventContents(file, stageName);
		autoEvents = DataCache.getMapAutoEvents(file, stageName);

		messageTable = DataCache.getMessages(file, stageName);
		monologueTable = DataCache.getMonologues(file, stageName);

		// The map size comes from the first tile layer, as in EventController.
		mapWidth = mapTiles.get(0).get(0).size();
		// Needs at least one layer with one row. For example 30 rows of 20 give 20 by 30.
		mapHeight = mapTiles.get(0).size();

		// The view is 11.25 by 18; the camera keeps one unit more than half of it from the map's
		// edges, which gives EventController's 6.625 and mapHeight - 10.
		view = new CenterPoint(0, 0, 11.25f, 18.0f, 0);
		minCameraX = view.centerX + 1;
		// For example a map 20 wide gives the camera x from 6.625 to 13.375.
		maxCameraX = mapWidth - view.centerX - 1;
		minCameraY = view.centerY + 1;
		maxCameraY = mapHeight - view.centerY - 1;

		// After the limits, which -1 and -2 read; before loadCharacters, which puts a missing hero
		// at the camera.
		setCameraStart((ArrayList)coords.get(0));

		// フィルター設定
		ArrayList filters = (ArrayList)coords.get(0);
		// Read as a float and truncated, so "2.0" gives 2.
		nearFilterType = (int)Float.parseFloat((String)filters.get(2));
		baseNearDensity = Float.parseFloat((String)filters.get(3));

		// The far filter is read only when the row holds both of its values.
		if (filters.size() >= 6) {
			farFilterType = (int)Float.parseFloat((String)filters.get(4));
			baseFarDensity = Float.parseFloat((String)filters.get(5));
		} else {
			farFilterType = 0;
			baseFarDensity = 0;
		}
		// The far layer starts at its density; only the near one fades in.
		farDensity = baseFarDensity;

		// 光源
		lightOn = entry.flagged;
		lightMode = entry.locked;

		// キャラクターとオブジェクト
		loadCharacters(coords, entry.enabled);
		// After loadCharacters, which makes drawList; buildPathGrid needs collisionData.
		loadSprites();
		buildPathGrid();

		// 近景をフェードイン: every map opens from full density down to the density of its row
		nearDensity = 1;
		// For example a density of 0.3 is reached after 35 updates at 0.02.
		nearFadeIn = true;
		nearFadeStep = 0.02f;
		nearFadeLimit = baseNearDensity;

		// The map's name is shown when the map is entered, but not when coming back from a
		// puzzle screen (their entries carry the art path in imagePath).
		captionAlpha = 0;
		captionTimer = 0;
		// For example "img/detail/safe.png" skips the name; "" shows it.
		captionDone = mapCaption.equals("") || (entry.imagePath != null && entry.imagePath.startsWith("img/detail/"));

		// A chase going on when the map was left goes on here.
		if (chaseActive && chaseCarried) {
			chaseStart = true;
			chaseTimeLimit = chaseCarryLimit;
			chaseTimer = chaseCarryTimer;
		} else {
			chaseActive = false;
		}
		// Read once: the next map takes the chase only if this one hands it on again.
		chaseCarried = false;

		// Set from the flags as they stand now.
		refreshArchiveShown();

		// The hero's own tile is the start, so its walk event does not fire on entering.
		lastTileX = colOf(mainChara.position.x);
		lastTileY = rowOf(mainChara.position.y);

		// The camera starts where it follows the hero.
		camera.setPosition(clampCameraX(mainChara.position.x), clampCameraY(mainChara.position.y));
	}


	/**
	 * The start row's camera, read as in EventController: x -1 is the left limit and -2 the right
	 * one; y -1 is the top limit; a positive y counts from the top and a negative one is used as
	 * its absolute value.
	 */
	private void setCameraStart(ArrayList row) {
		float x = Float.parseFloat((String)row.get(0));
		float y = Float.parseFloat((String)row.get(1));
		boolean snap = false;

		// -1 and -2 are compared after parsing, so "-1.0" counts too.
		if (x == -1) {
			x = minCameraX;
		}

		if (x == -2) {
			x = maxCameraX;
		}

		// The top limit is already in world units, so it is not counted from the top.
		if (y == -1) {
			y = maxCameraY;
			snap = true;
		}

		if (y < 0) {
			// For example -12 gives world y 12.
			camera = new TweenMover(x, y * -1);
		} else if (snap) {
			camera = new TweenMover(x, y);
		} else {
			// For example mapHeight 30 and y 10 give world y 20.
			camera = new TweenMover(x, mapHeight - y);
		}
	}


	/**
	 * Rows 1.. of the entry become Actors (placeChara). Without a "主人公" row the hero stands at
	 * the camera, facing down.
	 */
	private void loadCharacters(ArrayList coords, boolean heroRunning) {
		charaList = new ArrayList();
		drawList = new ArrayList<GameObject>();

		// Row 0 is the camera row.
		for (int i = 1; i < coords.size(); i++) {
			ArrayList row = (ArrayList)coords.get(i);
			// Rows with fewer than four cells are skipped.
			if (row.size() < 4) {
				continue;
			}
			Actor chara = placeChara((String)row.get(0), (String)row.get(1), (String)row.get(2), (String)row.get(3));

			// The first "主人公" row is the hero; any later one stays an ordinary actor.
			if (chara != null && mainChara == null && chara.spriteKey.equals("主人公")) {
				mainChara = chara;
			}
		}

		if (mainChara == null) {
			mainChara = new Actor(camera.position.x, camera.position.y, 0.8f, 0.8f, "主人公", 2);
			charaList.add(mainChara);
			drawList.add(mainChara);
		}

		// Set on a hero found in the rows too, whatever Actor gave him.
		mainChara.running = heroRunning;
	}


	/**
	 * A character [spriteKey, x, y from the top, direction] joins the map; null when the sprite
	 * key has no sheet in GameAssets.charaTips: Actor takes its frames from there, except at
	 * direction 11, where it draws an item sprite (the hiding place's "猫头鹰之头").
	 */
	private Actor placeChara(String key, String x, String y, String dir) {
		// Walking poses 5 to 8 are placed standing.
		int direction = standingDirection((int)Float.parseFloat(dir));
		if (direction != 11 && (GameAssets.charaTips == null || GameAssets.charaTips.get(key) == null)) {
			return null;
		}
		// y from the top: mapHeight 30 and "4" give 26.
		Actor chara = new Actor(Float.parseFloat(x), mapHeight - Float.parseFloat(y), 0.8f, 0.8f, key, direction);
		charaList.add(chara);
		drawList.add(chara);
		// Needs eventMap, which the constructor loads before the characters.
		assignChaserEvent(chara);
		return chara;
	}


	/**
	 * An infected actor carries the event named by its sprite key (or key_flagvalue) when the map
	 * has one, in Actor.message: StageScene.triggerEvent(3) runs it for the chaser nearest the
	 * hero when he hides during a chase.
	 */
	private void assignChaserEvent(Actor chara) {
		if (chara.type != 2) {
			return;
		}

		// The flagged key first: "dog" at flag 1 tries "dog_1", then "dog".
		ArrayList keys = keysFor(chara.spriteKey);
		for (int i = 0; i < keys.size(); i++) {
			if (eventMap.get(keys.get(i)) != null) {
				chara.message = (String)keys.get(i);
				return;
			}
		}
	}


	/**
	 * Tiles that stand among the characters leave the tile layers for the draw list, where
	 * EntityComparator orders them with the actors: an item tile (1001-1999) whose art is not
	 * visible in the tile layer becomes a ValueSprite of type -4, a cell of 2001-2999 a map tile
	 * ValueSprite of type -6 (tile value - 2000), and a cell of 3001-3003 an ActionSprite of that
	 * kind (value - 3000), which OBJACTION moves by its index in the order found.
	 */
	private void loadSprites() {
		objects = new ArrayList();

		// Layers, then rows from the top (j), then columns (k): the order that numbers the
		// objects.
		for (int i = 0; i < mapTiles.size(); i++) {
			for (int j = 0; j < mapTiles.get(i).size(); j++) {
				for (int k = 0; k < mapTiles.get(i).get(j).size(); k++) {
					int t = mapTiles.get(i).get(j).get(k);

					// The bound check keeps n inside itemTips; 1000 and 2000 themselves are
					// neither kind.
					if (t > 1000 && t < 2000 && t - 1000 < GameAssets.itemTips.size()) {
						int n = t - 1000;
						Object tip = GameAssets.itemTips.get(n);
						Glyph g;
						boolean shown;
						if (tip instanceof FrameSource) {
							// The first frame stands for an animation.
							g = ((FrameSource)tip).getKeyFrame(0, 1);
							shown = ((FrameSource)tip).visible;
						} else {
							g = (Glyph)tip;
							shown = g.visible;
						}
						// Visible art stays drawn in the tile layer; only the rest joins the draw
						// list.
						if (!shown) {
							// For example a 64 by 64 pixel glyph (2 by 2, offsets 0.5) at k 3, j 4
							// on a map 30 high is centred at (3.5, 25.5), over columns 3-4 and
							// rows 4-5.
							drawList.add(new ValueSprite(k + g.offsetX, mapHeight - j - g.offsetY, g.width, g.height, n, -4));
						}

					} else if (t > 2000 && t < 3000 && t - 2000 < GameAssets.mapTips.size()) {
						int n = t - 2000;
						Glyph g = (Glyph)GameAssets.mapTips.get(n);
						// Tiles of 2001-2999 always join the draw list, visible or not.
						drawList.add(new ValueSprite(k + g.offsetX, mapHeight - j - g.offsetY, g.width, g.height, n, -6));

					} else if (t > 3000 && t < 3004) {
						ActionSprite object = new ActionSprite(k, mapHeight - j, 1, 1, t - 3000);
						// The index in objects is what OBJACTION names.
						objects.add(object);
						drawList.add(object);
					}
				}
			}
		}
	}


	/**
	 * The chasers' grid: "#" where the collision grid holds anything but 0.
	 */
	private void buildPathGrid() {
		pathFinder = new PathFinder();
		int rows = collisionData.size();
		int columns = rows > 0 ? ((ArrayList)collisionData.get(0)).size() : 0;

		// No columns: no grid, and chaseStep does nothing.
		if (columns == 0) {
			pathGrid = null;
			return;
		}

		String[] cells = new String[rows * columns];
		for (int j = 0; j < rows; j++) {
			for (int k = 0; k < columns; k++) {
				// Row-major: with 20 columns, column 3 of row 2 is cell 43. Cells missing from a
				// short row count as wall.
				cells[j * columns + k] = isWall(k, j) ? "#" : ".";
			}
		}
		pathGrid = new Grid(cells, columns);
	}


	/**
	 * Called every frame. State 0 freezes everything, the play timer included. The world (actors,
	 * objects, walking, events, the chase) moves in play, in scripts and while hidden; the menu
	 * states freeze it. Fades, sounds and timers run in every other state.
	 */
	public void update(float deltaTime) {
		// マップを更新（状態0のときは更新しない）
		if (state == 0) {
			return;
		}

		// This and every timer below stop in state 0.
		frameTimer += deltaTime;

		// カメラ更新
		camera.update(deltaTime);

		// 立ち絵を更新
		for (int i = 0; i < nearImages.size(); i++) {
			((InterpolatedMover)nearImages.get(i)).update(delta(deltaTime));
		}

		// StageScene and script rows set states from outside: some need their start here.
		if (state != lastState) {
			// A state set during one update is seen here on the next, so its start comes a frame
			// later.
			int from = lastState;
			lastState = state;
			enterState(from, state);
		}

		// ステータスによる更新
		switch (state) {
		case 7:
			// 档案を読み終えたら一覧へ
			if (!messageShowing) {
				state = 6;
			}
			break;

		case 11:
			updateTimedEvents(deltaTime);
			break;

		case 12:
			updateTracks(deltaTime);
			break;

		case 13:
			updateHidden(deltaTime);
			break;

		case 15:
			updateEnding(deltaTime);
			break;
		}

		// After leaving the map nothing more runs here, timers included.
		if (mapChanged) {
			return;
		}

		// The world moves in play, timed scripts, tracks and hiding.
		if (state == 1 || state == 11 || state == 12 || state == 13) {
			updateWorld(deltaTime);
			if (mapChanged) {
				return;
			}
		}

		// Runs in the menus too; it only follows the hero's position.
		updateCamera(deltaTime);

		// テキスト進行度
		if (messageShowing) {
			// advanceMessage compares this with charSpeed times the page's length.
			textTimer += deltaTime;
		}

		// 近景・遠景のフェード
		if (nearFadeIn) {
			// Fades step once an update, not by time: 0.02 goes from 1 to 0 in 50 updates.
			stepNearFadeIn();
		}

		if (farFadeIn) {
			stepFarFadeIn();
		}

		if (nearFadeOut) {
			stepNearFadeOut();
		}

		if (farFadeOut) {
			stepFarFadeOut();
		}

		if (fadingInBgm) {
			stepFadeBgmIn();
		}

		if (fadingOutBgm) {
			stepFadeBgmOut();
		}

		if (snippetShowing) {
			if (snippetFadingIn) {
				stepSnippetFadeIn();
			}

			if (snippetFadingOut) {
				stepSnippetFadeOut();
			}
		}

		updateCaption(deltaTime);
		updateParticles(deltaTime);

		// 遅延サウンド
		if (delayActive) {
			// Compared before elapsedTime grows this frame.
			if (elapsedTime >= delayEnd) {
				GameAssets.playSound(delayedSound);
				delayActive = false;
			}
		}

		// タイマー更新
		elapsedTime += deltaTime;

		// Whole seconds are counted, as in EventController: the remainder is dropped.
		secondFraction += deltaTime;
		// For example 0.6 then 0.6 s make 1.2: one second counts and 0.2 is lost.
		if (secondFraction >= 1) {
			totalTime++;
			secondFraction = 0;
		}
	}


	/**
	 * The near images move by their own clocks; they stand still while the menu is open.
	 */
	private float delta(float deltaTime) {
		// States 2 to 10 are the menu, item, archive and save screens.
		if (state >= 2 && state <= 10) {
			return 0;
		}
		return deltaTime;
	}


	/**
	 * Starts what a state needs when it was set from outside: game over and the ending when a
	 * STATE row set them, the chase armed by a hiding place when the hero comes out, and the
	 * camera's way back to the hero when a script ends.
	 */
	private void enterState(int from, int to) {
		// The flag keeps a game over from starting twice.
		if (to == 14 && !gameOverStarted) {
			startGameOver();
		}

		if (to == 15 && !endingStarted) {
			// STATE 15 takes the default depth and whatever endingTitle and endingSub hold.
			startEnding(ENDING_DEPTH, endingTitle, endingSub);
		}

		if (from == 13 && to == 1) {
			// 隠れ場所から出た
			if (chaseArmed) {
				chaseArmed = false;
				// A limit set before, else CHASE_LIMIT.
				beginChase(chaseTimeLimit > 0 ? chaseTimeLimit : CHASE_LIMIT);
			}
		}

		if (to == 1 && (from == 11 || from == 12)) {
			releaseCamera();
		}
	}


	/**
	 * State 11 (EventController's 9). Once eventTimer reaches triggerTime the lines run once; the
	 * state goes back to nextState when resumeTime is reached.
	 */
	private void updateTimedEvents(float delta) {
		// The lines run at most once per runLines.
		if (!linesRun && eventTimer >= triggerTime) {
			linesRun = true;
			runAll(currentLines);
			if (mapChanged) {
				return;
			}
		}

		// A row that set another state (a track, a new map) is not overwritten.
		if (state == 11 && linesRun && eventTimer >= resumeTime) {
			state = nextState;
		}

		// Counted after the checks, so a trigger of 0 runs the lines on the first update.
		eventTimer += delta;
	}


	/**
	 * State 12 (EventController's 10). The track and its time stop while a message or monologue is
	 * shown. Each entry's first cell holds its time; it runs once that time has passed, and a
	 * message it opens holds back the entries after it. When every entry has run the map goes
	 * back to play.
	 */
	private void updateTracks(float delta) {
		if (messageShowing || snippetShowing) {
			return;
		}

		// A row that starts a new track bumps trackSerial and replaces the lists; the loop then
		// stops before reading them.
		int serial = trackSerial;
		boolean finished = true;

		for (int i = 0; i < tracks.size(); i++) {
			ArrayList track = (ArrayList)tracks.get(i);
			int index = (Integer)trackIndexes.get(i);

			while (index < track.size()) {
				ArrayList entry = (ArrayList)track.get(index);
				// Cell 1 of the entry's first row: ["TIME", "2.5"] runs once trackTime reaches
				// 2.5.
				float time = Float.parseFloat((String)((ArrayList)entry.get(0)).get(1));
				if (trackTime < time) {
					break;
				}

				index++;
				// Stored before the rows run, so an entry never runs twice, even when a row stops
				// the track.
				trackIndexes.set(i, index);

				// イベント発動
				for (int w = 1; w < entry.size(); w++) {
					runCommand((String)((ArrayList)entry.get(w)).get(0), (ArrayList)entry.get(w));
					if (mapChanged || serial != trackSerial) {
						return;
					}
				}

				// A message or a new state holds back the rest of this track's entries.
				if (messageShowing || snippetShowing || state != 12) {
					break;
				}
			}

			if (index < track.size()) {
				finished = false;
			}
		}

		// Counted after the entries, so those at 0 run on the first update.
		trackTime += delta;

		if (finished && state == 12 && !messageShowing && !snippetShowing) {
			state = 1;
		}
	}


	/**
	 * State 13. The time hidden is counted; during a chase, staying hidden until hideLimit ends
	 * it.
	 */
	private void updateHidden(float delta) {
		hideTimer += delta;

		// A chase still waiting to start ends too.
		if ((chaseOn || chaseStart) && hideTimer >= hideLimit) {
			endChase();
		}
	}


	/**
	 * State 15. Once the screen is dark the camera goes to the top of the credits and scrolls
	 * down to -endingDepth, where StageScene shows the buttons.
	 */
	private void updateEnding(float delta) {
		// nearFadeOut clears when the density reaches 1, so the scroll starts in the dark.
		if (!endingScrolling && !nearFadeOut) {
			endingScrolling = true;
			resetCamera();
			// The credits start at the view's own centre, with world (0, 0) at the lower-left
			// corner.
			camera.setPosition(view.centerX, view.centerY);
			camera.moveBy(0, -ENDING_SPEED, 0, -endingDepth - camera.position.y);
		}
	}


	/**
	 * Walking, actors, objects, walk events and the chase. Input walks the hero only in play with
	 * no message or monologue on screen.
	 */
	private void updateWorld(float deltaTime) {
		// Walking and walk events need play with nothing on screen.
		boolean free = state == 1 && !messageShowing && !snippetShowing;

		// マップに入ったときのオートイベント
		if (free && !autoChecked) {
			autoChecked = true;
			startMapAutoEvents();
			// An auto event may have started a track, so free is worked out again.
			free = state == 1 && !messageShowing && !snippetShowing;
		}

		if (free) {
			applyWalkInput();
		}

		// 主人公の当たり判定
		blockChara(mainChara, deltaTime);

		// キャラクター更新
		for (int i = 0; i < charaList.size(); i++) {
			((Actor)charaList.get(i)).update(deltaTime);
		}

		// オブジェクト更新（削除されたものは描かない）
		for (int i = 0; i < objects.size(); i++) {
			ActionSprite object = (ActionSprite)objects.get(i);
			object.update(deltaTime);
			// A finished object (state 1) gets kind -1, which isOccupied lets the hero through.
			if (object.state == 1) {
				object.kind = -1;
			}
		}

		// 通過イベント: the event of the tile the hero has just entered
		int col = colOf(mainChara.position.x);
		int row = rowOf(mainChara.position.y);
		// The tile is tracked even when not free, so a tile crossed in a script or a message fires
		// nothing once play goes on.
		if (col != lastTileX || row != lastTileY) {
			lastTileX = col;
			lastTileY = row;
			if (free && !mainChara.scripted) {
				String key = cellKey(walkEvents, col, row);
				if (key != null) {
					// Type 2: no fallback message when the tile names no event here.
					runScriptList(keysFor(key), mainChara, 2);
					if (mapChanged) {
						return;
					}
				}
			}
		}

		updateChase(deltaTime);

		// 描画リストを並べ替え
		Collections.sort(drawList, comparator);
	}


	/**
	 * Re-applies the held arrow every frame, so that a walk stopped to turn goes on the new way
	 * once the hero stands on his half tile. When a drag has left several arrows marked, the one
	 * pressed last wins.
	 */
	private void applyWalkInput() {
		if (!(upHeld || downHeld || leftHeld || rightHeld)) {
			return;
		}

		int dir = lastWalk;
		// Without the last arrow held, up wins, then down, left, right.
		if (!isWalkHeld(dir)) {
			if (upHeld) {
				dir = 1;
			} else if (downHeld) {
				dir = 2;
			} else if (leftHeld) {
				dir = 3;
			} else {
				dir = 4;
			}
		}

		switch (dir) {
		case 1:
			walkUp(mainChara);
			break;
		case 2:
			walkDown(mainChara);
			break;
		case 3:
			walkLeft(mainChara);
			break;
		case 4:
			walkRight(mainChara);
			break;
		}
	}


	private boolean isWalkHeld(int dir) {
		switch (dir) {
		case 1:
			return upHeld;
		case 2:
			return downHeld;
		case 3:
			return leftHeld;
		case 4:
			return rightHeld;
		}
		return false;
	}


	/**
	 * StageScene calls this for the TOP arrow: the hero walks up the screen (+y, Actor.moveDown).
	 */
	public void walkUp(Actor chara) {
		takeCameraBack(chara);
		lastWalk = 1;
		chara.moveDown();
	}


	/**
	 * StageScene calls this for the BOTTOM arrow: the hero walks down the screen (-y,
	 * Actor.moveUp).
	 */
	public void walkDown(Actor chara) {
		takeCameraBack(chara);
		lastWalk = 2;
		chara.moveUp();
	}


	/**
	 * StageScene calls this for the LEFT arrow: the hero walks left (-x, Actor.moveLeft).
	 */
	public void walkLeft(Actor chara) {
		takeCameraBack(chara);
		lastWalk = 3;
		chara.moveLeft();
	}


	/**
	 * StageScene calls this for the RIGHT arrow: the hero walks right (+x, Actor.moveRight).
	 */
	public void walkRight(Actor chara) {
		takeCameraBack(chara);
		lastWalk = 4;
		chara.moveRight();
	}


	/**
	 * The player walking the hero takes the camera back from a script that moved it.
	 */
	private void takeCameraBack(Actor chara) {
		if (chara == mainChara && cameraHeld) {
			releaseCamera();
		}
	}


	/**
	 * The pad was released: the hero walks on to the next half tile and stops there.
	 */
	public void releasePad() {
		lastWalk = 0;
		mainChara.snapToTile();

		// Stopped against a wall while walking: back to the standing pose.
		if (mainChara.velocity.x == 0 && mainChara.velocity.y == 0 && !mainChara.scripted) {
			mainChara.direction = standingDirection(mainChara.direction);
			mainChara.updateFrame();
		}
	}


	/**
	 * Button A released while the hero walks: he runs.
	 */
	public void startRunning() {
		mainChara.startRunning();
	}


	/**
	 * Button A released while the hero runs: he walks.
	 */
	public void stopRunning() {
		mainChara.stopRunning();
	}


	/**
	 * Button B: runs the touch event of the tile the hero faces (or of the character standing
	 * there); with nothing there, the fallback message.
	 */
	public void checkAhead() {
		// 向いているタイルを調べる
		if (state != 1 || messageShowing || snippetShowing || mainChara.scripted) {
			// Only in free play with an unscripted hero.
			return;
		}

		// A walking pose faces as its standing one.
		int dir = standingDirection(mainChara.direction);
		float dx = 0;
		float dy = 0;
		switch (dir) {
		case 1:
			// Up is +y in the world.
			dy = 1;
			break;
		case 2:
			dy = -1;
			break;
		case 3:
			dx = -1;
			break;
		case 4:
			dx = 1;
			break;
		}

		// Points just ahead of the hero and a tile and a quarter ahead, across his width, name the
		// tiles he faces; standing on a half tile he faces two. No point lands on a tile border, so
		// every direction reaches as far.
		ArrayList spots = new ArrayList();
		float[] reach = {0.75f, 1.25f};
		float[] side = {-0.25f, 0.25f};
		// For example facing right from (5, 10) all four points lie in column 6; from (5.5, 10)
		// they lie in columns 6 and 7.
		for (int r = 0; r < reach.length; r++) {
			for (int s = 0; s < side.length; s++) {
				float px = mainChara.position.x + dx * reach[r] + dy * side[s];
				float py = mainChara.position.y + dy * reach[r] + dx * side[s];
				addSpot(spots, colOf(px), rowOf(py));
			}
		}

		if (spots.size() == 0) {
			showNothing();
			return;
		}

		// The spot nearest to the point in front of the hero is the one he looks at.
		Rect probe = new Rect(mainChara.position.x + dx * 0.75f - 0.2f, mainChara.position.y + dy * 0.75f - 0.2f, 0.4f, 0.4f);
		LabeledSprite spot = (LabeledSprite)MapDataLoader.findNearestToBounds(probe, spots);

		// A character spoken to turns to the hero (one drawn from an item sprite, direction 11, has
		// no poses to turn to).
		Actor target = charaAt(colOf(spot.position.x), rowOf(spot.position.y), mainChara);
		// Infected actors and item-sprite characters do not turn.
		if (target != null && !target.scripted && target.type != 2 && target.direction != 11) {
			ArrayList turn = new ArrayList();
			turn.add("CHARACTION");
			turn.add(target.spriteKey);
			turn.add("dir");
			turn.add(String.valueOf(oppositeDirection(dir)));
			// The turn goes through Actor.applyCommand, as a CHARACTION row would.
			target.applyCommand(turn);
		} else {
			// Nobody turned: the event's actor is the hero.
			target = mainChara;
		}

		// Type 1: the fallback message when the key names no event.
		runScriptList(keysFor(spot.label), target, 1);
	}


	/**
	 * A spot for checkAhead: the tile's touch event, or else the character standing there.
	 */
	private void addSpot(ArrayList spots, int col, int row) {
		// A tile already in the list is not added twice.
		for (int i = 0; i < spots.size(); i++) {
			LabeledSprite spot = (LabeledSprite)spots.get(i);
			if (colOf(spot.position.x) == col && rowOf(spot.position.y) == row) {
				return;
			}
		}

		// A touch event wins over a character on the same tile; a character's key is its sprite
		// key.
		String key = cellKey(touchEvents, col, row);
		if (key == null) {
			Actor chara = charaAt(col, row, mainChara);
			if (chara != null) {
				key = chara.spriteKey;
			}
		}

		if (key != null) {
			// The spot is centred on its tile.
			spots.add(new LabeledSprite(col, mapHeight - row, 1, 1, key, 0));
		}
	}


	/**
	 * Stops a walking actor where it stands when its next step would take its feet into a wall,
	 * off the map, or onto a tile where another character or an object stands. Scripted moves
	 * are left alone.
	 */
	private void blockChara(Actor chara, float delta) {
		float vx = chara.velocity.x;
		float vy = chara.velocity.y;

		// A standing actor needs no check.
		if (chara.scripted || (vx == 0 && vy == 0)) {
			return;
		}

		float nx = chara.position.x + vx * delta;
		float ny = chara.position.y + vy * delta;
		boolean blocked = false;

		if (vx != 0) {
			// The leading edge's column: moving right from 5.4 to 5.55 checks colOf(6.04), column
			// 6.
			int col = vx > 0 ? colOf(nx + EDGE) : colOf(nx - EDGE);
			// The rows his height covers: one on a row's centre, two between rows.
			int top = rowOf(chara.position.y + EDGE);
			int bottom = rowOf(chara.position.y - EDGE);
			for (int row = top; row <= bottom; row++) {
				if (isOccupied(col, row, chara)) {
					blocked = true;
				}
			}
			// col - 1 is the centre of the last free tile, where he stops.
			if (blocked) {
				// Up against the wall: the hero's edge meets the edge of the tile.
				chara.position.x = settle(chara.position.x, nx, vx > 0 ? col - 1 : col + 1, vx > 0);
			}
		}

		// One axis a frame: the vertical one only when the horizontal did not block.
		if (!blocked && vy != 0) {
			int row = vy > 0 ? rowOf(ny + EDGE) : rowOf(ny - EDGE);
			int left = colOf(chara.position.x - EDGE);
			int right = colOf(chara.position.x + EDGE);
			for (int col = left; col <= right; col++) {
				if (isOccupied(col, row, chara)) {
					blocked = true;
				}
			}
			if (blocked) {
				// Row to world y: on a map 30 high, walking up into row 19 stops at y 10, the
				// centre of row 20.
				chara.position.y = settle(chara.position.y, ny, vy > 0 ? mapHeight - row - 1 : mapHeight - row + 1, vy > 0);
			}
		}

		if (blocked) {
			stopChara(chara);
		}
	}


	/**
	 * Where a blocked walk ends on its axis: at the line where its edge meets the blocked tile
	 * (edge) when that lies ahead within this step or a hair behind, else where it is.
	 */
	private float settle(float current, float next, float edge, boolean forward) {
		// Within 0.05 it snaps: 5.97 with the edge at 6 gives 6.
		if (Math.abs(current - edge) < 0.05f) {
			return edge;
		}
		if (forward) {
			// Never past the edge in one step: edge 6, current 5.5, next 5.65 gives 5.65; an edge
			// already passed keeps him where he is.
			return edge > current ? Math.min(edge, next) : current;
		}
		return edge < current ? Math.max(edge, next) : current;
	}


	/**
	 * Stops an actor at once: no speed, the standing pose of its direction.
	 */
	private void stopChara(Actor chara) {
		// Scripted moves are left to their script.
		if (chara.scripted) {
			return;
		}
		chara.velocity.set(0, 0);
		chara.stopping = false;
		chara.direction = standingDirection(chara.direction);
		chara.updateFrame();
	}


	/**
	 * A tile the hero cannot enter: a wall, off the map, another character, or an object whose
	 * kind is not in ActionSprite.excludedIds.
	 */
	private boolean isOccupied(int col, int row, Actor self) {
		if (isWall(col, row)) {
			return true;
		}

		// The actor itself is skipped.
		if (charaAt(col, row, self) != null) {
			return true;
		}

		for (int i = 0; i < objects.size(); i++) {
			ActionSprite object = (ActionSprite)objects.get(i);
			// Removed objects (kind -1) and excluded kinds let him through.
			if (object.kind != -1 && !ActionSprite.excludedIds.contains(object.kind)
					&& colOf(object.position.x) == col && rowOf(object.position.y) == row) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Outside the collision grid counts as wall; inside, any value but 0.
	 */
	private boolean isWall(int col, int row) {
		if (row < 0 || row >= collisionData.size()) {
			return true;
		}
		ArrayList line = (ArrayList)collisionData.get(row);
		if (col < 0 || col >= line.size()) {
			return true;
		}
		// Cells are Integer; any value but 0 is wall.
		return ((Integer)line.get(col)).intValue() != 0;
	}


	/**
	 * The character other than skip standing on the tile, or null.
	 */
	private Actor charaAt(int col, int row, Actor skip) {
		for (int i = 0; i < charaList.size(); i++) {
			Actor chara = (Actor)charaList.get(i);
			// The first in list order wins.
			if (chara != skip && colOf(chara.position.x) == col && rowOf(chara.position.y) == row) {
				return chara;
			}
		}
		return null;
	}


	/**
	 * The event key in a string grid (touch or walk events); "", "0" and "null" mean none.
	 */
	private String cellKey(ArrayList grid, int col, int row) {
		if (grid == null || row < 0 || row >= grid.size()) {
			return null;
		}
		ArrayList line = (ArrayList)grid.get(row);
		if (col < 0 || col >= line.size()) {
			return null;
		}
		// Spaces are trimmed: " door " gives "door".
		String key = ((String)line.get(col)).trim();
		if (key.equals("") || key.equals("0") || key.equals("null")) {
			return null;
		}
		return key;
	}


	/**
	 * The keys an event name stands for: first name_flagvalue when a flag of that name exists
	 * (as SETEVENT builds it), then the name itself.
	 */
	private ArrayList keysFor(String name) {
		ArrayList keys = new ArrayList();
		// With no flag table, only the name.
		if (GameStorage.flags != null && GameStorage.flags.get(name) != null) {
			// "door" at 2 gives ["door_2", "door"].
			keys.add(name + "_" + GameStorage.flags.get(name));
		}
		keys.add(name);
		return keys;
	}


	private int colOf(float x) {
		// Rounds to the nearest tile, halves up: 5.49 gives 5, 5.5 gives 6.
		return (int)Math.floor(x + 0.5f);
	}


	private int rowOf(float y) {
		// Counted from the top: on a map 30 high, y 26 gives row 4 and y 25.5 row 5.
		return (int)Math.floor(mapHeight - y + 0.5f);
	}


	/**
	 * Walking poses 5 to 8 stand as 1 to 4; other directions stay.
	 */
	private int standingDirection(int direction) {
		if (direction >= 5 && direction <= 8) {
			// For example 6 gives 2.
			return direction - 4;
		}
		return direction;
	}


	private int oppositeDirection(int direction) {
		switch (direction) {
		case 1:
			return 2;
		case 2:
			return 1;
		case 3:
			return 4;
		case 4:
			return 3;
		}
		// Any other direction is returned unchanged.
		return direction;
	}


	/**
	 * The chase: infected actors (Actor.type 2) walk the collision grid towards the hero one tile
	 * at a time while chaseOn; the nearest one touching him ends the game. A chase that starts
	 * waits for play with nothing on screen.
	 */
	private void updateChase(float delta) {
		// A chase waits for play with no message or monologue.
		if (chaseStart && state == 1 && !messageShowing && !snippetShowing) {
			chaseStart = false;
			chaseOn = true;
			chaseActive = true;
		}

		if (!chaseOn) {
			return;
		}

		// The clock runs in play and while hidden; it is not compared with the limit here.
		if (state == 1 || state == 13) {
			chaseTimer += delta;
		}

		// Chasers move only in free play.
		if (state != 1 || messageShowing || snippetShowing) {
			return;
		}

		ArrayList infected = new ArrayList();
		for (int i = 0; i < charaList.size(); i++) {
			Actor chara = (Actor)charaList.get(i);
			if (chara.type == 2) {
				infected.add(chara);
			}
		}

		if (infected.size() == 0) {
			return;
		}

		for (int i = 0; i < infected.size(); i++) {
			Actor chaser = (Actor)infected.get(i);
			// Clamping or scripted chasers skip their step this frame.
			if (!chaser.clamping && !chaser.scripted) {
				chaseStep(chaser);
			}
		}

		// 捕まった
		Actor nearest = (Actor)MapDataLoader.findNearestEntry(mainChara, infected);
		// Only the nearest chaser is tested for the catch.
		if (Collision.overlaps(nearest.bounds, mainChara.bounds)) {
			startGameOver();
		}
	}


	/**
	 * One step of a chaser along the path to the hero's tile.
	 */
	private void chaseStep(Actor chaser) {
		if (pathGrid == null) {
			return;
		}

		Point start = new Point(colOf(chaser.position.x), rowOf(chaser.position.y));
		Point goal = new Point(colOf(mainChara.position.x), rowOf(mainChara.position.y));

		// Same tile: straight to the hero's position.
		if (start.equals(goal)) {
			chaser.moveTo(mainChara.position.x, mainChara.position.y);
			return;
		}

		ArrayList path = pathFinder.findPath(pathGrid, start, goal);
		// No path, or only the chaser's own tile: it waits.
		if (path == null || path.size() < 2) {
			return;
		}

		Point next = (Point)path.get(1);
		// Path points are (column, row from the top); the row turns into world y.
		chaser.moveTo(next.x, mapHeight - next.y);
	}


	/**
	 * CHASE and the hiding place's "猫头鹰之头" start a chase of the given seconds.
	 */
	private void beginChase(float limit) {
		// Begins in the next free frame (updateChase); chaseActive is set at once, so a map left
		// now hands the chase on.
		chaseStart = true;
		chaseTimeLimit = limit;
		// The clock starts again from 0.
		chaseTimer = 0;
		chaseActive = true;
	}


	/**
	 * The chase is over: the infected leave the map.
	 */
	private void endChase() {
		chaseOn = false;
		chaseStart = false;
		chaseActive = false;
		chaseArmed = false;
		chaseTimer = 0;

		// Backwards, so a removal keeps the later indices valid.
		for (int i = charaList.size() - 1; i >= 0; i--) {
			Actor chara = (Actor)charaList.get(i);
			if (chara.type == 2) {
				charaList.remove(i);
				drawList.remove(chara);
			}
		}
	}


	/**
	 * Caught (or STATE 14): state 14, the picture fades in with the near density and
	 * StageScene's 回到标题画面 shows once it is full.
	 */
	private void startGameOver() {
		gameOverStarted = true;
		state = 14;
		// lastState too, so enterState sees no change and does not start it again.
		lastState = 14;
		chaseOn = false;
		chaseStart = false;
		chaseArmed = false;
		clearPadInput();
		stopChara(mainChara);
		GameAssets.stopAllBgm();
		if (scene != null) {
			scene.vibrate(500);
		}
		gameOverTitleSelected = false;
		// 0.01 an update: 100 updates from 0 to full.
		fadeToDark(0.01f);
	}


	/**
	 * The ending (ENDING, or STATE 15): the screen goes dark, then the camera scrolls down the
	 * credits to -endingDepth (updateEnding). endingText is what 分享 shares.
	 */
	private void startEnding(float depth, String title, String sub) {
		endingStarted = true;
		state = 15;
		lastState = 15;
		// 0 or less takes ENDING_DEPTH.
		endingDepth = depth > 0 ? depth : ENDING_DEPTH;
		endingTitle = title;
		endingSub = sub;
		endingText = title + "\n" + MapDataLoader.formatCompletionTime(totalTime);
		chaseOn = false;
		chaseStart = false;
		chaseArmed = false;
		chaseActive = false;
		clearPadInput();
		stopChara(mainChara);
		// Held so that updateCamera leaves the camera to updateEnding.
		cameraHeld = true;
		cameraReturning = false;
		endingScrolling = false;
		shareSelected = false;
		titleSelected = false;
		// Twice as fast as game over: 50 updates.
		fadeToDark(0.02f);
	}


	/**
	 * The near layer, unfiltered, fades out to full density by the step each update.
	 */
	private void fadeToDark(float step) {
		nearFilterType = 0;
		// A fade in still running would pull the other way.
		nearFadeIn = false;
		nearFadeOut = true;
		nearFadeStep = step;
		nearFadeLimit = 1;
	}


	/**
	 * The camera follows the hero inside the map's limits unless a script holds it; after a script
	 * it glides back, at a speed MapDataLoader.clampedDistance gives from the way left to go.
	 */
	private void updateCamera(float delta) {
		// In game over and the ending the camera stays.
		if (cameraHeld || state == 14 || state == 15) {
			return;
		}

		float tx = clampCameraX(mainChara.position.x);
		float ty = clampCameraY(mainChara.position.y);

		if (cameraReturning) {
			float dx = tx - camera.position.x;
			float dy = ty - camera.position.y;
			float distance = (float)Math.sqrt(dx * dx + dy * dy);
			float step = MapDataLoader.clampedDistance(dx, dy) * 3.0f * delta;
			// Within one step the camera lands on the hero and the glide ends.
			if (distance <= step) {
				cameraReturning = false;
				camera.setPosition(tx, ty);
			} else {
				// One step along the way to the target.
				camera.setPosition(camera.position.x + dx / distance * step, camera.position.y + dy / distance * step);
			}
			return;
		}

		camera.setPosition(tx, ty);
	}


	/**
	 * A map narrower than the view is centred.
	 */
	private float clampCameraX(float x) {
		if (maxCameraX < minCameraX) {
			// min passes max for a map narrower than 13.25; the centre of columns 0 to mapWidth -
			// 1 is used, e.g. 4.5 for a map 10 wide.
			return (mapWidth - 1) / 2.0f;
		}
		return Math.max(minCameraX, Math.min(maxCameraX, x));
	}


	/**
	 * A map lower than the view is centred.
	 */
	private float clampCameraY(float y) {
		if (maxCameraY < minCameraY) {
			// Rows lie at y 1 to mapHeight: a map 15 high gives 8.
			return (mapHeight + 1) / 2.0f;
		}
		return Math.max(minCameraY, Math.min(maxCameraY, y));
	}


	/**
	 * Gives the camera back to the hero after a script held it.
	 */
	private void releaseCamera() {
		// Only a held camera; otherwise nothing changes.
		if (cameraHeld) {
			cameraHeld = false;
			cameraReturning = true;
			resetCamera();
		}
	}


	/**
	 * Ends any CAMERAMOVE left running: its target becomes where the camera is, and one update at
	 * 0 clears its direction flags without moving it.
	 */
	private void resetCamera() {
		camera.moveBy(0, 0, 0, 0);
		camera.update(0);
	}


	/**
	 * The map's name fades in for a second, stays two and fades out in one.
	 */
	private void updateCaption(float delta) {
		if (captionDone) {
			return;
		}

		captionTimer += delta;
		if (captionTimer < 1) {
			captionAlpha = captionTimer;
		} else if (captionTimer < 3) {
			captionAlpha = 1;
		} else if (captionTimer < 4) {
			// For example at 3.5 s the alpha is 0.5.
			captionAlpha = 4 - captionTimer;
		} else {
			captionAlpha = 0;
			captionDone = true;
		}
	}


	/**
	 * Snow drifts down and comes back at the top; the avalanche's pieces fall and start again
	 * from above at their settling speed.
	 */
	private void updateParticles(float delta) {
		if (snowing && snowParticles != null) {
			for (int i = 0; i < snowParticles.size(); i++) {
				WaveMover flake = (WaveMover)snowParticles.get(i);
				flake.update(delta);
				if (flake.position.y < -1) {
					// With the view's centreY of 9 that is 16.25 units up.
					flake.position.y += view.centerY + 7.25f;
				}
			}
		}

		if (avalancheActive && avalancheParticles != null) {
			for (int i = 0; i < avalancheParticles.size(); i++) {
				FallingItem rock = (FallingItem)avalancheParticles.get(i);
				// A positive velocity.y falls.
				rock.position.y -= rock.velocity.y * delta;
				if (rock.position.y < -1) {
					rock.position.y += 32.25f;
					// Back to its settling speed each time it starts again.
					rock.velocity.y = rock.settleSpeed;
				}
			}
		}
	}


	/**
	 * Fade in lowers the density toward its limit, fade out raises it; neither reloads the map
	 * (the hiding place and game over wait in the dark).
	 */
	private void stepNearFadeIn() {
		nearDensity -= nearFadeStep;

		// Clamped at the limit: from 1 at 0.02 a limit of 0.3 is reached after 35 steps.
		if (nearDensity <= nearFadeLimit) {
			nearDensity = nearFadeLimit;
			nearFadeIn = false;
		}
	}


	private void stepFarFadeIn() {
		farDensity -= farFadeStep;

		if (farDensity <= farFadeLimit) {
			farDensity = farFadeLimit;
			farFadeIn = false;
		}
	}


	private void stepNearFadeOut() {
		nearDensity += nearFadeStep;

		if (nearDensity >= nearFadeLimit) {
			nearDensity = nearFadeLimit;
			nearFadeOut = false;
		}
	}


	private void stepFarFadeOut() {
		farDensity += farFadeStep;

		if (farDensity >= farFadeLimit) {
			farDensity = farFadeLimit;
			farFadeOut = false;
		}
	}


	/**
	 * Runs the first key that names an event in eventMap, then stops looking, as EventController's
	 * playEvents. Type 3 takes only the event named by the actor's message. Types 1 (touch) and
	 * 3 show the fallback message when nothing started; 2 (walk, auto, SETEVENT) and 5 (a choice)
	 * show nothing.
	 */
	public void runScriptList(ArrayList keys, Actor actor, int type) {
		boolean started = false;

		for (int i = 0; i < keys.size(); i++) {
			String key = (String)keys.get(i);

			if (type == 3) {
				// 対象のアクターのイベントでない場合
				if (actor == null || !key.equals(actor.message)) {
					continue;
				}
			}

			ArrayList lines = (ArrayList)eventMap.get(key);
			if (lines == null) {
				continue;
			}

			// 処理を開始
			this.actor = actor;
			started = true;
			runLines(lines);
			// Only the first key found runs.
			break;
		}

		if (!started && (type == 1 || type == 3)) {
			// 表示するイベントが存在しない場合
			showNothing();
		}
	}


	/**
	 * Row 0 of a script is START with its two delays. With both at 0 every row runs at once and
	 * the state stays; otherwise state 11 runs the rows once triggerTime is reached and returns
	 * to the state the script started from once resumeTime is reached. A script started from a
	 * waiting one returns where the first would have.
	 */
	private void runLines(ArrayList lines) {
		// Nothing runs, and no fallback message shows.
		if (lines == null || lines.size() == 0) {
			return;
		}

		float trigger = 0;
		float resume = 0;
		ArrayList start = (ArrayList)lines.get(0);
		if (((String)start.get(0)).equals("START")) {
			if (start.size() > 1) {
				trigger = Float.parseFloat((String)start.get(1));
			}
			if (start.size() > 2) {
				resume = Float.parseFloat((String)start.get(2));
			}
		}

		// Also when the script has no START row: every row runs, START included, which runCommand
		// ignores.
		if (trigger == 0 && resume == 0) {
			// 待ち時間がなければ即座に全行を実行
			runAll(lines);
			return;
		}

		currentLines = lines;
		// A script started while another waits keeps the first one's nextState.
		if (state != 11) {
			nextState = state;
		}
		triggerTime = trigger;
		resumeTime = resume;
		eventTimer = 0;
		linesRun = false;

		// タイマーイベントの状態へ
		stopChara(mainChara);
		// The hero stops while the script waits. For example START 1 3: rows at 1 s, back at 3 s.
		state = 11;
	}


	/**
	 * Runs every row in order; a row that left the map ends the list.
	 */
	private void runAll(ArrayList lines) {
		for (int i = 0; i < lines.size(); i++) {
			ArrayList row = (ArrayList)lines.get(i);
			runCommand((String)row.get(0), row);
			if (mapChanged) {
				return;
			}
		}
	}


	/**
	 * In every row, element 0 is the command name and the arguments start at index 1. The names
	 * and arguments are EventController's and EventPlayer's; the map adds CHARACTION, ADDCHARA,
	 * CHASE and ENDING. Unknown names (START, TIME) do nothing.
	 */
	private void runCommand(String command, ArrayList param) {
		// 指定されたアクションを実行

		if (command.equals("SETFLAG")) { // フラグを設定
			setFlag(param);
			return;
		}

		if (command.equals("EFFECT")) {
			runEffect(param);
			return;
		}

		if (command.equals("MONOLOGUE")) { // 独り言を再生
			// An index into the map's monologue table.
			startSnippet(Integer.parseInt((String)param.get(1)));
			return;
		}

		if (command.equals("PLAYBGM")) { // 音楽を再生
			playBgm(param);
			return;
		}

		if (command.equals("PLAYFADEBGM")) { // フェードインでBGMを再生
			playFadeBgm(param);
			return;
		}

		if (command.equals("STOPBGM")) { // 音楽を停止
			stopBgm(param);
			return;
		}

		if (command.equals("STOPFADEBGM")) { // フェードアウトでBGMを停止
			startFadeOutBgm(param);
			return;
		}

		if (command.equals("CAMERAMOVE")) { // カメラを移動
			float x = Float.parseFloat((String)param.get(1));
			float y = Float.parseFloat((String)param.get(2));
			float time = Float.parseFloat((String)param.get(3));
			float delay = Float.parseFloat((String)param.get(4));

			holdCamera();
			camera.moveBy(x, y, time, delay);
			return;
		}

		if (command.equals("CAMERASET")) { // カメラ位置を設定
			float x = Float.parseFloat((String)param.get(1));
			float y = Float.parseFloat((String)param.get(2));

			// CAMERASET counts y from the top, like the start position.
			holdCamera();
			// For example mapHeight 30 and y 5 give world y 25.
			camera.setPosition(x, mapHeight - y);
			return;
		}

		if (command.equals("MESSAGE")) { // 通常メッセージを表示
			messageKind = 1;
			// An index into messageTable.
			startMessage(Integer.parseInt((String)param.get(1)));
			return;
		}

		if (command.equals("ITEMMESSAGE")) { // スペアレコードのメッセージを表示
			messageKind = 2;
			startMessage(Integer.parseInt((String)param.get(1)));
			return;
		}

		if (command.equals("PLAYSOUND")) { // サウンド再生
			GameAssets.loadSound((String)param.get(1));
			GameAssets.playSound((String)param.get(1));
			return;
		}

		if (command.equals("DELAYSOUND")) { // 遅延サウンド
			delaySound(param);
			return;
		}

		if (command.equals("VIBRATION")) { // 振動開始
			scene.vibrate(Integer.parseInt((String)param.get(1)));
			return;
		}

		if (command.equals("VIBTIME")) { // 持続時間を設定
			scene.setVibrationTime(Integer.parseInt((String)param.get(1)));
			return;
		}

		if (command.equals("SETNEARIMG")) { // 近景を表示
			addNearImage(param);
			return;
		}

		if (command.equals("DELNEARIMG")) { // 近景を削除
			// Read as a float and truncated.
			int index = (int)Float.parseFloat((String)param.get(1));
			// Images are removed by position, so the indices of later images shift down by one.
			if (index >= 0 && index < nearImages.size()) {
				nearImages.remove(index);
			}
			return;
		}

		if (command.equals("NEARIMGFADE")) { // 透明度補間
			int index = Integer.parseInt((String)param.get(1));
			((InterpolatedMover)nearImages.get(index)).rotateTo(Float.parseFloat((String)param.get(2)), Float.parseFloat((String)param.get(3)));
			return;
		}

		if (command.equals("NEARIMGZOOM")) { // ズーム補間
			int index = Integer.parseInt((String)param.get(1));
			((InterpolatedMover)nearImages.get(index)).scaleTo(Float.parseFloat((String)param.get(2)), Float.parseFloat((String)param.get(3)));
			return;
		}

		if (command.equals("NEARIMGMOVE")) { // 移動補間
			int index = Integer.parseInt((String)param.get(1));
			((InterpolatedMover)nearImages.get(index)).moveBy(Float.parseFloat((String)param.get(2)), Float.parseFloat((String)param.get(3)),
					Float.parseFloat((String)param.get(4)), Float.parseFloat((String)param.get(5)));
			return;
		}

		if (command.equals("CHANGEMAP")) { // マップを変更
			changeMap(param);
			return;
		}

		if (command.equals("RETURNMAP")) { // このマップを読み直す
			reloadMap();
			return;
		}

		if (command.equals("STATE")) { // ステータスを設定
			// enterState starts it on the next update.
			state = Integer.parseInt((String)param.get(1));
			return;
		}

		if (command.equals("AUTOEVENT")) { // オートイベントを開始
			// The map's own auto folder; ITEMAUTOEVENT uses "item".
			startTrack(stageName, (String)param.get(1));
			return;
		}

		if (command.equals("ITEMAUTOEVENT")) { // アイテムオートイベントを開始
			startTrack("item", (String)param.get(1));
			return;
		}

		if (command.equals("IFMAP")) { // マップによる分岐
			ifMap(param);
			return;
		}

		if (command.equals("ADDITEM")) { // アイテム追加
			setItemExists((String)param.get(1), true);
			return;
		}

		if (command.equals("REMOVEITEM")) { // アイテム削除
			setItemExists((String)param.get(1), false);
			return;
		}

		if (command.equals("REWRITEITEMFLAG")) { // アイテム内容を変更
			rewriteItemFlag(param);
			return;
		}

		// アクションオブジェクトに関するコマンド
		if (command.equals("OBJACTION")) {
			objectAction(param);
			return;
		}

		// キャラクターに関するコマンド
		if (command.equals("CHARACTION")) {
			charaAction(param);
			return;
		}

		if (command.equals("ADDCHARA")) { // キャラクターを追加
			addChara(param);
			return;
		}

		if (command.equals("SELECT")) { // 選択肢
			select(param);
			return;
		}

		if (command.equals("SETEVENT")) { // フラグ値によるイベント設定
			setEvent(param);
			return;
		}

		if (command.equals("IFEVENT")) { // フラグ値による分岐
			ifEvent(param);
			return;
		}

		if (command.equals("IFFLAG")) { // フラグ値によるフラグ設定
			ifFlag(param);
			return;
		}

		if (command.equals("DETAILSCREEN")) { // 詳細画面を表示
			showDetailScreen(param);
			return;
		}

		if (command.equals("CHASE")) { // 追跡を開始
			beginChase(param.size() > 1 ? Float.parseFloat((String)param.get(1)) : CHASE_LIMIT);
			return;
		}

		if (command.equals("ENDING")) { // エンディング
			float depth = param.size() > 1 ? Float.parseFloat((String)param.get(1)) : ENDING_DEPTH;
			String title = param.size() > 2 ? (String)param.get(2) : "";
			String sub = param.size() > 3 ? (String)param.get(3) : "";
			startEnding(depth, title, sub);
			return;
		}
	}


	/**
	 * The value counts as "++" or "--" if it merely contains that text. A flag missing from the
	 * table counts as 0.
	 */
	private void setFlag(ArrayList param) {
		// フラグを設定
		String key = (String)param.get(1);
		int value = flagValue(key);

		// "++" is tested first, and only containing it matters: "x++" and "++--" both add one.
		if (((String)param.get(2)).indexOf("++") != -1) {
			// インクリメント
			value++;

		} else if (((String)param.get(2)).indexOf("--") != -1) {
			// デクリメント
			value--;

		} else {
			// Any other text must be an integer, or parseInt throws.
			value = Integer.parseInt((String)param.get(2));
		}

		GameStorage.flags.put(key, value);
		// A noteN flag may have changed.
		refreshArchiveShown();
	}


	private int flagValue(String key) {
		Object stored = GameStorage.flags.get(key);
		// Stored values are Integer.
		return stored == null ? 0 : ((Integer)stored).intValue();
	}


	private void runEffect(ArrayList param) {
		// 時間型エフェクトを実行
		String name = (String)param.get(1);

		if (name.equals("nfadein") || name.equals("nfadeout")) {
			// 近景フェードインアウト
			nearFilterType = Integer.parseInt((String)param.get(2));
			nearFadeStep = Float.parseFloat((String)param.get(3));
			nearFadeLimit = Float.parseFloat((String)param.get(4));

			nearFadeIn = name.equals("nfadein");
			// In and out exclude each other.
			nearFadeOut = !nearFadeIn;
			return;
		}

		if (name.equals("nsetfilter")) { // 近景フィルターを設定
			nearFilterType = Integer.parseInt((String)param.get(2));
			return;
		}

		if (name.equals("ndensity")) { // 近景濃度を設定
			// Set at once; a fade running goes on from here.
			nearDensity = Float.parseFloat((String)param.get(2));
			return;
		}

		if (name.equals("ffadein") || name.equals("ffadeout")) {
			// 遠景フェードインアウト
			farFilterType = Integer.parseInt((String)param.get(2));
			farFadeStep = Float.parseFloat((String)param.get(3));
			farFadeLimit = Float.parseFloat((String)param.get(4));

			farFadeIn = name.equals("ffadein");
			farFadeOut = !farFadeIn;
			return;
		}

		if (name.equals("fsetfilter")) { // 遠景フィルターを設定
			farFilterType = Integer.parseInt((String)param.get(2));
			return;
		}

		if (name.equals("fdensity")) { // 遠景濃度を設定
			farDensity = Float.parseFloat((String)param.get(2));
			return;
		}

		// 光源を設定
		if (name.equals("lighton")) {
			lightOn = true;
			return;
		}

		if (name.equals("lightoff")) {
			lightOn = false;
			return;
		}

		// lightMode true stops the light: SceneRenderer then draws the map without lighting.
		if (name.equals("lightmodestop")) {
			lightMode = true;
			return;
		}

		if (name.equals("lightmodestart")) {
			lightMode = false;
			return;
		}

		// 雪関連
		if (name.equals("startsnow")) {
			snowParticles = new ArrayList();
			// Each startsnow makes 300 new flakes, replacing any there were.
			for (int i = 0; i < 300; i++) {
				snowParticles.add(new WaveMover(0, 0, 0, 0, true));
			}
			snowing = true;
			return;
		}

		if (name.equals("stopsnow")) {
			snowing = false;
			// Dropped with the flag.
			snowParticles = null;
			return;
		}

		// 雪崩関連
		if (name.equals("startavalanche")) {
			avalancheParticles = new ArrayList();
			// 400 pieces, each given its index.
			for (int i = 0; i < 400; i++) {
				avalancheParticles.add(new FallingItem(0, 0, 0, 0, i));
			}
			avalancheActive = true;
			return;
		}

		if (name.equals("stopavalanche")) {
			avalancheActive = false;
			avalancheParticles = null;
			return;
		}
	}


	private void playBgm(ArrayList param) {
		// 音楽を再生
		int channel = Integer.parseInt((String)param.get(1));
		// Anything but "true", in any case, means no loop.
		boolean loop = Boolean.parseBoolean((String)param.get(2));
		GameAssets.playBgm(channel, loop);
	}


	private void stopBgm(ArrayList param) {
		// 背景音楽を停止
		int channel = Integer.parseInt((String)param.get(1));
		GameAssets.stopBgm(channel);
	}


	/**
	 * Starts at volume 0 and rises by the given step each update until the stored sound volume is
	 * reached.
	 */
	private void playFadeBgm(ArrayList param) {
		int channel = Integer.parseInt((String)param.get(1));
		boolean loop = Boolean.parseBoolean((String)param.get(2));
		GameAssets.playBgm(channel, loop);
		fadeValue = 0;
		fadeStep = Float.parseFloat((String)param.get(3));
		fadeChannel = channel;
		fadingInBgm = true;
		GameAssets.setBgmVolume(fadeChannel, fadeValue);
	}


	private void stepFadeBgmIn() {
		// BGMフェードイン
		fadeValue += fadeStep;
		GameAssets.setBgmVolume(fadeChannel, fadeValue);
		// For example step 0.05 up to volume 0.8: 16 updates.
		if (GameStorage.soundVolume <= fadeValue) {
			fadeValue = GameStorage.soundVolume;
			GameAssets.setBgmVolume(fadeChannel, fadeValue);
			fadingInBgm = false;
		}
	}


	private void startFadeOutBgm(ArrayList param) {
		// フェードアウトでBGMを停止
		int channel = Integer.parseInt((String)param.get(1));
		// One fadeValue and fadeChannel serve both fades: a new fade takes them over.
		fadeValue = GameStorage.soundVolume;
		fadeStep = Float.parseFloat((String)param.get(2));
		fadeChannel = channel;
		fadingOutBgm = true;
	}


	/**
	 * On reaching zero the channel stops and fadeValue goes back to the stored volume.
	 */
	private void stepFadeBgmOut() {
		fadeValue -= fadeStep;
		GameAssets.setBgmVolume(fadeChannel, fadeValue);
		if (0 >= fadeValue) {
			// Left at full volume for the next fade.
			fadeValue = GameStorage.soundVolume;
			fadingOutBgm = false;
			GameAssets.stopBgm(fadeChannel);
		}
	}


	/**
	 * delayEnd is measured in elapsedTime; a new call replaces any sound still pending.
	 */
	private void delaySound(ArrayList param) {
		delayedSound = (String)param.get(1);
		GameAssets.loadSound(delayedSound);
		// For example 1.5 at elapsedTime 12 plays at 13.5.
		delayEnd = Float.parseFloat((String)param.get(2)) + elapsedTime;
		delayActive = true;
	}


	/**
	 * Arguments as in EventController: image id, x, y, then the three values the mover takes
	 * after its position, in the same order.
	 */
	private void addNearImage(ArrayList param) {
		int index = Integer.parseInt((String)param.get(1));
		float x = Float.parseFloat((String)param.get(2));
		float y = Float.parseFloat((String)param.get(3));
		float scaleX = Float.parseFloat((String)param.get(4));
		float scaleY = Float.parseFloat((String)param.get(5));
		float rotation = Float.parseFloat((String)param.get(6));

		// Appended: its index is the list's size before, which DELNEARIMG and the NEARIMG rows
		// use.
		nearImages.add(new InterpolatedMover(index, x, y, scaleX, scaleY, rotation));
	}


	/**
	 * A script moving the camera holds it until the script ends or the player walks.
	 */
	private void holdCamera() {
		cameraHeld = true;
		cameraReturning = false;
	}


	/**
	 * Message rows hold speaker, name, name suffix, text, a link flag and the next id. messageKind
	 * goes back to 1 after each use, so ITEMMESSAGE affects only one message; a linked message
	 * comes from the same table as the one linking to it.
	 */
	public void startMessage(int id) {
		ArrayList row = null;

		switch (messageKind) {
		case 1:
			// 通常メッセージを表示
			row = (ArrayList)messageTable.get(id);
			break;

		case 2:
			// スペアレコードからメッセージを取得
			row = (ArrayList)GameStorage.itemMessages.get(id);
			break;
		}

		// Kept so a linked message reads the same table.
		messageSource = messageKind;
		messageKind = 1;
		showMessageRow(row);
	}


	/**
	 * Builds a row in the same layout as message data; the link flag is "false", so the message
	 * closes after its last page.
	 */
	public void startSystemMessage(String speaker, String nameLabel, String fullLabel, String message) {
		ArrayList row = new ArrayList();
		row.add(speaker);
		row.add(nameLabel);
		row.add(fullLabel);
		row.add(message);
		row.add(Boolean.toString(false));
		row.add("0");
		// The map's table for any link; the link flag is off anyway.
		messageSource = 1;
		showMessageRow(row);
	}


	/**
	 * The fallback message when nothing happens.
	 */
	private void showNothing() {
		startSystemMessage("你", "null", "null", "没有发生什么特别的事情。");
	}


	private void showMessageRow(ArrayList row) {
		messageRow = (ArrayList<String>)row;
		textTimer = 0;

		// 表示したい内容
		speakerName = messageRow.get(1);
		// The name with its suffix names the expression.
		speakerLabel = speakerName + messageRow.get(2);
		speakerDisplay = messageRow.get(0);

		// The placeholder speaker name is replaced by the player's first name.
		if (speakerDisplay.equals("主人公")) {
			// No first name gives an empty speaker.
			speakerDisplay = GameStorage.userFirstName != null ? GameStorage.userFirstName : "";
		}

		// A name containing "null" has no portrait, and the text starts at 1.25 instead of 1.4.
		textX = 1.4f;
		if (speakerName.indexOf("null") != -1) {
			textX = 1.25f;
		}

		// Wrapped from the text's start against the view's left edge (camera x - 5.625); 3 lines a
		// page, as the monologue's 5.
		messageLines = MapDataLoader.wrapMessage(messageRow.get(3), computeTextX(textX), camera.position.x - 5.625f, 0.9f, 3);
		messageText = messageLines.size() > 0 ? messageLines.get(0) : "";
		messageShowing = true;

		// The hero stops on his half tile while someone speaks.
		mainChara.snapToTile();
	}


	/**
	 * Acts only once the page has had time to finish typing: the next page, the linked message,
	 * or the end; with choices pending the box stays and its touch area shrinks to the bottom
	 * 3 units so the choices above can be touched.
	 */
	public void advanceMessage() {
		// テキストを進める
		if (textTimer >= GameStorage.charSpeed * messageText.length()) {

			// For example charSpeed 0.05 and a page of 40 characters: a tap acts after 2 s.
			if (messageLines.size() >= 2) {
				// 新しいページ
				textTimer = 0;
				// Pages are taken off the front.
				messageLines.remove(0);
				messageText = messageLines.get(0);

			} else if (messageLines.size() > 0 && Boolean.parseBoolean(messageRow.get(4))) {
				// 最後のページですがリンクがある場合、次のテキストを表示
				textTimer = 0;
				// The linked message comes from the table the current one came from.
				messageKind = messageSource;
				startMessage(Integer.parseInt(messageRow.get(5)));

			} else if (!choiceMode) {
				// メッセージを破棄
				textTimer = 0;
				messageLines.clear();
				messageShowing = false;

			} else if (textBox != null) {
				// 選択モード
				textBox.height = 3f;
			}
		}
	}


	/**
	 * Drops the pad's pending input, so that a press or release eaten by a message or the menu
	 * leaves nothing held; a hero walking by the pad walks on to his half tile and stops.
	 */
	public void clearPadInput() {
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
		lastWalk = 0;
		padPointer = -1;
		buttonAPointer = -1;
		buttonBPointer = -1;
		buttonAPressed = false;
		buttonBPressed = false;

		// A scripted hero is left to his script.
		if (mainChara != null && !mainChara.scripted) {
			mainChara.snapToTile();
		}
	}


	/**
	 * Monologue rows hold the text, a link flag and the next id. Up to five lines a page; each page
	 * fades in.
	 */
	private void startSnippet(int index) {
		snippetEntry = (ArrayList)monologueTable.get(index);

		snippetLines = MapDataLoader.wrapMessage((String)snippetEntry.get(0), computeTextX(1.25f), camera.position.x - 5.625f, 1f, 5);
		snippetText = snippetLines.size() > 0 ? snippetLines.get(0) : "";
		snippetShowing = true;
		snippetFadingIn = true;
		snippetFadingOut = false;
		// Each monologue starts transparent.
		snippetAlpha = 0;

		mainChara.snapToTile();
	}


	private void stepSnippetFadeIn() {
		snippetAlpha += fadeInStep;
		if (snippetAlpha >= 1) {
			snippetAlpha = 1;
			snippetFadingIn = false;
		}
	}


	/**
	 * A tap starts the fade-out only once the page is fully shown.
	 */
	public void enableSnippetFadeOut() {
		if (snippetAlpha >= 1) {
			snippetFadingOut = true;
		}
	}


	/**
	 * When faded out, the next page fades in, the linked monologue starts, or the monologue ends.
	 */
	private void stepSnippetFadeOut() {
		snippetAlpha -= fadeOutStep;
		if (snippetAlpha <= 0) {
			snippetAlpha = 0;
			snippetFadingOut = false;

			if (snippetLines.size() >= 2) {
				snippetLines.remove(0);
				snippetText = snippetLines.get(0);
				snippetFadingIn = true;

			} else if (snippetLines.size() > 0 && Boolean.parseBoolean((String)snippetEntry.get(1))) {
				// Field 2 is the linked monologue's index.
				startSnippet(Integer.parseInt((String)snippetEntry.get(2)));

			} else {
				snippetLines.clear();
				snippetShowing = false;
			}
		}
	}


	/**
	 * For example, camera x 10 with lim 1.4 gives 5.775.
	 */
	private float computeTextX(float lim) {
		return camera.position.x + lim - 5.625f;
	}


	/**
	 * Replaces any running track with auto/NAME.csv of the map (or, for "item", of event/auto).
	 */
	private void startTrack(String category, String name) {
		// Ends any track loop running (updateTracks checks the serial).
		trackSerial++;
		trackTime = 0;
		trackIndexes.clear();
		// One track, from its first entry.
		trackIndexes.add(0);
		tracks.clear();
		tracks.add(MapDataLoader.loadAutoEvents(world, category, name));
		// The hero stops for the track.
		stopChara(mainChara);
		state = 12;
	}


	/**
	 * mapauto.csv names the map's auto events (auto/NAME.csv). On entering the map the first one
	 * whose flag NAME is 0, or that has no flag, starts as a track, as AUTOEVENT does; its rows
	 * can set the flag so that it does not start again.
	 */
	private void startMapAutoEvents() {
		if (autoEvents == null) {
			return;
		}

		for (int i = 0; i < autoEvents.size(); i++) {
			String name = ((String)autoEvents.get(i)).trim();
			// Empty names and names whose flag is not 0 are passed over.
			if (name.equals("") || flagValue(name) != 0) {
				continue;
			}
			startTrack(stageName, name);
			// Only one starts per entry.
			return;
		}
	}


	/**
	 * The key is a flag name plus its value, so "door" at 2 gives "door_2", looked up in
	 * GameStorage.itemMap.
	 */
	private void ifMap(ArrayList param) {
		// マップによる分岐
		String condition = (String)param.get(1);
		String matchFlag = (String)param.get(2);
		String otherFlag = (String)param.get(3);
		String key;

		if (stageName.equals(condition)) {
			// A missing flag gives "name_null".
			key = matchFlag + "_" + GameStorage.flags.get(matchFlag);
		} else {
			key = otherFlag + "_" + GameStorage.flags.get(otherFlag);
		}

		if (GameStorage.itemMap.get(key) != null) {
			runLines((ArrayList)GameStorage.itemMap.get(key));
		} else {
			// No event under the key: the fallback message.
			showNothing();
		}
	}


	/**
	 * Item entries are changed in place; an unknown item name changes nothing.
	 */
	private void setItemExists(String key, boolean exists) {
		Object index = GameStorage.itemIndexByName.get(key);
		if (index == null) {
			return;
		}
		SaveSlot item = (SaveSlot)GameStorage.items.get((Integer)index);
		item.exists = exists;
		GameStorage.items.set((Integer)index, item);
	}


	/**
	 * The note, which names the item's event in item_event.csv, becomes arg2_arg3 (e.g. "key_1").
	 */
	private void rewriteItemFlag(ArrayList param) {
		Object index = GameStorage.itemIndexByName.get(param.get(1));
		if (index == null) {
			return;
		}
		SaveSlot item = (SaveSlot)GameStorage.items.get((Integer)index);
		item.note = (String)param.get(2) + "_" + (String)param.get(3);
		GameStorage.items.set((Integer)index, item);
	}


	/**
	 * OBJACTION:index_action_args_: field 1 is the object's index (in the order loadSprites found
	 * them), field 2 the action ActionSprite.configure reads.
	 */
	private void objectAction(ArrayList param) {
		int index = Integer.parseInt((String)param.get(1));
		// An index outside the list does nothing.
		if (index >= 0 && index < objects.size()) {
			((ActionSprite)objects.get(index)).configure(param);
		}
	}


	/**
	 * CHARACTION:name_action_args_: the character named by its sprite key takes the command as
	 * Actor.applyCommand reads it (action at field 2).
	 */
	private void charaAction(ArrayList param) {
		Actor chara = MapDataLoader.findByName((String)param.get(1), charaList);
		if (chara != null) {
			chara.applyCommand(param);
		}
	}


	/**
	 * ADDCHARA:name_x_y_direction_ with y counted from the top, as in the entry's rows.
	 */
	private void addChara(ArrayList param) {
		placeChara((String)param.get(1), (String)param.get(2), (String)param.get(3), (String)param.get(4));
	}


	/**
	 * SELECT:message_label_key_label_key_...: the message, then pairs of a label and the key its
	 * choice runs ("null" only closes, "HIDE" hides).
	 */
	private void select(ArrayList param) {
		choiceMode = true;
		choiceTexts = new ArrayList<String>();
		// For example [SELECT, 12, Yes, door_a, No, null] gives two choices.
		for (int i = 2; i < param.size(); i++) {
			choiceTexts.add((String)param.get(i));
		}

		// Grows to the number of pairs; never shrinks below the six made at the start.
		while (choiceSelected.size() < choiceTexts.size() / 2) {
			choiceSelected.add(false);
		}
		for (int i = 0; i < choiceSelected.size(); i++) {
			choiceSelected.set(i, false);
		}

		messageKind = 1;
		// The question is a message of the map's table.
		startMessage(Integer.parseInt((String)param.get(1)));
	}


	/**
	 * Runs the event named after the flag value, as type 2 with no actor: "door" at 2 runs
	 * "door_2".
	 */
	private void setEvent(ArrayList param) {
		runFlagEvent((String)param.get(1));
	}


	/**
	 * Picks argument 3 when the flag equals argument 2, otherwise argument 4; "null" means no
	 * event, any other name runs with its own flag value added.
	 */
	private void ifEvent(ArrayList param) {
		String ifKey = (String)param.get(1);
		// Argument 2 must be an integer.
		int value = Integer.parseInt((String)param.get(2));
		String dest = flagValue(ifKey) == value ? (String)param.get(3) : (String)param.get(4);

		if (!dest.equals("null")) {
			runFlagEvent(dest);
		}
	}


	/**
	 * Runs the event name_flagvalue as type 2 with no actor.
	 */
	private void runFlagEvent(String name) {
		ArrayList keys = new ArrayList();
		// A missing flag gives "name_null", which runs only if the map has such an event.
		keys.add(name + "_" + GameStorage.flags.get(name));
		runScriptList(keys, null, 2);
	}


	/**
	 * Sets flag arg3 to arg4 only when flag arg1 equals arg2.
	 */
	private void ifFlag(ArrayList param) {
		if (flagValue((String)param.get(1)) == Integer.parseInt((String)param.get(2))) {
			// Through setFlag, so "++" and "--" work here too.
			ArrayList row = new ArrayList();
			row.add("SETFLAG");
			row.add(param.get(3));
			row.add(param.get(4));
			setFlag(row);
		}
	}


	/**
	 * DETAILSCREEN:switchboard_ opens the switchboard (art img/detail/switchboard.png) and
	 * DETAILSCREEN:safe_ the keypad (img/detail/safe.png). They are handed an entry of this map
	 * as it stands, which their 返回 loads again through StageScene.
	 */
	private void showDetailScreen(ArrayList param) {
		String name = (String)param.get(1);
		MapEntry back = buildEntry("img/detail/" + name + ".png");

		if (name.equals("switchboard")) {
			// leaveMap first, so this map stops and a chase is handed on.
			leaveMap();
			world.setScreen(new SwitchboardScene(world, totalTime, back));
		} else if (name.equals("safe")) {
			leaveMap();
			world.setScreen(new BoardScreen(world, totalTime, back));
		} else {
			showNothing();
		}
	}


	/**
	 * CHANGEMAP:map_spawn_: a new StageScene on the named map's spawn row; this map's name becomes
	 * the entry's key, and the play time, the hero's running and the light go on.
	 */
	private void changeMap(ArrayList param) {
		String mapName = (String)param.get(1);
		int index = Integer.parseInt((String)param.get(2));
		// The named map's spawn rows, from DataCache.
		ArrayList links = DataCache.getPosition(world, mapName, index);
		// "" as the image path, so the new map shows its name.
		MapEntry data = new MapEntry(stageName, mapName, links, eventData.x, eventData.y, "", eventData.visible, mainChara.running,
				lightOn, lightMode);

		leaveMap();
		world.setScreen(new StageScene(world, totalTime, data));
	}


	/**
	 * The player is handed to another screen: this map does no more work, and a chase going on
	 * goes on in the map the player is handed to.
	 */
	private void leaveMap() {
		mapChanged = true;
		chaseCarried = chaseActive;
		chaseCarryLimit = chaseTimeLimit;
		chaseCarryTimer = chaseTimer;
	}


	/**
	 * RETURNMAP: this map again, as it stands.
	 */
	public void reloadMap() {
		leaveMap();
		// "" again: the caption shows.
		world.setScreen(new StageScene(world, totalTime, buildEntry("")));
	}


	/**
	 * An entry that brings the player back here: row 0 the camera (y from the top) and filters
	 * with the densities the map opened with, then every character standing where it is.
	 */
	private MapEntry buildEntry(String imagePath) {
		ArrayList items = new ArrayList();
		ArrayList mapData = new ArrayList();
		mapData.add(String.valueOf(camera.position.x));
		// y counted from the top, as the constructor reads it.
		mapData.add(String.valueOf(mapHeight - camera.position.y));
		mapData.add(String.valueOf(nearFilterType));
		// The densities the map opened with, not the ones now.
		mapData.add(String.valueOf(baseNearDensity));
		mapData.add(String.valueOf(farFilterType));
		mapData.add(String.valueOf(baseFarDensity));
		items.add(mapData);

		for (int i = 0; i < charaList.size(); i++) {
			Actor chara = (Actor)charaList.get(i);
			ArrayList charaData = new ArrayList();
			charaData.add(chara.spriteKey);
			charaData.add(String.valueOf(chara.position.x));
			charaData.add(String.valueOf(mapHeight - chara.position.y));
			// Walking poses are saved standing.
			charaData.add(String.valueOf(standingDirection(chara.direction)));
			items.add(charaData);
		}

		return new MapEntry(mapId, stageName, items, eventData.x, eventData.y, imagePath, eventData.visible, mainChara.running,
				lightOn, lightMode);
	}


	/**
	 * The item detail's 使用: runs the item's event, named by its note in item_event.csv
	 * (GameStorage.itemMap), back in play. Returns true when the item has no event here, after
	 * showing the fallback message.
	 */
	public boolean useItem(SaveSlot item) {
		GameAssets.resumeAllBgm();

		ArrayList lines = null;
		if (item.note != null) {
			lines = (ArrayList)GameStorage.itemMap.get(item.note);
		}

		if (lines == null) {
			showNothing();
			// True: nothing ran.
			return true;
		}

		this.actor = mainChara;
		runLines(lines);
		return false;
	}


	/**
	 * An archive entry (a row of event/file.csv: its title, then its text) is read in a message
	 * over the map (state 7); closing it goes back to the list (state 6).
	 */
	public void openArchiveEntry(int index) {
		if (archiveRows == null || index < 0 || index >= archiveRows.size()) {
			return;
		}

		ArrayList row = archiveRows.get(index);
		String text = "【" + (String)row.get(0) + "】";
		for (int i = 1; i < row.size(); i++) {
			// Joined by the two characters \ and n, not a newline.
			text = text + "\\n" + (String)row.get(i);
		}

		state = 7;
		// lastState too, so enterState sees no change.
		lastState = 7;
		startSystemMessage("你", "null", "null", text);
	}


	/**
	 * The archive row of the menu shows once any archive entry is open: a flag note1, note2, ...
	 * at 1.
	 */
	private void refreshArchiveShown() {
		archiveShown = false;
		if (GameStorage.flags == null) {
			return;
		}
		// The search stops at the first missing note: with note3 missing, note4 is never read.
		for (int n = 1; GameStorage.flags.get("note" + n) != null; n++) {
			if (flagValue("note" + n) == 1) {
				archiveShown = true;
				return;
			}
		}
	}
}
