/*
 * Runs a settings screen that draws a dimmed tile map behind two sliders (volume and text speed),
 * reset and back buttons, a layout toggle and three on-screen control widgets. Each widget can be
 * resized by a two-finger pinch, or moved after a one-second single-finger hold. update clamps the
 * frame time and, while the state is READY, passes control to handleTouches, which turns touch
 * events into changes on shared fields; present then draws from those same fields each frame.
 * Slider values are kept as world x coordinates and only turned into stored 0..1 settings when a
 * slider is released or the back button saves.
 */
package jp.cysara.game;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.framework.MapFile;
import jp.cysara.engine.framework.TouchEvent;
import jp.cysara.a.a.cache.DataCache;
import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.font.Camera;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.engine.framework.ui.Screen;

/**
 * The screen is only active while state is READY; the button and slider press flags are armed on
 * touch-down and acted on only when the finger lifts inside the same rectangle.
 */
public class KeyLayoutScreen extends Screen {
	private static final int STATE_NONE = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_END = 2;
	/**
	 * Static, so every instance shares it; both paths that leave the screen set it back to NONE so
	 * that the switch in update does not fire again.
	 */
	public static int state = STATE_NONE;

	/**
	 * World size is 11.25 by 18 units, which puts the centre at (5.625, 9).
	 */
	final float screenWidth = 11.25f, screenHeight = 18f, centerX = screenWidth / 2, centerY = screenHeight / 2;
	/**
	 * The slider range is 10 units wide, so a knob at x is stored as (x - 0.625) / 10, giving 0 at
	 * the left end and 1 at the right end.
	 */
	final float minSliderX = 0.625f, maxSliderX = 10.625f;
	final String layoutName = "oproom";
	/**
	 * Set on a press inside toggleButton and cleared on any release; compact hides the buttons and
	 * sliders and shows the help text instead.
	 */
	boolean toggleClicked;
	boolean compact;

	/**
	 * Hit rectangle for knob1, built around its centre (knob1X, knob1Y). It is moved and resized
	 * only on release, while drawing always uses the live size and centre.
	 */
	Rect knob1;
	float knob1Size, knob1X, knob1Y;
	/**
	 * Pointer ids use -1 for "none". Pointer1 is the finger that grabbed the knob and pointer2 is
	 * the second finger of a pinch.
	 */
	int knob1Pointer, knob1Pointer2;
	float pointer1X, pointer1Y, pointer2X, pointer2Y;
	/**
	 * Size and finger distance captured when a pinch starts; the new size is the base plus how far
	 * the distance has changed.
	 */
	float knob1BaseSize, knob1PinchDistance;
	boolean knob1Held;
	float knob1HoldTime;
	/**
	 * Becomes true after a one-second hold with no second finger, and switches dragging from
	 * resizing to moving.
	 */
	boolean knob1Pinched;

	Rect knob2;
	float knob2Size, knob2X, knob2Y;
	int knob2Pointer, knob2Pointer2;
	float pointer3X, pointer3Y, pointer4X, pointer4Y;
	float knob2BaseSize, knob2PinchDistance;
	boolean knob2Held;
	float knob2HoldTime;
	boolean knob2Pinched;

	Rect knob3;
	float knob3Size, knob3X, knob3Y;
	int knob3Pointer, knob3Pointer2;
	float pointer5X, pointer5Y, pointer6X, pointer6Y;
	float knob3BaseSize, knob3PinchDistance;
	boolean knob3Held;
	float knob3HoldTime;
	boolean knob3Pinched;

	/**
	 * Layers, then rows, then cells; each cell is an Integer tile value.
	 */
	public ArrayList grid;
	/**
	 * Width and height are counted in cells from the first layer; the offsets centre the map on
	 * the screen.
	 */
	float gridWidth, gridHeight, gridOffsetX, gridOffsetY, elapsed;

	Camera camera;
	SpriteBatch spriteBatch;
	Vec2 touchPoint;

	boolean resetPressed, backPressed;
	Rect resetButton, backButton;

	Rect volumeSlider;
	boolean volumeDragged;
	int volumePointer;
	float volume;

	Rect speedSlider;
	boolean speedDragged;
	int speedPointer;
	float speed;
	Rect toggleButton;

	public KeyLayoutScreen(MapFile file) {
		super(file);

		camera = new Camera(glProvider, screenWidth, screenHeight);
		spriteBatch = new SpriteBatch(glProvider, 10000);
		touchPoint = new Vec2();

		// マップ取得
		grid = DataCache.getMapLayers(file, layoutName);
		// Needs at least one layer with one row, otherwise get(0) throws. Width is read from the
		// first row only.
		gridWidth = ((ArrayList) ((ArrayList) grid.get(0)).get(0)).size();
		gridHeight = ((ArrayList) grid.get(0)).size();
		// For example, a map 15 cells wide gives (15 - 11.25) / 2 = 1.875, which shifts every tile
		// left so the map stays centred.
		gridOffsetX = (gridWidth - screenWidth) / 2;
		gridOffsetY = (gridHeight - screenHeight) / 2;

		// ボタン初期化
		resetButton = new Rect(0, screenHeight - 2, 5.5f, 1.5f);
		// Judging by how the knobs are built, a Rect is (left, bottom, width, height), so both
		// buttons cover y 16 to 17.5.
		backButton = new Rect(6f, screenHeight - 2, 5f, 1.5f);
		// The full-width position used outside compact mode; the toggle handler moves it to y 11.5
		// with width 5.5 when compact is on.
		toggleButton = new Rect(0, 7.75f, screenWidth, 1.5f);

		// スライダー初期化
		resetLayout();

		// Until this is set, update neither handles input nor leaves the screen.
		state = STATE_READY;
	}

	/**
	 * Rebuilds both sliders and all three pads from GameStorage and clears every pointer id. It is
	 * called at construction and again after reset reloads the settings.
	 */
	private void resetLayout() {
		// 音量
		volumeSlider = new Rect(0, 13, screenWidth, 2);
		// Maps a 0..1 volume onto the slider, so 0.5 becomes 0.625 + 5 = 5.625.
		volume = minSliderX + GameStorage.soundVolume * 10f;
		volumePointer = -1;
		// 文字速度
		speedSlider = new Rect(0, 10, screenWidth, 2);
		// Text speed is scaled by 40, so 0.025 becomes 0.625 + 1 = 1.625. The back handler
		// reverses this by dividing by 10 and then by 4.
		speed = minSliderX + GameStorage.charSpeed * 10f * 4;
		speedPointer = -1;

		// パッド初期化 設定値を取得
		knob1Size = (Float) GameStorage.settingValues.get(0);
		// Indices 0 to 8 hold size, x and y for knob1, knob2 and knob3 in that order. Each entry
		// must be a boxed Float or the cast throws.
		knob1X = (Float) GameStorage.settingValues.get(1);
		knob1Y = (Float) GameStorage.settingValues.get(2);
		// Centred on (x, y): a size of 3 at (5.25, 3) gives a rectangle from (3.75, 1.5) that is 3
		// wide.
		knob1 = new Rect(knob1X - knob1Size / 2, knob1Y - knob1Size / 2, knob1Size, knob1Size);
		knob1Pointer = -1;
		knob1Pointer2 = -1;
		// The next pinch measures its growth from this size.
		knob1BaseSize = knob1Size;

		knob2Size = (Float) GameStorage.settingValues.get(3);
		knob2X = (Float) GameStorage.settingValues.get(4);
		knob2Y = (Float) GameStorage.settingValues.get(5);
		knob2 = new Rect(knob2X - knob2Size / 2, knob2Y - knob2Size / 2, knob2Size, knob2Size);
		knob2Pointer = -1;
		knob2Pointer2 = -1;
		knob2BaseSize = knob2Size;

		knob3Size = (Float) GameStorage.settingValues.get(6);
		knob3X = (Float) GameStorage.settingValues.get(7);
		knob3Y = (Float) GameStorage.settingValues.get(8);
		knob3 = new Rect(knob3X - knob3Size / 2, knob3Y - knob3Size / 2, knob3Size, knob3Size);
		knob3Pointer = -1;
		knob3Pointer2 = -1;
		knob3BaseSize = knob3Size;
	}

	@Override
	public void update(float deltaTime) {
		// Capping the step at 0.1 s means a stalled frame adds at most 0.1 s to the long-press
		// timers, so reaching one second always takes at least 11 frames.
		if (deltaTime > 0.1f)
			deltaTime = 0.1f;

		switch (state) {
			case STATE_READY:
				handleTouches(deltaTime);
				break;
			case STATE_END:
				// Leaves for the title scene, then drops to NONE so no second scene is created on
				// the next frame.
				sceneManager.setScreen(new TitleScene(sceneManager));
				state = STATE_NONE;
				break;
		}

		elapsed += deltaTime;
	}

	/**
	 * Handles the events in order. Each touch-down that hits something ends with return, which
	 * leaves the whole method: the remaining events of this batch and the hold-timer and
	 * pinch-size updates at the bottom are skipped for this frame.
	 */
	private void handleTouches(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();

		int count = touches.size();
		for (int i = 0; i < count; i++) {
			TouchEvent e = (TouchEvent) touches.get(i);
			// タッチ開始
			if (e.type == 0) {
				// Type 0 is a touch-down, converted into world units before any hit test.
				touchPoint.set(e.x, e.y);
				camera.touchToWorld(touchPoint);

				// ボタン処理
				if (!knob2Held && !knob3Held && !knob1Held) {
					// Buttons and sliders respond only outside compact mode, and only when no pad
					// is held, because the enclosing check blocks them.
					if (!compact) {
						if (Collision.contains(resetButton, touchPoint)) {
							resetPressed = true;
							return;
						}
						if (Collision.contains(backButton, touchPoint)) {
							backPressed = true;
							return;
						}
						// The volume bar covers y 13 to 15. A touch at x 11 is clamped to 10.625,
						// which stores as 1.0.
						if (Collision.contains(volumeSlider, touchPoint)) {
							volumeDragged = true;
							volumePointer = e.pointerId;
							volume = touchPoint.x;
							if (volume < minSliderX)
								volume = minSliderX;
							if (volume > maxSliderX)
								volume = maxSliderX;
							return;
						}
						if (Collision.contains(speedSlider, touchPoint)) {
							speedDragged = true;
							speedPointer = e.pointerId;
							speed = touchPoint.x;
							if (speed < minSliderX)
								speed = minSliderX;
							if (speed > maxSliderX)
								speed = maxSliderX;
							return;
						}
					}

					// The toggle is checked in both modes because it is the only way back out of
					// compact mode.
					if (Collision.contains(toggleButton, touchPoint)) {
						toggleClicked = true;
						return;
					}
				}

				// パッドの調整
				if (!knob1Held && Collision.contains(knob1, touchPoint)) {
					// The first finger on knob1 becomes its primary pointer and its start point
					// for a pinch.
					knob1Held = true;
					knob1Pointer = e.pointerId;
					pointer1X = touchPoint.x;
					pointer1Y = touchPoint.y;
					return;
				} else if (!knob1Pinched && knob1Held) {
					// While knob1 is held and not yet in move mode, any other new finger becomes
					// its second pointer, wherever it lands. Because return follows, knob2 and
					// knob3 cannot be grabbed during that time.
					knob1Pointer2 = e.pointerId;
					pointer2X = touchPoint.x;
					pointer2Y = touchPoint.y;
					// Fingers 3 units apart across and 4 up give about 5.07, which becomes the
					// reference distance for the pinch.
					knob1PinchDistance = roundedDistance(pointer1X - pointer2X, pointer1Y - pointer2Y);
					return;
				}
				// Reached only when knob1 is not held, or is held and already in move mode.
				if (!knob2Held && Collision.contains(knob2, touchPoint)) {
					knob2Held = true;
					knob2Pointer = e.pointerId;
					pointer3X = touchPoint.x;
					pointer3Y = touchPoint.y;
					return;
				} else if (!knob2Pinched && knob2Held) {
					knob2Pointer2 = e.pointerId;
					pointer4X = touchPoint.x;
					pointer4Y = touchPoint.y;
					knob2PinchDistance = roundedDistance(pointer3X - pointer4X, pointer3Y - pointer4Y);
					return;

				}
				if (!knob3Held && Collision.contains(knob3, touchPoint)) {
					knob3Held = true;
					knob3Pointer = e.pointerId;
					pointer5X = touchPoint.x;
					pointer5Y = touchPoint.y;
					return;
				} else if (!knob3Pinched && knob3Held) {
					knob3Pointer2 = e.pointerId;
					pointer6X = touchPoint.x;
					pointer6Y = touchPoint.y;
					knob3PinchDistance = roundedDistance(pointer5X - pointer6X, pointer5Y - pointer6Y);
					return;
				}
			}

			// ドラッグ
			if (e.type == 2) {
				// Type 2 is a drag. A single event can update a slider and a pad if the pointer
				// ids match both.
				touchPoint.set(e.x, e.y);
				camera.touchToWorld(touchPoint);

				// Only the finger that started the slider press moves it; its value is clamped to
				// the same 0.625 to 10.625 range as on press.
				if (e.pointerId == volumePointer && volumeDragged) {
					volume = touchPoint.x;
					if (volume > maxSliderX)
						volume = maxSliderX;
					if (volume < minSliderX)
						volume = minSliderX;
				}
				if (e.pointerId == speedPointer && speedDragged) {
					speed = touchPoint.x;
					if (speed > maxSliderX)
						speed = maxSliderX;
					if (speed < minSliderX)
						speed = minSliderX;
				}
				// パッドの移動
				if (knob1Pinched && e.pointerId == knob1Pointer) {
					// In move mode the primary finger moves the centre directly; the hit rectangle
					// follows on release.
					knob1X = touchPoint.x;
					knob1Y = touchPoint.y;
				}
				// ドラッグでパッド（ピンチとの両立）
				if (knob1Pointer != -1 && knob1Pointer2 != -1) {
					// Tracks both finger positions for the pinch size calculated after the event
					// loop.
					if (e.pointerId == knob1Pointer) {
						pointer1X = touchPoint.x;
						pointer1Y = touchPoint.y;
					}
					if (e.pointerId == knob1Pointer2) {
						pointer2X = touchPoint.x;
						pointer2Y = touchPoint.y;
					}
				}
				// 仕様は処理の上と同じ
				if (knob2Pinched && e.pointerId == knob2Pointer) {
					knob2X = touchPoint.x;
					knob2Y = touchPoint.y;
				}
				if (knob2Pointer != -1 && knob2Pointer2 != -1) {
					if (e.pointerId == knob2Pointer) {
						pointer3X = touchPoint.x;
						pointer3Y = touchPoint.y;
					}
					if (e.pointerId == knob2Pointer2) {
						pointer4X = touchPoint.x;
						pointer4Y = touchPoint.y;
					}
				}

				if (knob3Pinched && e.pointerId == knob3Pointer) {
					knob3X = touchPoint.x;
					knob3Y = touchPoint.y;
				}
				if (knob3Pointer != -1 && knob3Pointer2 != -1) {
					if (e.pointerId == knob3Pointer) {
						pointer5X = touchPoint.x;
						pointer5Y = touchPoint.y;
					}
					if (e.pointerId == knob3Pointer2) {
						pointer6X = touchPoint.x;
						pointer6Y = touchPoint.y;
					}
				}
			}

			// タッチ終了
			if (e.type == 1) {
				// Type 1 is a release, which commits or cancels whatever the press armed.
				touchPoint.set(e.x, e.y);
				camera.touchToWorld(touchPoint);

				// Saves the fixed default volume 0.5 and speed 0.025, then the nine pad values
				// given as size, x, y for each pad in the order resetLayout reads them.
				// resetLayout then rebuilds the sliders and pads from the reloaded storage.
				if (resetPressed && Collision.contains(resetButton, touchPoint)) {
					GameAssets.playSound("click");
					volume = minSliderX + 0.5f * 10f;
					speed = minSliderX + 0.025f * 10f;
					GameStorage.saveSettings(0.5f, 0.025f,
						// knob1
						"5.25f,"
						+ "5.25f,"
						+ "3f,"
						// knob2
						+ "2f,"
						+ "10f,"
						+ "1.5f,"
						// knob3
						+ "3f,"
						+ "9f,"
						+ "6.5f,");
					// 設定ファイル読み込み
					GameStorage.loadSettings();
					// 各種項目の初期化
					resetLayout();
				}
				// Rounding to two places turns a volume x of 5.625 into 0.50 and a speed x of
				// 1.625 into 0.10, which after dividing by 4 gives 0.025. Converting through
				// String.valueOf rounds the float's short decimal form rather than its full binary
				// expansion.
				if (backPressed && Collision.contains(backButton, touchPoint)) {
					GameAssets.playSound("click");
					// 数値をセーブ
					GameStorage.saveSettings(
						// 音量
						new BigDecimal(String.valueOf((volume - minSliderX) / 10f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(),
						// 文字速度
						new BigDecimal(String.valueOf((speed - minSliderX) / 10f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() / 4,
						// knob1
						knob1Size + "," + knob1X + "," + knob1Y + ","
						// knob2
						+ knob2Size + "," + knob2X + "," + knob2Y + ","
						// knob3
						+ knob3Size + "," + knob3X + "," + knob3Y + ",");
					// 設定ファイル読み込み
					GameStorage.loadSettings();
					// シーン移行
					sceneManager.setScreen(new TitleScene(sceneManager));
					// A scene change is already requested here, so the state goes straight to NONE
					// without passing through END.
					state = STATE_NONE;
				}

				// Flipping compact also moves the toggle rectangle so it matches the panel that
				// present draws for the new mode.
				if (toggleClicked && Collision.contains(toggleButton, touchPoint)) {
					GameAssets.playSound("click");
					if (compact) {
						compact = false;
						toggleButton.position.y = 7.75f;
						toggleButton.width = screenWidth;
					} else {
						compact = true;
						toggleButton.position.y = screenHeight - 6.5f;
						toggleButton.width = 5.5f;
					}
				}

				// スライダー値の確定
				if (e.pointerId == volumePointer) {
					volumePointer = -1;
					volumeDragged = false;
					GameStorage.soundVolume = new BigDecimal(String.valueOf((volume - minSliderX) / 10f))
						.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					GameAssets.playSound("click");
				}
				if (e.pointerId == speedPointer) {
					speedPointer = -1;
					speedDragged = false;
				}
				// Any release clears these flags, so lifting a different finger cancels a pending
				// button press.
				resetPressed = false;
				backPressed = false;
				toggleClicked = false;

				// パッド処理
				if (knob1Held && e.pointerId == knob1Pointer) {
					knob1.position.set(knob1X - knob1Size / 2, knob1Y - knob1Size / 2);
					knob1Pointer = -1;
					knob1Held = false;
					knob1Pinched = false;
					knob1HoldTime = 0;
				}
				// Resizes the hit rectangle and makes the current size the base, so the next pinch
				// grows from where this one stopped.
				if (e.pointerId == knob1Pointer2) {
					knob1Pointer2 = -1;
					knob1.width = knob1Size;
					knob1.height = knob1Size;
					knob1BaseSize = knob1Size;
					knob1HoldTime = 0;
				}
				if (knob2Held && e.pointerId == knob2Pointer) {
					knob2.position.set(knob2X - knob2Size / 2, knob2Y - knob2Size / 2);
					knob2Pointer = -1;
					knob2Held = false;
					knob2Pinched = false;
					knob2HoldTime = 0;
				}
				if (e.pointerId == knob2Pointer2) {
					knob2Pointer2 = -1;
					knob2.width = knob2Size;
					knob2.height = knob2Size;
					knob2BaseSize = knob2Size;
					knob2HoldTime = 0;
				}

				if (knob3Held && e.pointerId == knob3Pointer) {
					knob3.position.set(knob3X - knob3Size / 2, knob3Y - knob3Size / 2);
					knob3Pointer = -1;
					knob3Held = false;
					knob3Pinched = false;
					knob3HoldTime = 0;
				}
				if (e.pointerId == knob3Pointer2) {
					knob3Pointer2 = -1;
					knob3.width = knob3Size;
					knob3.height = knob3Size;
					knob3BaseSize = knob3Size;
					knob3HoldTime = 0;
				}
			}
		}

		// 長押し
		if (knob1Held && !knob1Pinched && knob1Pointer2 == -1) {
			// Only a single held finger counts toward the hold time. After more than 1 s the pad
			// enters move mode and vibrate(100) is called; a second finger stops the timer.
			knob1HoldTime += deltaTime;
			if (knob1HoldTime > 1f) {
				knob1Pinched = true;
				vibrate(100);
			}
		}
		if (knob2Held && !knob2Pinched && knob2Pointer2 == -1) {
			knob2HoldTime += deltaTime;
			if (knob2HoldTime > 1f) {
				knob2Pinched = true;
				vibrate(100);
			}
		}
		if (knob3Held && !knob3Pinched && knob3Pointer2 == -1) {
			knob3HoldTime += deltaTime;
			if (knob3HoldTime > 1f) {
				knob3Pinched = true;
				vibrate(100);
			}
		}
		// pinch zoom
		if (!knob1Pinched && knob1Pointer != -1 && knob1Pointer2 != -1) {
			// The size follows the change in finger distance. With a base of 3, a start distance
			// of 2 and a current distance of 3.5, the result is 3 + 1.5 = 4.5; the size never
			// falls below 0.5.
			knob1Size = roundedDistance(pointer1X - pointer2X, pointer1Y - pointer2Y) - knob1PinchDistance + knob1BaseSize;
			if (knob1Size < 0.5f)
				knob1Size = 0.5f;
		}
		if (!knob2Pinched && knob2Pointer != -1 && knob2Pointer2 != -1) {
			knob2Size = roundedDistance(pointer3X - pointer4X, pointer3Y - pointer4Y) - knob2PinchDistance + knob2BaseSize;
			if (knob2Size < 0.5f)
				knob2Size = 0.5f;
		}
		if (!knob3Pinched && knob3Pointer != -1 && knob3Pointer2 != -1) {
			knob3Size = roundedDistance(pointer5X - pointer6X, pointer5Y - pointer6Y) - knob3PinchDistance + knob3BaseSize;
			if (knob3Size < 0.5f)
				knob3Size = 0.5f;
		}
	}

	/**
	 * 整数演算による2点間距離の近似値
	 */
	private float roundedDistance(float width, float height) {
		// キャストして整数で対応する
		int w = (int) (width * 100);
		// Values are scaled to hundredths and truncated, so any part below 0.01 is lost before the
		// integer arithmetic.
		int h = (int) (height * 100);
		if (w < 0)
			w = -w;
		if (h < 0)
			h = -h;
		int max, min;
		if (w < h) {
			min = w;
			max = h;
		} else {
			min = h;
			max = w;
		}
		// Estimates the square root of w² + h² as (1007·max + 441·min) / 1024, with a smaller max
		// term when max < 16·min. Adding 512 rounds the shift by 10. For 3 and 4: 402800 + 132300
		// - 16000 + 512 = 519612, and 519612 >> 10 = 507, which returns 5.07.
		int sum = max * 1007 + min * 441;
		if (max < (min << 4))
			sum -= max * 40;
		sum += 512;
		sum >>= 10;
		// 計算誤差があって末尾の数値が変化する
		return sum / 100f;
	}

	@Override
	public void present(float deltaTime) {
		// Draws in layers: map, dim filter, panels, text, then sliders and pads, each in its own
		// batch so that later ones appear on top.
		GL10 g = glProvider.getGL();
		g.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.setViewportAndMatrices();

		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glEnable(GL10.GL_BLEND);
		// GL_ONE with one-minus-source-alpha is the blend mode for textures whose colour is
		// already premultiplied by alpha.
		g.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// マップ描画
		spriteBatch.beginBatch(GameAssets.tipsImage);
		g.glColor4f(1, 1, 1, 1);
		drawItems();
		spriteBatch.endBatch();

		// フィルタ描画
		spriteBatch.beginBatch(GameAssets.tipsImage);
		// A full-screen filter sprite at 0.7 tint darkens the map behind the controls.
		g.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
		spriteBatch.drawSprite(centerX, centerY, screenWidth, screenHeight, (Glyph) GameAssets.filterSprites.get(0));
		spriteBatch.endBatch();

		// UI描画
		spriteBatch.beginBatch(GameAssets.tipsImage);
		g.glColor4f(1, 1, 1, 1);
		if (!compact) {
			// ボタン
			drawPanel(minSliderX - 0.375f, screenHeight - 1, minSliderX + 4.625f, screenHeight - 1.5f, resetPressed);
			// Corners are given as (left, top) and (right, bottom); this pair places the back
			// panel from x 6 to 11 over the back button rectangle.
			drawPanel(minSliderX + 5.375f, screenHeight - 1, minSliderX + 10.375f, screenHeight - 1.5f, backPressed);
			// volumeUI
			spriteBatch.drawSprite(minSliderX + 1.625f, screenHeight - 2.75f, 4, 1, (Glyph) GameAssets.uiTips.get(8));
			spriteBatch.drawSprite(screenWidth - 1.75f, screenHeight - 2.75f, 3, 1, (Glyph) GameAssets.uiTips.get(8));
			spriteBatch.drawSprite(minSliderX + 10f / 2, screenHeight - 4.25f, 10, 1.5f, (Glyph) GameAssets.uiTips.get(8));
			// speedUI
			spriteBatch.drawSprite(minSliderX + 1.625f, screenHeight - 5.75f, 4, 1, (Glyph) GameAssets.uiTips.get(8));
			spriteBatch.drawSprite(screenWidth - 1.75f, screenHeight - 5.75f, 3, 1, (Glyph) GameAssets.uiTips.get(8));
			spriteBatch.drawSprite(minSliderX + 10f / 2, screenHeight - 7.25f, 10, 1.5f, (Glyph) GameAssets.uiTips.get(8));
			// controllerUI
			drawPanel(minSliderX - 0.375f, screenHeight - 9.25f, minSliderX + 10.375f, screenHeight - 9.75f, toggleClicked);
		} else {
			// Compact mode draws a large help panel and a small panel for the moved toggle button.
			drawPanel(minSliderX - 0.375f, screenHeight - 1, minSliderX + 10.375f, screenHeight - 4.5f, false);
			drawPanel(minSliderX - 0.375f, screenHeight - 5.5f, minSliderX + 4.625f, screenHeight - 6, toggleClicked);
		}
		spriteBatch.endBatch();

		// フォント描画
		spriteBatch.beginBatch(GameAssets.fontImage);
		g.glColor4f(1, 1, 1, 1);
		if (!compact) {
			GameAssets.fontData.drawText(spriteBatch, "重置", GameAssets.fontData.centerX(spriteBatch, "重置", 0.9f, minSliderX
				+ 2.125f), screenHeight - 1.3f, 0.9f);
			GameAssets.fontData.drawText(spriteBatch, "返回", GameAssets.fontData.centerX(spriteBatch, "返回", 0.9f, minSliderX
				+ 7.875f), screenHeight - 1.3f, 0.9f);
			// volumeUI
			GameAssets.fontData.drawText(spriteBatch, "音量", GameAssets.fontData.centerX(spriteBatch, "音量", 0.9f, minSliderX
				+ 1.625f), screenHeight - 2.8f, 0.9f);
			// Shows the same two-place rounded value that the back handler stores.
			String vol = Float.toString(new BigDecimal(String.valueOf((volume - minSliderX) / 10f)).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue());
			GameAssets.fontData.drawText(spriteBatch, vol, GameAssets.fontData.centerX(spriteBatch, vol, 0.9f,
				screenWidth - 1.75f), screenHeight - 2.8f, 0.9f);
			// speedUI
			GameAssets.fontData.drawText(spriteBatch, "文字速度", GameAssets.fontData.centerX(spriteBatch, "文字速度", 0.9f, minSliderX
				+ 1.625f), screenHeight - 5.8f, 0.9f);
			String spd = Float.toString(new BigDecimal(String.valueOf((speed - minSliderX) / 10f)).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue());
			GameAssets.fontData.drawText(spriteBatch, spd, GameAssets.fontData.centerX(spriteBatch, spd, 0.9f,
				screenWidth - 1.75f), screenHeight - 5.8f, 0.9f);
			// controllerUI
			GameAssets.fontData.drawText(spriteBatch, "十字键、按钮的调整方法", GameAssets.fontData.centerX(spriteBatch,
				"十字键、按钮的调整方法",
				0.9f,
				centerX), screenHeight - 9.55f, 0.9f);
		} else {
			GameAssets.fontData.drawText(spriteBatch, "返回", GameAssets.fontData.centerX(spriteBatch, "返回", 0.9f, minSliderX
				+ 2.125f), screenHeight - 5.8f, 0.9f);
			// controllerUI
			GameAssets.fontData.drawText(spriteBatch, "通过两指缩放和拉伸来调整大小。\n长按后，\n按着按键移动来调整位置。",
				1,
				screenHeight - 1.5f,
				0.8f);
		}
		spriteBatch.endBatch();

		// ボタン描画
		spriteBatch.beginBatch(GameAssets.controllerImage);
		if (!compact) {
			// Ten 1-unit tiles centred at 1.125 to 10.125 cover exactly 0.625 to 10.625, which is
			// the range the knob can take.
			for (int j = 0; j < 10; j++) {
				spriteBatch.drawSprite(minSliderX + 0.5f + j, screenHeight - 4.25f, 1, 1.5f, GameAssets.sliderTrack);
			}
			spriteBatch.drawSprite(0.5f + 10.25f - 0.078125f, screenHeight - 4.25f, 0.09375f, 1.5f, GameAssets.sliderTrackEnd);
			// The knob is placed using the slider value itself as its x coordinate.
			spriteBatch.drawSprite(volume - 1.25f / 5, screenHeight - 4.25f, 2.25f, 1.5f, GameAssets.sliderKnob);

			for (int j = 0; j < 10; j++) {
				spriteBatch.drawSprite(minSliderX + 0.5f + j, screenHeight - 7.25f, 1, 1.5f, GameAssets.sliderTrack);
			}
			spriteBatch.drawSprite(0.5f + 10.25f - 0.078125f, screenHeight - 7.25f, 0.09375f, 1.5f, GameAssets.sliderTrackEnd);
			spriteBatch.drawSprite(speed - 1.25f / 5, screenHeight - 7.25f, 2.25f, 1.5f, GameAssets.sliderKnob);
		}

		// Pads are drawn from their live centre and size, so resizing and moving show up before
		// the hit rectangle is updated on release.
		spriteBatch.drawSprite(knob1X, knob1Y, knob1Size, knob1Size, GameAssets.controllerPad);
		// The sprite changes while a pad is in move mode.
		if (!knob2Pinched) {
			spriteBatch.drawSprite(knob2X, knob2Y, knob2Size, knob2Size, GameAssets.buttonThree);
		} else {
			spriteBatch.drawSprite(knob2X, knob2Y, knob2Size, knob2Size, GameAssets.buttonOne);
		}
		if (!knob3Pinched) {
			spriteBatch.drawSprite(knob3X, knob3Y, knob3Size, knob3Size, GameAssets.buttonFour);
		} else {
			spriteBatch.drawSprite(knob3X, knob3Y, knob3Size, knob3Size, GameAssets.buttonTwo);
		}
		spriteBatch.endBatch();
	}

	/**
	 * Converts both corners to screen space, fills the panel with glyph 8 (or 9 when pushed), then
	 * edges it with 1-unit tiles: glyphs 0 to 2 along the top, 6 and 7 down the sides, and 3 to 5
	 * along the bottom. For a 5 by 0.5 panel the top row is one corner, four edge tiles and
	 * another corner, with no side tiles because round(0.5) - 1 = 0.
	 */
	private void drawPanel(float x1, float y1, float x2, float y2, boolean pushed) {
		float x1s = toScreenX(x1);
		float x2s = toScreenX(x2);
		float y1s = toScreenY(y1);
		float y2s = toScreenY(y2);
		float w = x2s - x1s;
		float h = y1s - y2s;

		if (!pushed)
			spriteBatch.drawSprite(x1s + w / 2, y1s - h / 2, w - 0.4f, h + 0.5f, (Glyph) GameAssets.uiTips.get(8));
		else
			spriteBatch.drawSprite(x1s + w / 2, y1s - h / 2, w - 0.4f, h + 0.5f, (Glyph) GameAssets.uiTips.get(9));

		spriteBatch.drawSprite(x1s, y1s, 1, 1, (Glyph) GameAssets.uiTips.get(0));
		for (int j = 0; j < Math.round(w) - 1; j++) {
			spriteBatch.drawSprite(x1s + 1 + j, y1s, 1, 1, (Glyph) GameAssets.uiTips.get(1));
		}
		spriteBatch.drawSprite(x2s, y1s, 1, 1, (Glyph) GameAssets.uiTips.get(2));

		for (int j = 0; j < Math.round(h) - 1; j++) {
			spriteBatch.drawSprite(x1s, y1s - j - 1, 1, 1, (Glyph) GameAssets.uiTips.get(6));
			spriteBatch.drawSprite(x2s, y1s - j - 1, 1, 1, (Glyph) GameAssets.uiTips.get(7));
		}

		spriteBatch.drawSprite(x1s, y2s, 1, 1, (Glyph) GameAssets.uiTips.get(3));
		for (int j = 0; j < Math.round(w) - 1; j++) {
			spriteBatch.drawSprite(x1s + 1 + j, y2s, 1, 1, (Glyph) GameAssets.uiTips.get(4));
		}
		spriteBatch.drawSprite(x2s, y2s, 1, 1, (Glyph) GameAssets.uiTips.get(5));
	}

	private float toScreenX(float worldX) {
		// Offsets by the camera's distance from the centre, so when the camera sits at centerX
		// worldX is returned unchanged.
		return camera.position.x + worldX - centerX;
	}

	private float toScreenY(float worldY) {
		return camera.position.y + worldY - centerY;
	}

	/**
	 * Draws the layers in list order so later layers cover earlier ones. Row 0 is drawn at the top
	 * because y is flipped with gridHeight - y.
	 */
	private void drawItems() {
		// マップのセル値に応じてタイルを描画（1000超2000未満はアイテム）
		for (int manyLayers = 0; manyLayers < grid.size(); manyLayers++) {
			for (int y = 0; y < ((ArrayList) grid.get(manyLayers)).size(); y++) {
				for (int x = 0; x < ((ArrayList) ((ArrayList) grid.get(manyLayers)).get(y)).size(); x++) {
					int cellValue = ((Integer) ((ArrayList) ((ArrayList) grid.get(manyLayers)).get(y)).get(x)).intValue();
					if (cellValue == 0)
						continue;
					// 1001 to 1999 are item tiles indexed by value minus 1000, so 1005 uses
					// itemTips entry 5. Values below 1000 index mapTips directly, and 1000 or 2000
					// and above are not drawn.
					if (cellValue > 1000 && cellValue < 2000) {
						cellValue -= 1000;
						Glyph tile = (Glyph) GameAssets.itemTips.get(cellValue);
						spriteBatch.drawSprite(x + tile.offsetX - gridOffsetX, gridHeight - y - tile.offsetY - gridOffsetY, tile.width, tile.height,
							tile);
					} else if (cellValue < 1000) {
						Glyph tile = (Glyph) GameAssets.mapTips.get(cellValue);
						spriteBatch.drawSprite(x + tile.offsetX - gridOffsetX, gridHeight - y - tile.offsetY - gridOffsetY, tile.width, tile.height,
							tile);
					}
				}
			}
		}
	}

	/**
	 * The lifecycle hooks are empty. Pad and speed edits persist only through saveSettings on back
	 * or reset, so until then they exist only in this screen's fields.
	 */
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void dispose() {
	}
}
