/*
 * Runs the switchboard close-up: a screen whose touch input arms and works one power lever and
 * fourteen breakers stored in GameStorage.flags, while an EventController carries the dialogue,
 * item messages, fades and timers. update caps the frame time, sends this frame's touch events to
 * one of three handlers by which message is active, then advances the controller. present hands
 * drawing to a SwitchboardRenderer, which resume builds along with the switchboard texture and its
 * five sprite frames, so present relies on resume having run first. The button rectangles built in
 * the constructor are shared with the renderer, so indices agree between drawing and input.
 */
package jp.cysara.event;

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

public class SwitchboardScene extends Screen {
   SwitchboardRenderer renderer;
   Texture switchImage;
   ArrayList switchButtons;
   /**
    * The view is cellWidth by cellHeight units, 11.25 by 18, and all rects below are in those view
    * units.
    */
   final float cellWidth;
   final float cellHeight;
   Camera camera;
   Vec2 touchPoint;
   SpriteBatch batcher;
   EventController state;
   ArrayList options;
   ArrayList slotRects;
   Rect backRect;
   ArrayList buttonRects;

   public SwitchboardScene(MapFile game, long playSeconds, MapEntry entry) {
      super(game);
      this.cellWidth = 11.25F;
      this.cellHeight = 18.0F;
      this.camera = new Camera(this.glProvider, 11.25F, 18.0F);
      this.touchPoint = new Vec2();
      this.batcher = new SpriteBatch(this.glProvider, 10000);
      this.state = new EventController(this, game, playSeconds, entry);
      // The entry's links are kept in options.
      this.options = entry.links;
      // The text box covers the lower half of the view, y 0 to 9.
      this.state.textBox = new Rect(0.0F, 0.0F, 11.25F, 9.0F);
      this.slotRects = new ArrayList();

      int index;
      for(index = 0; index < 6; ++index) {
         // Six choice slots 1.5 units tall, stepping down 2 units: slot 0 spans y 15 to 16.5, slot
         // 5 spans y 5 to 6.5. While the text box keeps its 9-unit height, slots 4 and 5 lie
         // inside it, and a press there arms the text box, since that test comes first.
         this.slotRects.add(new Rect(1.0F, 15 - index * 2, 9.0F, 1.5F));
      }

      // Back button area, x 8 to 11 and y 16 to 17.5.
      this.backRect = new Rect(8.0F, 16.0F, 3.0F, 1.5F);
      this.buttonRects = new ArrayList();
      // power switch followed by the two top switches
      this.buttonRects.add(new Rect(2.0F, 13.0F, 2.5F, 3.5F));
      this.buttonRects.add(new Rect(6.0F, 12.5F, 2.0F, 2.5F));
      this.buttonRects.add(new Rect(8.25F, 12.5F, 2.0F, 2.5F));

      // three rows of four switches
      for(index = 0; index < 4; ++index) {
         // Each row of four is 4 × 2.8125 = 11.25 units wide, the full view width; the three rows
         // give indices 3 to 14.
         this.buttonRects.add(new Rect(index * 2.8125F, 9.0F, 2.8125F, 2.5F));
      }

      for(index = 0; index < 4; ++index) {
         this.buttonRects.add(new Rect(index * 2.8125F, 5.5F, 2.8125F, 2.5F));
      }

      for(index = 0; index < 4; ++index) {
         this.buttonRects.add(new Rect(index * 2.8125F, 1.5F, 2.8125F, 2.5F));
      }

      // Touches still queued from before this screen opened are dropped so they do not act here.
      game.getInput().getTouchEvents().clear();
   }

   @Override
   public void update(float deltaTime) {
      // Caps the step at 0.1 s so a long stall does not jump the controller's timers forward.
      if(deltaTime > 0.1F) {
         deltaTime = 0.1F;
      }

      // Dialogue input wins over item-message input if both flags are set; only with neither does
      // the switchboard itself take touches.
      if(!EventController.messageActive && !EventController.itemMessageActive) {
         this.processNormalTouches(deltaTime);
      } else if(EventController.messageActive) {
         this.processMessageTouches(deltaTime);
      } else if(EventController.itemMessageActive) {
         this.processMonologueTouches(deltaTime);
      }

      // The controller advances after input, so any message or fade started by this frame's
      // touches is already stepped this frame.
      this.state.updateEvent(deltaTime);
   }

   /**
    * A press (type 0) only arms a button. The release (type 1) acts, and only if it lands on the
    * same armed rect. This lets a touch be cancelled by sliding off before lifting.
    */
   public void processNormalTouches(float deltaTime) {
      List events = this.sceneManager.getInput().getTouchEvents();
      int count = events.size();

      for(int i = 0; i < count; ++i) {
         TouchEvent event = (TouchEvent)events.get(i);
         if(event.type == 0) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
            if(Collision.contains(this.backRect, this.touchPoint)) {
               this.state.backPressed = true;
            }

            // Only the first rect containing the press is armed; the back button can be armed on
            // the same press.
            for(int button = 0; button < this.buttonRects.size(); ++button) {
               if(Collision.contains((Rect)this.buttonRects.get(button), this.touchPoint)) {
                  this.state.buttonPressed.set(button, true);
                  break;
               }
            }
         }

         // Type 2 only refreshes touchPoint. It neither arms nor disarms anything.
         if(event.type == 2) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
         }

         if(event.type == 1) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
            // The back switch must have been armed by a press in backRect. Releasing there
            // starts the near fade to full, from where the opening fade-in has got to (that one
            // stops, or it would end the fade-out at once); the scene exit is left to the fade
            // logic.
            if(this.state.backPressed && Collision.contains(this.backRect, this.touchPoint)) {
               GameAssets.playSound("click");
               this.state.nearFadingIn = false;
               this.state.nearFadeTarget = 1.0F;
               this.state.nearFadeStep = 0.02F;
               this.state.nearFadingOut = true;
            }

            for(int button = 0; button < this.buttonRects.size(); ++button) {
               if(((Boolean)this.state.buttonPressed.get(button)).booleanValue() && Collision.contains((Rect)this.buttonRects.get(button), this.touchPoint)) {
                  if(button == 0) {
                     // The power state is read from the "sbpower" flag, but switching on sets the
                     // flag named at index 0.
                     if(((Integer)GameStorage.flags.get("sbpower")).intValue() == 0) {
                        GameAssets.playSound("on10");
                        GameStorage.flags.put(this.state.iconNames.get(button), 1);
                     } else {
                        // turning the power off switches every breaker off
                        for(int other = 0; other < this.buttonRects.size(); ++other) {
                           if(((Integer)GameStorage.flags.get(this.state.iconNames.get(other))).intValue() == 1) {
                              GameStorage.flags.put(this.state.iconNames.get(other), 0);
                              GameAssets.playSound("on10");
                           }
                        }
                     }
                  } else if(((Integer)GameStorage.flags.get("sbpower")).intValue() == 1) {
                     boolean overloaded = false;

                     // a second breaker turned on while powered trips the power
                     for(int other = 1; other < this.buttonRects.size(); ++other) {
                        if(other != button && ((Integer)GameStorage.flags.get(this.state.iconNames.get(other))).intValue() == 1) {
                           GameAssets.playSound("on10");
                           GameAssets.playSound("on10");
                           GameStorage.flags.put("sbpower", 0);
                           GameStorage.flags.put(this.state.iconNames.get(other), 0);
                           this.state.startMessage(2);
                           overloaded = true;
                        }
                     }

                     if(!overloaded) {
                        if(((Integer)GameStorage.flags.get(this.state.iconNames.get(button))).intValue() == 0) {
                           GameAssets.playSound("on10");
                           GameStorage.flags.put(this.state.iconNames.get(button), 1);
                        } else {
                           GameAssets.playSound("on10");
                           GameStorage.flags.put(this.state.iconNames.get(button), 0);
                        }
                     }
                  } else {
                     // With the power off a breaker does not move; message 4 is shown instead.
                     this.state.startMessage(4);
                  }
               }
            }

            // Every release disarms all buttons and the back switch, wherever it lands, so the
            // next action needs a fresh press.
            for(int button = 0; button < this.buttonRects.size(); ++button) {
               this.state.buttonPressed.set(button, false);
            }

            this.state.backPressed = false;
         }
      }

   }

   /**
    * Dialogue input. A press on state.textBox arms page advance, and the method returns at once, so
    * later events in that batch are not handled this frame.
    */
   public void processMessageTouches(float deltaTime) {
      List events = this.sceneManager.getInput().getTouchEvents();
      int count = events.size();

      for(int i = 0; i < count; ++i) {
         TouchEvent event = (TouchEvent)events.get(i);
         if(event.type == 0) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
            if(Collision.contains(this.state.textBox, this.touchPoint)) {
               this.state.textBoxPressed = true;
               return;
            }

            // Choices react only once the current line is fully typed (textProgress has reached
            // charSpeed x its length), at most one page line remains and the message does not
            // chain on. The renderer uses the same test to decide when to show them.
            if(this.state.choiceMode && this.state.textProgress >= GameStorage.charSpeed * this.state.currentLine.length() && this.state.pageLines.size() <= 1 && !Boolean.parseBoolean((String)this.state.messageData.get(4))) {
               // Only the first slot that contains the press is armed.
               for(int slot = 0; slot < this.state.choices.size() / 2; ++slot) {
                  if(Collision.contains((Rect)this.slotRects.get(slot), this.touchPoint)) {
                     this.state.choicePressed.set(slot, true);
                     return;
                  }
               }
            }
         }

         if(event.type == 1) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
            // advanceText runs only for a release on the box after a press that armed it; a press
            // that slid off does nothing.
            if(this.state.textBoxPressed && Collision.contains(this.state.textBox, this.touchPoint)) {
               this.state.advanceText();
            }

            this.state.textBoxPressed = false;
            if(this.state.choiceMode && this.state.textProgress >= GameStorage.charSpeed * this.state.currentLine.length() && this.state.pageLines.size() <= 1 && !Boolean.parseBoolean((String)this.state.messageData.get(4))) {
               for(int slot = 0; slot < this.state.choices.size() / 2; ++slot) {
                  if(((Boolean)this.state.choicePressed.get(slot)).booleanValue() && Collision.contains((Rect)this.slotRects.get(slot), this.touchPoint)) {
                     // Sets the text box back to its 9-unit height after a choice is made.
                     this.state.textBox.height = 9.0F;
                     GameAssets.playSound("click");
                     // The odd-index entry after the label holds the slot's action: "HIDE",
                     // "null", or a flag name.
                     String choice = (String)this.state.choices.get(slot * 2 + 1);
                     if(choice.equals("HIDE")) {
                        this.state.choiceMode = false;
                        this.state.advanceText();
                        this.state.nearFadingOut = true;
                        this.state.nearFadeStep = 0.01F;
                        this.state.nearFadeTarget = 1.0F;
                        this.state.nearFogFilter = 0;
                        this.state.fadeTimer = 0.0F;
                        // The HIDE action also sets the near fog filter to 0, fades the near layer
                        // to 1 at half the back button's step and resets the fade timer, together
                        // with controller state 11.
                        EventController.state = 11;
                        // The cleared list ends the loop too, so it reads no event past its end.
                        events.clear();
                        count = 0;
                     } else if(choice.equals("null")) {
                        this.state.choiceMode = false;
                        this.state.advanceText();
                     } else {
                        this.state.choiceMode = false;
                        this.state.advanceText();
                        this.state.pendingEvents.clear();
                        // The event key is the choice followed by its current flag value, e.g. a
                        // choice whose flag holds 2 becomes choice + "_2"; the list is cleared
                        // first so only this key is played.
                        this.state.pendingEvents.add(choice + "_" + GameStorage.flags.get(choice));
                        this.state.playEvents(this.state.pendingEvents, null, 5);
                     }
                  }
               }

               // Runs on every release while choices are showing, so an armed slot never carries
               // over to a later touch.
               for(int slot = 0; slot < this.state.choices.size() / 2; ++slot) {
                  this.state.choicePressed.set(slot, false);
               }
            }
         }
      }

   }

   /**
    * Item message input. A press on state.textBox arms the action and a release on it starts the
    * item fade-out. As in dialogue, the press returns early.
    */
   public void processMonologueTouches(float deltaTime) {
      List events = this.sceneManager.getInput().getTouchEvents();
      int count = events.size();

      for(int i = 0; i < count; ++i) {
         TouchEvent event = (TouchEvent)events.get(i);
         if(event.type == 0) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
            if(Collision.contains(this.state.textBox, this.touchPoint)) {
               this.state.textBoxPressed = true;
               return;
            }
         }

         if(event.type == 1) {
            this.touchPoint.set(event.x, event.y);
            this.camera.touchToWorld(this.touchPoint);
            if(this.state.textBoxPressed && Collision.contains(this.state.textBox, this.touchPoint)) {
               // A release on the box after a press that armed it starts the item message's
               // fade-out; textBoxPressed is cleared either way.
               this.state.markItemFadeOut();
            }

            this.state.textBoxPressed = false;
         }
      }

   }

   @Override
   public void present(float deltaTime) {
      this.renderer.draw();
   }

   @Override
   public void dispose() {
   }

   @Override
   public void resume() {
      // The texture and frames are rebuilt on each resume, and the renderer with them, so a new
      // renderer picks up the new texture.
      this.switchImage = new Texture(this.glGame, "img/detail/switchboard.png", true);
      this.switchButtons = new ArrayList();
      // Frame 0 is the 540 by 805 background; 1 and 2 are the 144-pixel lever frames for on and
      // off; 3 and 4 the 96 by 120 breaker frames for on and off.
      this.switchButtons.add(new Glyph(this.switchImage, 0.0F, 0.0F, 540.0F, 805.0F));
      this.switchButtons.add(new Glyph(this.switchImage, 576.0F, 0.0F, 144.0F, 144.0F));
      this.switchButtons.add(new Glyph(this.switchImage, 720.0F, 0.0F, 144.0F, 144.0F));
      this.switchButtons.add(new Glyph(this.switchImage, 576.0F, 144.0F, 96.0F, 120.0F));
      this.switchButtons.add(new Glyph(this.switchImage, 672.0F, 144.0F, 96.0F, 120.0F));
      this.renderer = new SwitchboardRenderer(this.glProvider, this.batcher, this.state, this.switchImage, this.switchButtons, this.buttonRects);
   }

   @Override
   public void pause() {
   }
}
