package jp.cysara.game;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.framework.MapFile;
import jp.cysara.engine.framework.TouchEvent;
import jp.cysara.a.a.cache.DataCache;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.font.Camera;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.engine.framework.ui.Screen;

/**
 * Title-style screen with a single start button. The static state drives update(): 1 waits for a
 * tap on the button, 2 runs the fade, 3 switches to the title screen, 0 does nothing more.
 */
public class NameEntryScene extends Screen {

    // RPGの進行状態
    // 1: 決定待ち, 2: 開始演出, 3: 画面切替, 0: 停止
    public static int state;
    
    // がめん全体
    final float gridWidth = 11.25f;    
    /**
     * The visible world is 11.25 by 18 units, and the camera is built with this size. The cell
     * half sizes below are exactly half of these values.
     */
    final float gridHeight = 18.0f;
    
    final float cellHalfWidth = 5.625f;
    final float cellHalfHeight = 9.0f;

    // ゲーム経過時間
    float elapsed;    
    
    // カメラ
    Camera camera;    
    SpriteBatch renderer;

    // タッチ操作
    Vec2 touchPoint;
    boolean touching;
    Rect targetRect;
    
    // 開始演出
    float fadeProgress;
    /**
     * The fade advances by a fixed amount per update rather than per second. It therefore takes
     * 100 updates to reach 1, whatever the frame rate.
     */
    final float fadeRate = 0.01f;

    // 名前入力欄: 姓 (family name, first in the preview) and 名 (given name, second)
    EditText familyNameInput;
    EditText givenNameInput;
    /**
     * Each input is 7.5 units wide, from x 3 (just right of its label) to x 10.5, centred on its
     * label's line: the label is drawn from its top y down by its size 1.
     */
    final float inputLeft = 3.0f;
    final float inputWidth = 7.5f;
    final float familyInputCenterY = 14.0f;
    final float givenInputCenterY = 10.5f;
    final int inputHeightDp = 48;
	
	public NameEntryScene(MapFile mapFile) {
        super(mapFile);
        setUp();        
        // Camera and SpriteBatch
        camera = new Camera(glProvider, gridWidth, gridHeight);
        renderer = new SpriteBatch(glProvider, 1000);
        touchPoint = new Vec2();
        // Fade effect
        fadeProgress = 0;
        // Set hit area
        targetRect = new Rect(2.5f, 6.5f, 8.0f, 2.0f);
        // set gamestate
        state = 1;
	}

    @Override
    public void update(float deltaTime) {
    	
        float delta = deltaTime;
        // Long frames are capped at 0.1 seconds, so a stall does not make elapsed jump.
        if (delta > 0.1f) {
        	delta = 0.1f;        
        }

        switch (state) {
        case 1:
        	checkTouches(delta);
            break;
        case 2:
        	updateFade(delta);
            break;
        case 3:
        	finishScreen();
        	// Setting state to 0 after the screen change stops this branch from creating another
        	// title screen on the next update.
        	TitleScene scene = new TitleScene(sceneManager); 
        	sceneManager.setScreen(scene);
        	state = 0;
        	break;
        }
        elapsed += delta;
    }
	
    /**
     * A press only counts if it both starts and ends inside targetRect. The down event sets
     * touching, and the up event checks it, then always clears it.
     */
    private void checkTouches(float delta) {
        TouchEvent currentEvent;
        List touchEvents = sceneManager.getInput().getTouchEvents();
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
            currentEvent = (TouchEvent)touchEvents.get(i);
            // On touch down, set bool
            if (currentEvent.type == 0) {
                touchPoint.set(currentEvent.x, currentEvent.y);
                // Convert OpenGL touch position to In-Game position
                camera.touchToWorld(touchPoint);
                if(Collision.contains(targetRect, touchPoint)) {
                    touching = true;
                    // Returning here skips the rest of this frame's events. An up event in the
                    // same batch is handled on a later update only if it is still delivered then.
                    return;
                }
            }
            // On touch up, check similar of downtime position and current uppoint position
            if (currentEvent.type == 1) {
                touchPoint.set(currentEvent.x, currentEvent.y);
                camera.touchToWorld(touchPoint);

                if(touching) {
                    if (Collision.contains(targetRect, touchPoint)) {
                        // The state moves to 2 before the fade begins, so further touches are
                        // ignored while it runs.
                        state = 2;
        				beginTransition();
        				GameAssets.playSound("start");
        			}
                }
                touching = false;
            }
        }  
    }

    private void updateFade(float delta) {
        fadeProgress += fadeRate;
        // The value is clamped to 1 so that present() never draws the overlay with alpha above 1.
        // The next scene starts at the "opschool" entry.
        if (fadeProgress >= 1) {
        	fadeProgress = 1;
        	ArrayList start = DataCache.getPosition(sceneManager, "opschool",0);
            MapEntry startPoint = new MapEntry("", "opschool", start, 0, 0, "", false, true, false, true);
            sceneManager.setScreen(new StageScene(sceneManager, 0L, startPoint));
            // State 0 stops updateFade from pushing a second StageScene.
            state = 0;
        }
    }

    @Override
    public void present(float delta) {
        // Clear screen
        GL10 gl = glProvider.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        camera.setViewportAndMatrices();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // The blend uses a premultiplied-alpha function: the source colour is added as is, and the
        // destination is scaled by 1 minus the source alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        // Render areas and text 

        renderer.beginBatch(GameAssets.tipsImage);
        gl.glColor4f(1, 1, 1, 1);
        // The start panel uses the pressed texture while a touch that began on the button is still
        // held.
        drawPanel(2.5f, 8.0f, 10.5f, 7.0f, touching);
        Glyph g = ((FrameSource)((ArrayList)GameAssets.charaTips.get("主人公")).get(0)).getKeyFrame(0, 1);
        renderer.drawSprite(1.5f, 7.5f, g.width, g.height, g);

        drawPanel(0.125f, 5.5f, 11.125f, 0.5f, false);
        renderer.endBatch();

        renderer.beginBatch(GameAssets.fontImage);
        gl.glColor4f(1, 1, 1, 1);

        GameAssets.fontData.drawText(renderer,  "姓",1.5f, 14.5f, 1.0f);
        GameAssets.fontData.drawText(renderer,  "名",1.5f, 11.0f, 1.0f);
        
        // position of gameplay start
        float textWidth = GameAssets.fontData.centerX(renderer,  "开始游戏",1.0f, 6.5f);
        GameAssets.fontData.drawText(renderer,  "开始游戏",textWidth,7.5f,1.0f);

        // position of situation description
        GameAssets.fontData.drawWrapped(renderer, "请输入主角的名字。无法输入的名字不会显示在下方的预览中。",
        		1.0f, 5.0f, camera.position.x - cellHalfWidth, 0.9f, elapsed);
        
        // position of characters name
        String defaultName = GameActivity.defaultFirstName + " " + GameActivity.defaultSecondName;
        // The name is centred on cellHalfWidth, the horizontal middle of the 11.25-wide view, at y
        // = 1.0.
        GameAssets.fontData.drawText(renderer, defaultName, GameAssets.fontData.centerX(renderer,  defaultName, 1.2f, cellHalfWidth), 
        			1.0f, 1.2f);

        renderer.endBatch();

        // Render FadeIn effect
        if (state == 2) {
            renderer.beginBatch(GameAssets.tipsImage);
            // Every channel is set to fadeProgress, which suits the premultiplied blend. The
            // full-screen filter sprite darkens or tints the screen as progress moves from 0 to 1.
            gl.glColor4f(fadeProgress, fadeProgress, fadeProgress, fadeProgress);
            float centerX = camera.position.x;
            float centerY = camera.position.y;
            renderer.drawSprite(centerX, centerY, gridWidth, gridHeight, (Glyph)GameAssets.filterSprites.get(0));
            renderer.endBatch();
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * The arguments are in layout units measured from the lower-left of the view, with top above
     * bottom. They are converted to world coordinates relative to the camera. The border is made
     * of 1x1 tiles: the edge loops draw round(w)-1 tiles, and the corners are placed at l, r, t
     * and b.
     */
    private void drawPanel(float left, float top, float right, float bottom, boolean on) {
        float l = toScreenX(left);
        float r = toScreenX(right);
        float t = toScreenY(top);
        float b = toScreenY(bottom);

        float w = r - l;
        float h = t - b;

        // render panel texture
        if(!on) {
            // The fill is 0.4 narrower and 0.5 taller than the frame, so it sits under the border
            // tiles. Tip 8 is the normal fill and tip 9 is the pressed fill.
            renderer.drawSprite(l + w / 2, t - h / 2, w - 0.4f, h + 0.5f, (Glyph)GameAssets.uiTips.get(8));
        } else {
            renderer.drawSprite(l + w / 2, t - h / 2, w - 0.4f, h + 0.5f, (Glyph)GameAssets.uiTips.get(9));
        }

        //upperLeft
        renderer.drawSprite(l, t, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(0));
        //upperMiddle
        for (int i=0;i<Math.round(w)-1;i++) {
            renderer.drawSprite((l+1.0f)+i, t, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(1));
        }
        
        //upperRight
        renderer.drawSprite(r, t, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(2));

        for (int i=0;i<Math.round(h)-1;i++) {
            //leftMiddle
            renderer.drawSprite(l, (t-i)-1.0f, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(6));
            //rightMiddle
            renderer.drawSprite(r, (t-i)-1.0f, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(7));
        }


        //lowerLeft
        renderer.drawSprite(l, b, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(3));
        //lowerMiddle
        for (int i=0;i<Math.round(w)-1;i++) {
            renderer.drawSprite((l+1.0f)+i, b, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(4));
        }
        //lowerRight
        renderer.drawSprite(r, b, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(5));

    }

    // convert game coordinate x to opengl position
    private float toScreenX(float x) {
        // Example: with the camera at x 5.625, layout x 2.5 maps to world x 2.5.
        return camera.position.x + x - cellHalfWidth;
    }

    // convert game coordinate y to opengl position
    private float toScreenY(float y) {
        return camera.position.y + y - cellHalfHeight;
    }

    /**
     * Puts the two name inputs over the GL view beside the labels 姓 and 名. What is typed becomes
     * the preview at once: 姓 is GameActivity.defaultFirstName and 名 defaultSecondName, in the
     * order the preview shows them. The inputs start with the names the preview holds.
     */
    private void setUp() {
        glGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                familyNameInput = addNameInput(familyInputCenterY, GameActivity.defaultFirstName);
                familyNameInput.addTextChangedListener(new PreviewWatcher(true));
                givenNameInput = addNameInput(givenInputCenterY, GameActivity.defaultSecondName);
                givenNameInput.addTextChangedListener(new PreviewWatcher(false));
            }
        });
    }

    /**
     * Copies the whole text of one input to its half of the preview once each change is made.
     */
    class PreviewWatcher implements TextWatcher {
        final boolean familyName;

        PreviewWatcher(boolean familyName) {
            this.familyName = familyName;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing is read before the change: afterTextChanged takes the whole new text.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The changed range alone is not needed: afterTextChanged takes the whole new text.
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (familyName) {
                GameActivity.defaultFirstName = s.toString();
            } else {
                GameActivity.defaultSecondName = s.toString();
            }
        }
    }

    /**
     * Builds one single-line input and adds it to the root layout. Android views count y down
     * from the top in pixels, so the design y (up from the bottom of the 18-unit grid) is turned
     * into 18 - y before scaling. Runs on the UI thread.
     */
    private EditText addNameInput(float centerY, String text) {
        EditText input = new EditText(glGame);
        input.setSingleLine(true);
        input.setTextColor(Color.WHITE);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.setText(text);

        int height = MapDataLoader.dpToPixels(inputHeightDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                MapDataLoader.scaleToPixels(inputWidth, 0), height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = MapDataLoader.scaleWithOffset(inputLeft, 0);
        params.topMargin = MapDataLoader.scaleWithOffset(gridHeight - centerY, 1) - height / 2;
        glGame.rootLayout.addView(input, params);
        return input;
    }

    /**
     * 开始游戏 was pressed: the previewed name becomes the hero's, 姓 as GameStorage.userLastName
     * and 名 as userFirstName, and the inputs stop taking text while the fade runs.
     */
    private void beginTransition() {
        GameStorage.userLastName = GameActivity.defaultFirstName;
        GameStorage.userFirstName = GameActivity.defaultSecondName;
        glGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (familyNameInput != null) {
                    familyNameInput.setEnabled(false);
                }
                if (givenNameInput != null) {
                    givenNameInput.setEnabled(false);
                }
            }
        });
    }

    /**
     * Takes the inputs off the screen and closes the soft keyboard. Safe to call more than once:
     * an input already removed is skipped.
     */
    private void finishScreen() {
        glGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)glGame.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (familyNameInput != null) {
                    keyboard.hideSoftInputFromWindow(familyNameInput.getWindowToken(), 0);
                    glGame.rootLayout.removeView(familyNameInput);
                    familyNameInput = null;
                }
                if (givenNameInput != null) {
                    keyboard.hideSoftInputFromWindow(givenNameInput.getWindowToken(), 0);
                    glGame.rootLayout.removeView(givenNameInput);
                    givenNameInput = null;
                }
            }
        });
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void resume() {
        
    }

    @Override
    public void dispose() {
        // Leaving for the stage switches screens without state 3, so the inputs go here too.
        finishScreen();
    }
}
