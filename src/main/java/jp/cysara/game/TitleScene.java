/*
 * Runs the title screen as a state machine over the static state field: 1 menu, 2 load list, 3
 * load confirm, 4 fade into play, 5 exit dialog, and 0 once the screen has been left. update()
 * clamps the frame time and rebuilds the title texture once loading has finished. It then steps
 * the fade-in and the particles and passes touch events to the handler for the current state.
 * present() draws layers in a fixed order, each one over the last. Buttons act on release: a press
 * sets a flag, and the action fires only if the release falls inside the same button. The
 * activity's back key also writes state, switching 1 to 5 and 2 to 1.
 */
package jp.cysara.game;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.framework.MapFile;
import jp.cysara.engine.framework.TouchEvent;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.font.Camera;
import jp.cysara.font.Color;
import jp.cysara.font.Glyph;
import jp.cysara.font.Light;
import jp.cysara.font.SpriteBatch;
import jp.cysara.font.Texture;
import jp.cysara.engine.framework.ui.Screen;
import jp.cysara.mt.actor.WaveMover;

public class TitleScene extends Screen
{
	// モード(0:未定義 1:メニュー 2:ロード 3:ロード確認 4:ステージへフェード 5:終了ダイアログ)
	static public int state;	
	
	// ボタン押下フラグ
	boolean newGamePressed;
	boolean loadPressed;
	boolean settingsPressed;
	boolean featurePressed;
	boolean reviewPressed;
	boolean escapePressed;
	boolean exitPressed;
	boolean cancelPressed;
	boolean startPressed;
	boolean backPressed;
	
	// 存在している存档リスト
	int selectedSlot;
	/**
	 * Row texts for the eight-row load list, read by index 0 to 7 in present(). They are filled
	 * from MapDataLoader only when the menu's load button is released, just before state 2 is
	 * entered, so they must hold at least eight entries.
	 */
	ArrayList slotNames;
	ArrayList slotInfoTop;
	ArrayList slotInfoBottom;
	
	float screenWidth;
	float screenHeight;
	float elapsed;
	
	// 游戏进行数据
	MapEntry stageData;
	/**
	 * Copied from the chosen slot in the load confirm. It is handed, together with stageData, to
	 * the StageScene that the fade opens.
	 */
	long totalTime;
	
	// シーン切替演出用
	float fadeProgress;
	
	// スプライト類
	Texture titleImage;
	Glyph titleSprite;
	
	// 定数
	final float designWidth = 11.25f;
	final float designHeight = 18.0f;
	final float halfDesignWidth = 5.625f;
	final float halfDesignHeight = 9.0f;
	
	final String storeUrl = "https://play.google.com/store/apps/details?id=com.example.app";
	final String siteUrl  = "http://games.example/escape_games.html";
	
	/**
	 * Added or subtracted once per update() call and not scaled by deltaTime, so each fade takes
	 * roughly 100 frames to run between 0 and 1, whatever the frame rate.
	 */
	final float fadeStep = 0.01f;
	
	Color background;
	Light overlay;
	Light focusMarker;
	Camera camera;
	SpriteBatch spriteBatch;
	Vec2 touchPoint;
	
	Rect newGameButton;
	Rect loadButton;
	Rect settingsButton;
	Rect featureButton;
	Rect escapeButton;
	Rect reviewButton;
	Rect exitButton;
	Rect cancelButton;
	Rect startButton;
	Rect backButton;
	
	/**
	 * slotButtons and slotPressed are parallel lists: index j is the hit box of load row j and
	 * whether a press is held on it.
	 */
	ArrayList slotButtons;
	ArrayList slotPressed;
	
	float offsetX;
	float offsetY;
	
	ArrayList particles;
	/**
	 * Full-screen cover that starts opaque at 1 and is lowered each frame, fading the title in.
	 */
	float fadeAlpha;
	
	// コンストラクタ
	public TitleScene(MapFile glHelper)
	{
		// The camera maps the 11.25 by 18 design grid onto the surface, so touch points and every
		// drawing call here are in design units.
		super(glHelper);
		background = new Color();
		background.set(0.0f, 0.2f, 0.0f, 1.0f);
		overlay = new Light();
		overlay.setDiffuse(0.8f, 0.8f, 0.8f, 0.8f);
		overlay.setPosition(designWidth/2.0f, designHeight/2.0f, 1.6f);
		focusMarker = new Light();
		focusMarker.setDiffuse(0.0f, 0.0f, 1.0f, 1.0f);
		focusMarker.setPosition(1.0f, 0.0f, 0.0f);
		camera = new Camera(glProvider, designWidth, designHeight);
		spriteBatch = new SpriteBatch(glProvider, 10000);
		touchPoint = new Vec2();
		
		// ボタンの設定
		newGameButton = new Rect(1.5f, 10.5f, 8.0f, 2.0f);
		// The six menu hit boxes are stacked 2 units apart, from newGame (second argument 10.5)
		// down to review (0.5). Exit and cancel sit side by side for the exit dialog, and start
		// and back sit mid-screen for the load confirm.
		loadButton = new Rect(1.5f, 8.5f, 8.0f, 2.0f);
		settingsButton = new Rect(1.5f, 6.5f, 8.0f, 2.0f);
		featureButton = new Rect(1.5f, 4.5f, 8.0f, 2.0f);
		escapeButton = new Rect(1.5f, 2.5f, 8.0f, 2.0f);
		reviewButton = new Rect(1.5f, 0.5f, 8.0f, 2.0f);
		exitButton = new Rect(0.5f, 1.0f, 5.0f, 2.0f);
		cancelButton = new Rect(5.75f, 1.0f, 5.0f, 2.0f);
		startButton = new Rect(1.0f, 5.5f, 4.5f, 2.0f);
		backButton = new Rect(6.0f, 5.5f, 4.5f, 2.0f);
		
		slotButtons = new ArrayList();
		// Row i gets 15 - 2i as its second argument: row 0 at 15, row 7 at 1, one row per save
		// slot.
		for(int i = 0; i < 8; i++)
			slotButtons.add(new Rect(0.5f, 15-i*2, 10.0f, 2.0f));
		
		// Every row starts unpressed, so both lists have the same size, eight.
		slotPressed = new ArrayList();
		for(int i = 0; i < 8; i++)
			slotPressed.add(false);
		
   		offsetX = (screenWidth - designWidth)/2;
   		offsetY = (screenHeight - designHeight)/2;
		
		// 背景を流れるパーティクル
		particles = new ArrayList();
		// 300 background movers; update() keeps the count at 300 by swapping each one that leaves
		// the screen for a new one.
		for(int i = 0; i < 300; i++)
			particles.add(new WaveMover(0.0f, 0.0f, 0.0f, 0.0f, true));
		
		// シーン切替演出
		fadeAlpha = 1.0f;
		
		// アプリ開始時はメニュー表示
		state = 1;
	}
	
	@Override
	public void update(float deltaTime)
	{
		// A long stall, such as 0.5 s after a resume, advances the particles by only 0.1 s, so
		// they do not jump.
		if(deltaTime > 0.1f)
			deltaTime = 0.1f;
		
		// Both flags are set once loading completes. The title texture is then rebuilt, both flags
		// are cleared so this runs once, and touches queued during loading are dropped so they
		// cannot press a button.
		if(GameAssets.loaded && GameStorage.initialized){
			releaseResources();
			restoreResources();
			GameAssets.loaded = false;
			GameStorage.initialized = false;
			sceneManager.getInput().getTouchEvents().clear();
		}
		
		// Lowers the cover by 0.01 per frame; when the last step goes below zero, the next frame
		// pins it at 0.
		if(fadeAlpha > 0.0f)
			fadeAlpha -= fadeStep;
		else if(fadeAlpha < 0.0f)
			fadeAlpha = 0.0f;
		
		// Only the current state's handler reads touches; state 0 reads none, so nothing happens
		// after this screen has handed over.
		switch(state)
		{
			case 1:
				updateMenu(deltaTime);
				break;
			case 2:
				updateSlots(deltaTime);
				break;
			case 3:
				updateLoadConfirm(deltaTime);
				break;
			case 4:
				updateStageFade(deltaTime);
				break;
			case 5:
				updateExitDialog(deltaTime);
				break;
		}
		
		for(int i = 0; i < particles.size(); i++)
			((WaveMover)particles.get(i)).update(deltaTime);
		
		// Particles that have fallen below y = -1 are replaced, not moved back.
		for(int i = 0; i < particles.size(); i++)
		{
			if(((WaveMover)particles.get(i)).position.y < -1.0f)
			{
				particles.remove(i);
				particles.add(new WaveMover(0.0f, 0.0f, 0.0f, 0.0f, false));
			}
		}
		
		elapsed += deltaTime;
	}
	
	private void updateMenu(float deltaTime){
		// Each touch-down that hits a button sets its flag and returns at once, leaving the
		// frame's later events unread. On touch-up, a flagged button acts only if the release
		// point is still inside it. For example, pressing load, sliding off and releasing does
		// nothing, because every flag is cleared on each release.
		List events = sceneManager.getInput().getTouchEvents();
		int len = events.size();
		for(int i = 0; i < len; i++){
			TouchEvent event = (TouchEvent)events.get(i);
			// タッチ開始
			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				if(Collision.contains(newGameButton, touchPoint)) {
					newGamePressed = true;
					return;
				}
				
				if(Collision.contains(loadButton, touchPoint)) {
					loadPressed = true;
					return;
				}
				
				if(Collision.contains(settingsButton, touchPoint)) {
					settingsPressed = true;
					return;
				}
				
				if(Collision.contains(featureButton, touchPoint)) {
					featurePressed = true;
					return;
				}
				
				if(Collision.contains(reviewButton, touchPoint)) {
					reviewPressed = true;
					return;
				}
				
				if(Collision.contains(escapeButton, touchPoint)) {
					escapePressed = true;
					return;
				}
			}
			// タッチ終了
			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				// New game hands over to name entry; state 0 stops this screen from handling any
				// more input.
				if(newGamePressed == true)
				{
					if(Collision.contains(newGameButton, touchPoint))
					{
						GameAssets.playSound("click");
						sceneManager.setScreen(new NameEntryScene(sceneManager));
						state = 0;
					}
				}
				
				if(loadPressed == true)
				{
					if(Collision.contains(loadButton, touchPoint))
					{
						GameAssets.playSound("click");
						// The three row lists are loaded before state 2 is set, because present()
						// reads them in the same frame that the list first shows.
						slotNames = MapDataLoader.loadTitles();
						slotInfoTop = MapDataLoader.formatTimeStrings();
						slotInfoBottom = MapDataLoader.loadLabels();
						state = 2;
					}
				}
				
				if(settingsPressed == true)
				{
					if(Collision.contains(settingsButton, touchPoint))
					{
						GameAssets.playSound("click");
						state = 0;
						sceneManager.setScreen(new KeyLayoutScreen(sceneManager));
					}
				}
				
				if(featurePressed == true)
				{
					if(Collision.contains(featureButton, touchPoint))
					{
						GameAssets.playSound("click");
						sceneManager.openUrl("GameFeat.class");
					}
				}
				
				if(reviewPressed == true)
				{
					if(Collision.contains(reviewButton, touchPoint))
					{
						GameAssets.playSound("click");
						sceneManager.openUrl(storeUrl);
					}
				}
				
				if(escapePressed == true)
				{
					if(Collision.contains(escapeButton, touchPoint))
					{
						GameAssets.playSound("click");
						sceneManager.openUrl(siteUrl);
					}
				}
				
				// Cleared on every release, whether or not it hit a button, so the next action
				// needs a fresh press.
				newGamePressed = false;
				loadPressed = false;
				settingsPressed = false;
				featurePressed = false;
				reviewPressed = false;
				escapePressed = false;
			}
		}
	}
	
	/**
	 * Same press-and-release scheme as the menu, applied to the eight list rows.
	 */
	private void updateSlots(float deltaTime){
		List events = sceneManager.getInput().getTouchEvents();
		int len = events.size();
		for(int i = 0; i < len; i++){
			TouchEvent event = (TouchEvent)events.get(i);
			// タッチ開始
			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				for(int j = 0; j < slotButtons.size(); j++)
				{
					if(Collision.contains(((Rect)slotButtons.get(j)), touchPoint))
					{
						slotPressed.set(j, true);
						return;
					}
				}
			}
			
			// タッチ終了
			if(event.type == 1)
			{
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				for(int j = 0; j < slotButtons.size(); j++)
				{
					// The list holds boxed Booleans; the cast unboxes them.
					if((boolean)slotPressed.get(j) == true)
					{
						if(Collision.contains(((Rect)slotButtons.get(j)), touchPoint))
						{
							GameAssets.playSound("click");
							// Slots are numbered from 1: row j = 0 is slot 1. A slot whose stored
							// total time is 0 counts as empty, so tapping it plays the click but
							// stays in the list.
							selectedSlot = j+1;
							
							// 选择的存档 ≠ 空档
							if(GameStorage.getTotalTime(selectedSlot) != 0L) 
								state = 3;
						}
					}
				}
				
				// Clears every row's press flag on each release, hit or miss.
				for(int j = 0; j < slotButtons.size(); j++)
				{
					slotPressed.set(j, false);
				}
			}
		}
	}
	
	private void updateLoadConfirm(float deltaTime){
		List events = sceneManager.getInput().getTouchEvents();
		int len = events.size();
		for(int i = 0; i < len; i++){
			TouchEvent event = (TouchEvent)events.get(i);
			// タッチ開始
			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				if(Collision.contains(startButton, touchPoint)) {
					startPressed = true;
					return;
				}
				
				if(Collision.contains(backButton, touchPoint)) {
					backPressed = true;
					return;
				}
			}
			// タッチ終了
			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				if(startPressed == true)
				{
					if(Collision.contains(startButton, touchPoint))
					{
						GameAssets.playSound("start");
						
						// The name, stage data and total time are read here, before state 4, so
						// the fade has all that StageScene needs when it ends.
						GameStorage.loadUserName(selectedSlot);
						stageData = GameStorage.loadSlot(selectedSlot);
						totalTime = GameStorage.getTotalTime(selectedSlot);
						
						state = 4;
					}
				}
				
				if(backPressed == true)
				{
					if(Collision.contains(backButton, touchPoint))
					{
						GameAssets.playSound("click");
						state = 2;
					}
				}
				
				startPressed = false;
				backPressed = false;
			}
		}
	}
	
	public void updateStageFade(float deltaTime)
	{
		// Darkens the screen by 0.01 per frame; only when the sum reaches 1 does play start.
		fadeProgress += fadeStep;
		
		if(fadeProgress >= 1.0f)
		{
			fadeProgress = 1.0f;
			// Clamping fadeProgress to 1 above keeps the last drawn cover fully opaque while play
			// takes over; state 0 then stops any further handling here.
			sceneManager.setScreen(new StageScene(sceneManager, totalTime, stageData));
			state = 0;
		}
	}
	
	/**
	 * Handles the two-button exit dialog with the same press-and-release scheme as the menu.
	 */
	public void updateExitDialog(float deltaTime){
		List events = sceneManager.getInput().getTouchEvents();
		int len = events.size();
		for(int i = 0; i < len; i++){
			TouchEvent event = (TouchEvent)events.get(i);
			// タッチ開始
			if(event.type == 0){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				if(Collision.contains(exitButton, touchPoint)) {
					exitPressed = true;
					return;
				}
				
				if(Collision.contains(cancelButton, touchPoint)) {
					cancelPressed = true;
					return;
				}
			}
			// タッチ終了
			if(event.type == 1){
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				
				if(exitPressed == true)
				{
					if(Collision.contains(exitButton, touchPoint))
					{
						GameAssets.playSound("click");
						exitApp();
					}
				}
				
				if(cancelPressed == true)
				{
					if(Collision.contains(cancelButton, touchPoint))
					{
						GameAssets.playSound("click");
						// Returns to the menu with every press flag cleared.
						closeExitDialog();
						state = 1;
					}
				}
				
				exitPressed = false;
				cancelPressed = false;
			}
		}
	}
	
	@Override
	public void present(float deltaTime){
		// Draws in layers: background filter, title image, menu or exit-dialog buttons, the load
		// list, the load confirm, the fade into play, and finally the fade-in cover. Each later
		// layer covers the earlier ones.
		GL10 gl = glProvider.getGL();	
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		camera.setViewportAndMatrices();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE as the source factor, the color is added unscaled, so each glColor4f here
		// passes one value for rgb and alpha alike, such as 0.7 or fadeAlpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_LIGHTING);
		
		spriteBatch.beginBatch(GameAssets.tipsImage);
		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.7f);
		spriteBatch.drawSprite(camera.position.x, camera.position.y, designWidth, designHeight,
			(Glyph)GameAssets.filterSprites.get(0)
		);
		spriteBatch.endBatch();
		
		spriteBatch.beginBatch(titleImage);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Drawn centered at design height 9 with the full grid size, so the title fills the
		// screen.
		spriteBatch.drawSprite(camera.position.x, toScreenY(halfDesignHeight), designWidth, designHeight, titleSprite);
		spriteBatch.endBatch();
		
		// メニューモード(通常モード)
		if(state != 5)
		{
			// 按键
			spriteBatch.beginBatch(GameAssets.tipsImage);
			// In every state but 5, the six menu buttons are drawn, even under the load list and
			// the confirm. Boxes are given as top-left and bottom-right corners in design units,
			// e.g. newGame from (1.625, 12) to (9.625, 11.5).
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			drawButton(1.625f, 12.0f, 9.625f, 11.5f, newGamePressed);
			drawButton(1.625f, 10.0f, 9.625f, 9.5f, loadPressed);
			drawButton(1.625f, 8.0f, 9.625f, 7.5f, settingsPressed);
			drawButton(1.625f, 6.0f, 9.625f, 5.5f, featurePressed);
			drawButton(1.625f, 4.0f, 9.625f, 3.5f, escapePressed);
			drawButton(1.625f, 2.0f, 9.625f, 1.5f, reviewPressed);
			spriteBatch.endBatch();
			
			// 按键字符
			spriteBatch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GameAssets.fontData.drawText(spriteBatch, "新游戏", GameAssets.fontData.centerX(spriteBatch, "新游戏", 0.9f, camera.position.x), toScreenY(11.7f), 0.9f); 
			GameAssets.fontData.drawText(spriteBatch, "读取", GameAssets.fontData.centerX(spriteBatch, "读取", 0.9f, camera.position.x), toScreenY(9.7f), 0.9f);
			GameAssets.fontData.drawText(spriteBatch, "设定", GameAssets.fontData.centerX(spriteBatch, "设定", 0.9f, camera.position.x), toScreenY(7.7f), 0.9f);
			GameAssets.fontData.drawText(spriteBatch, "推荐的游戏", GameAssets.fontData.centerX(spriteBatch, "推荐的游戏", 0.9f, camera.position.x), toScreenY(5.7f), 0.9f);								GameAssets.fontData.drawText(spriteBatch, "脱逃游戏", GameAssets.fontData.centerX(spriteBatch, "脱逃游戏", 0.9f, camera.position.x), toScreenY(3.7f), 0.9f);	
			GameAssets.fontData.drawText(spriteBatch, "写评论", GameAssets.fontData.centerX(spriteBatch, "写评论", 0.9f, camera.position.x), toScreenY(1.7f), 0.9f);
			spriteBatch.endBatch();
		}	
		else
		{
			// 按键
			spriteBatch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			// In state 5, the exit and cancel buttons take the place of the six menu buttons.
			drawButton(0.5f, 2.5f, 5.5f, 2.0f, exitPressed);
			drawButton(5.75f, 2.5f, 10.75f, 2.0f, cancelPressed);
			spriteBatch.endBatch();
			
			// 按键字符
			spriteBatch.beginBatch(GameAssets.fontImage);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GameAssets.fontData.drawText(spriteBatch, "退出游戏", GameAssets.fontData.centerX(spriteBatch, "退出游戏", 0.9f, toScreenX(3.0f)), toScreenY(2.2f), 0.9f);
			// The cancel label is centered at design x 8.25, over the cancel box.
			GameAssets.fontData.drawText(spriteBatch, "取消", GameAssets.fontData.centerX(spriteBatch, "取消", 0.9f, toScreenX(4.0f+2.125f+2.125f)), toScreenY(2.2f), 0.9f);
			spriteBatch.endBatch();
		}
		
		switch(state)
		{
			// States 2 and 3 share the load list; state 3 draws its confirm over it.
			case 2:
			case 3:
				// 底图
				spriteBatch.beginBatch(GameAssets.tipsImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				spriteBatch.drawSprite(camera.position.x, camera.position.y, designWidth, designHeight,
					(Glyph)GameAssets.uiTips.get(10));
				
				// 按键
				for(int i = 0; i < slotButtons.size(); i++)
				{
					// Row i's box spans 16.5 - 2i down to 15.5 - 2i, e.g. row 0 from 16.5 to 15.5
					// and row 7 from 2.5 to 1.5.
					float buttonY = 16.5f-(i*2);
					drawButton(0.5f+0.125f, buttonY, 0.5f+0.125f+10.0f, buttonY-1.0f, (boolean)slotPressed.get(i));
				}
				spriteBatch.endBatch();
				
				// 按键字符
				spriteBatch.beginBatch(GameAssets.fontImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				for(int i = 0; i < slotButtons.size(); i++)
				{
					float buttonY = 16.3f-(i*2);
					GameAssets.fontData.drawText(spriteBatch, "存档"+(i+1), toScreenX(1.5f), toScreenY(buttonY), 0.7f);
					// Each row reads entry i of all three text lists; shorter lists would fail
					// here.
					GameAssets.fontData.drawText(spriteBatch, (String)slotNames.get(i), toScreenX(1.5f+4.25f), toScreenY(buttonY), 0.7f);
					GameAssets.fontData.drawText(spriteBatch, (String)slotInfoTop.get(i), toScreenX(1.5f+0.05f), toScreenY(buttonY-0.7f), 0.7f);
					GameAssets.fontData.drawText(spriteBatch, (String)slotInfoBottom.get(i), toScreenX(1.5f+4.3f), toScreenY(buttonY-0.7f), 0.7f);
				}
				spriteBatch.endBatch();
				break;
		}
		
		switch(state)
		{
			case 3:
				// 底图
				spriteBatch.beginBatch(GameAssets.tipsImage);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				spriteBatch.drawSprite(camera.position.x, camera.position.y, designWidth, designHeight,
					(Glyph)GameAssets.uiTips.get(10));
				
				// 按键
				drawButton(0.5f+0.125f, 12.0f, 0.5f+0.125f+10.0f, 8.0f, false);
				// The panel at 12 to 8 holds the question, with the start and back buttons below
				// it at 6.75 to 6.25.
				drawButton(1.0f+0.125f, 6.75f, 1.0f+0.125f+4.0f, 6.25f, startPressed);
				drawButton(6.0f+0.125f, 6.75f, 6.0f+0.125f+4.0f, 6.25f, backPressed);
				spriteBatch.endBatch();
				
				// 按键字符
				spriteBatch.beginBatch(GameAssets.fontImage);
				// Shows the 1-based slot number twice, in the heading and in the question.
				String buffer = "存档"+selectedSlot+"\n"+"读取"+selectedSlot+"存档。\n确认？";
				GameAssets.fontData.drawText(spriteBatch, buffer, toScreenX(1.5f), toScreenY(11.5f), 0.9f);
				GameAssets.fontData.drawText(spriteBatch, "是", GameAssets.fontData.centerX(spriteBatch, "是", 0.9f, toScreenX(3.0f+0.125f)), toScreenY(6.45f), 0.9f);
				GameAssets.fontData.drawText(spriteBatch, "否", GameAssets.fontData.centerX(spriteBatch, "否", 0.9f, toScreenX(8.0f+0.125f)), toScreenY(6.45f), 0.9f);
				spriteBatch.endBatch();
				break;
		}

		// The cover drawn here rises with fadeProgress until play starts.
		if(state == 4)
		{
			spriteBatch.beginBatch(GameAssets.tipsImage);
			gl.glColor4f(fadeProgress, fadeProgress, fadeProgress, fadeProgress);
			spriteBatch.drawSprite(camera.position.x, camera.position.y, designWidth, designHeight,
				(Glyph)GameAssets.filterSprites.get(0));
			spriteBatch.endBatch();
		}
		
		spriteBatch.beginBatch(GameAssets.tipsImage);
		// Drawn last so the fade-in covers every layer, including the dialogs.
		gl.glColor4f(fadeAlpha, fadeAlpha, fadeAlpha, fadeAlpha);
		spriteBatch.drawSprite(camera.position.x, camera.position.y, designWidth, designHeight,
			(Glyph)GameAssets.filterSprites.get(0));
		spriteBatch.endBatch();
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	/**
	 * (x1, y1) is the top-left corner and (x2, y2) the bottom-right, both in design units. A fill
	 * sprite (uiTips 8, or 9 while pressed) is drawn inside a frame built from one-unit tiles:
	 * corners 0, 2, 3 and 5, top and bottom edges 1 and 4, left and right sides 6 and 7.
	 */
	private void drawButton(float x1, float y1, float x2, float y2, boolean pressed){
		float screenX1 = toScreenX(x1);
		float screenX2 = toScreenX(x2);
		float screenY1 = toScreenY(y1);
		float screenY2 = toScreenY(y2);
		
		float screenBoxWidth = screenX2 - screenX1;
		// y1 is the top, so the height is y1 - y2.
		float screenBoxHeight = screenY1 - screenY2;
		// The fill is narrowed by 0.4 and made 0.5 taller than the box, so it sits under the frame
		// tiles.
		if(pressed == false)
			spriteBatch.drawSprite(screenX1 + (screenBoxWidth/2), screenY1 - (screenBoxHeight/2), screenBoxWidth-0.4f, screenBoxHeight+0.5f, (Glyph)GameAssets.uiTips.get(8));
		else
			spriteBatch.drawSprite(screenX1 + (screenBoxWidth/2), screenY1 - (screenBoxHeight/2), screenBoxWidth-0.4f, screenBoxHeight+0.5f, (Glyph)GameAssets.uiTips.get(9));
		
		// 枠表示
		spriteBatch.drawSprite(screenX1, screenY1, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(0));
		// An 8-unit-wide menu box gives Math.round(8) - 1 = 7 edge tiles between the two corner
		// tiles.
		for(int i = 0; i < Math.round(screenBoxWidth)-1; i++){
			spriteBatch.drawSprite(screenX1+1.0f+i, screenY1, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(1));
		}
		spriteBatch.drawSprite(screenX2, screenY1, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(2));
		
		// A box 0.5 high gives Math.round(0.5f) - 1 = 0 side tiles, so only corners and edges
		// show. The 4-high confirm panel gets 3 tiles per side, at 1, 2 and 3 units below the top.
		for(int i = 0; i < Math.round(screenBoxHeight)-1; i++){
			spriteBatch.drawSprite(screenX1, screenY1-i-1.0f, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(6));
			spriteBatch.drawSprite(screenX2, screenY1-i-1.0f, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(7));
		}
		
		spriteBatch.drawSprite(screenX1, screenY2, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(3));
		for(int i = 0; i < Math.round(screenBoxWidth)-1; i++){
			spriteBatch.drawSprite(screenX1+1.0f+i, screenY2, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(4));
		}
		spriteBatch.drawSprite(screenX2, screenY2, 1.0f, 1.0f, (Glyph)GameAssets.uiTips.get(5));
	}
	
	/**
	 * Shifts a design coordinate by the camera position minus half the grid; with the camera at
	 * (5.625, 9), every point maps to itself.
	 */
	private float toScreenX(float x){
		return camera.position.x + x - halfDesignWidth;
	}
	
	private float toScreenY(float y){
		return camera.position.y + y - halfDesignHeight;
	}
	
	@Override
	public void pause(){
		// Frees the title texture. resume() builds it again, so titleImage is only usable between
		// resume() and the next pause().
		titleImage.dispose();
	}
	
	@Override
	public void resume(){
		// The 540 by 864 region has the same 0.625 ratio as the 11.25 by 18 grid, so the title
		// fills the grid without stretching.
		titleImage = new Texture(glGame, "img/mainmenu/title.png", false);
		titleSprite = new Glyph(titleImage, 0.0f, 0.0f, 540.0f, 864.0f);
	}
	
	@Override
	public void dispose() {}
	
	/**
	 * Frees the title texture built before loading ran; restoreResources() builds it again, so the
	 * title is drawn from a texture made after every shared texture is loaded.
	 */
	private void releaseResources(){
		titleImage.dispose();
	}
	
	private void restoreResources(){
		// Rebuilding reuses resume(), so both paths create the texture the same way.
		resume();
	}
	
	/**
	 * 退出游戏 in the exit dialog: the activity is finished and this screen takes no more input.
	 */
	private void exitApp(){
		state = 0;
		glGame.finish();
	}
	
	/**
	 * 取消 in the exit dialog: leaves state 5 and clears every pressed
	 * flag, so the menu buttons work again from a fresh press.
	 */
	public void closeExitDialog(){
		exitPressed = false;
		cancelPressed = false;
		newGamePressed = false;
		loadPressed = false;
		settingsPressed = false;
		featurePressed = false;
		reviewPressed = false;
		escapePressed = false;
		state = 1;
	}
}
