package jp.cysara.board;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.font.Camera;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.font.Texture;
import jp.cysara.a.a.ui.GlProvider;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;

/** * Draws the keypad screen: background, keys, overlays and message windows.
 * Keeps GL drawing separate from game state. */
public class BoardRenderer {
	GL10 gl;
	GlProvider context;
	EventPlayer state;
	Camera viewport;
	SpriteBatch batch;
	Texture background;
	ArrayList frames;

	public BoardRenderer(GlProvider context, SpriteBatch batch, EventPlayer state, Texture background, ArrayList frames) {
		this.context = context;
		this.state = state;
		// Same view size as BoardScreen's camera, so touch unprojection matches what is drawn.
		this.viewport = new Camera(context, 9 * 1.25f, 18f);
		this.batch = batch;
		this.background = background;
		this.frames = frames;
		viewport.position.x = state.camera.position.x;
		// Start-up offset of -2 is overwritten by draw, which sets y to the target itself.
		viewport.position.y = state.camera.position.y - 2;
	}

	public void draw() {
		viewport.position.x = state.camera.position.x;
		viewport.position.y = state.camera.position.y;

		gl = context.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		viewport.setViewportAndMatrices();
		gl.glEnable(GL10.GL_BLEND);
		// Source factor 1 with one-minus-source-alpha expects premultiplied colour, which is why
		// overlays pass density into all four colour channels.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 1. Draw Background
		batch.beginBatch(background);
		gl.glColor4f(1, 1, 1, 1);
		// Full view width, height keeps the 540x805 aspect ratio
		batch.drawSprite(viewport.position.x, viewport.position.y, 9f * 1.25f, 16.770834f, (Glyph) frames.get(0));

		// 2. Draw the 12-slot keypad
		int frameIndex = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 4; col++) {
				// Slot 3 has no key.
				if (frameIndex == 3) {
					frameIndex++;
					continue;
				}

				// Pressed or released key frame.
				if (((Boolean) state.keyPressed.get(frameIndex)).booleanValue()) {
					// Draw offsets are centres: gridRect x of col * 3 plus half of 2.5 gives col *
					// 3 + 1.25, and its y of 10.5 - row * 3 plus 1.25 gives 11.75 - row * 3.
					batch.drawSprite(toScreenX((col * 3 + 1.25f)), toScreenY(11.75f - row * 3), 2.5f, 2.5f, (Glyph) frames.get(14));
				} else {
					batch.drawSprite(toScreenX((col * 3 + 1.25f)), toScreenY(11.75f - row * 3), 2.5f, 2.5f, (Glyph) frames.get(13));
				}
				frameIndex++;
			}
		}
		// Digit labels go over the key caps in the same positions; frames 1..9 cover the 3x3 left
		// block.
		batch.drawSprite(toScreenX(1.25f), toScreenY(11.75f), 2.5f, 2.5f, (Glyph) frames.get(1));
		batch.drawSprite(toScreenX(4.25f), toScreenY(11.75f), 2.5f, 2.5f, (Glyph) frames.get(2));
		batch.drawSprite(toScreenX(7.25f), toScreenY(11.75f), 2.5f, 2.5f, (Glyph) frames.get(3));
		batch.drawSprite(toScreenX(1.25f), toScreenY(8.75f), 2.5f, 2.5f, (Glyph) frames.get(4));
		batch.drawSprite(toScreenX(4.25f), toScreenY(8.75f), 2.5f, 2.5f, (Glyph) frames.get(5));
		batch.drawSprite(toScreenX(7.25f), toScreenY(8.75f), 2.5f, 2.5f, (Glyph) frames.get(6));
		batch.drawSprite(toScreenX(1.25f), toScreenY(5.75f), 2.5f, 2.5f, (Glyph) frames.get(7));
		batch.drawSprite(toScreenX(4.25f), toScreenY(5.75f), 2.5f, 2.5f, (Glyph) frames.get(8));
		batch.drawSprite(toScreenX(7.25f), toScreenY(5.75f), 2.5f, 2.5f, (Glyph) frames.get(9));

		// Frames 10 and 11 sit in the fourth column, middle and bottom rows, above slots 7 and 11.
		batch.drawSprite(toScreenX(10.25f), toScreenY(8.75f), 2.5f, 2.5f, (Glyph) frames.get(10));
		batch.drawSprite(toScreenX(10.25f), toScreenY(5.75f), 2.5f, 2.5f, (Glyph) frames.get(11));
		batch.endBatch();

		// 3. Draw fog overlay
		batch.beginBatch(GameAssets.tipsImage);
		// Alpha equals colour so the premultiplied blend fades the overlay out at density 0.
		gl.glColor4f(state.fogDensity, state.fogDensity, state.fogDensity, state.fogDensity);
		batch.drawSprite(viewport.position.x, viewport.position.y, 9f * 1.25f, 18f, (Glyph) GameAssets.filterSprites.get(state.fogFilter));
		batch.endBatch();

		// 4. Draw filter overlay
		batch.beginBatch(GameAssets.tipsImage);
		gl.glColor4f(state.density, state.density, state.density, state.density);
		batch.drawSprite(viewport.position.x, viewport.position.y, 9f * 1.25f, 18f, (Glyph) GameAssets.filterSprites.get(state.filterType));
		batch.endBatch();

		// --- RETURN BUTTON ---
		batch.beginBatch(GameAssets.tipsImage);
		gl.glColor4f(1f, 1f, 1f, 1f);
		// Matches backRect (x 8..11, y 16..17.5); the armed state draws it highlighted.
		drawBorderedBox(8.0f, 17.5f, 11.0f, 17.0f, state.backPressed);
		batch.endBatch();
		batch.beginBatch(GameAssets.fontImage);
		gl.glColor4f(1f, 1f, 1f, 1f);
		// Center text inside the box
		GameAssets.fontData.drawText(batch, "返回", toScreenX(GameAssets.fontData.centerX(batch, "返回", 0.9f, 9.5f)),
				toScreenY(17.2f), 0.9f);
		batch.endBatch();

		// =========================================================================
		// --- LAYER 1: SPEAKER PORTRAIT ---
		// =========================================================================
		if (EventPlayer.messageActive) {
			// A prefix holding "null" means no portrait, so the whole layer is skipped.
			if (state.speakerPrefix.indexOf("null") == -1) {
				batch.beginBatch(GameAssets.graphicsImage);
				gl.glColor4f(1f, 1f, 1f, 1f);
				batch.drawSprite(toScreenX(2.50625f), toScreenY(8.45f), 5.3125f, 7.5f,
						(Glyph) GameAssets.graphics.get(state.speakerPrefix));
				batch.drawSprite(toScreenX(2.50625f), toScreenY(10.65f), 5.3125f, 3.125f,
						(Glyph) GameAssets.graphics.get(state.speakerFull));
				batch.endBatch();
			}

			// =========================================================================
			// --- LAYER 2: TEXT WINDOW FRAME ---
			// =========================================================================
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1f, 1f, 1f, 1f);

			// --- 1. DRAW DIALOG BOX (MESSAGE WINDOW) ---
			// Main Window Box
			drawBorderedBox(0.125f, 4.5f, 11.125f, 0.5f, false);

			// Speaker Name Tag Box
			if (state.speaker.indexOf("你") == -1) {
				drawBorderedBox(0.125f, 5.65f, 5.125f, 5.15f, false);
			}
			batch.endBatch();

			// =========================================================================
			// --- LAYER 3: FONT TEXT LABELS ---
			// =========================================================================
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1f, 1f, 1f, 1f);

			// Message
			GameAssets.fontData.drawWrapped(batch, state.currentLine, toScreenX(state.textOffsetX), toScreenY(4.0f),
					viewport.position.x - 5.625f, 0.9f, state.textElapsed);

			// Name Tag
			if (state.speaker.indexOf("你") == -1) {
				GameAssets.fontData.drawText(batch, state.speaker,
						GameAssets.fontData.centerX(batch, state.speaker, 0.9f,
								toScreenX(2.625f)),
						toScreenY(5.35f), 0.9f);
			} else {
				GameAssets.fontData.drawText(batch, "　",
						GameAssets.fontData.centerX(batch, state.speaker, 0.9f,
								toScreenX(3.125f)),
						toScreenY(5.35f), 0.9f);
			}
			batch.endBatch();

			// =========================================================================
			// --- LAYER 4: WAIT CURSOR ---
			// =========================================================================
			batch.beginBatch(GameAssets.controllerImage);
			gl.glColor4f(1f, 1f, 1f, 1f);

			// Draw waiting arrow cursor below the dialogue text
			Glyph cursor = GameAssets.cursorAnim.getKeyFrame(state.elapsed, 0);
			batch.drawSprite(toScreenX(5.625f), toScreenY(0.6f), 0.9f, 0.4f, cursor);
			batch.endBatch();
		}

		// Same readiness test as the touch handler: the choice boxes wait while the message chains
		// on (index 4), as on the map.
		if (state.hasChoices && state.textElapsed >= GameStorage.charSpeed * state.currentLine.length()
				&& state.lines.size() <= 1
				&& !Boolean.parseBoolean((String) state.currentMessage.get(4))) {
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1f, 1f, 1f, 1f);

			// Choice Boxes
			for (int i = 0; i < state.choices.size() / 2; i++) {
				// In room3-1 the fourth box is not drawn.
				if (i == 3 && state.eventName.indexOf("room3-1") != -1)
					continue;
				// Box spans y 16 - 2i down to 15.5 - 2i, giving a 0.5-tall border around
				// buttonRects row i.
				drawBorderedBox(1.125f, 16 - i * 2, 10.125f, 15.5f - i * 2, ((Boolean) state.choicePressed.get(i)).booleanValue());
			}
			batch.endBatch();

			// Independent Text Drawing
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1f, 1f, 1f, 1f);

			// DRAW THE TEXT INSIDE THE BUTTONS
			for (int i = 0; i < state.choices.size() / 2; i++) {
				GameAssets.fontData.drawText(batch, (String) state.choices.get(i * 2), toScreenX(0.2f * 10),
						toScreenY(15.7f - i * 2), 0.9f);
			}

			batch.endBatch();
		}

		if (EventPlayer.itemMessageActive) {
			// Draw the item result text.
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(state.fadeProgress, state.fadeProgress, state.fadeProgress, state.fadeProgress);
			GameAssets.fontData.drawBlock(batch, state.currentItemLine, toScreenX(0.2f * 6.25f), toScreenY(13.5f),
					viewport.position.x - 5.625f, 1.0f);
			batch.endBatch();

			// The cursor appears only once the text has fully faded in.
			if (state.fadeProgress >= 1.0f) {
				batch.beginBatch(GameAssets.controllerImage);
				gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
				// Waiting cursor.
				Glyph cursor = GameAssets.cursorAnim.getKeyFrame(state.elapsed, 0);
				batch.drawSprite(toScreenX(5.625f), toScreenY(3.6f), 0.9f, 0.4f, cursor);
				batch.endBatch();
			}
		}
		gl.glDisable(GL10.GL_BLEND);
	}

	// Draw a simple bordered window using Glyph tiles (9-slice).
	private void drawBorderedBox(float leftX, float topY, float rightX, float bottomY, boolean isSelected) {
		// 1. Convert view coordinates to world coordinates
		float startX = toScreenX(leftX);
		float endX = toScreenX(rightX);
		float topScreen = toScreenY(topY);
		float bottomScreen = toScreenY(bottomY);

		// 2. Calculate box dimensions
		float screenWidth = endX - startX;
		float screenHeight = topScreen - bottomScreen;

		// 3. Center the Background Fill
		float centerX = startX + screenWidth / 2.0f;
		float centerY = topScreen - screenHeight / 2.0f;
		// background fill
		if (!isSelected) {
			// Fill is shrunk by 0.2 per side and grown 0.5 in height to sit under the 1-unit
			// border tiles.
			batch.drawSprite(centerX, centerY, screenWidth - 0.2f * 2, screenHeight + 0.5f, (Glyph) GameAssets.uiTips.get(8));
		} else {
			batch.drawSprite(centerX, centerY, screenWidth - 0.2f * 2, screenHeight + 0.5f, (Glyph) GameAssets.uiTips.get(9));
		}

		// 4. Draw borders
		// Top edge
		batch.drawSprite(startX, topScreen, 1, 1, (Glyph) GameAssets.uiTips.get(0));
		// Tiles are 1 unit wide; a width of 3 gives two middle tiles between the corners. Widths
		// under 1.5 draw no middle tiles.
		for (int i = 0; i < Math.round(screenWidth) - 1; i++)
			batch.drawSprite(startX + 1 + i, topScreen, 1, 1, (Glyph) GameAssets.uiTips.get(1));
		batch.drawSprite(endX, topScreen, 1, 1, (Glyph) GameAssets.uiTips.get(2));

		// Side edges
		for (int i = 0; i < Math.round(screenHeight) - 1; i++) {
			batch.drawSprite(startX, topScreen - i - 1, 1, 1, (Glyph) GameAssets.uiTips.get(6));
			batch.drawSprite(endX, topScreen - i - 1, 1, 1, (Glyph) GameAssets.uiTips.get(7));
		}

		// Bottom edge
		batch.drawSprite(startX, bottomScreen, 1, 1, (Glyph) GameAssets.uiTips.get(3));
		for (int i = 0; i < Math.round(screenWidth) - 1; i++)
			batch.drawSprite(startX + 1 + i, bottomScreen, 1, 1, (Glyph) GameAssets.uiTips.get(4));
		batch.drawSprite(endX, bottomScreen, 1, 1, (Glyph) GameAssets.uiTips.get(5));
	}

	/** Translates an offset from the lower left corner of the view
	  * into world coordinates around the viewport center. */
	private float toScreenX(float worldX) {
		// A view offset of 0 is the left edge: centre x minus half of 11.25.
		return viewport.position.x + worldX - 9f * 1.25f / 2;
	}

	private float toScreenY(float worldY) {
		// A view offset of 0 is the bottom edge: centre y minus half of 18.
		return viewport.position.y + worldY - 9.0f;
	}

}
