/*
 * Draws the switchboard close-up each frame from the scene's EventController: a background
 * picture, lever and breaker sprites whose frames follow GameStorage.flags, two fog layers, a
 * framed back button and, while they are active, the dialogue box, the choice list and the item
 * message. The scene builds the hit rectangles and sprite list and passes them in, so drawing and
 * touch testing share the same boxes. draw copies the controller's camera position first, then
 * toScreenX and toScreenY place every element in view units measured from that camera. Each
 * element is its own beginBatch/endBatch pass on one texture, run in back-to-front order.
 */
package jp.cysara.event;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.font.Camera;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.font.Texture;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.ui.GlProvider;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;

public class SwitchboardRenderer {
   GL10 gl;
   GlProvider graphics;
   EventController state;
   Camera camera;
   SpriteBatch batcher;
   Texture image;
   /**
    * Frames indexed as draw uses them: 0 the background, 1 and 2 the lever on and off, 3 and 4 a
    * breaker on and off.
    */
   ArrayList buttonSprites;
   /**
    * Same list the scene tests touches against; index 0 is the lever and every later index is a
    * breaker.
    */
   ArrayList buttonRects;

   public SwitchboardRenderer(GlProvider graphics, SpriteBatch batcher, EventController state, Texture image, ArrayList buttonSprites, ArrayList buttonRects) {
      this.graphics = graphics;
      this.state = state;
      // An 11.25 by 18 unit view, the same size the scene's touch camera uses, so view units match
      // between input and drawing.
      this.camera = new Camera(graphics, 11.25F, 18.0F);
      this.batcher = batcher;
      this.image = image;
      this.buttonSprites = buttonSprites;
      this.buttonRects = buttonRects;
      // The 2-unit downward shift holds only until the first draw, which copies the controller
      // camera's position unchanged.
      this.camera.position.x = state.camera.position.x;
      this.camera.position.y = state.camera.position.y - 2.0F;
   }

   public void draw() {
      this.camera.position.x = this.state.camera.position.x;
      this.camera.position.y = this.state.camera.position.y;
      // The GL handle is fetched again on every draw rather than kept from construction.
      this.gl = this.graphics.getGL();
      this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
      this.gl.glEnable(GL10.GL_TEXTURE_2D);
      this.camera.setViewportAndMatrices();
      this.gl.glEnable(GL10.GL_BLEND);
      // Source colour is added unscaled, which suits sprites with premultiplied alpha; the
      // glColor4f calls below scale colour and alpha by the same amount to fade with it.
      this.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      this.batcher.beginBatch(this.image);
      this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      // 16.770834 keeps the 540 by 805 background frame's aspect at the full 11.25 width: 805 ×
      // 11.25 / 540 = 16.770834.
      this.batcher.drawSprite(this.camera.position.x, this.camera.position.y, 11.25F, 16.770834F, (Glyph)this.buttonSprites.get(0));
      // The lever and the breakers are drawn on the scene's hit boxes, in view units like the back
      // button, so each sits where a touch works it whatever the camera of the map. The lever uses
      // frame 2 when power is off and frame 1 when it is on; a breaker uses frame 4 when its flag
      // is 0 and frame 3 otherwise.
      for(int button = 0; button < this.buttonRects.size(); ++button) {
         Rect box = (Rect)this.buttonRects.get(button);
         // The flag is looked up by the name at the same index as the rect, so iconNames needs an
         // entry, and GameStorage.flags an Integer, for every rect.
         boolean on = ((Integer)GameStorage.flags.get(this.state.iconNames.get(button))).intValue() != 0;
         // Sprites are placed by their centre, so the rect's lower-left corner is moved by half
         // its size, e.g. the lever rect at (2, 13) with size 2.5 by 3.5 gives view (3.25, 14.75).
         float x = this.toScreenX(box.position.x + box.width / 2.0F);
         float y = this.toScreenY(box.position.y + box.height / 2.0F);
         if(button == 0) {
            this.batcher.drawSprite(x, y, 3.0F, 3.0F, (Glyph)this.buttonSprites.get(on ? 1 : 2));
         } else {
            this.batcher.drawSprite(x, y, 2.0F, 2.5F, (Glyph)this.buttonSprites.get(on ? 3 : 4));
         }
      }

      this.batcher.endBatch();
      this.batcher.beginBatch(GameAssets.tipsImage);
      // All four channels equal the density, so with the premultiplied blend the far filter fades
      // in as density goes from 0 to 1; the near layer then goes over it the same way.
      this.gl.glColor4f(this.state.farFogDensity, this.state.farFogDensity, this.state.farFogDensity, this.state.farFogDensity);
      this.batcher.drawSprite(this.camera.position.x, this.camera.position.y, 11.25F, 18.0F, (Glyph)GameAssets.filterSprites.get(this.state.farFogFilter));
      this.batcher.endBatch();
      this.batcher.beginBatch(GameAssets.tipsImage);
      this.gl.glColor4f(this.state.nearFogDensity, this.state.nearFogDensity, this.state.nearFogDensity, this.state.nearFogDensity);
      this.batcher.drawSprite(this.camera.position.x, this.camera.position.y, 11.25F, 18.0F, (Glyph)GameAssets.filterSprites.get(this.state.nearFogFilter));
      this.batcher.endBatch();
      this.batcher.beginBatch(GameAssets.tipsImage);
      this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      // The back-button frame is drawn highlighted while the scene has it armed (state.backPressed).
      this.drawFrame(8.0F, 17.5F, 11.0F, 17.0F, this.state.backPressed);
      this.batcher.endBatch();
      this.batcher.beginBatch(GameAssets.fontImage);
      this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      String backLabel = "返回";
      // 9.5 is the middle of the back frame, which spans x 8 to 11; centerX works in view units
      // here and the result is converted afterwards.
      float labelStart = GameAssets.fontData.centerX(this.batcher, backLabel, 0.9F, 9.5F);
      float backX = this.toScreenX(labelStart);
      float backY = this.toScreenY(17.2F);
      GameAssets.fontData.drawText(this.batcher, backLabel, backX, backY, 0.9F);
      this.batcher.endBatch();
      if(EventController.messageActive) {
         String speakerText;
         // The portrait and full-name sprites are drawn only when nameLabel does not contain
         // "null".
         if(this.state.nameLabel.indexOf("null") == -1) {
            this.batcher.beginBatch(GameAssets.graphicsImage);
            this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            this.batcher.drawSprite(this.toScreenX(2.50625F), this.toScreenY(8.45F), 5.3125F, 7.5F, (Glyph)GameAssets.graphics.get(this.state.nameLabel));
            this.batcher.drawSprite(this.toScreenX(2.50625F), this.toScreenY(10.65F), 5.3125F, 3.125F, (Glyph)GameAssets.graphics.get(this.state.fullLabel));
            this.batcher.endBatch();
         }

         this.batcher.beginBatch(GameAssets.tipsImage);
         this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
         this.drawFrame(0.125F, 4.5F, 11.125F, 0.5F, false);
         // The name box is left out when the speaker contains 你; the matching label below is blank
         // in that case.
         if(this.state.speaker.indexOf("你") == -1) {
            this.drawFrame(0.125F, 5.65F, 5.125F, 5.15F, false);
         }

         this.batcher.endBatch();
         this.batcher.beginBatch(GameAssets.fontImage);
         this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
         // The line starts at the controller's textOffsetX and view y 4, and textProgress is
         // passed along with it.
         GameAssets.fontData.drawWrapped(this.batcher, this.state.currentLine, this.toScreenX(this.state.textOffsetX), this.toScreenY(4.0F), this.camera.position.x - 5.625F, 0.9F, this.state.textProgress);
         float speakerX;
         if(this.state.speaker.indexOf("你") == -1) {
            speakerText = this.state.speaker;
            speakerX = GameAssets.fontData.centerX(this.batcher, speakerText, 0.9F, this.toScreenX(2.625F));
            GameAssets.fontData.drawText(this.batcher, speakerText, speakerX, this.toScreenY(5.35F), 0.9F);
         } else {
            // a blank label takes the place of the speaker's name
            speakerText = "　";
            // The blank label's start is still centred on the width of the real speaker name,
            // measured about x 3.125 rather than 2.625.
            speakerX = GameAssets.fontData.centerX(this.batcher, this.state.speaker, 0.9F, this.toScreenX(3.125F));
            GameAssets.fontData.drawText(this.batcher, speakerText, speakerX, this.toScreenY(5.35F), 0.9F);
         }

         this.batcher.endBatch();
         this.batcher.beginBatch(GameAssets.controllerImage);
         this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
         // The blinking cursor's frame is chosen by the controller's elapsed time.
         Glyph cursor = GameAssets.cursorAnim.getKeyFrame(this.state.elapsedTime, 0);
         this.batcher.drawSprite(this.toScreenX(5.625F), this.toScreenY(0.6F), 0.9F, 0.4F, cursor);
         this.batcher.endBatch();
      }

      // This is the same readiness test as input handling: the choices wait while the message
      // chains on (messageData[4]), as on the map.
      if(this.state.choiceMode && this.state.textProgress >= GameStorage.charSpeed * this.state.currentLine.length() && this.state.pageLines.size() <= 1 && !Boolean.parseBoolean((String)this.state.messageData.get(4))) {
         this.batcher.beginBatch(GameAssets.tipsImage);
         this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

         for(int slot = 0; slot < this.state.choices.size() / 2; ++slot) {
            // In a category containing "room3-1" slot 3 gets no frame, but its label is still
            // drawn in the text pass below.
            if(slot != 3 || this.state.category.indexOf("room3-1") == -1) {
               // Slot frames step down 2 units per slot: slot 0 spans y 16 to 15.5, slot 1 spans
               // 14 to 13.5, and so on.
               this.drawFrame(1.125F, 16.0F - slot * 2, 10.125F, 15.5F - slot * 2, ((Boolean)this.state.choicePressed.get(slot)).booleanValue());
            }
         }

         this.batcher.endBatch();
         this.batcher.beginBatch(GameAssets.fontImage);
         this.gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

         for(int slot = 0; slot < this.state.choices.size() / 2; ++slot) {
            GameAssets.fontData.drawText(this.batcher, (String)this.state.choices.get(slot * 2), this.toScreenX(2.0F), this.toScreenY(15.7F - slot * 2), 0.9F);
         }

         this.batcher.endBatch();
      }

      if(EventController.itemMessageActive) {
         this.batcher.beginBatch(GameAssets.fontImage);
         this.gl.glColor4f(this.state.itemAlpha, this.state.itemAlpha, this.state.itemAlpha, this.state.itemAlpha);
         GameAssets.fontData.drawBlock(this.batcher, this.state.currentItemLine, this.toScreenX(1.25F), this.toScreenY(13.5F), this.camera.position.x - 5.625F, 1.0F);
         this.batcher.endBatch();
         // The cursor shows only once the item text is fully faded in, and at half strength.
         if(this.state.itemAlpha >= 1.0F) {
            this.batcher.beginBatch(GameAssets.controllerImage);
            this.gl.glColor4f(0.5F, 0.5F, 0.5F, 0.5F);
            Glyph cursor = GameAssets.cursorAnim.getKeyFrame(this.state.elapsedTime, 0);
            this.batcher.drawSprite(this.toScreenX(5.625F), this.toScreenY(3.6F), 0.9F, 0.4F, cursor);
            this.batcher.endBatch();
         }
      }

      // Blending is switched off again before returning, leaving texturing on.
      this.gl.glDisable(GL10.GL_BLEND);
   }

   // draws a framed box from (left, top) to (right, bottom), highlighted when selected
   private void drawFrame(float leftIn, float topIn, float rightIn, float bottomIn, boolean selected) {
      float left = this.toScreenX(leftIn);
      float right = this.toScreenX(rightIn);
      float top = this.toScreenY(topIn);
      float bottom = this.toScreenY(bottomIn);
      float width = right - left;
      float height = top - bottom;
      if(!selected) {
         // The fill is 0.4 narrower and 0.5 taller than the box so it sits under the border tiles;
         // frame 9 replaces 8 when selected.
         this.batcher.drawSprite(width / 2.0F + left, top - height / 2.0F, width - 0.4F, 0.5F + height, (Glyph)GameAssets.uiTips.get(8));
      } else {
         this.batcher.drawSprite(width / 2.0F + left, top - height / 2.0F, width - 0.4F, 0.5F + height, (Glyph)GameAssets.uiTips.get(9));
      }

      this.batcher.drawSprite(left, top, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(0));

      int i;
      // Math.round(width) - 1 tiles sit at left+1, left+2, and so on, so for whole-number widths
      // they end one unit short of the right corner.
      for(i = 0; i < Math.round(width) - 1; ++i) {
         this.batcher.drawSprite(1.0F + left + i, top, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(1));
      }

      this.batcher.drawSprite(right, top, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(2));

      for(i = 0; i < Math.round(height) - 1; ++i) {
         this.batcher.drawSprite(left, top - i - 1.0F, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(6));
         this.batcher.drawSprite(right, top - i - 1.0F, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(7));
      }

      this.batcher.drawSprite(left, bottom, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(3));

      for(i = 0; i < Math.round(width) - 1; ++i) {
         this.batcher.drawSprite(1.0F + left + i, bottom, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(4));
      }

      this.batcher.drawSprite(right, bottom, 1.0F, 1.0F, (Glyph)GameAssets.uiTips.get(5));
   }

   /**
    * Converts a view x, where 0 is the left edge, to world x; 5.625 is half the 11.25 view width,
    * so x 5.625 lands on the camera's centre.
    */
   private float toScreenX(float x) {
      return this.camera.position.x + x - 5.625F;
   }

   /**
    * Same for y with half of the 18-unit height, so y 0 is the view's bottom edge and 18 its top.
    */
   private float toScreenY(float y) {
      return this.camera.position.y + y - 9.0F;
   }
}
