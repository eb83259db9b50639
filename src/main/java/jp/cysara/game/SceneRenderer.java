/*
 * Draws one full frame of the game world and its interface with OpenGL ES 1.x through a shared
 * SpriteBatch, reading every value from StoryMap and GameAssets and writing only its own camera,
 * light and lightZ. render() first moves its camera onto the game camera and places a light, then
 * draws the lit world passes: map tile layers, the draw list of objects and actors, then the
 * through layers on top. After lighting is turned off it draws full-screen filters, the caption,
 * the controller, dialog, choices and event text. It then stacks the menu, item, archive, save,
 * game over and credits screens chosen by game.state. drawFrame, toScreenX and toScreenY turn
 * view-local units (11.25 wide, 18 tall, origin at the bottom-left) into world positions.
 */
package jp.cysara.game;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.character.Actor;
import jp.cysara.engine.framework.GameObject;
import jp.cysara.font.Camera;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.font.Light;
import jp.cysara.font.SpriteBatch;
import jp.cysara.a.a.ui.GlProvider;
import jp.cysara.mt.actor.ActionSprite;
import jp.cysara.mt.actor.ValueSprite;

/**
 * Holds no game state of its own, so it can be rebuilt at any time from the same GlProvider, batch
 * and StoryMap.
 */
public class SceneRenderer {
	GlProvider glProvider;
	/**
	 * Fetched again from glProvider at the start of each render pass instead of being kept from
	 * the constructor.
	 */
	GL10 gl;
	/**
	 * The renderer's own camera, with a view of 11.25 by 18 units. Its centre is copied from the
	 * game camera every frame, and toScreenX and toScreenY measure from it.
	 */
	Camera camera;
	Light light;
	StoryMap game;
	SpriteBatch batch;
	/**
	 * Kept between frames, so a direction outside 1 to 8 reuses both the last light position and
	 * the last z.
	 */
	float lightZ;
	/**
	 * Distance in world units between the main character and the light it carries.
	 */
	float lightReach = 1.5f;
	
	/**
	 * Neither the batch nor the game is copied. The renderer draws with the caller's SpriteBatch
	 * and reads the live StoryMap on every frame.
	 */
	public SceneRenderer(GlProvider glProvider, SpriteBatch batch, StoryMap game) {
		this.glProvider = glProvider;
		this.game = game;

		camera = new Camera(glProvider, 11.25f, 18f);
		this.batch = batch;
		
		camera.position.x = game.camera.position.x;
		// render() sets both coordinates again from the game camera on every call, so this 2-unit
		// downward offset lasts only until the first frame is drawn.
		camera.position.y = game.camera.position.y - 2.0f;
		
		light = new Light();
		// White diffuse light, so lit sprites keep their own colours and get brighter or darker
		// only from the light's position.
		light.setDiffuse(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Must run on the GL thread once per frame. Each texture change needs its own beginBatch and
	 * endBatch pair, which is why the passes below open and close the batch so often.
	 */
	public void render() {
    	
		// Copied before anything is drawn, because every cull test and every toScreenX and
		// toScreenY call below reads this position.
		camera.position.x = game.camera.position.x;
		camera.position.y = game.camera.position.y;
		
		// When lightMode is off, the light is placed one lightReach (1.5 units) ahead of the
		// main character in the way it faces. Its z value is 1.2 if lightOn is set and 0
		// otherwise. Directions 1 to 8 pair up as 1/5, 2/6, 3/7 and 4/8. Any other direction
		// leaves the light where it was on the last frame.
		if (!game.lightMode) {
			if (game.lightOn) {
				lightZ = 1.2f;
			} else {
				lightZ = 0.0f;
			}
		
			switch (game.mainChara.direction) {
			case 1:
			case 5:
				light.setPosition(game.mainChara.position.x, game.mainChara.position.y + lightReach, lightZ);
				break;
			case 2:
			case 6:
				light.setPosition(game.mainChara.position.x, game.mainChara.position.y - lightReach, lightZ);
				break;
			case 3:
			case 7:
				light.setPosition(game.mainChara.position.x - lightReach, game.mainChara.position.y, lightZ);
				break;
			case 4:
			case 8:
				light.setPosition(game.mainChara.position.x + lightReach, game.mainChara.position.y, lightZ);
				break;
			}
		}
		
		//Tiles (Map)
		gl = glProvider.getGL();
		// Only the colour buffer is cleared. Nothing here enables depth testing, so later draws
		// simply cover earlier ones and the order of the passes sets the layering.
		gl.glClear(gl.GL_COLOR_BUFFER_BIT);
		gl.glEnable(gl.GL_TEXTURE_2D);
		// Loads the projection for this frame's camera position. It has to come after the copy
		// above, or the world would be drawn from last frame's view.
		camera.setViewportAndMatrices();
		if (!game.lightMode) {
			gl.glEnable(gl.GL_LIGHTING);
		}
		gl.glEnable(gl.GL_BLEND);
		// Premultiplied-alpha blending. With this function, a glColor4f call that sets all four
		// channels to one value d fades a textured sprite evenly to d of its strength, which the
		// filters, caption and event text below depend on.
		gl.glBlendFunc(gl.GL_ONE, gl.GL_ONE_MINUS_SRC_ALPHA);
		
		if (!game.lightMode) {
			// The light is applied only when lightMode is off, the same test that enables
			// GL_LIGHTING above, so the two stay in step.
			light.apply(gl, gl.GL_LIGHT0);
		}
		
		// The map layers, the draw list and the through layers all go into this one batch, so
		// every glyph and actor frame drawn before the endBatch below must come from tipsImage.
		batch.beginBatch(GameAssets.tipsImage);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// mapTiles is indexed as layer i, row j, column k. Layers are drawn in list order, so a
		// later layer covers an earlier one.
		for (int i = 0; i < game.mapTiles.size(); i++) {
			for (int j = 0; j < game.mapTiles.get(i).size(); j++) {
				// Row j sits at world y mapHeight - j, so row 0 is the highest. Example: with
				// mapHeight 40 and camera y 30, rows whose y lies from 18 to 42 pass, which is j
				// from 0 to 22. The 12-unit margin is 3 units beyond the 9-unit half height of the
				// view.
				if (game.mapHeight - j >= camera.position.y - 12.0f && game.mapHeight - j <= camera.position.y + 12.0f) {
					for (int k = 0; k < game.mapTiles.get(i).get(j).size(); k++) {
						// Column k sits at world x k. The 7.625 margin is 2 units beyond the 5.625
						// half width. Example: with camera x 10, columns 3 to 17 are drawn.
						if (k >= camera.position.x - 7.625f && k <= camera.position.x + 7.625f) {
							int t = game.mapTiles.get(i).get(j).get(k);
							if (t != 0) {
								//Values between 1000 and 2000 refer to item tips, values below 1000 to map tips
								if (t > 1000 && t < 2000) {
									int n = t - 1000;
									Glyph g = null;
									try {
										// itemTips holds either a plain Glyph or a FrameSource. A
										// failed cast sends the entry to the animated branch in
										// the catch block, so that branch covers every non-Glyph
										// entry.
										g = (Glyph) GameAssets.itemTips.get(n);
										if (g.visible) {
											// offsetX moves the sprite right and offsetY moves it
											// down from the tile's grid point.
											batch.drawSprite(k + g.offsetX, game.mapHeight - j - g.offsetY , g.width, g.height, g);
										}
										
									} catch (ClassCastException e) {
										//Animated tip
										FrameSource f = (FrameSource) GameAssets.itemTips.get(n);
										if (f.visible) {
											if (!f.flipped) {
												// The second argument is 1 for an unflipped source
												// and 0 for a flipped one. Both are timed by the
												// shared frameTimer, so every animated tip stays in
												// step.
												g = f.getKeyFrame(game.frameTimer, 1);
											} else if (f.flipped) {
												g = f.getKeyFrame(game.frameTimer, 0);
											}
											batch.drawSprite(k + g.offsetX, game.mapHeight - j - g.offsetY, g.width, g.height, g);
										}
									}
								} else if (t < 1000) {
									// Plain map tips have no visible flag check here and no
									// animated form.
									Glyph g = (Glyph) GameAssets.mapTips.get(t);
									batch.drawSprite(k + g.offsetX, game.mapHeight - j - g.offsetY, g.width, g.height, g);
								}
								
							}
						}
					}
				}
			}
		}
		
		
		
		//Sprites (Actors)
		for (int h = 0; h < game.drawList.size(); h++) {
			// drawList order is draw order, so entries later in the list appear on top of earlier
			// ones.
			GameObject d = game.drawList.get(h);
			switch (d.type) {
			// Culled with the same margins as the tiles. A static hidden-item glyph is drawn only
			// while its visible flag is false, the opposite of the map pass. The animated branch
			// draws without checking the flag.
			case -4: //Hidden Item
				ValueSprite vs = (ValueSprite) d;
				if (vs.position.y >= camera.position.y - 12.0f &&
					vs.position.y <= camera.position.y + 12.0f &&
					vs.position.x >= camera.position.x - 7.625f &&
					vs.position.x <= camera.position.x + 7.625f) {
				Glyph hg = null;
				try {
				      hg = (Glyph) GameAssets.itemTips.get(vs.value);
				      if (!hg.visible) {
				    	  batch.drawSprite(vs.position.x, vs.position.y, hg.width, hg.height, hg);
				      }
				  
				    } catch (ClassCastException e) {
				      FrameSource f = (FrameSource) GameAssets.itemTips.get(vs.value);
				      if (!f.flipped) {
							hg = f.getKeyFrame(game.frameTimer, 1);
						} else if (f.flipped) {
							hg = f.getKeyFrame(game.frameTimer, 0);
						}
				      batch.drawSprite(vs.position.x, vs.position.y, hg.width, hg.height, hg);
				    }
				}
				break;
			case -5:
				ActionSprite q = (ActionSprite) d;
				switch (q.kind) {
				case -1:
					// This continue applies to the enclosing for loop, so a kind of -1 skips the
					// rest of this entry and draws nothing for it.
					continue;
				default:
					// steps is a grid of glyphs. Cell (j, k) is drawn k units right of and j units
					// below the sprite position, and every cell uses the sprite's angle.
					if (q.steps != null) {
						for (int j = 0; j < q.steps.size(); j++) {
							for (int k = 0; k < q.steps.get(j).size(); k++) {
								Glyph g = (Glyph) q.steps.get(j).get(k);
								if (g != null) {
									// Only cells strictly inside the map are drawn. Example: with
									// mapWidth 20 and position x 18, column k 2 lands at 20, which
									// is not below 19.5, so it is skipped.
									if (game.mapWidth - 0.5f > q.position.x + k &&
											0.5f < q.position.x + k &&
											game.mapHeight > q.position.y - j &&
											0.0f < q.position.y - j) {
										batch.drawRotatedSprite(q.position.x + k, q.position.y - j, g.width, g.height, q.angle, g);
									}
								}
							}
						}
					} else {
						if (q.animation != null) {
							// Without a step grid, the sprite draws either its animation frame at
							// its own elapsed time or its single texture, at its own width and
							// height.
							batch.drawRotatedSprite(q.position.x, q.position.y, q.width, q.height, q.angle, q.animation.getKeyFrame(q.elapsed, 0));
						} else {
							batch.drawRotatedSprite(q.position.x, q.position.y, q.width, q.height, q.angle, q.texture);
						}		
					}
				}
				break;
			case -6:
				// Uses the same mapTips table as map tiles. The sprite's value is the tip index,
				// and no culling or offset is applied.
				ValueSprite v = (ValueSprite) d;
				Glyph g = (Glyph) GameAssets.mapTips.get(v.value);
				batch.drawSprite(v.position.x, v.position.y, g.width, g.height, g);
				break;
			default:
				// Any type not handled above must be an Actor, or this cast throws.
				Actor a = (Actor) d;
				switch (a.direction) {
				case 9:
					batch.drawRotatedSprite(a.position.x, a.position.y + a.footOffset, a.frame.width, a.frame.height, a.swingAngle, a.frame);
					break;
				// Direction 14 draws the frame a fixed 0.25 below the position and does not use
				// footOffset. Every other direction adds footOffset.
				case 14:
					batch.drawRotatedSprite(a.position.x, a.position.y - .25f, a.frame.width, a.frame.height, a.swingAngle, a.frame);
					break;
				default:
					batch.drawRotatedSprite(a.position.x, a.position.y + a.footOffset, a.frame.width, a.frame.height, a.swingAngle, a.frame);
				}
			}
		}
		
		
		
		//Tiles (Objects)
		for (int i = 0; i < game.throughLayers.size(); i++) {
			for (int j = 0; j < game.throughLayers.get(i).size(); j++) {
				if (game.mapHeight - j >= camera.position.y - 12.0f && game.mapHeight - j <= camera.position.y + 12.0f) {
					for (int k = 0; k < game.throughLayers.get(i).get(j).size(); k++) {
						if (k >= camera.position.x - 7.625f && k <= camera.position.x + 7.625f) {
							int t = game.throughLayers.get(i).get(j).get(k);
							if (t != 0) {
								Glyph g = null;
								if (t > 1000 && t < 2000) {
									int n = t - 1000;
									try {
										g = (Glyph) GameAssets.itemTips.get(n);
									} catch (ClassCastException e) {
										FrameSource f = (FrameSource) GameAssets.itemTips.get(n);
										if (!f.flipped) {
											g = f.getKeyFrame(game.frameTimer, 1);
										} else if (f.flipped) {
											g = f.getKeyFrame(game.frameTimer, 0);
										}
									}
									// g is set in both branches above, so an animated tip is drawn
									// here from its current key frame.
									batch.drawSprite(k + g.offsetX, game.mapHeight - j - g.offsetY, g.width, g.height, g);
								} else if (t < 1000) {
									Glyph h = (Glyph) GameAssets.mapTips.get(t);
									batch.drawSprite(k + h.offsetX, game.mapHeight - j - h.offsetY, h.width, h.height, h);
								}
								
							}
						}
					}
				}
			}
		}
		
		// Lighting is turned off right after the world batch, so the filters and every interface
		// element below are drawn unlit.
		batch.endBatch();
		if (!game.lightMode) {
			gl.glDisable(gl.GL_LIGHTING);
		}
		
		//Screen filters
		batch.beginBatch(GameAssets.tipsImage);
		// With the premultiplied blending set above, a density of 0.5 draws the filter at half
		// strength and 0 makes it invisible.
		gl.glColor4f(game.farDensity, game.farDensity, game.farDensity, game.farDensity);
		// Both filters cover the whole view. The near filter is drawn second, so it sits over the
		// far one.
		batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.filterSprites.get(game.farFilterType));
		batch.endBatch();
		batch.beginBatch(GameAssets.tipsImage);
		gl.glColor4f(game.nearDensity, game.nearDensity, game.nearDensity, game.nearDensity);
		batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.filterSprites.get(game.nearFilterType));
		batch.endBatch();
		
		//BGM Name
		if (!game.captionDone && !game.mapCaption.equals("")) {
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(game.captionAlpha, game.captionAlpha, game.captionAlpha, game.captionAlpha);
			// The caption starts 0.8 units in from the left edge and 0.6 below the top of the
			// view.
			GameAssets.fontData.drawText(batch, game.mapCaption, toScreenX(0.8f), toScreenY(17.4f), 0.9f);
			batch.endBatch();
		}
		
		//Overlay
		if (!game.messageShowing) {
			// The controller is drawn only when no message is showing and the game is in state 1.
			switch (game.state) {
			case 1: //In-game overlay
				batch.beginBatch(GameAssets.controllerImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				// The on-screen controller is laid out from the game fields given here as offsets
				// from the camera and as sizes. For example, padSize is used as both the width
				// and the height of the pad.
				batch.drawSprite(camera.position.x + game.padX, camera.position.y + game.padY, game.padSize, game.padSize, GameAssets.controllerPad);
				if (!game.buttonAPressed) {
					batch.drawSprite(camera.position.x + game.buttonAX, camera.position.y + game.buttonAY, game.buttonASize, game.buttonASize, GameAssets.buttonThree);
				} else {
					batch.drawSprite(camera.position.x + game.buttonAX, camera.position.y + game.buttonAY, game.buttonASize, game.buttonASize, GameAssets.buttonOne);
				}
				
				if (!game.buttonBPressed) {
					batch.drawSprite(camera.position.x + game.buttonBX, camera.position.y + game.buttonBY, game.buttonBSize, game.buttonBSize, GameAssets.buttonFour);
				} else {
					batch.drawSprite(camera.position.x + game.buttonBX, camera.position.y + game.buttonBY, game.buttonBSize, game.buttonBSize, GameAssets.buttonTwo);
				}
				batch.endBatch();
				break;
			}	
		}
		
		//Dialog
		if (StoryMap.messageShowing) {
			// A speakerName containing "null" skips the portrait and label, and the dialog frames
			// and text are still drawn.
			if (game.speakerName.indexOf("null") == -1) {
				batch.beginBatch(GameAssets.graphicsImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				// The portrait and its label are looked up by name in GameAssets.graphics, and
				// both sit in the left half of the view above the message frame.
				batch.drawSprite(toScreenX(2.50625f), toScreenY(8.45f), 5.3125f, 7.5f, (Glyph)GameAssets.graphics.get(game.speakerName));
				batch.drawSprite(toScreenX(2.50625f), toScreenY(10.65f), 5.3125f, 3.125f, (Glyph)GameAssets.graphics.get(game.speakerLabel));
				batch.endBatch();
			}
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			//Main Dialog frame
			drawFrame(0.125f, 4.5f, 11.125f, 0.5f, false);
			
			//Speaker name Dialog frame
			if (game.speakerDisplay.indexOf("你") == -1) {
				// The name frame is left out whenever speakerDisplay contains that character, and
				// the name text below uses the same test.
				drawFrame(0.125f, 5.65f, 5.125f, 5.15f, false);
			}
			batch.endBatch();
			
			//Message text
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// camera.position.x - 5.625 equals toScreenX(0), the left edge of the view. textTimer
			// is passed along with the text, so the typed progress shown comes from the game's
			// timer.
			GameAssets.fontData.drawWrapped(batch, game.messageText, toScreenX(game.textX), toScreenY(4.0f), camera.position.x - 5.625f, 0.9f, game.textTimer);
			
			//Speaker name
			if (game.speakerDisplay.indexOf("你") == -1) {
				GameAssets.fontData.drawText(batch, game.speakerDisplay, GameAssets.fontData.centerX(batch, game.speakerDisplay, 0.9f, toScreenX(2.625f)), toScreenY(5.35f), 0.9f);
			} else {
				// In that case a full-width space is drawn in place of the name, though it is
				// centred using the width of speakerDisplay.
				GameAssets.fontData.drawText(batch, "　", GameAssets.fontData.centerX(batch, game.speakerDisplay, 0.9f, toScreenX(3.125f)), toScreenY(5.35f), 0.9f);
			}
			batch.endBatch();

			batch.beginBatch(GameAssets.controllerImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// The continue cursor sits at the bottom centre of the view and animates on the shared
			// frameTimer.
			Glyph g = GameAssets.cursorAnim.getKeyFrame(game.frameTimer, 0);
			batch.drawSprite(toScreenX(5.625f), toScreenY(0.6f), 0.9f, 0.4f, g);

			batch.endBatch();
		}

		//Multiple choices
		if (game.choiceMode) {
			// Choices appear only after the typed message has fully run, which is textTimer >=
			// charSpeed * message length, and when at most one message line is left. They are also
			// held back while messageRow entry 4 parses as true.
			if (game.textTimer >= GameStorage.charSpeed * game.messageText.length() && game.messageLines.size() <= 1) {
				if (!Boolean.parseBoolean(game.messageRow.get(4))) {
					batch.beginBatch(GameAssets.tipsImage);
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					// choiceTexts holds two entries per choice, and only the even-indexed entry is
					// drawn as text. With 6 entries there are 3 frames, 2 units apart, starting at
					// y 16.0. The highlight for each frame comes from choiceSelected at the same
					// index.
					for (int i = 0; i < game.choiceTexts.size() / 2; i++) {
						// Each frame is 0.5 units tall, and its label is drawn at 15.7 - 2i,
						// inside it. choiceSelected needs at least half as many entries as
						// choiceTexts.
						drawFrame(1.125f, 16.0f - (i * 2), 10.125f, 15.5f - (i * 2), game.choiceSelected.get(i));
					}
					batch.endBatch();
					batch.beginBatch(GameAssets.fontImage);
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					for (int i = 0; i < game.choiceTexts.size() / 2; i++) {
						GameAssets.fontData.drawText(batch, game.choiceTexts.get(i * 2), toScreenX(2.0f), toScreenY(15.7f - (i * 2)), 0.9f);
					}
					batch.endBatch();
				}
			}
		}
		
		
		//Event message
		if (StoryMap.snippetShowing) {
			batch.beginBatch(GameAssets.fontImage);
			// The event text fades in with snippetAlpha using the same equal-channel colour as the
			// filters.
			gl.glColor4f(game.snippetAlpha, game.snippetAlpha, game.snippetAlpha, game.snippetAlpha);
			// The text block starts at view x 1.25, and the fourth argument is again the view's
			// left edge.
			GameAssets.fontData.drawBlock(batch, game.snippetText, toScreenX(1.25f), toScreenY(13.5f), camera.position.x - 5.625f, 1.0f);
			batch.endBatch();
			// The continue cursor shows up only once the event message has fully faded in
			// (snippetAlpha reaches 1).
			if (game.snippetAlpha >= 1.0f) {
				batch.beginBatch(GameAssets.controllerImage);
				// All four channels at 0.5 draw the cursor at half strength, dimmer than the one
				// in the dialog.
				gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
				Glyph g = GameAssets.cursorAnim.getKeyFrame(game.frameTimer, 0);
				batch.drawSprite(toScreenX(5.625f), toScreenY(3.6f), 0.9f, 0.4f, g);
				batch.endBatch();
			}
		}
		
		// The menu screens stack: this base menu is drawn for every listed state, and the blocks
		// after it draw their own screens on top. State 10, for example, draws the menu, the
		// slots, the confirmation box and then the completion box.
		switch (game.state) {

		case 2: //Main menu
		case 3: //Main menu (Quit confirmation)
		case 4: //Main menu (Items)
		case 8: //Main menu (Save slots)
		case 9: //Main menu (Save - Confirmation)
		case 10: //Main menu (Save - Complete)
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			// uiTips entry 10 is stretched over the whole view as a backdrop. Each screen stacked
			// on top draws it again, which adds one more layer of the same backdrop each time.
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(10));
			
			//Menu frame
			drawFrame(0.125f, 17.5f, 11.125f, 1.0f, false);
			
			//Menu buttons frames
			drawFrame(1.125f, 10.25f, 10.125f, 9.75f, game.quitSelected);
			// Menu rows are 2 units apart and each frame is 0.5 units tall.
			drawFrame(1.125f, 8.25f, 10.125f, 7.75f, game.saveSelected);
			drawFrame(1.125f, 6.25f, 10.125f, 5.75f, game.itemsSelected);
			// The archive row is shown only while archiveShown is set. Its slot stays empty
			// otherwise, so the rows after it keep their spacing of 2 units.
			if (StoryMap.archiveShown) {
				drawFrame(1.125f, 4.25f, 10.125f, 3.75f, game.archiveSelected);
			}
			drawFrame(1.125f, 2.25f, 10.125f, 1.75f, game.backSelected);
			
			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			//Menu buttons text
			GameAssets.fontData.drawText(batch, "退出游戏", toScreenX(GameAssets.fontData.centerX(batch, "退出游戏", 0.9f, 5.625f)), toScreenY(9.9f), 0.9f);
			GameAssets.fontData.drawText(batch, "保存", toScreenX(GameAssets.fontData.centerX(batch, "保存", 0.9f, 5.625f)), toScreenY(7.9f), 0.9f);
			GameAssets.fontData.drawText(batch, "道具", toScreenX(GameAssets.fontData.centerX(batch, "道具", 0.9f, 5.625f)), toScreenY(5.9f), 0.9f);
			if (StoryMap.archiveShown) {
				GameAssets.fontData.drawText(batch, "档案", toScreenX(GameAssets.fontData.centerX(batch, "档案", 0.9f, 5.625f)), toScreenY(3.9f), 0.9f);
			}
			GameAssets.fontData.drawText(batch, "返回", toScreenX(GameAssets.fontData.centerX(batch, "返回", 0.9f, 5.625f)), toScreenY(1.9f), 0.9f);

			batch.endBatch();
			break;
			
		}
		
		// Drawn after the base menu, so this dialog with its own backdrop covers it.
		if (game.state == 3) { //Quit confirmation overlay
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(10));

			drawFrame(0.625f, 10.0f, 10.625f, 5.0f, false);
			
			// The yes and no frames each span 4 units, and their labels are centred on 3.125 and
			// 8.125, the midpoints of the two frames.
			drawFrame(1.125f, 3.75f, 5.125f, 3.25f, game.quitYesSelected);
			drawFrame(6.125f, 3.75f, 10.125f, 3.25f, game.quitNoSelected);
			
			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			GameAssets.fontData.drawText(batch, "在没有保存的情况下\n回到标题画面的话，\n会丢失游戏进度。\n是否确认？", toScreenX(1.5f), toScreenY(9.5f), 0.9f);
			
			GameAssets.fontData.drawText(batch, "是", toScreenX(GameAssets.fontData.centerX(batch, "是", 0.9f, 3.125f)), toScreenY(3.45f), 0.9f);
			GameAssets.fontData.drawText(batch, "否", toScreenX(GameAssets.fontData.centerX(batch, "否", 0.9f, 8.125f)), toScreenY(3.45f), 0.9f);

			batch.endBatch();
		}
		
		// Drawn over the base menu. It uses the uiTips entry 11 backdrop, not entry 10.
		if (game.state == 4) { //Main Menu (Items) overlay
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(11));
			
			//Item list frame
			drawFrame(0.125f, 15.5f, 11.125f, 2.5f, false);
			
			//Selection highlight
			for (int i = 0; i < game.rowSelected.size(); i++) {
				// rowBounds entries are in view-local units, the same space toScreenX and
				// toScreenY map from. The highlight is centred by adding half of each entry's
				// width and height. rowSelected and rowBounds must have matching indexes.
				if (game.rowSelected.get(i)) {
					batch.drawSprite(toScreenX(game.rowBounds.get(i).position.x + (game.rowBounds.get(i).width / 2.0f)), toScreenY(game.rowBounds.get(i).position.y + (game.rowBounds.get(i).height / 2.0f)),
							game.rowBounds.get(i).width, game.rowBounds.get(i).height, (Glyph)GameAssets.uiTips.get(9));
				}
			}
			
			batch.endBatch();
			
			// The list text has its own font batch, and an empty item list skips that batch
			// completely.
			if (game.heldItems.size() > 0) {
				batch.beginBatch(GameAssets.fontImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				for (int i = 0; i < game.heldItems.size(); i++) {
					// Each list row is 1.8 units below the last. listScroll is added as a
					// vertical scroll offset, and the header and footer bars drawn afterwards
					// cover any rows that scroll past the list frame.
					GameAssets.fontData.drawText(batch, "・" + game.heldItems.get(i).label, toScreenX(1.0f), toScreenY(14.5f) - (i * 1.8f) + game.listScroll, 0.9f);
				}
				batch.endBatch();
			}
			
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			//Header and footer bars
			batch.drawSprite(camera.position.x, toScreenY(17.0f), 11.25f, 2.2f, (Glyph)GameAssets.uiTips.get(11));
			batch.drawSprite(camera.position.x, toScreenY(1.0f), 11.25f, 2.2f, (Glyph)GameAssets.uiTips.get(11));
			
			// The bars also cover part of the list frame's top and bottom edges, so those edges
			// are drawn again with the tiles drawFrame uses. The frame runs from x 0.125 to
			// 11.125, 11 units, so drawFrame places 10 middle tiles between the corners, which is
			// why these loops run 10 times.
			batch.drawSprite(toScreenX(0.125f), toScreenY(15.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(0));
			for (int i = 0; i < 10; i++) {
				batch.drawSprite(toScreenX(1.125f) + i, toScreenY(15.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(1));
			}
			batch.drawSprite(toScreenX(11.125f), toScreenY(15.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(2));
			
			batch.drawSprite(toScreenX(0.125f), toScreenY(2.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(3));
			for (int i = 0; i < 10; i++) {
				batch.drawSprite(toScreenX(1.125f) + i, toScreenY(2.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(4));
			}
			batch.drawSprite(toScreenX(11.125f), toScreenY(2.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(5));
			
			drawFrame(0.125f, 17.0f, 6.125f, 16.5f, false);
			drawFrame(0.125f, 1.5f, 6.125f, 1.0f, game.listBackSelected);
			
			batch.endBatch();
			
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			GameAssets.fontData.drawText(batch, "道具", toScreenX(GameAssets.fontData.centerX(batch, "道具", 0.9f, 3.125f)), toScreenY(16.7f), 0.9f);
			GameAssets.fontData.drawText(batch, "返回", toScreenX(GameAssets.fontData.centerX(batch, "返回", 0.9f, 3.125f)), toScreenY(1.2f), 0.9f);
			
			batch.endBatch();
		}
		
		// State 5 is not in the base menu list, so this screen stands alone with its own full
		// backdrop.
		if (game.state == 5) { //Item details overlay
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(11));
			
			//Item name frame
			drawFrame(0.125f, 17.0f, 11.125f, 16.5f, false);
			//Description window frame
			drawFrame(0.125f, 15.5f, 11.125f, 1.5f, false);
			
			//Button frames
			drawFrame(1.0f, 2.5f, 5.0f, 2.0f, game.useSelected);
			drawFrame(6.25f, 2.5f, 10.25f, 2.0f, game.itemBackSelected);
			
			batch.endBatch();
			
			//Item name and description
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			// chosenIndex must be a valid index into heldItems while in state 5.
			GameAssets.fontData.drawText(batch, game.heldItems.get(game.chosenIndex).label, GameAssets.fontData.centerX(batch, game.heldItems.get(game.chosenIndex).label, 0.9f, toScreenX(5.625f)), toScreenY(16.7f), 0.9f);
			// The description comes from the chosen item's savedAt text and is laid out from the
			// view's left edge.
			GameAssets.fontData.drawRows(batch, game.heldItems.get(game.chosenIndex).savedAt, toScreenX(1.25f), toScreenY(15.0f), camera.position.x - 5.625f, 0.9f);
			
			GameAssets.fontData.drawText(batch, "使用", GameAssets.fontData.centerX(batch, "使用", 0.9f, toScreenX(3.0f)), toScreenY(2.2f), 0.9f);
			GameAssets.fontData.drawText(batch, "返回", GameAssets.fontData.centerX(batch, "返回", 0.9f, toScreenX(8.25f)), toScreenY(2.2f), 0.9f);
			
			batch.endBatch();
		}
		
		// Uses the same layout as the items screen, including rowSelected, rowBounds and
		// listScroll, with archive rows in place of items.
		if (game.state == 6) { //Main menu (Archive)
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(11));
			
			//List frame
			drawFrame(0.125f, 15.5f, 11.125f, 2.5f, false);
			
			//Selection highlight
			for (int i = 0; i < game.rowSelected.size(); i++) {
				if (game.rowSelected.get(i)) {
					batch.drawSprite(toScreenX(game.rowBounds.get(i).position.x + (game.rowBounds.get(i).width / 2.0f)), toScreenY(game.rowBounds.get(i).position.y + (game.rowBounds.get(i).height / 2.0f)),
							game.rowBounds.get(i).width, game.rowBounds.get(i).height, (Glyph)GameAssets.uiTips.get(9));
				}
			}
			
			batch.endBatch();
			
			if (game.archiveRows.size() > 0) {
				batch.beginBatch(GameAssets.fontImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				for (int i = 0; i < game.archiveRows.size(); i++) {
					// Row i is shown only when the flag "note" + (i + 1) equals 1. Each key from
					// note1 up to the row count must hold an Integer, or this line throws.
					if (((Integer) GameStorage.flags.get("note" + Integer.toString(i + 1))).intValue() == 1) {
						GameAssets.fontData.drawText(batch, "・" + game.archiveRows.get(i).get(0), toScreenX(1.0f), toScreenY(14.5f) - (i * 1.8f) + game.listScroll, 0.9f);
					} else {
						// A row whose note flag is not 1 still takes its place and its spacing,
						// but shows a masked label.
						GameAssets.fontData.drawText(batch, "・？？？？？？？", toScreenX(1.0f), toScreenY(14.5f) - (i * 1.8f) + game.listScroll, 0.9f);
					}
				}
				batch.endBatch();
			}
			
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			//Header and footer bars
			batch.drawSprite(camera.position.x, toScreenY(17.0f), 11.25f, 2.2f, (Glyph)GameAssets.uiTips.get(11));
			batch.drawSprite(camera.position.x, toScreenY(1.0f), 11.25f, 2.2f, (Glyph)GameAssets.uiTips.get(11));
			
			batch.drawSprite(toScreenX(0.125f), toScreenY(15.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(0));
			for (int i = 0; i < 10; i++) {
				batch.drawSprite(toScreenX(1.125f) + i, toScreenY(15.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(1));
			}
			batch.drawSprite(toScreenX(11.125f), toScreenY(15.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(2));
			
			batch.drawSprite(toScreenX(0.125f), toScreenY(2.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(3));
			for (int i = 0; i < 10; i++) {
				batch.drawSprite(toScreenX(1.125f) + i, toScreenY(2.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(4));
			}
			batch.drawSprite(toScreenX(11.125f), toScreenY(2.5f), 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(5));
			
			drawFrame(0.125f, 17.0f, 6.125f, 16.5f, false);
			drawFrame(0.125f, 1.5f, 6.125f, 1.0f, game.listBackSelected);

			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

			GameAssets.fontData.drawText(batch, "档案", toScreenX(GameAssets.fontData.centerX(batch, "档案", 0.9f, 3.125f)), toScreenY(16.7f), 0.9f);
			GameAssets.fontData.drawText(batch, "返回", toScreenX(GameAssets.fontData.centerX(batch, "返回", 0.9f, 3.125f)), toScreenY(1.2f), 0.9f);

			batch.endBatch();
		}
		
		// Drawn over the base menu for the slot list and for both save dialogs, so the slots stay
		// visible behind them.
		switch (game.state) {
		case 8: //Save slots
		case 9: //Save overlay (Confirmation)
		case 10: //Save overlay (Complete)
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(10));
			
			// There is one save slot for each slotSelected entry, placed 2 units apart. slotNames,
			// slotTimes and slotDates must have at least as many entries as slotSelected.
			for (int i = 0; i < game.slotSelected.size(); i++) {
				// Each slot frame spans view x 0.625 to 10.625 and is 1 unit tall.
				drawFrame(0.625f, 16.5f - (i * 2.0f), 0.625f + 10.0f, 15.5f - (i * 2.0f), game.slotSelected.get(i));
			}
			
			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			for (int i = 0; i < game.slotSelected.size(); i++) {
				// Slots are labelled from 1, so slot index 0 shows as slot 1. The name starts 4.25
				// units to the right of the label.
				GameAssets.fontData.drawText(batch, "存档" + (i + 1), toScreenX(1.5f), toScreenY(16.3f - (i * 2.0f)), 0.7f);
				GameAssets.fontData.drawText(batch, game.slotNames.get(i), toScreenX(1.5f + 4.25f), toScreenY(16.3f - (i * 2.0f)), 0.7f);
				
				// The second line of a slot sits 0.7 units below the first, with the time under
				// the label and the date under the name.
				GameAssets.fontData.drawText(batch, game.slotTimes.get(i), toScreenX(1.5f + 0.05f), toScreenY(16.3f - (i * 2.0f) - 0.7f), 0.7f);
				GameAssets.fontData.drawText(batch, game.slotDates.get(i), toScreenX(1.5f + 4.3f), toScreenY(16.3f - (i * 2.0f) - 0.7f), 0.7f);
			}
			
			batch.endBatch();
			break;
		}
		
		// State 10 also passes through here, so the completion box is drawn over this confirmation
		// box.
		switch (game.state) {
		case 9: //Save overlay (Confirmation)
		case 10: //Save overlay (Complete)
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(10));

			drawFrame(0.625f, 13.0f, 10.625f, 8.0f, false);
			
			drawFrame(1.125f, 6.75f, 5.125f, 6.25f, game.saveYesSelected);
			drawFrame(6.125f, 6.75f, 10.125f, 6.25f, game.saveNoSelected);
			
			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			//Save prompt text
			String s = "存档" + game.chosenIndex + "\n已经有存档的情况下\n将覆盖保存。\n是否确认？";
			// The slot number in this prompt is chosenIndex as it stands, with no added offset.
			GameAssets.fontData.drawText(batch, s, toScreenX(1.5f), toScreenY(12.5f), 0.9f);
			
			GameAssets.fontData.drawText(batch, "是", GameAssets.fontData.centerX(batch, "是", 0.9f, toScreenX(3.125f)), toScreenY(6.45f), 0.9f);
			GameAssets.fontData.drawText(batch, "否", GameAssets.fontData.centerX(batch, "否", 0.9f, toScreenX(8.125f)), toScreenY(6.45f), 0.9f);

			batch.endBatch();
			break;
		}
		
		// Uses the same box as the confirmation, with a single centred OK frame in place of yes
		// and no.
		if (game.state == 10) { //Save overlay (complete)
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, (Glyph)GameAssets.uiTips.get(10));

			drawFrame(0.625f, 13.0f, 10.625f, 8.0f, false);
			
			drawFrame(2.625f, 6.75f, 8.625f, 6.25f, game.saveOkSelected);
			
			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			String t = "保存完毕。";
			//Save complete prompt text
			GameAssets.fontData.drawText(batch, t, GameAssets.fontData.centerX(batch, t, 0.9f, toScreenX(5.625f)), toScreenY(10.7f), 0.9f);
			GameAssets.fontData.drawText(batch, "OK", GameAssets.fontData.centerX(batch, "OK", 0.9f, toScreenX(5.625f)), toScreenY(6.45f), 0.9f);

			batch.endBatch();
		}
		// The leave button appears only once the near filter has reached full density. Its frame
		// covers the part of its hit box in the view, x 9 to the right edge.
		if (game.state == 13 && game.nearDensity >= 1.0f) { //Leave button overlay
			batch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			
			//Leave button frame
			drawFrame(9.5f, 3.0f, 10.75f, 2.0f, game.leaveSelected);
			batch.endBatch();

			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// The label is centred on 10.125, the midpoint of the frame's 9.5 to 10.75 span.
			GameAssets.fontData.drawText(batch, "离开", GameAssets.fontData.centerX(batch, "离开", 0.9f, toScreenX(10.125f)), toScreenY(2.5f), 0.9f);

			batch.endBatch();
		}
		
		// The game over picture fades in with nearDensity, and its button appears only once the
		// density reaches 1.
		if (game.state == 14) { //Game over screen
			batch.beginBatch(GameAssets.gameOverImage);
			gl.glColor4f(game.nearDensity, game.nearDensity, game.nearDensity, game.nearDensity);
			batch.drawSprite(camera.position.x, camera.position.y, 11.25f, 18.0f, GameAssets.gameOverSprite);
			batch.endBatch();
			if (game.nearDensity >= 1.0f) {
				batch.beginBatch(GameAssets.tipsImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				
				//Back to title button frame
				drawFrame(0.625f, 2.0f, 10.625f, 1.5f, game.gameOverTitleSelected);
				batch.endBatch();

				batch.beginBatch(GameAssets.fontImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

				GameAssets.fontData.drawText(batch, "回到标题画面", GameAssets.fontData.centerX(batch, "回到标题画面", 0.9f, toScreenX(5.625f)), toScreenY(1.7f), 0.9f);

				batch.endBatch();
			}
		}
		
		if (game.state == 15) { //Credits screen
			batch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// Drawn exactly as written. Each newline starts a new line of text as it goes down.
			String credits = "制作：Example Studio\n\n\n使用素材\n\n像素素材馆\nhttp://pixel-assets.example\n\nSample Artist\nhttp://sample-artist.example/\n\n角色素材\nhttp://chara-assets.example/\n\nサンプル素材\nhttp://tile-assets.example/\n\n素材小站\nhttp://small-assets.example/\n\n图标小屋\nhttp://icon-assets.example/\n\nSF绘画素材集\n(C)2013 Degica.com.All rights reserved.\n\nワイルドウェスト・タイルセット素材集\n(C)2013 Degica.com.All rights reserved.\n\n花园字体\nhttp://fonts.jp/hanazono/\n\n效果音工房\nhttp://sound-assets.example/\n\n音效素材库\nhttp://sfx-assets.example/\n\nExample Music\nhttp://music.example/\n\n";

			// Credits start at -3 and the ending text starts at -endingDepth, both in world units
			// instead of view units. The camera scrolls down over them, and the buttons appear
			// once the camera y has reached -endingDepth.
			GameAssets.fontData.drawTextDown(batch, credits, 1.0f, -3.0f, 0.7f);
			// The ending text sits below the credits because endingDepth is the world-space depth
			// where it starts.
			GameAssets.fontData.drawTextDown(batch, game.endingText, 1.0f, -game.endingDepth, 0.9f);

			batch.endBatch();
			
			// Example: with endingDepth 60, the buttons appear once the camera's y has dropped to
			// -60 or lower.
			if (camera.position.y <= -game.endingDepth) {
				batch.beginBatch(GameAssets.tipsImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				
				//Ending & title buttons frames
				drawFrame(5.0f, 4.5f, 11.0f, 3.5f, game.shareSelected);
				drawFrame(5.0f, 2.0f, 11.0f, 1.0f, game.titleSelected);
				batch.endBatch();

				batch.beginBatch(GameAssets.fontImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

				//Ending & title buttons text
				GameAssets.fontData.drawText(batch, game.endingTitle, toScreenX(GameAssets.fontData.centerX(batch, game.endingTitle, 0.9f, 8.0f)), toScreenY(4.0f), 0.9f);
				GameAssets.fontData.drawText(batch, "回到标题画面", toScreenX(GameAssets.fontData.centerX(batch, "回到标题画面", 0.9f, 8.0f)), toScreenY(1.5f), 0.9f);

				batch.endBatch();
			}
		}
		
		// Blending is turned off again here, and render() enables it once more at the start of the
		// next frame.
		gl.glDisable(gl.GL_BLEND);
	}
	/**
	 * Draws a framed box from the view-local top-left corner (x1, y1) to the bottom-right corner
	 * (x2, y2), with y1 above y2. The fill uses uiTips entry 9 when active and entry 8 otherwise.
	 * Border tiles are entries 0 to 7: the top corners and edge, the bottom corners and edge, then
	 * the left and right sides. It must be called inside a batch begun with tipsImage.
	 */
	private void drawFrame(float x1, float y1, float x2, float y2, boolean active) {
		float left = toScreenX(x1);
		float right = toScreenX(x2);
		float top = toScreenY(y1);
		float bottom = toScreenY(y2);
		
		// If y1 is below y2 the height is negative, so the side loop does not run and only the
		// fill and the top and bottom rows are drawn.
		float width = right - left;
		float height = top - bottom;
		
		if (!active) {
			// The fill's position is the midpoint of the box, so drawSprite takes centre
			// coordinates. The fill is 0.4 narrower and 0.5 taller than the corner-to-corner size,
			// so it reaches into the border tiles that are centred on the edges.
			batch.drawSprite(width / 2 + left,
					top - (height / 2), width - 0.4f, 0.5f + height, (Glyph)GameAssets.uiTips.get(8));
		} else {
			batch.drawSprite(width / 2 + left,
					top - (height / 2), width - 0.4f, 0.5f + height, (Glyph)GameAssets.uiTips.get(9));
		}
		
		batch.drawSprite(left, top, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(0));
		// One tile per whole unit between the corners. Example: drawFrame(1.125, 10.25, 10.125,
		// 9.75) has width 9, so 8 tiles go at left + 1 to left + 8, and the corner at left + 9 is
		// the right edge.
		for (int i = 0; i < Math.round(width) - 1; i++) {
			batch.drawSprite(left + 1.0f + i, top, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(1));
		}
		batch.drawSprite(right, top, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(2));
		
		// In the same example the height is 0.5, which rounds to 1, so no side tiles are drawn and
		// the top and bottom rows sit half a unit apart and overlap.
		for (int i = 0; i < Math.round(height) - 1; i++) {
			batch.drawSprite(left, top - i - 1.0f, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(6));
			batch.drawSprite(right, top - i - 1.0f, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(7));
		}
		
		batch.drawSprite(left, bottom, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(3));
		for (int i = 0; i < Math.round(width) - 1; i++) {
			batch.drawSprite(left + 1.0f + i, bottom, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(4));
		}
		batch.drawSprite(right, bottom, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(5));
	}
	
	/**
	 * View-local x runs from 0 at the left edge to 11.25 at the right. Example: with camera x 20,
	 * toScreenX(0.8) is 20 + 0.8 - 5.625 = 15.175.
	 */
	private float toScreenX(float x) {
		return camera.position.x + x - (11.25f / 2);
	}
	
	/**
	 * View-local y runs from 0 at the bottom to 18 at the top. Example: with camera y 30,
	 * toScreenY(17.4) is 30 + 17.4 - 9 = 38.4.
	 */
	private float toScreenY(float y) {
		return camera.position.y + y - (18.0f / 2);
	}
	
	
	
	
}
