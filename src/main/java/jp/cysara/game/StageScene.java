package jp.cysara.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Intent;

import jp.cysara.character.Actor;
import jp.cysara.engine.framework.MapFile;
import jp.cysara.engine.framework.TouchEvent;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.font.Camera;
import jp.cysara.font.SpriteBatch;
import jp.cysara.engine.framework.ui.Screen;

/**
 * Touch-driven scene for one stage. StoryMap.state picks which screen handles input: 1 play, 2
 * menu, 3 return-to-title prompt, 4 item list, 5 item detail, 6 archive list, 8 save slots, 9
 * save confirm, 10 save done, 13 hidden ("离开"), 14 game over, 15 ending. Each handler arms a flag
 * on touch down and acts on touch up only if the same button is still under the finger.
 */
public class StageScene extends Screen {
	
	/**
	 * World units for the camera viewport. Every button rectangle below is laid out in these
	 * units, so changing them moves or resizes the whole UI.
	 */
	final float tileWidth =  11.25f;
	final float tileHeight = 18.0f;
	
	Camera camera;
	Vec2 touchPoint;
	SpriteBatch spritePool;
	StoryMap level;
	/**
	 * Link rows from the map entry. Row 0 supplies extra map fields written into a save slot.
	 */
	ArrayList rows;
	
	Rect upButton;
	Rect downButton;
	Rect leftButton;
	Rect rightButton;
	Rect optionAButton;
	Rect optionBButton;
	Rect menuTopButton;
	Rect menuSecondButton;
	Rect menuThirdButton;
	Rect menuFourthButton;
	Rect menuBottomButton;
	Rect selectLeftButton;
	Rect selectRightButton;
	Rect scrollTrackButton;
	Rect scrollAreaButton;
	boolean scrolling;
	Rect yesButton;
	Rect noButton;
	ArrayList gridButtons;
	Rect leverButton;
	Rect leverBackButton;
	Rect doorButton;
	ArrayList listButtons;
	Rect exitButton;
	Rect endButton;
	Rect hintButton;
	Rect closeButton;
	
	/**
	 * scrollStart is the y where the current drag began, scrollBase the clamped offset kept from
	 * earlier drags, scrollDelta the raw movement of this drag, and scrollMax the largest allowed
	 * offset.
	 */
	float scrollStart;
	float scrollBase;
	float scrollDelta;
	float scrollMax;
	
	SceneRenderer levelView;
	
	/**
	 * Builds every hit rectangle once. Settings 0 to 8 from GameStorage give the size and centre
	 * of the pad and the two action buttons.
	 */
	public StageScene(MapFile mapFile, long mapId, MapEntry mapEntry) {
		super(mapFile);
		
		// Initialize objects
		camera = new Camera(glProvider, tileWidth, tileHeight);
		touchPoint = new Vec2();
		spritePool = new SpriteBatch(glProvider, 10000);
		level = new StoryMap(this, mapFile, mapId, mapEntry);
		rows = mapEntry.links;

		// Below are used for Title
		level.touchStartX = (float)GameStorage.settingValues.get(0);
		level.touchStartY = (float)GameStorage.settingValues.get(1);
		level.dragDistance = (float)GameStorage.settingValues.get(2);
		upButton = new Rect(level.touchStartY - level.touchStartX / 6, level.dragDistance + level.touchStartX / 6, level.touchStartX / 3, level.touchStartX / 3);
		downButton = new Rect(level.touchStartY - level.touchStartX / 6, level.dragDistance - level.touchStartX / 6 - level.touchStartX / 3, level.touchStartX / 3, level.touchStartX / 3);
		leftButton = new Rect(level.touchStartY - level.touchStartX / 6 - level.touchStartX / 3, level.dragDistance - level.touchStartX / 6, level.touchStartX / 3, level.touchStartX / 3);
		rightButton = new Rect(level.touchStartY + level.touchStartX / 6, level.dragDistance - level.touchStartX / 6, level.touchStartX / 3, level.touchStartX / 3);
		// -1 means no pointer owns the pad. It holds the index of the pointer that pressed an
		// arrow, so only that pointer's release stops the walk.
		level.pendingDir = -1;
		level.fadeTimer = (float)GameStorage.settingValues.get(3);
		level.moveSpeed = (float)GameStorage.settingValues.get(4);
		level.stepDelay = (float)GameStorage.settingValues.get(5);
		// Square of side setting 3 centred on settings 4 and 5.
		optionAButton = new Rect(level.moveSpeed - level.fadeTimer / 2, level.stepDelay - level.fadeTimer / 2, level.fadeTimer, level.fadeTimer);
		level.lockedDir = -1;
		level.stepTimer = (float)GameStorage.settingValues.get(6);
		level.stateTimer = (float)GameStorage.settingValues.get(7);
		level.moveOffset = (float)GameStorage.settingValues.get(8);
		// Square of side setting 6 centred on settings 7 and 8.
		optionBButton = new Rect(level.stateTimer - level.stepTimer / 2, level.moveOffset - level.stepTimer / 2, level.stepTimer, level.stepTimer);
		
		// Below are used for Menu
		level.selectedIndex = -1;
		// These fields are overwritten after the buttons are built, shifting the centres by half
		// the view. The rectangles above keep their unshifted values.
		level.touchStartY = (float)GameStorage.settingValues.get(1) - tileWidth / 2;
		level.dragDistance = (float)GameStorage.settingValues.get(2) - tileHeight / 2;
		level.moveSpeed = (float)GameStorage.settingValues.get(4) - tileWidth / 2;
		level.stepDelay = (float)GameStorage.settingValues.get(5) - tileHeight / 2;
		level.stateTimer = (float)GameStorage.settingValues.get(7) - tileWidth / 2;
		level.moveOffset = (float)GameStorage.settingValues.get(8) - tileHeight / 2;
		level.textBox = new Rect(0, 0, tileWidth, tileHeight / 2);
		// Five menu rows, each 2 units tall, stacked downward from mid-height. With a height of 18
		// they start at y 9, 7, 5, 3 and 1.
		menuTopButton = new Rect(1, tileHeight / 2, 9, 2);
		menuSecondButton = new Rect(1, tileHeight / 2 - 2, 9, 2);
		menuThirdButton = new Rect(1, tileHeight / 2 - 4, 9, 2);
		menuFourthButton = new Rect(1, tileHeight / 2 - 6, 9, 2);
		menuBottomButton = new Rect(1, tileHeight / 2 - 8, 9, 2);
		// tileWidth - 6.75 gives 4.5, so the two halves are 4.5 wide with a 1.5 gap between them.
		selectLeftButton = new Rect(1, tileHeight / 2 - 6.5f, tileWidth - 6.75f, 2);
		selectRightButton = new Rect(tileWidth - 6.75f + 1.5f, tileHeight / 2 - 6.5f, tileWidth - 6.75f, 2);
		scrollTrackButton = new Rect(0, tileHeight / 2 - 8.5f, 6, 1.5f);
		scrollAreaButton = new Rect(0, tileHeight / 2 - 6.5f, tileWidth, tileHeight - 5);
		yesButton = new Rect(tileWidth / 22.5f, tileHeight / 2 - 8, 5, 2);
		noButton = new Rect(5.75f, tileHeight / 2 - 8, 5, 2);
		gridButtons = new ArrayList();
		// Eight save-slot rows at y 15, 13, ... 1. Their indexes line up with level.messageList,
		// which is filled to the same size of 8.
		for (int s = 0; s < 8; s++) {
			gridButtons.add(new Rect(tileWidth / 22.5f, 15 - s * 2, 10, 2));
		}
		level.messageList = new ArrayList();
		for (int m = 0; m < 8; m++) {
			level.messageList.add(false);
		}
		leverButton = new Rect(1, 5.5f, 4.5f, 2);
		leverBackButton = new Rect(6, 5.5f, 4.5f, 2);
		doorButton = new Rect(2.5f, 5.5f, 6.5f, 2);
		listButtons = new ArrayList();
		// Six choice rows. updateDialog indexes these by choice number, so a dialog with more than
		// six choices would run past the list.
		for (int d = 0; d < 6; d++) {
			listButtons.add(new Rect(tileWidth / 11.25f, 15 - d * 2, tileWidth - 2.25f, 1.5f));
		}
		exitButton = new Rect(tileWidth / 1.25f, tileHeight / 9, 12, tileHeight / 9);
		endButton = new Rect(0.625f, tileHeight / 18, 10, tileHeight / 12);
		hintButton = new Rect(tileWidth / 2.25f, tileHeight / 6, tileWidth / 1.875f, tileHeight / 9);
		closeButton = new Rect(tileWidth / 2.25f, tileHeight / 36, tileWidth / 1.875f, tileHeight / 9);
		levelView = new SceneRenderer(glProvider, spritePool, level);
		// Drops touches queued before this scene existed so they do not leak into the first
		// update.
		mapFile.getInput().getTouchEvents().clear();
		}

	// Update StageScene
	@Override
	public void update(float deltaTime) {
		// limit deltaTime
		if (deltaTime > 0.1f) {
		   deltaTime = 0.1f;
		}

		// A message or snippet overlay takes all input, and the state handlers are skipped while
		// either is shown.
		if (!(StoryMap.messageShowing || StoryMap.snippetShowing)) {
			switch (StoryMap.state) {
			case 1:
				updateTitle(deltaTime);
				break;
			case 2:
				// Each frame in the menu cancels any pending map event.
				level.cancelEvent();
				updateMenu(deltaTime);
				break;
			case 3:
				updateSelect(deltaTime);
				break;
			case 4:
				updateScrollList(deltaTime);
				break;
			case 5:
				updateLevelSelect(deltaTime);
				break;
			case 6:
				updateNoteList(deltaTime);
				break;
			case 8:
				updateGridSelect(deltaTime);
				break;
			case 9:
				updateLeverRoom(deltaTime);
				break;
			case 10:
				updateDoorRoom(deltaTime);
				break;
			case 13:
				updateExitPrompt(deltaTime);
				break;
			case 14:
				updateEndPrompt(deltaTime);
				break;
			case 15:
				// Input on the ending waits until the camera has scrolled down to -endingId.
				if (level.camera.position.y <= -level.endingId) {
					updateEnding(deltaTime);
				}
				break;
			}
		} else {
			if (StoryMap.messageShowing) {
			updateDialog(deltaTime);
			} else if (StoryMap.snippetShowing) {
			updateIntro(deltaTime);
			}
		}
		// The map advances every frame whichever screen has input.
		level.update(deltaTime);
	}

	// Update story in Title
	public void updateTitle(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			// Event types: 0 down, 1 up, 2 dragged
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// Only the first arrow touched on a fresh press takes the pad. The direction calls
				// are paired with differently named flags, and that pairing must be kept as it is.
				if (level.pendingDir == -1 && Collision.contains(upButton, touchPoint)) {
					level.moveLeft(level.mainChara);
					level.walkLeft = true;
					level.pendingDir = event.pointerId;
				}
				if (level.pendingDir == -1 && Collision.contains(downButton, touchPoint)) {
					level.moveUp(level.mainChara);
					level.walkRight = true;
					level.pendingDir = event.pointerId;
				}
				if (level.pendingDir == -1 && Collision.contains(leftButton, touchPoint)) {
					level.moveDown(level.mainChara);
					level.walkUp = true;
					level.pendingDir = event.pointerId;
				}
				if (level.pendingDir == -1 && Collision.contains(rightButton, touchPoint)) {
					level.moveRight(level.mainChara);
					level.walkDown = true;
					level.pendingDir = event.pointerId;
				}
				if (Collision.contains(optionAButton, touchPoint)) {
					level.dirLocked = true;
					level.lockedDir = event.pointerId;
				}				
				if (Collision.contains(optionBButton, touchPoint)) {
					level.interacting = true;
					level.selectedIndex = event.pointerId;
				}				
			}
			// Dragging re-targets the pad without the -1 check, so sliding across arrows changes
			// direction.
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(upButton, touchPoint)) {
					level.moveLeft(level.mainChara);
					level.walkLeft = true;
					level.pendingDir = event.pointerId;
				}
				if (Collision.contains(downButton, touchPoint)) {
					level.moveUp(level.mainChara);
					level.walkRight = true;
					level.pendingDir = event.pointerId;
				}
				if (Collision.contains(leftButton, touchPoint)) {
					level.moveDown(level.mainChara);
					level.walkUp = true;
					level.pendingDir = event.pointerId;
				}
				if (Collision.contains(rightButton, touchPoint)) {
					level.moveRight(level.mainChara);
					level.walkDown = true;
					level.pendingDir = event.pointerId;
				}	
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// Only the pointer that owns the pad ends the walk. Other pointers lifting do not
				// stop it.
				if (event.pointerId == level.pendingDir) {
					level.resetCharaMove();
					level.pendingDir = -1;
					level.walkLeft = false;
					level.walkRight = false;
					level.walkUp = false;
					level.walkDown = false;
				}
				if (event.pointerId == level.lockedDir) {
					// Release of the option A pointer picks one of two restore calls depending on
					// whether the main character is running.
					if (level.mainChara.running == false) {
						level.refreshChara();
					} else {
						level.charaIdle();
					}
					level.lockedDir = -1;
					level.dirLocked = false;
				}
				// While chaseOn is set, lifting option B keeps the interaction held.
				if (event.pointerId == level.selectedIndex && !level.chaseOn) {
					level.charaStep();
					level.selectedIndex = -1;
					level.interacting = false;
				}
			}
		}
	}

	// Update text in storyWindow
	public void updateDialog(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(level.textBox, touchPoint)) {
					// When scroll start, set flag included
					level.scrollEnabled = true;
					return;
				}
				// Ruling when switches are touch able
				if (level.choiceMode && level.textTimer >= GameStorage.charSpeed * level.messageText.length() && level.messageLines.size() <= 1 && 
					Boolean.parseBoolean((String)level.messageFrame.get(4)) == false) {
					// choiceTexts holds pairs of label and key, so the choice count is half its
					// size. The key for choice r is at r*2+1.
					for (int r = 0; r < level.choiceTexts.size() / 2; r++) {
						if (Collision.contains((Rect)listButtons.get(r), touchPoint)) {
							// Mark the touched choice
							level.switchFlags.set(r, true);
							return;
						}
					}
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.scrollEnabled && Collision.contains(level.textBox, touchPoint)) {
					// Advance split text
					level.advanceMessage();
					// Cancel search flag list
					level.cancelEvent();
				}
				// Disable when scroll stop
				level.scrollEnabled = false;
				// Choices are chosen
				if (level.choiceMode && level.textTimer >= GameStorage.charSpeed * level.messageText.length() && level.messageLines.size() <= 1 && 
					Boolean.parseBoolean((String)level.messageFrame.get(4)) == false) {
					for (int r = 0; r < level.choiceTexts.size() / 2; r++) {
						// Down and up must both land on the same choice row.
						if ( (boolean)level.switchFlags.get(r) && Collision.contains((Rect)listButtons.get(r), touchPoint)) {
							level.textBox.height = (float)tileHeight / 2;
							// Play sound
							GameAssets.playSound("click");
							// Save switch string
							String choice = (String) level.choiceTexts.get(r * 2 + 1);
							// "HIDE" fades the near layer out and goes to the exit prompt (state
							// 13). "null" only advances the text. Any other key runs the script
							// named key_flagvalue.
							if (choice.equals("HIDE")) {
								level.choiceMode = false;
								// Advance split text
								level.advanceMessage();
								// Cancel search flag list
								level.cancelEvent();
								level.nearFadeOut = true;
								level.nearFadeStep = 0.01f;
								level.nearFadeLimit = 1;
								level.nearFilterType = 0;
								if (MapDataLoader.findByName("猫头鹰之头", level.charaList) != null) {
									level.chaseArmed = true;
								}
								// During a chase, set a new wait limit and stop the music
								if (level.chaseOn || level.chaseStart) {
									Random random = new Random();
									// Random wait of 5 to 11 seconds added to the time left in the
									// chase.
									int secs = random.nextInt(7) + 5;
									level.waitLimit = secs + level.chaseTimeLimit - level.chaseTimer;
									GameAssets.stopAllBgm();
									triggerEvent(3);
									}
								level.waitTimer = 0;
								StoryMap.state = 13;
								// Clearing the list stops any later events this frame from acting
								// on the new state; len follows it, so the loop ends instead of
								// reading past the cleared list.
								touches.clear();
								len = 0;
							} else if (choice.equals("null")) {
								// Go to next message 
								level.choiceMode = false;
								// Advance split text
								level.advanceMessage();
								// Cancel search flag list
								level.cancelEvent();
							} else {
								// Run the script chosen by the switch string
								level.choiceMode = false;
								// Advance split text
								level.advanceMessage();
								// Cancel search flag list
								level.cancelEvent();
								// Build switch string
								level.pendingKeys.clear();
								// The script key is the choice key, an underscore and its current
								// flag value, for example "door_2".
								level.pendingKeys.add(choice + "_" + GameStorage.flags.get(choice));
								int groupMode = 5;
								level.runScriptList(level.pendingKeys, level.mainChara, groupMode);
							}
						}
					}
					// Reset the choice marks
					for (int r = 0; r < level.choiceTexts.size() / 2; r++) {
						level.switchFlags.set(r, false);
					}
				}
			}
		}
	}
	
	// Update text in introWindow
	public void updateIntro(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(level.textBox, touchPoint)) {
					level.scrollEnabled = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.scrollEnabled && Collision.contains(level.textBox, touchPoint)) {
					// Fade out the snippet
					level.enableSnippetFadeOut();
					level.cancelEvent();
				}
				// Disable when scroll stop
				level.scrollEnabled = false;
			}
		}
	}
	
	// Switch when Choose Menu
	public void updateMenu(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(menuTopButton, touchPoint)) {
					level.eventBusy = true;
					return;
				}
				if (Collision.contains(menuSecondButton, touchPoint)) {
					level.showDialog = true;
					return;
				}
				if (Collision.contains(menuThirdButton, touchPoint)) {
					level.showMap = true;
					return;
				}
				// The fourth row works only in auto mode.
				if (StoryMap.autoMode && Collision.contains(menuFourthButton, touchPoint)) {
					level.showItem = true;
					return;
				}
				if (Collision.contains(menuBottomButton, touchPoint)) {
					level.showDetail = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.eventBusy && Collision.contains(menuTopButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 3;
				}

				if (level.showDialog && Collision.contains(menuSecondButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();

					level.dialogList = MapDataLoader.loadTitles();
					level.dialogOptions = MapDataLoader.formatTimeStrings();
					level.selectOptions = MapDataLoader.loadLabels();
					StoryMap.state = 8;
				}

				if (level.showMap && Collision.contains(menuThirdButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();

					scrollStart = 0;
					scrollBase = 0;
					scrollDelta = 0;
					level.overlayAlpha = 0;
					level.layerList = new ArrayList();
					level.particleList = new ArrayList();
					level.slots = new ArrayList();
					// Only items held are listed. particleList and layerList share indexes,
					// and updateLevelSelect relies on that.
					for (int l = 0; l < ((ArrayList)GameStorage.items).size(); l++) {
						if (((ArrayList<SaveSlot>)GameStorage.items).get(l).exists) {
							level.particleList.add(((ArrayList<SaveSlot>)GameStorage.items).get(l));
						}
					}
					// Rows are 1.8 tall. scrollMax is negative when the rows fit, but dragging is
					// only allowed with more than 7 rows.
					scrollMax = level.particleList.size() * 1.8f - scrollAreaButton.height;
					for (int l = 0; l < level.particleList.size(); l++) {
						// Row l starts at y 13.6 - 1.8*l, so row 0 is at 13.6 and row 7 at 1.0.
						level.layerList.add(new Rect(tileWidth / 18, 13.6f - l * 1.8f, 10, 1.8f));
						level.slots.add(false);
					}
					StoryMap.state = 4;
				}

				if (StoryMap.autoMode && level.showItem && Collision.contains(menuFourthButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();

					level.actionList = MapDataLoader.loadFileList(sceneManager);
					scrollStart = 0;
					scrollBase = 0;
					scrollDelta = 0;
					level.overlayAlpha = 0;
					level.layerList = new ArrayList();
					level.slots = new ArrayList();
					scrollMax = level.actionList.size() * 1.8f - scrollAreaButton.height;
					for (int l = 0; l < level.actionList.size(); l++) {
						level.layerList.add(new Rect(tileWidth / 18, 13.6f - l * 1.8f, 10, 1.8f));
						level.slots.add(false);
					}
					StoryMap.state = 6;
				}

				if (level.showDetail && Collision.contains(menuBottomButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();
					//Play Bgm
					GameAssets.resumeAllBgm();
					StoryMap.state = 1;
				}
				level.eventBusy = false;
				level.showDialog = false;
				level.showMap = false;
				level.showItem = false;
				level.showDetail = false;
			}
		}
	}
	
	// Switch when Select in Menu
	public void updateSelect(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(selectLeftButton, touchPoint)) {
					level.showMenu = true;
					return;
				}
				if (Collision.contains(selectRightButton, touchPoint)) {
					level.showNote = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.showMenu && Collision.contains(selectLeftButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();
					GameAssets.stopAllBgm();
					GameStorage.reload();
					// Goes back to the title with freshly reloaded storage. state 0 is set after
					// the new scene is installed.
					sceneManager.setScreen(new TitleScene(sceneManager));
					StoryMap.state = 0;
				}

				if (level.showNote && Collision.contains(selectRightButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 2;
				}
				level.showMenu = false;
				level.showNote = false;
			}
		}
	}
	
	// Switch when Check slot in Menu
	public void updateScrollList(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(scrollTrackButton, touchPoint)) {
					level.showSetting = true;
					return;
				}
				if (scrolling == false && Collision.contains(scrollAreaButton, touchPoint)) {
					scrollStart = touchPoint.y;
					scrolling = true;
				}
				for (int l = 0; l < level.layerList.size(); l++) {
					if (Collision.contains((Rect)level.layerList.get(l), touchPoint)) {
						level.slots.set(l, true);
						return;
					}
				}
			}
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.layerList.size() > 7 && scrolling && Collision.contains(scrollAreaButton, touchPoint)) {
					// The offset is the previous base plus this drag, clamped to the range 0 to
					// scrollMax.
					float delta = touchPoint.y - scrollStart + scrollBase;
					if (delta >= 0 && delta <= scrollMax) {
						level.overlayAlpha = delta;
					} else if (delta < 0){
						level.overlayAlpha = 0;
					} else if (delta > scrollMax){
						level.overlayAlpha = scrollMax;
					}
					scrollDelta = touchPoint.y - scrollStart;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.showSetting && Collision.contains(scrollTrackButton, touchPoint)) {
					GameAssets.playSound("click");
					enterMenu();
					StoryMap.state = 2;

				}

				for (int l = 0; l < level.layerList.size(); l++) {
					if ((boolean)level.slots.get(l) && Collision.contains((Rect)level.layerList.get(l), touchPoint)) {
						GameAssets.playSound("click");
						level.messageIndex = l;
						StoryMap.state = 5;
					}
				}
				for (int l = 0; l < level.slots.size(); l++) {
					level.slots.set(l, false);
				}
				// On release the rows are shifted by the drag and then snapped so the first row is
				// no lower than 13.6 and the last row no higher than 2.5.
				if (level.layerList.size() > 7) {
					for (int l = 0; l < level.layerList.size(); l++) {
						((Rect)level.layerList.get(l)).position.y += scrollDelta;
					}
					if (level.layerList.size() > 0) {
						if (((Rect)level.layerList.get(0)).position.y < 13.6f) {
							float top = 13.6f - ((Rect)level.layerList.get(0)).position.y;
							for (int l = 0; l < level.layerList.size(); l++) {
								((Rect)level.layerList.get(l)).position.y += top;
							}
						} else if (((Rect)level.layerList.get(level.layerList.size() - 1)).position.y > 2.5f) {
							float bottom = ((Rect)level.layerList.get(level.layerList.size() - 1)).position.y - 2.5f;
							for (int l = 0; l < level.layerList.size(); l++) {
								((Rect)level.layerList.get(l)).position.y -= bottom;
							}
						}
					}
				}
				// The clamped offset becomes the base for the next drag, and this drag is spent.
				scrollBase = level.overlayAlpha;
				scrollDelta = 0;
				level.showSetting = false;
				scrolling = false;
			}
		}
	}
	
	// Switch when Choose level in Menu
	public void updateLevelSelect(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(yesButton, touchPoint)) {
					level.clearedFlag = true;
					return;
				}
				if (Collision.contains(noButton, touchPoint)) {
					level.pauseFlag = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.clearedFlag && Collision.contains(yesButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 1;
					// Uses the chosen item. messageIndex indexes particleList, which lines up
					// with layerList.
					level.isBlocked((SaveSlot)level.particleList.get(level.messageIndex));
				}

				if (level.pauseFlag && Collision.contains(noButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 4;
				}
				level.clearedFlag = false;
				level.pauseFlag = false;
			}
		}
	}
	
	// Switch when Check Note list in Menu
	public void updateNoteList(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(scrollTrackButton, touchPoint)) {
					level.showSetting = true;
					return;
				}
				if (scrolling == false && Collision.contains(scrollAreaButton, touchPoint)) {
					scrollStart = touchPoint.y;
					scrolling = true;
				}
				for (int l = 0; l < level.layerList.size(); l++) {
					if (Collision.contains((Rect)level.layerList.get(l), touchPoint)) {
						String lID = Integer.toString(l + 1);
						// Only notes whose flag noteN equals 1 (numbered from 1) can be chosen.
						// Others swallow the touch.
						if (((Integer) GameStorage.flags.get("note" + lID)).intValue() == 1) {
							level.slots.set(l, true);
						}
						return;
					}
				}
			}
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.layerList.size() > 7 && scrolling && Collision.contains(scrollAreaButton, touchPoint)) {
					float delta = touchPoint.y - scrollStart + scrollBase;
					if (delta >= 0 && delta <= scrollMax) {
						level.overlayAlpha = delta;
					} else if (delta < 0){
						level.overlayAlpha = 0;
					} else if (delta > scrollMax){
						level.overlayAlpha = scrollMax;
					}
					scrollDelta = touchPoint.y - scrollStart;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.showSetting && Collision.contains(scrollTrackButton, touchPoint)) {
					GameAssets.playSound("click");
					enterMenu();
					StoryMap.state = 2;
				}

				for (int l = 0; l < level.layerList.size(); l++) {
					if ((boolean)level.slots.get(l) && Collision.contains((Rect)level.layerList.get(l), touchPoint)) {
						GameAssets.playSound("click");
						level.messageIndex = l;
						level.startSpecialAction(l);
					}
				}
				for (int l = 0; l < level.slots.size(); l++) {
					level.slots.set(l, false);
				}
				if (level.layerList.size() > 7) {
					for (int l = 0; l < level.layerList.size(); l++) {
						((Rect)level.layerList.get(l)).position.y += scrollDelta;
					}
					if (level.layerList.size() > 0) {
						if (((Rect)level.layerList.get(0)).position.y < 13.6f) {
							float top = 13.6f - ((Rect)level.layerList.get(0)).position.y;
							for (int l = 0; l < level.layerList.size(); l++) {
								((Rect)level.layerList.get(l)).position.y += top;
							}
						} else if (((Rect)level.layerList.get(level.layerList.size() - 1)).position.y > 2.5f) {
							float bottom = ((Rect)level.layerList.get(level.layerList.size() - 1)).position.y - 2.5f;
							for (int l = 0; l < level.layerList.size(); l++) {
								((Rect)level.layerList.get(l)).position.y -= bottom;
							}
						}
					}
				}
				scrollBase = level.overlayAlpha;
				scrollDelta = 0;
				level.showSetting = false;
				scrolling = false;
			}
		}
	}

	// Switch when Choose stage in Menu
	public void updateGridSelect(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				for (int g = 0; g < gridButtons.size(); g++) {
					if (Collision.contains((Rect)gridButtons.get(g), touchPoint)) {
						level.messageList.set(g ,true);
						return;
					}
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				for (int g = 0; g < gridButtons.size(); g++) {
					if ((boolean)level.messageList.get(g) && Collision.contains((Rect)gridButtons.get(g), touchPoint)) {
						// Slot numbers stored in messageIndex start at 1.
						level.messageIndex = g + 1;
						StoryMap.state = 9;
					}
				}
				for (int g = 0; g < level.messageList.size(); g++) {
					level.messageList.set(g ,false);
				}
			}
		}
	}

	// Switch when confirming the save to the chosen slot
	public void updateLeverRoom(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(leverButton, touchPoint)) {
					level.walking = true;
					return;
				}
				if (Collision.contains(leverBackButton, touchPoint)) {
					level.running = true;
					return;
				}				
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.walking && Collision.contains(leverButton, touchPoint)) {
					// Saving in room1-6 moves its lever flag from 0 to 1.
					if (level.stageName.equals("room1-6")) {
						if (((Integer) GameStorage.flags.get("room1-6LEVERstate")).intValue() == 0) {
							GameStorage.flags.put("room1-6LEVERstate", 1);
						}
					}
					GameAssets.playSound("click");
					GameStorage.saveTotalTime(level.messageIndex, level.totalTime);
					GameStorage.saveUserName(level.messageIndex, GameStorage.userLastName, GameStorage.userFirstName);
					GameStorage.stampSaveDate(level.messageIndex);

					ArrayList items = new ArrayList();
					ArrayList mapData = new ArrayList();
					// y values are stored as mapHeight minus y, so saves count from the top edge.
					mapData.add(String.valueOf(level.camera.position.x));
					mapData.add(String.valueOf(level.mapHeight - level.camera.position.y));
					mapData.add(String.valueOf(level.nearFilterType));
					mapData.add(((ArrayList)rows.get(0)).get(3));
					// Fields 4 and 5 are only present when row 0 holds both far values (6 entries),
					// as StoryMap reads them, otherwise "0f" is written for both.
					if (((ArrayList)rows.get(0)).size() >= 6) {
						mapData.add(String.valueOf(level.farFilterType));
						mapData.add(String.valueOf(((ArrayList)rows.get(0)).get(5)));
					} else {
						mapData.add("0f");
						mapData.add("0f");
					}
					items.add(mapData);

					for (int l = 0; l < level.charaList.size(); l++) {
						ArrayList charaData = new ArrayList();
						Actor curChara = (Actor) level.charaList.get(l);
						charaData.add(curChara.spriteKey);
						charaData.add(String.valueOf(curChara.position.x));
						charaData.add(String.valueOf(level.mapHeight - curChara.position.y));
						charaData.add(String.valueOf(curChara.direction));
						items.add(charaData);
					}
					MapEntry newEntry = new MapEntry(level.mapId, level.stageName, items, 0, 0, "", false, level.mainChara.running, level.lightOn, level.lightMode);
					GameStorage.saveSlot(level.messageIndex, newEntry);
					StoryMap.state = 10;
				}
				if (level.running && Collision.contains(leverBackButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 8;
				}				
				level.walking = false;
				level.running = false;
			}
		}
	}

	// Switch when the save is done
	public void updateDoorRoom(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(doorButton, touchPoint)) {
					level.flagSaved = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.flagSaved && Collision.contains(doorButton, touchPoint)) {
					GameAssets.playSound("click");
					enterMenu();
					StoryMap.state = 2;
				}
				level.flagSaved = false;
			}
		}
	}

	// Switch when dummy fadeout is shown
	public void updateExitPrompt(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// 离开 is drawn, and answers, only once the screen is dark
				if (level.nearDensity >= 1.0f && Collision.contains(exitButton, touchPoint)) {
					level.autoOn = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.autoOn && Collision.contains(exitButton, touchPoint)) {
					GameAssets.playSound("click");
					level.nearFadeIn = true;
					level.nearFadeStep = 0.01f;
					// back to the near density the map opened with
					level.nearFadeLimit = level.baseNearDensity;
					level.nearFilterType = 0;
					StoryMap.state = 1;
				}
				level.autoOn = false;
			}
		}
	}

	// Switch when End prompt is shown
	public void updateEndPrompt(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// 回到标题画面 is drawn, and answers, only once the picture has faded in
				if (level.nearDensity >= 1.0f && Collision.contains(endButton, touchPoint)) {
					level.visible = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.visible && Collision.contains(endButton, touchPoint)) {
					GameAssets.playSound("click");
					GameAssets.stopAllBgm();
					GameStorage.reload();
					sceneManager.setScreen(new TitleScene(sceneManager));
					StoryMap.chaseActive = false;
					StoryMap.state = 0;
				}
				level.visible = false;
			}
		}

	}

	// Switch when Ending caption is shown
	public void updateEnding(float deltaTime) {
		List touches = (List)sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(hintButton, touchPoint)) {
					level.frozen = true;
					return;
				}
				if (Collision.contains(closeButton, touchPoint)) {
					level.hidden = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.frozen && Collision.contains(hintButton, touchPoint)) {
					GameAssets.playSound("click");
					shareText(level.endingText, level.endingTitle + "\n" + level.endingSub);
					GameAssets.stopAllBgm();
				}
				if (level.hidden && Collision.contains(closeButton, touchPoint)) {
					GameAssets.playSound("click");
					GameAssets.stopAllBgm();
					GameStorage.reload();
					sceneManager.setScreen(new TitleScene(sceneManager));
					StoryMap.chaseActive = false;
					StoryMap.state = 0;
					// Background music is stopped both before and after the switch to the title.
					GameAssets.stopAllBgm();
				}
				level.hidden = false;
				level.frozen = false;
			}
		}

	}

	// Open the in-game menu
	public void enterMenu() {
		// A finger still on the pad or a button when the menu opens would never see its release
		// here, so the hero stops on his tile and both buttons are let go. Button A and B are let
		// go without their release work: opening the menu neither switches running nor checks the
		// tile ahead.
		if (level.pendingDir != -1) {
			level.resetCharaMove();
			level.pendingDir = -1;
			level.walkLeft = false;
			level.walkRight = false;
			level.walkUp = false;
			level.walkDown = false;
		}
		level.lockedDir = -1;
		level.dirLocked = false;
		level.selectedIndex = -1;
		level.interacting = false;
		// The menu opens with no row lit
		clearMenuRows();
		// The music is held while the menu and its lists are open; 返回 resumes it
		GameAssets.pauseAllBgm();
		StoryMap.state = 2;
	}

	// Leave the in-game menu, back to play or on to one of its lists
	public void leaveMenu() {
		// No menu row or quit prompt answer stays lit for the next time the menu opens
		clearMenuRows();
		// Back to play; a list sets its own state after this. The music stays held: only 返回
		// resumes it, as the lists keep the menu's silence.
		StoryMap.state = 1;
	}

	// Unlight the menu's rows and the quit prompt's 是 and 否 (showMenu, showNote). Those two are
	// lit only while the quit prompt (state 3) is pressed and every release there unlights them,
	// so the menu, which never opens from state 3, finds them already off.
	private void clearMenuRows() {
		level.eventBusy = false;
		level.showDialog = false;
		level.showMap = false;
		level.showItem = false;
		level.showDetail = false;
		level.showMenu = false;
		level.showNote = false;
	}

	// Run the event a chasing character carries, as the given event type
	public void triggerEvent(int type) {
		// The chasers are the infected characters (Actor.type 2). Type 3 runs a character's own
		// event, the key it holds in message, so only chasers holding a key take part, and the
		// one nearest the hero runs its event.
		ArrayList chasers = new ArrayList();
		for (int c = 0; c < level.charaList.size(); c++) {
			Actor chara = (Actor) level.charaList.get(c);
			if (chara.type == 2 && chara.message != null) {
				chasers.add(chara);
			}
		}
		if (chasers.size() > 0) {
			Actor chaser = (Actor) MapDataLoader.findNearestEntry(level.mainChara, chasers);
			level.pendingKeys.clear();
			level.pendingKeys.add(chaser.message);
			level.runScriptList(level.pendingKeys, chaser, type);
		}
	}

	// Offer the text to the apps that share plain text
	public void shareText(final String text, final String subject) {
		glGame.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				send.putExtra(Intent.EXTRA_SUBJECT, subject);
				glGame.startActivity(Intent.createChooser(send, subject));
			}
		});
	}


	// Draw world in Map
	@Override
	public void present(float deltaTime) {
	   levelView.render();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {}

}
