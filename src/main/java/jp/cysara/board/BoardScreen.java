package jp.cysara.board;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.framework.MapFile;
import jp.cysara.engine.framework.TouchEvent;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.font.Camera;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.font.Texture;
import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.engine.framework.ui.Screen;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;

/**
 * Keypad screen: twelve slots in a 4x3 grid, typed digits collect in state.enteredCode and the slot mapped
 * to 11 submits them. Touch routing depends on which EventPlayer overlay is up.
 */
public class BoardScreen extends Screen {

	EventPlayer state;
	// View
	BoardRenderer renderer;
	// Input
	Camera viewport;
	Vec2 touchPoint;
	// Assets
	Texture safeTexture; // Background texture
	ArrayList sprites; // Sprites cut from the safe texture.

	// World size.
	final float cellWidth = 9f * 1.25f;
	final float cellHeight = 18f;

	// UI Rect objects.
	ArrayList buttonRects; // Choice buttons.
	Rect backRect; // Return button.
	ArrayList gridRects; // 12 keypad slots.
	SpriteBatch batch;
	ArrayList dataList;

	public BoardScreen(MapFile game, long seconds, MapEntry mapEntry) {
		super(game);
	
		this.viewport = new Camera(glProvider, cellWidth, cellHeight);
		this.touchPoint = new Vec2();
		this.batch = new SpriteBatch(glProvider, 10000);
		this.state = new EventPlayer(this, game, seconds, mapEntry);
		this.dataList = mapEntry.links;
		// Serves as the message-box hit area; choice handling resets its height to 9 after a pick.
		state.textBox = new Rect(0, 0, 9 * 1.25f, 9f);
	
		// Setup choice button hit boxes.
		buttonRects = new ArrayList();
		// Six rows spaced 2 units apart from y = 15 down to y = 5; handleDialogTouches indexes
		// these by choice number, so more than six choices would overrun the list.
		for (int i = 0; i < 6; i++) {
			buttonRects.add(new Rect(1f, 15 - i * 2, 9f, 1.5f));
		}
		backRect = new Rect(8f, 16f, 3f, 1.5f);
		// Setup grid hit boxes.
		gridRects = new ArrayList();
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 4; x++) {
				// Row 0 sits at y = 10.5, row 2 at 4.5; index is y * 4 + x, so slot 3 is the
				// top-right cell.
				gridRects.add(new Rect(x * 3 + 0, 10.5f - y * 3, 2.5f, 2.5f));
			}
		}
		// Drops touches queued before this screen so a press from the previous screen does not
		// land on a key.
		game.getInput().getTouchEvents().clear();
	}

	@Override
	public void update(float delta) {
		// Caps the step at 0.1 s so a long frame gap does not jump fades or text timers.
		if (delta > 0.1f) {
			delta = 0.1f;
		}
		// Only one handler runs per frame; the message overlay takes priority over the item
		// overlay.
		if (!EventPlayer.messageActive && !EventPlayer.itemMessageActive) {
			handleTouches(delta); // Handle keypad input
		} else if (EventPlayer.messageActive) {
			handleDialogTouches(delta); // Handle text advancement
		} else if (EventPlayer.itemMessageActive) {
			handleResultTouches(delta); // Handle result overlay dismissal
		}
		state.update(delta);
	}

	public void handleTouches(float delta) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent touch = (TouchEvent) touches.get(i);
			if (touch.type == 0) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);

				if (Collision.contains(backRect, touchPoint)) {
					// Arms the return button; it fires on touch up only while still armed, so
					// press and release must both land on it.
					state.backPressed = true;
				}

				// Handle 12 grid buttons.
				for (int j = 0; j < gridRects.size(); j++) {
					// Slot 3 has no key and never registers. Only the first hit slot is marked.
					if (Collision.contains((Rect) gridRects.get(j), touchPoint) && j != 3) {
						state.keyPressed.set(j, true);
						break;
					}
				}
			}

			if (touch.type == 2) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);
			}

			if (touch.type == 1) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);

				if (state.backPressed) {
					if (Collision.contains(backRect, touchPoint)) {
						GameAssets.playSound("click");
						// Start fade out, from where the opening fade-in has got to: that one
						// stops, or reaching its new target would end the fade-out at once.
						state.densityFadingIn = false;
						state.densityTarget = 1.0f;
						state.densityStep = 0.02f;
						state.densityFadingOut = true;
						state.returnPending = true;
					}
				}

				for (int j = 0; j < gridRects.size(); j++) {
					// Only slots that were pressed on touch down.
					if (((Boolean) state.keyPressed.get(j)).booleanValue()) {
						if (Collision.contains((Rect) gridRects.get(j), touchPoint)) {
							GameAssets.playSound("kachi06");

							// --- KEYPAD LOGIC ---
							// 0 Index Mapping:
							int dataValue = j;
							// Slots 4..6 keep their index as the digit, slot 11 stays 11 and acts
							// as enter. Example: pressing slots 0, 5, 0, 4, 0 then 11 submits
							// "15141".
							if (j >= 0 && j <= 2)
								dataValue = j + 1; // slots 0,1,2 to 1,2,3
							else if (j == 7)
								dataValue = 0; // slot 7 to 0
							else if (j >= 8 && j <= 10)
								dataValue = j - 1; // slots 8,9,10 to 7,8,9

							// --- HANDLE PUZZLE LOGIC ---
							if (dataValue != 11) {
								// Append the digit.
								state.enteredCode += dataValue;

							} else {
								// Enter button pressed - process code!

								if (state.safeCode.equals(state.enteredCode)) {
                                    state.startTimeline("GETDEGAUSSER");
								} else {
                                    state.startMessage(5);
								}
								// Clear for the next puzzle
								state.enteredCode = "";
							}
						}
					}
				}
				// Every release clears the armed state and all press marks, even off target, so a
				// drag off a key cancels it.
				state.backPressed = false;
				for (int j = 0; j < gridRects.size(); j++) {
					state.keyPressed.set(j, false);
				}
			}
		}
	}

	public void handleDialogTouches(float delta) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent touch = (TouchEvent) touches.get(i);

			if (touch.type == 0) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);

				// Press on the message box.
				if (Collision.contains(state.textBox, touchPoint)) {
					state.textBoxPressed = true;
					return;
				}

				// Handle choice buttons.
				if (state.hasChoices && state.textElapsed >= GameStorage.charSpeed * state.currentLine.length() && state.lines.size() <= 1 && !Boolean.parseBoolean((String) state.currentMessage.get(4))) {
					// choices holds label/tag pairs, so the count of buttons is size / 2.
					for (int j = 0; j < state.choices.size() / 2; j++) {
						if (Collision.contains((Rect) buttonRects.get(j), touchPoint)) {
							state.choicePressed.set(j, true);
							return;
						}
					}
				}
			}

			// --- TOUCH UP ---
			if (touch.type == 1) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);
				if (state.textBoxPressed && Collision.contains(state.textBox, touchPoint)) {
					state.advanceText(); // Advance to next line or end message box.
				}
				state.textBoxPressed = false;

				// Handle choice buttons.
				if (state.hasChoices && state.textElapsed >= GameStorage.charSpeed * state.currentLine.length() && state.lines.size() <= 1 && !Boolean.parseBoolean((String) state.currentMessage.get(4))) {
					for (int j = 0; j < state.choices.size() / 2; j++) {
						if (((Boolean) state.choicePressed.get(j)).booleanValue() && Collision.contains((Rect) buttonRects.get(j), touchPoint)) {
							state.textBox.height = 9f;
							GameAssets.playSound("click");
							String tag = (String) state.choices.get(j * 2 + 1);

							// "HIDE" starts a slower fade (step 0.01) and switches to global state
							// 11; clearing touches stops later events this frame from acting on
							// the new state, and len follows it so the loop ends there.
							if (tag.equals("HIDE")) {
								state.hasChoices = false;
								state.advanceText();

								state.densityFadingOut = true;
								state.densityStep = 0.01f;
								state.densityTarget = 1.0f;
								state.filterType = 0;
								state.fadeTimer = 0f;

								EventPlayer.state = 11;
								touches.clear();
								len = 0;

							} else if (tag.equals("null")) {
								state.hasChoices = false;
								state.advanceText();
							} else {
								state.hasChoices = false;
								state.advanceText();
								// Start the event for the chosen tag.
								state.tmpEvents.clear();

								// The event key is the tag plus its current flag value from
								// GameStorage, so repeat picks can reach different events.
								state.tmpEvents.add(tag + "_" + GameStorage.flags.get(tag));
								state.startEvent(state.tmpEvents, null, 5);
							}
						}
					}

					// Reset choice flags.
					for (int k = 0; k < state.choices.size() / 2; k++) {
						state.choicePressed.set(k, false);
					}
				}
			}
		}
	}

	/** Touch input while item acquisition result is shown. */
	public void handleResultTouches(float delta) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent touch = (TouchEvent) touches.get(i);

			if (touch.type == 0) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);

				// Press on the message box.
				if (Collision.contains(state.textBox, touchPoint)) {
					state.textBoxPressed = true;
					return;
				}
			}

			if (touch.type == 1) {
				touchPoint.set(touch.x, touch.y);
				viewport.touchToWorld(touchPoint);
				if (state.textBoxPressed && Collision.contains(state.textBox, touchPoint)) {
                    // Release on the box after pressing it starts the result overlay fade out.
                    state.markItemFadeOut();
				}
				state.textBoxPressed = false;
			}
		}
	}

	@Override
	public void present(float delta) {
		renderer.draw();
	}

	@Override
	public void dispose() {
	}

	// Load textures and build sprite sub-regions.
	@Override
	public void resume() {
		// Background texture.
		safeTexture = new Texture(glGame, "img/detail/safe.png", true);
		// Create 15 Glyph sub-regions from the safe texture (0..14).
		sprites = new ArrayList();
		// Background region 540x805; the 12 following regions are a 3-wide, 4-tall block of 120px
		// keys at a 144px pitch, giving indices 1..12.
		sprites.add(new Glyph(safeTexture, 0, 0, 540, 805));
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 3; x++) {
				sprites.add(new Glyph(safeTexture, x * 144 + 576, y * 144 + 144, 120, 120));
			}
		}
		// Indices 13 and 14 are the up and down key caps used by the renderer.
		sprites.add(new Glyph(safeTexture, 576, 0, 120, 120));
		sprites.add(new Glyph(safeTexture, 576 + 144, 0, 120, 120));
		renderer = new BoardRenderer(glProvider, batch, state, safeTexture, sprites);
	}

	@Override
	public void pause() {
	}

}
