/*
 * Loads one map's data, places the camera, and runs the map's scripted event lines and their timed
 * effects. playEvents or ifMap picks an event's lines and either runs them all at once or hands
 * them to state 9, where updateTimedEvents runs them after a delay. Each line goes through
 * runCommand, which dispatches on its first entry to the helpers below. updateEvent is called with
 * each frame's delta and advances the camera, near images, fades, delayed sound and play time.
 * State 10 plays auto-event tracks instead. The static state and message flags are shared by every
 * instance, and each constructor resets state to 1.
 */
package jp.cysara.event;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.framework.MapFile;
import jp.cysara.a.a.cache.DataCache;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.character.Actor;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;
import jp.cysara.game.SaveSlot;
import jp.cysara.game.StageScene;
import jp.cysara.mt.actor.ActionSprite;
import jp.cysara.mt.actor.FallingItem;
import jp.cysara.mt.actor.InterpolatedMover;
import jp.cysara.mt.actor.TweenMover;
import jp.cysara.mt.actor.WaveMover;

public class EventController {
	
	/**
	 * Static, so every instance shares it. startMessage and startSystemMessage set it, and
	 * advanceText clears it after the last page. While it is true, updateEvent grows textProgress
	 * and updateTracks pauses.
	 */
	public static boolean messageActive;	
	/**
	 * Static flag for the monologue text. It is true from startItemMessage until advanceItemText
	 * runs out of lines, gates the monologue fades, and pauses tracks.
	 */
	public static boolean itemMessageActive;
	/**
	 * Static mode. 0 freezes updateEvent, 9 runs timed event lines and 10 runs auto-event tracks.
	 * A STATE line can set any value.
	 */
	public static int state;

	// 背景関連
	public String background;							// 背景ファイル名
	/**
	 * Indexed as layer, row, column. The constructor takes the width from the first row of layer 0
	 * and the height from layer 0's row count.
	 */
	public ArrayList tileLayers;						// タイルレイヤーデータ
	
	
	
	// イベントレイヤー関連
	public ArrayList eventLayers;						// 通過イベントレイヤー	
	public ArrayList collisionData;						// 当たり判定
	public ArrayList touchEvents;						// タッチイベント
	
	public ArrayList actionData;						// 自動動作イベント	
	public ArrayList objects;	
	public HashMap eventMap;							// イベント内容
	public ArrayList npcLayers;							// npcレイヤー
	public Actor actor;									// アクター
	/**
	 * Each track is a list of entries. An entry's element 0 is a header whose second field is its
	 * trigger time, and its later elements are command lines.
	 */
	public ArrayList tracks;								// トラックリスト
	/**
	 * One Integer per track giving the first entry not yet fired. startAutoEvent and
	 * startItemAutoEvent reset it to a single 0.
	 */
	public ArrayList trackIndexes;							// トラック更新用インデックスリスト
	public float trackTime;								// トラック用時間

	public ArrayList currentLines;						// 実行中のイベントコード
	public int lineIndex;								// 現在実行中の行
	public float eventTimer;							// イベントタイマー	
	/**
	 * Restored into state once eventTimer reaches resumeTime.
	 */
	public int nextState;								// 完了時の状態
	/**
	 * Seconds after the event starts before its lines run in state 9.
	 */
	float triggerTime;									// 実行時間
	float fadeTimer;									// フェードタイマー
	String delaySound;									// 遅延するサウンド
	/**
	 * Absolute elapsedTime at which delaySound plays. Only one sound can wait at a time, so a
	 * second DELAYSOUND replaces the first.
	 */
	float delayEnd;										// 遅延する終了時間	
	boolean delayActive = false;						// 遅延サウンドアクティブ
	/**
	 * Current volume being faded. It rises from 0 to GameStorage.soundVolume, or falls from
	 * soundVolume to 0.
	 */
	float fadeValue;									// フェード値	
	float fadeStep;										// フェード踏む値
	int fadeChannel;									// フェードチャンネル
	boolean fadingInBgm = false;						// BGMフェードイン
	boolean fadingOutBgm = false;						// BGMフェードアウト
			
	/**
	 * Seconds after the event starts when state goes back to nextState.
	 */
	float resumeTime;									// 再開時間
	public boolean backPressed = false;					// 戻るボタン押下中
	
	public boolean textBoxPressed;						// テキスト枠押下中
	
	
	
	/**
	 * Reused as a one-element list so setEvent and ifEvent can pass a single event name to
	 * playEvents.
	 */
	ArrayList pendingEvents = new ArrayList();
	
	// プレーヤー用
	public Rect textBox;									// テキスト枠
	
	// テロップ
	public String mapName;								// マップ名
	public String category;								// カテゴリ	
	
	// 立ち絵の表示・非表示
	public ArrayList nearImages = new ArrayList();		// 近景画像リスト
	
	// 台詞関連	
	public String nameLabel;							// 名前ラベル
	public String fullLabel;							// フルネームラベル
	public String speaker;								// 話者
	public String currentLine;							// 現在行
	/**
	 * 1.4 normally, or 1.25 when the name label contains "null". computeTextX adds it to the
	 * camera's x.
	 */
	public float textOffsetX;						// テキスト開始X
	/**
	 * Seconds since the current page appeared. advanceText compares it with charSpeed times the
	 * line length.
	 */
	public float textProgress;							// テキスト進行度
	// 独り言関連
	public String currentItemLine;						// 独り言の現在行
	public float itemAlpha;								// 独り言透明度
	
	public boolean itemFadingIn;						// フェードイン状態
	public boolean itemFadingOut;
	
	/**
	 * Added to itemAlpha each update, so a fade from 0 to 1 takes about 118 updates.
	 */
	public float fadeInStep = 0.0085f;	// 0.0085f
	/**
	 * Taken from itemAlpha each update, so a fade from 1 to 0 takes 50 updates.
	 */
	public float fadeOutStep = 0.02f;	// 0.02f	
	

	/**
	 * Set by select. With it on, advanceText keeps the last page open instead of closing the
	 * message.
	 */
	boolean choiceMode;									// 選択モード
	ArrayList choices;									// 選択肢
	/**
	 * Collects delta. At 1 or more it adds one to playSeconds and resets to 0 rather than
	 * subtracting 1, so time beyond the whole second is not carried over.
	 */
	public float secondFraction;							// 秒未満の数値
	/**
	 * Total seconds of updates since construction. delaySound measures its delay from this.
	 */
	public float elapsedTime;							// 経過時間
	public boolean nearFadingOut;
	public boolean farFadingIn;							// フェードイン中
	public boolean farFadingOut;						// フェードアウト中	

	public float farFadeStep;
	public float farFadeTarget;

	

	
	
	public boolean lightOn;								// 光設定
	public boolean lightModeStopped;
	
		
					
	/**
	 * 1 makes startMessage read messageTable, 2 makes it read GameStorage.itemMessages.
	 * startMessage sets it back to 1 after each read.
	 */
	int messageKind;
		
	MapEntry eventData;
	SwitchboardScene device;
	
	/**
	 * Entries: 0 speaker, 1 name label, 2 rest of the full label, 3 text, 4 link flag as "true" or
	 * "false", 5 linked message id.
	 */
	public ArrayList messageData;						// 台詞データ
	public ArrayList pageLines;							// ページ行リスト
	/**
	 * Entries: 0 text, 1 link flag as "true" or "false", 2 index of the next monologue.
	 */
	public ArrayList itemMessage;						// 独り言データ
	public ArrayList itemLines;							// 独り言List<String>は改行区切り

	
	MapFile world;
	
	// マップ関連
	public ArrayList messageTable;						// 台詞テーブル
	public ArrayList itemMessageTable;					// 独り言テーブル
	/**
	 * Tile count of the first row of layer 0. For example, 40 tiles give maxCameraX 33.375.
	 */
	public float mapWidth;								// マップ幅
	public float mapHeight;								// マップ高さ
	public float maxCameraX;							// カメラ最大X
	/**
	 * mapHeight minus 10, so a 30-row map gives 20.
	 */
	public float maxCameraY;							// カメラ最大Y
	public TweenMover camera;	

	public float nearFogDensity;
	public int nearFogFilter;
	public float farFogDensity;
	public int farFogFilter;
	/**
	 * Five entries, all false at start.
	 */
	ArrayList choicePressed;								// 選択肢押下
	
	/**
	 * Fifteen entries, one for each name in iconNames.
	 */
	public ArrayList buttonPressed;							// ボタン押下
	public ArrayList iconNames;							// アイコン名
	
	public ArrayList snowParticles;						// 雪のアニメーションのためのパーティクルリスト
	public boolean snowing;								// 雪フラグ

	public ArrayList avalancheParticles;				// 雪崩のディテールオブジェクトリスト	

	public boolean avalancheActive;						// 雪崩動作フラグ
	
	
	
	public boolean nearFadingIn;	

	public float nearFadeStep;
	public float nearFadeTarget;

	/**
	 * Whole seconds of play. updateEvent adds to it, and it is handed to each new StageScene so
	 * the count carries across map changes and reloads.
	 */
	public long playSeconds;
	
	
	/**
	 * Reads every layer and table for the map category from DataCache or MapDataLoader, then
	 * derives the camera start and fog from row 0 of data.links.
	 */
	public EventController(SwitchboardScene scene, MapFile file, long time, MapEntry data) {
		eventData = data;
		device = scene;
		world = file;
		mapName = data.key;		
		category = data.label;
		playSeconds = time;
		
		// Row 0 holds x, y, near filter, near density and, optionally, far filter and far density,
		// all as strings.
		ArrayList coords = data.links;
		
		// モードを設定
		state = 1;
		

		messageData = new ArrayList();
		pageLines = new ArrayList();
		messageKind = 1;
		itemMessage = new ArrayList();
		itemLines = new ArrayList();
		
		// データを読み込む
		background = MapDataLoader.loadMapName(file, category);
		
		tileLayers = DataCache.getMapLayers(file, category);
		
		eventLayers = DataCache.getThroughLayers(file, category);		
		
		// The "construction" category reads its collision and touch tables straight from CSV
		// through MapDataLoader rather than from DataCache.
		if (category.equals("construction")) {
			collisionData = MapDataLoader.loadIntCsv(file, category, "collision");
			touchEvents = MapDataLoader.loadStringCsv(file, category, "event_touch");
		} else {
			collisionData = DataCache.getCollisions(file, category);
			touchEvents = DataCache.getTouchEvents(file, category);
		}
		
		actionData = DataCache.getWalkEvents(file, category);
		eventMap = DataCache.getEventContents(file, category);
		npcLayers = DataCache.getMapAutoEvents(file, category);
		
		
		messageTable = DataCache.getMessages(file, category);
		itemMessageTable = DataCache.getMonologues(file, category);
		
		mapWidth = ((ArrayList)((ArrayList)tileLayers.get(0)).get(0)).size();
		mapHeight = ((ArrayList)tileLayers.get(0)).size();
		// The camera's x stops 6.625 tiles short of the right edge, matching the x used for a -1
		// entry.
		maxCameraX = mapWidth - 6.625f;
		maxCameraY = mapHeight - 10;
		
		// 座標を設定
		float x = Float.parseFloat((String)((ArrayList)coords.get(0)).get(0));
		float y = Float.parseFloat((String)((ArrayList)coords.get(0)).get(1));
		boolean snap = false;
		
		// An x of -1 means the leftmost camera position, 6.625. An x of -2 means maxCameraX.
		if (x == -1) {
			x = 6.625f;
		}

		if (x == -2) {
			x = maxCameraX;						
		}
		
		// A y of -1 means maxCameraY, which is used as it is rather than flipped.
		if (y == -1) {
			y = maxCameraY;
			snap = true;
		}
		
		// An unsnapped positive y counts from the bottom. On a 30-row map, y 4 becomes 26, and y
		// -4 becomes 4 because negative values are only negated.
		if (!snap) {
			if (y < 0) {
				camera = new TweenMover(x, y * -1);
				
			} else {
				camera = new TweenMover(x, mapHeight - y);
			}
			
		} else {
			if (y < 0) {
				camera = new TweenMover(x, y * -1);
				
			} else {
				camera = new TweenMover(x, y);
			}
			
		}
		
		// フィルター設定
		float nearFilter = Float.parseFloat((String)((ArrayList)coords.get(0)).get(2));
		// The near filter is the third field and the near density the fourth. The density read
		// here is overwritten by the fade-in set at the end of the constructor.
		float nearDensity = Float.parseFloat((String)((ArrayList)coords.get(0)).get(3));
		nearFogDensity = nearDensity;
		nearFogFilter = (int)nearFilter;
		
		// The far fog values are read only when the row has at least six entries. Otherwise far
		// fog is off, with filter 0 and density 0.
		if (((ArrayList)coords.get(0)).size() >= 6) {						
			float farFilter = Float.parseFloat((String)((ArrayList)coords.get(0)).get(4));
			float farDensity = Float.parseFloat((String)((ArrayList)coords.get(0)).get(5));					
			farFogDensity = farDensity;
			farFogFilter = (int)farFilter;							
						
		} else {
			farFogDensity = 0;
			farFogFilter = 0;				
		}
		
		// スイッチフラグを設定
		choicePressed = new ArrayList();
		for (int i = 0; i < 5; i++) {
			choicePressed.add(false);
		}
		
		// イベントフラグを設定
		buttonPressed = new ArrayList(); 
		for (int i = 0; i < 15; i++) {
			buttonPressed.add(false);
		}
		
		// アイコン名を設定
		iconNames = new ArrayList();
		// Fifteen icon names, the same count as buttonPressed.
		iconNames.add("sbpower");
		iconNames.add("sbpoison");
		iconNames.add("sbanimal");
		iconNames.add("sbbio");
		iconNames.add("sbchemistry");
		iconNames.add("sbcleaning");
		iconNames.add("sblocker");
		iconNames.add("sbstorage");
		iconNames.add("sbmecha");
		iconNames.add("sbair");
		iconNames.add("sbelevator");
		iconNames.add("sbelectrical");
		iconNames.add("sbpump");
		iconNames.add("sboffice");
		iconNames.add("sbrest");		
		
		// 近景をフェードイン
		nearFadingIn = true;
		// Every map starts fully fogged at density 1. stepNearFadeIn then lowers it 0.02 per
		// update to 0, which takes 50 updates.
		nearFogDensity = 1;
		nearFadeStep = 0.02f;
		nearFadeTarget = 0;
	}	
	
	
	/**
	 * Runs in a fixed order: camera, near images, state handler, text progress, fades, monologue
	 * fades, delayed sound, then timers. Nothing runs while state is 0.
	 */
	public void updateEvent(float delta) {
		// マップイベントを更新（状態0のときは更新しない）
		if (state != 0) {
			// カメラ更新
			camera.update(delta);
			
			// 立ち絵を更新
			for (int i = 0; i < nearImages.size(); i++) {
				((InterpolatedMover)nearImages.get(i)).update(delta);
			}
			
			// ステータスによる更新
			switch (state) {
			// The state handlers may run commands that change state, so the new state takes effect
			// from the next update.
			case 9:
				updateTimedEvents(delta);
				break;
			
			case 10:
				updateTracks(delta);
				break;
			}
			
			// テキスト進行度
			if (messageActive) {
				// Grows only while a message shows. advanceText reads it to decide whether the
				// page is fully revealed.
				textProgress += delta;				
			}
			
			// 近景フェードイン
			if (nearFadingIn) {
				stepNearFadeIn();
			}	
			
			// 遠景フェードイン
			if (farFadingIn) {
				stepFarFadeIn();
			}	

			// 近景フェードアウト
			if (nearFadingOut) {
				stepNearFadeOut();
			}	
			
			// 遠景フェードアウト
			if (farFadingOut) {
				stepFarFadeOut();
			}
			
			if (fadingInBgm) {
				stepFadeBgmIn();
			}
			
			if (fadingOutBgm) {
				stepFadeBgmOut();
			}
			
			if (itemMessageActive) {
				if (itemFadingIn) {
					stepItemFadeIn();
				}
				
				if (itemFadingOut) {
					stepItemFadeOut();
				}
			}
			
			// 遅延サウンドが有効か
			if (delayActive) {
				// Fires on the first check where elapsedTime has reached delayEnd. A DELAYSOUND
				// run in this update's state handler with delay 0 therefore plays in the same
				// update.
				if (elapsedTime >= delayEnd) {
					GameAssets.playSound(delaySound);
					delayActive = false;
				}
			}
			
			// タイマー更新
			elapsedTime += delta;
			
			// 分数更新
			secondFraction += delta;
			// For example, deltas of 0.4, 0.4 and 0.3 reach 1.1 on the third update. That adds one
			// to playSeconds and resets to 0.
			if (secondFraction >= 1) {
				// メインタイマー更新
				playSeconds++;

				secondFraction = 0;
			}
		}
	}		
	
	
	
	/**
	 * State 9. Once eventTimer reaches triggerTime, the lines from lineIndex onward run, once; an
	 * event that one of them starts keeps its own lineIndex and times. The state returns to
	 * nextState once resumeTime is reached. The timer advances after both checks, so the first
	 * call sees 0.
	 */
	private void updateTimedEvents(float delta) {
		// タイマーベースのイベントを更新
		
		if (eventTimer >= triggerTime) {
			// アクションを実行
			ArrayList lines = currentLines;
			for (int i = lineIndex; i < lines.size(); i++) {
				runCommand((String)((ArrayList)lines.get(i)).get(0), (ArrayList)lines.get(i));
			}			
			
			if (lines == currentLines) {
				lineIndex = lines.size();
			}
		}		
		
		
		// Checked on every update, independent of whether the lines have run yet.
		if (eventTimer >= resumeTime) {
			state = nextState;
		}	
		
		eventTimer += delta;
	}
	
	
	/**
	 * While either message is active, no entry fires and trackTime stays still, so scripted timing
	 * pauses during dialogue.
	 */
	private void updateTracks(float delta) {
		// トラック更新
		if (!messageActive && !itemMessageActive) {
			
			for (int i = 0; i < tracks.size(); i++) {
				
				// Scans from the stored index to the end of the track. Each due entry found adds
				// one to the index. For times 0, 1 and 3 at trackTime 1.2, entries 0 and 1 have
				// fired and the index is 2.
				for (int k = (Integer)trackIndexes.get(i); k < ((ArrayList)tracks.get(i)).size(); k++) {
					
					// The trigger time is the second field of the entry's header, element 0.
					float time = Float.parseFloat((String)((ArrayList)((ArrayList)((ArrayList)tracks.get(i)).get(k)).get(0)).get(1));
					if (trackTime >= time) {
						// イベント発動
						ArrayList track = (ArrayList)tracks.get(i);
						// The index is raised before the commands run, so an entry fires only once
						// even if one of its commands returns early.
						trackIndexes.set(i, (int)trackIndexes.get(i) + 1);
						// Starts at 1 to skip the header.
						for (int w = 1; w < ((ArrayList)((ArrayList)tracks.get(i)).get(k)).size(); w++) {
							runCommand((String)((ArrayList)((ArrayList)((ArrayList)tracks.get(i)).get(k)).get(w)).get(0),
									(ArrayList)((ArrayList)((ArrayList)tracks.get(i)).get(k)).get(w));
							// An AUTOEVENT put a new track in place: it starts from its own first entry.
							if (tracks.get(i) != track) {
								return;
							}
						}
					}					
					
				}	
				
			}			
			
			// Advances only after the scan, so entries with time 0 fire on the first update.
			trackTime += delta;
		}
	}	
	
	
	/**
	 * Starts the first name in messages that has an event in eventMap, then stops. Type 3 also
	 * requires the name to equal the actor's message. The "nothing happened" system message
	 * appears only when a type-3 name was skipped and no event started.
	 */
	public void playEvents(ArrayList messages , Actor actor, int type) {
		// メッセージレイヤーを再生
	
		
		// メッセージの内容を確認
		boolean printed = false;
		boolean started = false;

		for (int i = 0; i < messages.size(); i++) {
			String message = (String)messages.get(i);

			// For type 3, names belonging to other actors or missing from eventMap are skipped.
			// They mark printed so the fallback message can show.
			if (type == 3) {
				// 対象のアクターのイベントでない場合
				if (!message.equals(actor.message)) {
					printed = true;
					continue;
				}
				
				currentLines = (ArrayList)eventMap.get(message);
				if (currentLines == null) {
					printed = true;
					continue;
				}
			}
			
			if (eventMap.get(message) != null) {
				// イベントが存在する場合
				// イベントタイプで分岐
				switch (type) {
				
				case 1:
					currentLines = (ArrayList)eventMap.get(message);
					break;

				case 2:
					currentLines = (ArrayList)eventMap.get(message);
					break;

				case 5:
					currentLines = (ArrayList)eventMap.get(message);
					break;
				}
				
				// 処理を開始
				// 開始パラメーターを実行			
				this.actor = actor;
				// Saves the current state so the timed event returns to it when resumeTime is
				// reached; an event started from a waiting one returns where the first would have.
				if (state != 9) {
					nextState = state;
				}
				triggerTime = Float.parseFloat((String)((ArrayList)currentLines.get(0)).get(1));		
				resumeTime = Float.parseFloat((String)((ArrayList)currentLines.get(0)).get(2));
				eventTimer = 0;
				lineIndex = 0;
				started = true;
				
				if (triggerTime == 0 && resumeTime == 0) {
					// 待ち時間がなければ即座に全行を実行
					for (int k = 0; k < currentLines.size(); k++) {
						runCommand((String)((ArrayList)currentLines.get(k)).get(0), (ArrayList)currentLines.get(k));
					}
					break;
				}
				
				// タイマーイベントの状態へ
				state = 9;
				break;
			}			
		}

		
		// Types 1, 2 and 5 never set printed, so for them an unmatched list shows nothing.
		if (printed && !started) {
			// 表示するイベントが存在しない場合
			startSystemMessage("你", "null", "null", "没有发生什么特别的事情。");
		}
	}


	// トラックを設定
	private void startAutoEvent(String name) {
		// Sets state 0 while the lists are rebuilt, then 10. The old track is dropped, and the new
		// one, loaded by name from this map's category, starts at trackTime 0.
		state = 0;
		trackTime = 0;
		trackIndexes.clear();
		trackIndexes.add(0);		
		tracks.clear();
		tracks.add(MapDataLoader.loadAutoEvents(world, category, name));				
		state = 10;
	}	
	
	
	/**
	 * Same as startAutoEvent, but loads the track from the "item" category.
	 */
	private void startItemAutoEvent(String name) {
		state = 10;
		trackTime = 0;
		trackIndexes.clear();
		trackIndexes.add(0);		
		tracks.clear();
		tracks.add(MapDataLoader.loadAutoEvents(world, "item", name));		
	}
	
	
	/**
	 * Matches the command name exactly. An unknown name does nothing.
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
		
		// 独り言読み込みならば、独り言モードに入る		
		if (command.equals("MONOLOGUE")) { // 独り言を再生
			int monologue = Integer.parseInt((String)param.get(1));
			startItemMessage(monologue);
			return;			
		}
		
		if (command.equals("PLAYBGM")) {	// 音楽を再生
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
		
		// Moves the camera by x and y over the given time after the given delay, both passed to
		// TweenMover.moveBy.
		if (command.equals("CAMERAMOVE")) { // カメラを移動
			float x = Float.parseFloat((String)param.get(1));
			float y = Float.parseFloat((String)param.get(2));
			float time = Float.parseFloat((String)param.get(3));
			float delay = Float.parseFloat((String)param.get(4));
			
			camera.moveBy(x, y, time, delay);
			
			return;
		}
		
		// The y counts from the bottom, as in the constructor. On a 30-row map, y 5 puts the
		// camera at 25.
		if (command.equals("CAMERASET")) { // カメラ位置を設定
			float x = Float.parseFloat((String)param.get(1));
			float y = Float.parseFloat((String)param.get(2));			
			
			camera.setPosition(x, mapHeight - y);
			
			return;
		}

		if (command.equals("MESSAGE")) { // 通常メッセージを表示
			messageKind = 1;
			int message = Integer.parseInt((String)param.get(1));
			startMessage(message);
			return;		
		}
		
		
		// Kind 2 makes startMessage read GameStorage.itemMessages. startMessage then sets the kind
		// back to 1.
		if (command.equals("ITEMMESSAGE")) { // スペアレコードのメッセージを表示
			messageKind = 2;
			int message = Integer.parseInt((String)param.get(1));
			startMessage(message);
			return;
		}
		
		
		if (command.equals("PLAYSOUND")) { // サウンド再生
			playSound(param);
			
			return;
		}
		
		
		if (command.equals("DELAYSOUND")) { // 遅延サウンド
			delaySound(param);
			
			return;
		}
		
		
		if (command.equals("VIBRATION")) { // 振動開始
			int vibTime = Integer.parseInt((String)param.get(1));
			device.vibrate(vibTime);
			
			return;
		}
		
		
		if (command.equals("VIBTIME")) { // 持続時間を設定
			int vibTime = Integer.parseInt((String)param.get(1));
			device.setVibrationTime(vibTime);
			
			return;
		}
		
		
		if (command.equals("SETNEARIMG")) { // 近景を表示
			addNearImage(param);

			return;
		}
		
		
		// The index is parsed as a float and truncated, so "2.0" removes the third image, and
		// later images shift down one place.
		if (command.equals("DELNEARIMG")) { // 近景を削除
			int index = (int)Float.parseFloat((String)param.get(1));
			nearImages.remove(index);
			
			return;
		}
		
		
		if (command.equals("NEARIMGFADE")) { // 透明度補間
			fadeNearImage(param);
			
			return;
		}
		
		
		if (command.equals("NEARIMGZOOM")) { // ズーム補間
			zoomNearImage(param);

			return;
		}
		
		
		if (command.equals("NEARIMGMOVE")) { // 移動補間
			moveNearImage(param);
			
			return;	
		}
		
		
		if (command.equals("CHANGEMAP")) { // マップを変更
			changeMap(param);
			
			return;
		}
		
		if (command.equals("STATE")) { // ステータスを設定
			state = Integer.parseInt((String)param.get(1));
			
			return;
		}
		
		
		// No return follows, but no later check matches AUTOEVENT, so the call ends after the
		// track starts.
		if (command.equals("AUTOEVENT")) { // オートイベントを開始
			String triggerName = (String)param.get(1);
			startAutoEvent(triggerName);
		}
		
		if (command.equals("ITEMAUTOEVENT")) { // アイテムオートイベントを開始
			String triggerName = (String)param.get(1);
			startItemAutoEvent(triggerName);
		}
		
		
		if (command.equals("IFMAP")) { // マップによる分岐
			// スクリプトをトリガー
			ifMap(param);
			
			return;
		}
		
		
		if (command.equals("ADDITEM")) { // アイテム追加
			addItem(param);
			
			return;
		}
		
		if (command.equals("REMOVEITEM")) { // アイテム削除
			removeItem(param);
			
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
		
		
	}
	
	
	private void setFlag(ArrayList param) {
		// フラグを設定
		String key = (String)param.get(1);
		// The flag must exist and hold an Integer. Unboxing a missing key throws
		// NullPointerException.
		int value = (Integer)GameStorage.flags.get(key);
		
		// "++" or "--" anywhere in the value adds or subtracts one. Any other value must parse as
		// an integer and replaces the flag.
		if (((String)param.get(2)).indexOf("++") != -1) {
			// インクリメント
			value++;
			
		} else if (((String)param.get(2)).indexOf("--") != -1) {
			// デクリメント
			value--;
			
		} else {
			value = Integer.parseInt((String)param.get(2));			
		}

		GameStorage.flags.put(key, value);
		return;
	}

	
	/**
	 * param 1 names the effect. Each branch returns, and an unknown name changes nothing.
	 */
	private void runEffect(ArrayList param) {
		// 時間型エフェクトを実行
		
		// フィルターを読み取る
		String name = (String)param.get(1);
		
		// A fade-in lowers density toward target by step each update. A fade-out raises it, and
		// when it reaches target, the map reloads.
		if (name.equals("nfadein") || name.equals("nfadeout")) { 
			// 近景フェードインアウト
			int filter = Integer.parseInt((String)param.get(2));
			float step = Float.parseFloat((String)param.get(3));
			
			float target = Float.parseFloat((String)param.get(4));
			nearFogFilter = filter;
				
			nearFadeStep = step;					
			nearFadeTarget = target;						
				
			if (name.equals("nfadein")) {
				nearFadingIn = true;
				
			} else {
				nearFadingOut = true;
			}
			
			return;
		}
		
		
		if (name.equals("nsetfilter")) { // 近景フィルターを設定
			nearFogFilter = Integer.parseInt((String)param.get(2));
			return;
		}
		
		
		if (name.equals("ndensity")) { // 近景濃度を設定
			nearFogDensity = Float.parseFloat((String)param.get(2));
			return;
		}
		

		if (name.equals("ffadein") || name.equals("ffadeout")) { 
			// 遠景フェードインアウト
			int filter = Integer.parseInt((String)param.get(2));
			float step = Float.parseFloat((String)param.get(3));
			
			float target = Float.parseFloat((String)param.get(4));
			farFogFilter = filter;
			
			farFadeStep = step;
			farFadeTarget = target;
			
				
			if (name.equals("ffadein")) {
				farFadingIn = true;
				
			} else {
				farFadingOut = true;
			}
			
			return;
		}
		
		if (name.equals("fsetfilter")) { // 遠景フィルターを設定
			farFogFilter = Integer.parseInt((String)param.get(2));		
			return;				
		}

		if (name.equals("fdensity")) { // 遠景濃度を設定
			farFogDensity = Float.parseFloat((String)param.get(2));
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
		
		if (name.equals("lightmodestop")) {
			lightModeStopped = true;
			return;			
			
		} 
		
		if (name.equals("lightmodestart")) {
			lightModeStopped = false;
			return;
		}
		

		// 雪関連
		if (name.equals("startsnow")) {
			snowParticles = new ArrayList();
			// Snow uses 300 WaveMover particles. stopsnow drops the list.
			for (int i = 0; i < 300; i++) {
				snowParticles.add(
								new WaveMover(0, 0, 0, 0, true));
			}
			snowing = true;
			return;			
		}			

		if (name.equals("stopsnow")) {
			snowing = false;
			snowParticles = null;
			return;			
		}
		
		
		// 雪崩関連
		if (name.equals("startavalanche")) {
			avalancheParticles = new ArrayList();
			// An avalanche uses 400 FallingItem particles, each given its own index.
			for (int i = 0; i < 400; i++) {
				avalancheParticles.add(
								new FallingItem(0, 0, 0, 0, i));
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


	/**
	 * Clamps to the target so density never passes it. For example, from 1 with step 0.02 to
	 * target 0 takes 50 updates.
	 */
	private void stepNearFadeIn() {
		// 近景フェードイン
		nearFogDensity -= nearFadeStep;
			
		if (nearFogDensity <= nearFadeTarget) {
			nearFogDensity = nearFadeTarget;
			nearFadingIn = false;
		}		
	}
	
	
	private void stepFarFadeIn() {
		// 遠景フェードイン
		farFogDensity -= farFadeStep;
		
		if (farFogDensity <= farFadeTarget) {
			farFogDensity = farFadeTarget;
			farFadingIn = false;
		}		
	}	
	
	/**
	 * Reaching the target ends the fade by reloading the same map through reloadEvent, so this
	 * fade serves as a transition.
	 */
	private void stepNearFadeOut() {
		// 近景フェードアウト
		nearFogDensity += nearFadeStep;
		
		if (nearFogDensity >= nearFadeTarget) {
			nearFogDensity = nearFadeTarget;
			nearFadingOut = false;
			
			// マップを再ロード
			reloadEvent();
		}
	}
	
	
	private void stepFarFadeOut() {
		// 遠景フェードアウト
		farFogDensity += farFadeStep;
		
		if (farFogDensity >= farFadeTarget) {
			farFogDensity = farFadeTarget;
			farFadingOut = false;
		}
	}
	
	
	private void playBgm(ArrayList param) {
		// 音楽を再生
		int channel = Integer.parseInt((String)param.get(1));
		boolean loop = Boolean.parseBoolean((String)param.get(2));
		GameAssets.playBgm(channel, loop);
	}
	
	
	private void stopBgm(ArrayList param) {
		// 背景音楽を停止
		int channel = Integer.parseInt((String)param.get(1));
		GameAssets.stopBgm(channel);
	}
	
	
	/**
	 * Starts the channel at volume 0 and lets stepFadeBgmIn raise it. For example, step 0.05 with
	 * soundVolume 1 reaches full volume in 20 updates.
	 */
	private void playFadeBgm(ArrayList param) {
		// フェードインでBGMを再生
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
		// The fade ends at the player's sound volume, not at 1.
		if (GameStorage.soundVolume <= fadeValue) {
			fadeValue = GameStorage.soundVolume;
			GameAssets.setBgmVolume(fadeChannel, fadeValue);
			fadingInBgm = false;
		}							
	}
	
	
	private void startFadeOutBgm(ArrayList param) {			
		// フェードアウトでBGMを停止
		int channel = Integer.parseInt((String)param.get(1));
		fadeValue = GameStorage.soundVolume;
		fadeStep = Float.parseFloat((String)param.get(2));
		fadeChannel = channel;
		fadingOutBgm = true;			
	}
	
	
	/**
	 * When volume reaches 0, the channel stops and fadeValue is set back to soundVolume for the
	 * next fade.
	 */
	private void stepFadeBgmOut() {
		// BGMフェードアウト
		fadeValue -= fadeStep;
		GameAssets.setBgmVolume(fadeChannel, fadeValue);
		if (0 >= fadeValue) {
			fadeValue = GameStorage.soundVolume;
			fadingOutBgm = false;
			GameAssets.stopBgm(fadeChannel);				
		}
	}	
	

	/**
	 * Picks the message row by id, sets the speaker and labels, and splits the text into pages
	 * with wrapMessage. Only the first page is shown until advanceText moves on.
	 */
	public void startMessage(int id) {
		// 指定されたメッセージIDを表示
		// 各メッセージはデータリストリストにある
		messageData = new ArrayList();
		
	
		switch (messageKind) {
		case 1:
			// 通常メッセージを表示
			messageData = (ArrayList)messageTable.get(id);
			break;
			
		case 2:
			// スペアレコードからメッセージを取得
			messageData = (ArrayList)GameStorage.itemMessages.get(id);
						
			break;
		}
		
		// Reset here so a following MESSAGE, link or SELECT reads messageTable unless ITEMMESSAGE
		// sets kind 2 again.
		messageKind = 1;
						
		textProgress = 0;
		
		
		// 表示したい内容
		nameLabel = (String)messageData.get(1);			
		fullLabel = nameLabel + messageData.get(2);
		speaker = (String)messageData.get(0);

		// The speaker "主人公" is replaced by the player's first name from GameStorage.
		if (speaker.equals("主人公")) {
			speaker = GameStorage.userFirstName;				
		}				
		
		String message = (String)messageData.get(3);	

		pageLines.clear();
		
		// nullを含むかどうかをチェック
		textOffsetX = 1.4f;
		if (nameLabel.indexOf("null") != -1) {
			// nullが含まれています
			textOffsetX = 1.25f;
		}
		
		// The start x follows the camera. With camera x 10 and offset 1.4, computeTextX gives
		// 5.775.
		pageLines = MapDataLoader.wrapMessage(message, computeTextX(textOffsetX), camera.position.x - 5.625f, 0.9f, 3);
		currentLine = (String)pageLines.get(0);							
		messageActive = true;
	}

	
	/**
	 * Builds a five-entry messageData whose link flag is "false", so advanceText closes it after
	 * its last page.
	 */
	public void startSystemMessage(String speaker, String nameLabel, String fullLabel, String message) {
		// システムメッセージを表示
		messageData = new ArrayList();
		messageData.add(speaker);
		messageData.add(nameLabel);
		messageData.add(fullLabel);
		messageData.add(message);
		messageData.add(Boolean.toString(false));
		
		textProgress = 0;
		
		
		
		// 表示したい内容（フルネームラベルは更新しない）
		this.nameLabel = (String)messageData.get(1);			
		// fullLabel here is the parameter, which shadows the field, so the field keeps its old
		// value.
		fullLabel = nameLabel + messageData.get(2);
		this.speaker = (String)messageData.get(0);

		if (this.speaker.equals("主人公")) {
			this.speaker = GameStorage.userFirstName;				
		}				
		
		message = (String)messageData.get(3);	

		pageLines.clear();
		
		// nullを含むかどうかをチェック
		textOffsetX = 1.4f;
		if (this.nameLabel.indexOf("null") != -1) {
			// nullが含まれています
			textOffsetX = 1.25f;
		}
		
		pageLines = MapDataLoader.wrapMessage(message, computeTextX(textOffsetX), camera.position.x - 5.625f, 0.9f, 3);
		currentLine = (String)pageLines.get(0);							
		messageActive = true;
	}
	
	
	/**
	 * Does nothing until the page is fully revealed. For example, charSpeed 0.05 with a
	 * 20-character line needs 1 second of textProgress. Then it shows the next page, follows a
	 * link, closes the message, or in choice mode sets the text box height to 3 and keeps the
	 * message open.
	 */
	public void advanceText() {
		// テキストを進める
		if (textProgress >= GameStorage.charSpeed * currentLine.length()) {

			if (pageLines.size() >= 2) {
				// 新しい行
				textProgress = 0;
				pageLines.remove(0);
				currentLine = (String)pageLines.get(0);

			} else if (pageLines.size() > 0 && Boolean.parseBoolean((String)messageData.get(4)))  {
				// 最後の行ですがリンクがある場合、次のテキストを表示
				textProgress = 0;
				// The linked id is read with the current messageKind, which startMessage has set
				// back to 1, so links always point into messageTable.
				startMessage(Integer.parseInt((String)messageData.get(5)));

			} else if (!choiceMode) {
				// 通常の場合：ここへ来たらメッセージを破棄
			
				// メッセージを破棄
				textProgress = 0;
				pageLines.clear();
				messageActive = false;

			} else { // 選択モード
				// 選択肢のテロップ
				textBox.height = 3f;			

			}
		}		
	}

	
	/**
	 * Shows the monologue at index from the map's monologue table, wrapped into lines. Alpha
	 * starts at 0 and fades in.
	 */
	private void startItemMessage(int index) {
		// 独り言を表示		
		itemMessage = new ArrayList();
		itemMessage = (ArrayList)itemMessageTable.get(index);
		
		String message = (String)itemMessage.get(0);
		itemLines.clear();
		
		itemLines = MapDataLoader.wrapMessage(message, computeTextX(1.25f), camera.position.x - 5.625f, 1f, 5);
		currentItemLine = (String)itemLines.get(0);
		itemMessageActive = true;
		itemFadingIn = true;
		itemAlpha = 0;
	}
	
	
	private void stepItemFadeIn() {
		// 独り言フェードイン
		itemAlpha += fadeInStep;
		if (itemAlpha >= 1) {
			itemAlpha = 1;
			itemFadingIn = false;
		}		
	}

	
	/**
	 * A request made before the line is fully visible is ignored, so a line cannot fade out while
	 * it is still fading in.
	 */
	public void markItemFadeOut() {
		// フェードアウトが有効かどうか
		if (itemAlpha >= 1) {
			itemFadingOut = true;			
		}
	}
	
	
	/**
	 * The next line fades in again from the alpha left by the fade-out, which is 0. A link
	 * replaces the monologue with the one at entry 2.
	 */
	public void advanceItemText() {
		// 独り言テキストを進める
		if (itemLines.size() >= 2) {
			// 新しい行
			itemLines.remove(0);
			currentItemLine = (String)itemLines.get(0);
			itemFadingIn = true;
			
		} else if (itemLines.size() > 0 && Boolean.parseBoolean((String)itemMessage.get(1))) {
			// 最後の行ですがリンクがある場合、次を表示
			startItemMessage(Integer.parseInt((String)itemMessage.get(2)));
			
		} else {
			// 独り言終了
			itemLines.clear();
			itemMessageActive = false;			
		}
	}
	
	
	/**
	 * At 0.02 per update, a line fades out in 50 updates and then the text moves on.
	 */
	private void stepItemFadeOut() {
		// 独り言フェードアウト
		itemAlpha -= fadeOutStep;
		if (itemAlpha <= 0) {
			itemAlpha = 0;
			itemFadingOut = false;
			// テキストを進める
			advanceItemText();
		}		
	}
	

	private void playSound(ArrayList param) {
		// サウンドを再生
		GameAssets.playSound((String)param.get(1));
	}		
	
	
	/**
	 * delayEnd is measured from elapsedTime. For example, at elapsedTime 12.5 with delay 2, the
	 * sound plays once elapsedTime reaches 14.5.
	 */
	private void delaySound(ArrayList param) {
		// 遅延サウンド
		delaySound = (String)param.get(1);
		float currentTime = elapsedTime;
		float time = Float.parseFloat((String)param.get(2));
		delayEnd = time + currentTime;
		delayActive = true;			
		
	}
	
	
	/**
	 * Parameters are image index, x, y, rotation, scale x and scale y. The mover is appended, so
	 * later commands address it by its list position, not by this index.
	 */
	private void addNearImage(ArrayList param) {	
		// 近景を表示→近景を追加（立ち絵）			
		int index = Integer.parseInt((String)param.get(1));
		float rot = Float.parseFloat((String)param.get(4));
		float scaleX = Float.parseFloat((String)param.get(5));
		float scaleY = Float.parseFloat((String)param.get(6));
		float x = Float.parseFloat((String)param.get(2));
		float y = Float.parseFloat((String)param.get(3));

		nearImages.add(
			new InterpolatedMover(index, x, y, rot, scaleX, scaleY));		
	}
	
	
	/**
	 * param 1 here is a position in nearImages, as with the zoom and move commands below.
	 */
	private void fadeNearImage(ArrayList param) {
		// 透明度補間	
		int index = Integer.parseInt((String)param.get(1));			
		float target = Float.parseFloat((String)param.get(2));
		float duration = Float.parseFloat((String)param.get(3));
		((InterpolatedMover)nearImages.get(index)).rotateTo(target, duration);
	}		
	
	
	private void zoomNearImage(ArrayList param) {
		// ズーム補間
		int index = Integer.parseInt((String)param.get(1));
		float targetZoom = Float.parseFloat((String)param.get(2));	
		float duration = Float.parseFloat((String)param.get(3));
		((InterpolatedMover)nearImages.get(index)).scaleTo(targetZoom, duration);
	}
	
	
	private void moveNearImage(ArrayList param) {
		// 移動補間
		int index = Integer.parseInt((String)param.get(1));
		float stopFlag = Float.parseFloat((String)param.get(2));
		float targetX = Float.parseFloat((String)param.get(3));
		float targetY = Float.parseFloat((String)param.get(4));
		float duration = Float.parseFloat((String)param.get(5));
		((InterpolatedMover)nearImages.get(index)).moveBy(stopFlag, targetX, targetY, duration);			
	}
	
	
	/**
	 * Looks up the new position by map name and entry index, copies the remaining fields from
	 * eventData, and switches the world to a new StageScene with the same play time.
	 */
	private void changeMap(ArrayList param) {
		// マップを変更
		
		String mapName = (String)param.get(1);
		int index = Integer.parseInt((String)param.get(2));
		ArrayList links = DataCache.getPosition(world, mapName, index);
		MapEntry data = new MapEntry(category, mapName, links, eventData.x, eventData.y, eventData.imagePath, eventData.visible, eventData.enabled,
				eventData.flagged, eventData.locked);
		StageScene next = new StageScene(world, playSeconds, data);
		world.setScreen(next);				
		
		return;
	}	
	
	
	/**
	 * The event key is a flag name plus its flag value, so "door" with flag 2 gives "door_2". The
	 * key is looked up in GameStorage.itemMap rather than eventMap.
	 */
	private void ifMap(ArrayList param) {
		// マップによる分岐
		String condition = (String)param.get(1);
		String matchKey = (String)param.get(2);
		String otherKey = (String)param.get(3);
		String key = null;
		
		// condition is compared with the category, not with mapName.
		if (category.equals(condition)) {
			// マップ名が一致する場合
			key = matchKey + "_" + GameStorage.flags.get(matchKey);
			
		} else {
			// 一致しない場合
			key = otherKey + "_" + GameStorage.flags.get(otherKey);
		}
		
		if (GameStorage.itemMap.get(key) != null) {
			// イベントが存在する
			currentLines = (ArrayList)GameStorage.itemMap.get(key);
			nextState = state;
			triggerTime = Float.parseFloat((String)((ArrayList)currentLines.get(0)).get(1));		
			resumeTime = Float.parseFloat((String)((ArrayList)currentLines.get(0)).get(2));
			eventTimer = 0;
			lineIndex = 0;				
			// As in playEvents, zero wait and zero resume run every line now and keep the current
			// state.
			if (triggerTime == 0 && resumeTime == 0) {
				// アクションを実行
				for (int i = 0; i < currentLines.size(); i++) {
					runCommand((String)((ArrayList)currentLines.get(i)).get(0), (ArrayList)currentLines.get(i));
				}
				// マップイベントの処理を終了
				return;				
			}
			
			// タイマーイベントの状態へ
			state = 9;
			
		} else {
			// イベントが存在しない
			startSystemMessage("你", "null", "null", "没有发生什么特别的事情。");
			return;
		}		
	}
	

	/**
	 * Finds the slot through the name-to-index map and marks it present. The name must be in
	 * itemIndexByName, or unboxing throws.
	 */
	private void addItem(ArrayList param) {
		// アイテムを追加
		String key = (String)param.get(1);
		// キー名からアイテム番号を取得
		int index = (int)GameStorage.itemIndexByName.get(key);
		SaveSlot item = (SaveSlot)GameStorage.items.get(index);
		item.exists = true;
		GameStorage.items.set(index, item);
	}

	
	private void removeItem(ArrayList param) {
		// アイテムを削除
		String key = (String)param.get(1);
		int index = (int)GameStorage.itemIndexByName.get(key);
		SaveSlot item = (SaveSlot)GameStorage.items.get(index);
		item.exists = false;
		GameStorage.items.set(index, item);
	}
	
	
	private void rewriteItemFlag(ArrayList param) {
		// アイテムフラグを変更
		String key = (String)param.get(1);
		int index = (int)GameStorage.itemIndexByName.get(key);
		SaveSlot item = (SaveSlot)GameStorage.items.get(index);
		item.note = (String)param.get(2);
		String number = (String)param.get(3);
		// The note becomes the value plus "_" plus the number, so "key" and "2" give "key_2".
		item.note = item.note + "_" + number;
		GameStorage.items.set(index, item);
	}
	
	
	/**
	 * The object index is param 2, and the whole line is handed to the sprite's configure.
	 */
	private void objectAction(ArrayList param) {
		// オブジェクトアクション
		int index = Integer.parseInt((String)param.get(2));			
		((ActionSprite)objects.get(index)).configure(param);
	}
	

	/**
	 * Choices are params 2 onward, and param 1 is the message id. choiceMode is set before the
	 * message starts so advanceText holds the last page open.
	 */
	private void select(ArrayList param) {
		// 選択
		choiceMode = true;
		choices = new ArrayList();
		for (int i = 2; i < param.size(); i++) {
			// 選択肢1から順次追加
			choices.add(param.get(i));
		}
		
		// メッセージ通常表示
		int index = Integer.parseInt((String)param.get(1));
		messageKind = 1;				
		startMessage(index);
	}
	

	private void setEvent(ArrayList param) {
		// フラグ値に応じたイベントを実行
		String triggerName = (String)param.get(1);
		// For example, trigger "door" with flag 2 plays "door_2" as a type-2 event.
		String finalTriggerName = triggerName + "_" + GameStorage.flags.get(triggerName);
		pendingEvents.clear();
		pendingEvents.add(finalTriggerName);
		playEvents(pendingEvents, null, 2);			
	}
	

	/**
	 * If flag param 1 equals param 2, the name in param 3 is chosen, otherwise the one in param 4.
	 * "null" means do nothing. The chosen name's own flag value is appended.
	 */
	private void ifEvent(ArrayList param) {
		// フラグ値による分岐（SETEVENTに類似）
		String ifKey = (String)param.get(1);
		int value = Integer.parseInt((String)param.get(2));
		String death = (String)param.get(3);
		String live = (String)param.get(4);
		String dest = null;
		
		if (((Integer)GameStorage.flags.get(ifKey)).intValue() == value) {
			dest = death;
		} else {
			dest = live;
		}
		
		if (!dest.equals("null")) {
			String finalTriggerName = dest + "_" + GameStorage.flags.get(dest);
			pendingEvents.clear();
			pendingEvents.add(finalTriggerName);	
			playEvents(pendingEvents, null, 2);		
		}
	}
	

	private void ifFlag(ArrayList param) {
		// フラグが一致する場合のみ別のフラグを設定
		String ifKey = (String)param.get(1);
		int value = Integer.parseInt((String)param.get(2));
		
		if (((Integer)GameStorage.flags.get(ifKey)).intValue() == value) {
			// フラグを設定
			ArrayList param2 = new ArrayList();
			param2.add("SETFLAG");
			param2.add(param.get(3));
			param2.add(param.get(4));
			setFlag(param2);
		}
	}	
	

	private void showDetailScreen(ArrayList param) {
		// 詳細画面を表示
		ArrayList p = new ArrayList();
		ArrayList data = new ArrayList();
						
		data.add(String.valueOf(camera.position.x));
		// Converts the camera y back with the same mapHeight minus y flip the constructor applies,
		// so the row follows the layout of the coords row.
		data.add(String.valueOf(mapHeight - camera.position.y));

		// フィルターを追加
		data.add(String.valueOf(nearFogFilter));
		data.add(String.valueOf(nearFogDensity));
		
		data.add(String.valueOf(farFogFilter));
		data.add(String.valueOf(farFogDensity));

		p.add(data);				
	
		// 主人公のデータ
		data = new ArrayList();
		data.add("主人公");
		data.add(String.valueOf(0));
		data.add(String.valueOf(0));
		data.add(String.valueOf(0));

		data.add("1.0f");
		p.add(data);

		new MapEntry(mapName, category, p, eventData.x, eventData.y, eventData.imagePath, eventData.visible, eventData.enabled,
				eventData.flagged, eventData.locked);

		((String)param.get(1)).equals("monnalisa");
	}
	
	
	/**
	 * Rebuilds the current map from the same eventData, keeping the play time. The fresh
	 * controller starts fogged and fades in again.
	 */
	public void reloadEvent() {
		// マップをリロード
		StageScene next = new StageScene(world, playSeconds, eventData);
		world.setScreen(next);	
	}

	
	/**
	 * Offsets from the camera's x. With camera x 10 and lim 1.25, the result is 5.625.
	 */
	private float computeTextX(float lim) {
		// テキスト枠内のテキストX位置を計算
		return camera.position.x + lim - 5.625f;
	}	
}
