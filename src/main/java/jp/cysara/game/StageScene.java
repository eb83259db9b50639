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
	SpriteBatch batch;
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
	Rect quitYesButton;
	Rect quitNoButton;
	Rect listBackButton;
	Rect scrollAreaButton;
	boolean scrolling;
	Rect useButton;
	Rect itemBackButton;
	ArrayList slotButtons;
	Rect saveYesButton;
	Rect saveNoButton;
	Rect saveOkButton;
	ArrayList choiceButtons;
	Rect exitButton;
	Rect gameOverTitleButton;
	Rect shareButton;
	Rect titleButton;
	
	/**
	 * scrollStart is the y where the current drag began, scrollBase the clamped offset kept from
	 * earlier drags, scrollDelta the raw movement of this drag, and scrollMax the largest allowed
	 * offset.
	 */
	float scrollStart;
	float scrollBase;
	float scrollDelta;
	float scrollMax;
	
	SceneRenderer renderer;
	
	/**
	 * Builds every hit rectangle once. Settings 0 to 8 from GameStorage give the size and centre
	 * of the pad and the two action buttons.
	 */
	public StageScene(MapFile mapFile, long playTime, MapEntry mapEntry) {
		super(mapFile);
		
		// Initialize objects
		camera = new Camera(glProvider, tileWidth, tileHeight);
		touchPoint = new Vec2();
		batch = new SpriteBatch(glProvider, 10000);
		level = new StoryMap(this, mapFile, playTime, mapEntry);
		rows = mapEntry.links;

		// Below are used for play
		level.padSize = (float)GameStorage.settingValues.get(0);
		level.padX = (float)GameStorage.settingValues.get(1);
		level.padY = (float)GameStorage.settingValues.get(2);
		upButton = new Rect(level.padX - level.padSize / 6, level.padY + level.padSize / 6, level.padSize / 3, level.padSize / 3);
		downButton = new Rect(level.padX - level.padSize / 6, level.padY - level.padSize / 6 - level.padSize / 3, level.padSize / 3, level.padSize / 3);
		leftButton = new Rect(level.padX - level.padSize / 6 - level.padSize / 3, level.padY - level.padSize / 6, level.padSize / 3, level.padSize / 3);
		rightButton = new Rect(level.padX + level.padSize / 6, level.padY - level.padSize / 6, level.padSize / 3, level.padSize / 3);
		// -1 means no pointer owns the pad. It holds the index of the pointer that pressed an
		// arrow, so only that pointer's release stops the walk.
		level.padPointer = -1;
		level.buttonASize = (float)GameStorage.settingValues.get(3);
		level.buttonAX = (float)GameStorage.settingValues.get(4);
		level.buttonAY = (float)GameStorage.settingValues.get(5);
		// Square of side setting 3 centred on settings 4 and 5.
		optionAButton = new Rect(level.buttonAX - level.buttonASize / 2, level.buttonAY - level.buttonASize / 2, level.buttonASize, level.buttonASize);
		level.buttonAPointer = -1;
		level.buttonBSize = (float)GameStorage.settingValues.get(6);
		level.buttonBX = (float)GameStorage.settingValues.get(7);
		level.buttonBY = (float)GameStorage.settingValues.get(8);
		// Square of side setting 6 centred on settings 7 and 8.
		optionBButton = new Rect(level.buttonBX - level.buttonBSize / 2, level.buttonBY - level.buttonBSize / 2, level.buttonBSize, level.buttonBSize);
		
		// Below are used for Menu
		level.buttonBPointer = -1;
		// These fields are overwritten after the buttons are built, shifting the centres by half
		// the view. The rectangles above keep their unshifted values.
		level.padX = (float)GameStorage.settingValues.get(1) - tileWidth / 2;
		level.padY = (float)GameStorage.settingValues.get(2) - tileHeight / 2;
		level.buttonAX = (float)GameStorage.settingValues.get(4) - tileWidth / 2;
		level.buttonAY = (float)GameStorage.settingValues.get(5) - tileHeight / 2;
		level.buttonBX = (float)GameStorage.settingValues.get(7) - tileWidth / 2;
		level.buttonBY = (float)GameStorage.settingValues.get(8) - tileHeight / 2;
		level.textBox = new Rect(0, 0, tileWidth, tileHeight / 2);
		// Five menu rows, each 2 units tall, stacked downward from mid-height. With a height of 18
		// they start at y 9, 7, 5, 3 and 1.
		menuTopButton = new Rect(1, tileHeight / 2, 9, 2);
		menuSecondButton = new Rect(1, tileHeight / 2 - 2, 9, 2);
		menuThirdButton = new Rect(1, tileHeight / 2 - 4, 9, 2);
		menuFourthButton = new Rect(1, tileHeight / 2 - 6, 9, 2);
		menuBottomButton = new Rect(1, tileHeight / 2 - 8, 9, 2);
		// tileWidth - 6.75 gives 4.5, so the two halves are 4.5 wide with a 1.5 gap between them.
		quitYesButton = new Rect(1, tileHeight / 2 - 6.5f, tileWidth - 6.75f, 2);
		quitNoButton = new Rect(tileWidth - 6.75f + 1.5f, tileHeight / 2 - 6.5f, tileWidth - 6.75f, 2);
		listBackButton = new Rect(0, tileHeight / 2 - 8.5f, 6, 1.5f);
		scrollAreaButton = new Rect(0, tileHeight / 2 - 6.5f, tileWidth, tileHeight - 5);
		useButton = new Rect(tileWidth / 22.5f, tileHeight / 2 - 8, 5, 2);
		itemBackButton = new Rect(5.75f, tileHeight / 2 - 8, 5, 2);
		slotButtons = new ArrayList();
		// Eight save-slot rows at y 15, 13, ... 1. Their indexes line up with level.slotSelected,
		// which is filled to the same size of 8.
		for (int s = 0; s < 8; s++) {
			slotButtons.add(new Rect(tileWidth / 22.5f, 15 - s * 2, 10, 2));
		}
		level.slotSelected = new ArrayList();
		for (int m = 0; m < 8; m++) {
			level.slotSelected.add(false);
		}
		saveYesButton = new Rect(1, 5.5f, 4.5f, 2);
		saveNoButton = new Rect(6, 5.5f, 4.5f, 2);
		saveOkButton = new Rect(2.5f, 5.5f, 6.5f, 2);
		choiceButtons = new ArrayList();
		// Six choice rows. updateDialog indexes these by choice number, so a dialog with more than
		// six choices would run past the list.
		for (int d = 0; d < 6; d++) {
			choiceButtons.add(new Rect(tileWidth / 11.25f, 15 - d * 2, tileWidth - 2.25f, 1.5f));
		}
		exitButton = new Rect(tileWidth / 1.25f, tileHeight / 9, 12, tileHeight / 9);
		gameOverTitleButton = new Rect(0.625f, tileHeight / 18, 10, tileHeight / 12);
		shareButton = new Rect(tileWidth / 2.25f, tileHeight / 6, tileWidth / 1.875f, tileHeight / 9);
		titleButton = new Rect(tileWidth / 2.25f, tileHeight / 36, tileWidth / 1.875f, tileHeight / 9);
		renderer = new SceneRenderer(glProvider, batch, level);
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
				updatePlay(deltaTime);
				break;
			case 2:
				// Each frame in the menu releases the pad and buttons.
				level.clearPadInput();
				updateMenu(deltaTime);
				break;
			case 3:
				updateQuitPrompt(deltaTime);
				break;
			case 4:
				updateItemList(deltaTime);
				break;
			case 5:
				updateItemDetail(deltaTime);
				break;
			case 6:
				updateNoteList(deltaTime);
				break;
			case 8:
				updateSaveSlots(deltaTime);
				break;
			case 9:
				updateSaveConfirm(deltaTime);
				break;
			case 10:
				updateSaveDone(deltaTime);
				break;
			case 13:
				updateExitPrompt(deltaTime);
				break;
			case 14:
				updateGameOver(deltaTime);
				break;
			case 15:
				// Input on the ending waits until the camera has scrolled down to -endingDepth.
				if (level.camera.position.y <= -level.endingDepth) {
					updateEnding(deltaTime);
				}
				break;
			}
		} else {
			if (StoryMap.messageShowing) {
			updateDialog(deltaTime);
			} else if (StoryMap.snippetShowing) {
			updateSnippet(deltaTime);
			}
		}
		// The map advances every frame whichever screen has input.
		level.update(deltaTime);
	}

	// Update play: the pad and buttons A and B
	public void updatePlay(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			// Event types: 0 down, 1 up, 2 dragged
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// Only the first arrow touched on a fresh press takes the pad.
				if (level.padPointer == -1 && Collision.contains(upButton, touchPoint)) {
					level.walkUp(level.mainChara);
					level.upHeld = true;
					level.padPointer = event.pointerId;
				}
				if (level.padPointer == -1 && Collision.contains(downButton, touchPoint)) {
					level.walkDown(level.mainChara);
					level.downHeld = true;
					level.padPointer = event.pointerId;
				}
				if (level.padPointer == -1 && Collision.contains(leftButton, touchPoint)) {
					level.walkLeft(level.mainChara);
					level.leftHeld = true;
					level.padPointer = event.pointerId;
				}
				if (level.padPointer == -1 && Collision.contains(rightButton, touchPoint)) {
					level.walkRight(level.mainChara);
					level.rightHeld = true;
					level.padPointer = event.pointerId;
				}
				if (Collision.contains(optionAButton, touchPoint)) {
					level.buttonAPressed = true;
					level.buttonAPointer = event.pointerId;
				}				
				if (Collision.contains(optionBButton, touchPoint)) {
					level.buttonBPressed = true;
					level.buttonBPointer = event.pointerId;
				}				
			}
			// Dragging re-targets the pad without the -1 check, so sliding across arrows changes
			// direction.
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(upButton, touchPoint)) {
					level.walkUp(level.mainChara);
					level.upHeld = true;
					level.padPointer = event.pointerId;
				}
				if (Collision.contains(downButton, touchPoint)) {
					level.walkDown(level.mainChara);
					level.downHeld = true;
					level.padPointer = event.pointerId;
				}
				if (Collision.contains(leftButton, touchPoint)) {
					level.walkLeft(level.mainChara);
					level.leftHeld = true;
					level.padPointer = event.pointerId;
				}
				if (Collision.contains(rightButton, touchPoint)) {
					level.walkRight(level.mainChara);
					level.rightHeld = true;
					level.padPointer = event.pointerId;
				}	
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// Only the pointer that owns the pad ends the walk. Other pointers lifting do not
				// stop it.
				if (event.pointerId == level.padPointer) {
					level.releasePad();
					level.padPointer = -1;
					level.upHeld = false;
					level.downHeld = false;
					level.leftHeld = false;
					level.rightHeld = false;
				}
				if (event.pointerId == level.buttonAPointer) {
					// Release of the option A pointer picks one of two restore calls depending on
					// whether the main character is running.
					if (level.mainChara.running == false) {
						level.startRunning();
					} else {
						level.stopRunning();
					}
					level.buttonAPointer = -1;
					level.buttonAPressed = false;
				}
				// While chaseOn is set, lifting option B keeps the interaction held.
				if (event.pointerId == level.buttonBPointer && !level.chaseOn) {
					level.checkAhead();
					level.buttonBPointer = -1;
					level.buttonBPressed = false;
				}
			}
		}
	}

	// Update the message window
	public void updateDialog(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(level.textBox, touchPoint)) {
					// The text box is pressed
					level.textBoxPressed = true;
					return;
				}
				// Ruling when switches are touch able
				if (level.choiceMode && level.textTimer >= GameStorage.charSpeed * level.messageText.length() && level.messageLines.size() <= 1 && 
					Boolean.parseBoolean(level.messageRow.get(4)) == false) {
					// choiceTexts holds pairs of label and key, so the choice count is half its
					// size. The key for choice r is at r*2+1.
					for (int r = 0; r < level.choiceTexts.size() / 2; r++) {
						if (Collision.contains((Rect)choiceButtons.get(r), touchPoint)) {
							// Mark the touched choice
							level.choiceSelected.set(r, true);
							return;
						}
					}
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.textBoxPressed && Collision.contains(level.textBox, touchPoint)) {
					// Advance split text
					level.advanceMessage();
					// Release the pad and buttons
					level.clearPadInput();
				}
				// The text box is released
				level.textBoxPressed = false;
				// Choices are chosen
				if (level.choiceMode && level.textTimer >= GameStorage.charSpeed * level.messageText.length() && level.messageLines.size() <= 1 && 
					Boolean.parseBoolean(level.messageRow.get(4)) == false) {
					for (int r = 0; r < level.choiceTexts.size() / 2; r++) {
						// Down and up must both land on the same choice row.
						if ( level.choiceSelected.get(r) && Collision.contains((Rect)choiceButtons.get(r), touchPoint)) {
							level.textBox.height = tileHeight / 2;
							// Play sound
							GameAssets.playSound("click");
							// Save switch string
							String choice = level.choiceTexts.get(r * 2 + 1);
							// "HIDE" fades the near layer out and goes to the exit prompt (state
							// 13). "null" only advances the text. Any other key runs the script
							// named key_flagvalue.
							if (choice.equals("HIDE")) {
								level.choiceMode = false;
								// Advance split text
								level.advanceMessage();
								// Release the pad and buttons
								level.clearPadInput();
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
									level.hideLimit = secs + level.chaseTimeLimit - level.chaseTimer;
									GameAssets.stopAllBgm();
									triggerEvent(3);
									}
								level.hideTimer = 0;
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
								// Release the pad and buttons
								level.clearPadInput();
							} else {
								// Run the script chosen by the switch string
								level.choiceMode = false;
								// Advance split text
								level.advanceMessage();
								// Release the pad and buttons
								level.clearPadInput();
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
						level.choiceSelected.set(r, false);
					}
				}
			}
		}
	}
	
	// Update the snippet
	public void updateSnippet(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(level.textBox, touchPoint)) {
					level.textBoxPressed = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.textBoxPressed && Collision.contains(level.textBox, touchPoint)) {
					// Fade out the snippet
					level.enableSnippetFadeOut();
					level.clearPadInput();
				}
				// The text box is released
				level.textBoxPressed = false;
			}
		}
	}
	
	// Switch when Choose Menu
	public void updateMenu(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(menuTopButton, touchPoint)) {
					level.quitSelected = true;
					return;
				}
				if (Collision.contains(menuSecondButton, touchPoint)) {
					level.saveSelected = true;
					return;
				}
				if (Collision.contains(menuThirdButton, touchPoint)) {
					level.itemsSelected = true;
					return;
				}
				// The fourth row works only in auto mode.
				if (StoryMap.archiveShown && Collision.contains(menuFourthButton, touchPoint)) {
					level.archiveSelected = true;
					return;
				}
				if (Collision.contains(menuBottomButton, touchPoint)) {
					level.backSelected = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.quitSelected && Collision.contains(menuTopButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 3;
				}

				if (level.saveSelected && Collision.contains(menuSecondButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();

					level.slotNames = MapDataLoader.loadTitles();
					level.slotTimes = MapDataLoader.formatTimeStrings();
					level.slotDates = MapDataLoader.loadLabels();
					StoryMap.state = 8;
				}

				if (level.itemsSelected && Collision.contains(menuThirdButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();

					scrollStart = 0;
					scrollBase = 0;
					scrollDelta = 0;
					level.listScroll = 0;
					level.rowBounds = new ArrayList();
					level.heldItems = new ArrayList();
					level.rowSelected = new ArrayList();
					// Only items held are listed. heldItems and rowBounds share indexes,
					// and updateItemDetail relies on that.
					for (int l = 0; l < GameStorage.items.size(); l++) {
						if (((ArrayList<SaveSlot>)GameStorage.items).get(l).exists) {
							level.heldItems.add(((ArrayList<SaveSlot>)GameStorage.items).get(l));
						}
					}
					// Rows are 1.8 tall. scrollMax is negative when the rows fit, but dragging is
					// only allowed with more than 7 rows.
					scrollMax = level.heldItems.size() * 1.8f - scrollAreaButton.height;
					for (int l = 0; l < level.heldItems.size(); l++) {
						// Row l starts at y 13.6 - 1.8*l, so row 0 is at 13.6 and row 7 at 1.0.
						level.rowBounds.add(new Rect(tileWidth / 18, 13.6f - l * 1.8f, 10, 1.8f));
						level.rowSelected.add(false);
					}
					StoryMap.state = 4;
				}

				if (StoryMap.archiveShown && level.archiveSelected && Collision.contains(menuFourthButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();

					level.archiveRows = MapDataLoader.loadFileList(sceneManager);
					scrollStart = 0;
					scrollBase = 0;
					scrollDelta = 0;
					level.listScroll = 0;
					level.rowBounds = new ArrayList();
					level.rowSelected = new ArrayList();
					scrollMax = level.archiveRows.size() * 1.8f - scrollAreaButton.height;
					for (int l = 0; l < level.archiveRows.size(); l++) {
						level.rowBounds.add(new Rect(tileWidth / 18, 13.6f - l * 1.8f, 10, 1.8f));
						level.rowSelected.add(false);
					}
					StoryMap.state = 6;
				}

				if (level.backSelected && Collision.contains(menuBottomButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();
					//Play Bgm
					GameAssets.resumeAllBgm();
					StoryMap.state = 1;
				}
				level.quitSelected = false;
				level.saveSelected = false;
				level.itemsSelected = false;
				level.archiveSelected = false;
				level.backSelected = false;
			}
		}
	}
	
	// Switch when the quit prompt is shown
	public void updateQuitPrompt(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(quitYesButton, touchPoint)) {
					level.quitYesSelected = true;
					return;
				}
				if (Collision.contains(quitNoButton, touchPoint)) {
					level.quitNoSelected = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.quitYesSelected && Collision.contains(quitYesButton, touchPoint)) {
					GameAssets.playSound("click");
					leaveMenu();
					GameAssets.stopAllBgm();
					GameStorage.reload();
					// Goes back to the title with freshly reloaded storage. state 0 is set after
					// the new scene is installed.
					sceneManager.setScreen(new TitleScene(sceneManager));
					StoryMap.state = 0;
				}

				if (level.quitNoSelected && Collision.contains(quitNoButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 2;
				}
				level.quitYesSelected = false;
				level.quitNoSelected = false;
			}
		}
	}
	
	// Switch when the item list is shown
	public void updateItemList(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(listBackButton, touchPoint)) {
					level.listBackSelected = true;
					return;
				}
				if (scrolling == false && Collision.contains(scrollAreaButton, touchPoint)) {
					scrollStart = touchPoint.y;
					scrolling = true;
				}
				for (int l = 0; l < level.rowBounds.size(); l++) {
					if (Collision.contains(level.rowBounds.get(l), touchPoint)) {
						level.rowSelected.set(l, true);
						return;
					}
				}
			}
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.rowBounds.size() > 7 && scrolling && Collision.contains(scrollAreaButton, touchPoint)) {
					// The offset is the previous base plus this drag, clamped to the range 0 to
					// scrollMax.
					float delta = touchPoint.y - scrollStart + scrollBase;
					if (delta >= 0 && delta <= scrollMax) {
						level.listScroll = delta;
					} else if (delta < 0){
						level.listScroll = 0;
					} else if (delta > scrollMax){
						level.listScroll = scrollMax;
					}
					scrollDelta = touchPoint.y - scrollStart;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.listBackSelected && Collision.contains(listBackButton, touchPoint)) {
					GameAssets.playSound("click");
					enterMenu();
					StoryMap.state = 2;

				}

				for (int l = 0; l < level.rowBounds.size(); l++) {
					if (level.rowSelected.get(l) && Collision.contains(level.rowBounds.get(l), touchPoint)) {
						GameAssets.playSound("click");
						level.chosenIndex = l;
						StoryMap.state = 5;
					}
				}
				for (int l = 0; l < level.rowSelected.size(); l++) {
					level.rowSelected.set(l, false);
				}
				// On release the rows are shifted by the drag and then snapped so the first row is
				// no lower than 13.6 and the last row no higher than 2.5.
				if (level.rowBounds.size() > 7) {
					for (int l = 0; l < level.rowBounds.size(); l++) {
						level.rowBounds.get(l).position.y += scrollDelta;
					}
					if (level.rowBounds.size() > 0) {
						if ((level.rowBounds.get(0)).position.y < 13.6f) {
							float top = 13.6f - (level.rowBounds.get(0)).position.y;
							for (int l = 0; l < level.rowBounds.size(); l++) {
								level.rowBounds.get(l).position.y += top;
							}
						} else if ((level.rowBounds.get(level.rowBounds.size() - 1)).position.y > 2.5f) {
							float bottom = (level.rowBounds.get(level.rowBounds.size() - 1)).position.y - 2.5f;
							for (int l = 0; l < level.rowBounds.size(); l++) {
								level.rowBounds.get(l).position.y -= bottom;
							}
						}
					}
				}
				// The clamped offset becomes the base for the next drag, and this drag is spent.
				scrollBase = level.listScroll;
				scrollDelta = 0;
				level.listBackSelected = false;
				scrolling = false;
			}
		}
	}
	
	// Switch when an item's detail is shown
	public void updateItemDetail(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(useButton, touchPoint)) {
					level.useSelected = true;
					return;
				}
				if (Collision.contains(itemBackButton, touchPoint)) {
					level.itemBackSelected = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.useSelected && Collision.contains(useButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 1;
					// Uses the chosen item. chosenIndex indexes heldItems, which lines up
					// with rowBounds.
					level.useItem(level.heldItems.get(level.chosenIndex));
				}

				if (level.itemBackSelected && Collision.contains(itemBackButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 4;
				}
				level.useSelected = false;
				level.itemBackSelected = false;
			}
		}
	}
	
	// Switch when the archive list is shown
	public void updateNoteList(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(listBackButton, touchPoint)) {
					level.listBackSelected = true;
					return;
				}
				if (scrolling == false && Collision.contains(scrollAreaButton, touchPoint)) {
					scrollStart = touchPoint.y;
					scrolling = true;
				}
				for (int l = 0; l < level.rowBounds.size(); l++) {
					if (Collision.contains(level.rowBounds.get(l), touchPoint)) {
						String lID = Integer.toString(l + 1);
						// Only notes whose flag noteN equals 1 (numbered from 1) can be chosen.
						// Others swallow the touch.
						if (((Integer) GameStorage.flags.get("note" + lID)).intValue() == 1) {
							level.rowSelected.set(l, true);
						}
						return;
					}
				}
			}
			if (event.type == 2) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.rowBounds.size() > 7 && scrolling && Collision.contains(scrollAreaButton, touchPoint)) {
					float delta = touchPoint.y - scrollStart + scrollBase;
					if (delta >= 0 && delta <= scrollMax) {
						level.listScroll = delta;
					} else if (delta < 0){
						level.listScroll = 0;
					} else if (delta > scrollMax){
						level.listScroll = scrollMax;
					}
					scrollDelta = touchPoint.y - scrollStart;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.listBackSelected && Collision.contains(listBackButton, touchPoint)) {
					GameAssets.playSound("click");
					enterMenu();
					StoryMap.state = 2;
				}

				for (int l = 0; l < level.rowBounds.size(); l++) {
					if (level.rowSelected.get(l) && Collision.contains(level.rowBounds.get(l), touchPoint)) {
						GameAssets.playSound("click");
						level.chosenIndex = l;
						level.openArchiveEntry(l);
					}
				}
				for (int l = 0; l < level.rowSelected.size(); l++) {
					level.rowSelected.set(l, false);
				}
				if (level.rowBounds.size() > 7) {
					for (int l = 0; l < level.rowBounds.size(); l++) {
						level.rowBounds.get(l).position.y += scrollDelta;
					}
					if (level.rowBounds.size() > 0) {
						if ((level.rowBounds.get(0)).position.y < 13.6f) {
							float top = 13.6f - (level.rowBounds.get(0)).position.y;
							for (int l = 0; l < level.rowBounds.size(); l++) {
								level.rowBounds.get(l).position.y += top;
							}
						} else if ((level.rowBounds.get(level.rowBounds.size() - 1)).position.y > 2.5f) {
							float bottom = (level.rowBounds.get(level.rowBounds.size() - 1)).position.y - 2.5f;
							for (int l = 0; l < level.rowBounds.size(); l++) {
								level.rowBounds.get(l).position.y -= bottom;
							}
						}
					}
				}
				scrollBase = level.listScroll;
				scrollDelta = 0;
				level.listBackSelected = false;
				scrolling = false;
			}
		}
	}

	// Switch when choosing a save slot
	public void updateSaveSlots(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				for (int g = 0; g < slotButtons.size(); g++) {
					if (Collision.contains((Rect)slotButtons.get(g), touchPoint)) {
						level.slotSelected.set(g ,true);
						return;
					}
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				for (int g = 0; g < slotButtons.size(); g++) {
					if (level.slotSelected.get(g) && Collision.contains((Rect)slotButtons.get(g), touchPoint)) {
						// Slot numbers stored in chosenIndex start at 1.
						level.chosenIndex = g + 1;
						StoryMap.state = 9;
					}
				}
				for (int g = 0; g < level.slotSelected.size(); g++) {
					level.slotSelected.set(g ,false);
				}
			}
		}
	}

	// Switch when confirming the save to the chosen slot
	public void updateSaveConfirm(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(saveYesButton, touchPoint)) {
					level.saveYesSelected = true;
					return;
				}
				if (Collision.contains(saveNoButton, touchPoint)) {
					level.saveNoSelected = true;
					return;
				}				
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.saveYesSelected && Collision.contains(saveYesButton, touchPoint)) {
					// Saving in room1-6 moves its lever flag from 0 to 1.
					if (level.stageName.equals("room1-6")) {
						if (((Integer) GameStorage.flags.get("room1-6LEVERstate")).intValue() == 0) {
							GameStorage.flags.put("room1-6LEVERstate", 1);
						}
					}
					GameAssets.playSound("click");
					GameStorage.saveTotalTime(level.chosenIndex, level.totalTime);
					GameStorage.saveUserName(level.chosenIndex, GameStorage.userLastName, GameStorage.userFirstName);
					GameStorage.stampSaveDate(level.chosenIndex);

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
					GameStorage.saveSlot(level.chosenIndex, newEntry);
					StoryMap.state = 10;
				}
				if (level.saveNoSelected && Collision.contains(saveNoButton, touchPoint)) {
					GameAssets.playSound("click");
					StoryMap.state = 8;
				}				
				level.saveYesSelected = false;
				level.saveNoSelected = false;
			}
		}
	}

	// Switch when the save is done
	public void updateSaveDone(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(saveOkButton, touchPoint)) {
					level.saveOkSelected = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);

				if (level.saveOkSelected && Collision.contains(saveOkButton, touchPoint)) {
					GameAssets.playSound("click");
					enterMenu();
					StoryMap.state = 2;
				}
				level.saveOkSelected = false;
			}
		}
	}

	// Switch when the hero is hidden (离开)
	public void updateExitPrompt(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// 离开 is drawn, and answers, only once the screen is dark
				if (level.nearDensity >= 1.0f && Collision.contains(exitButton, touchPoint)) {
					level.leaveSelected = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.leaveSelected && Collision.contains(exitButton, touchPoint)) {
					GameAssets.playSound("click");
					level.nearFadeIn = true;
					level.nearFadeStep = 0.01f;
					// back to the near density the map opened with
					level.nearFadeLimit = level.baseNearDensity;
					level.nearFilterType = 0;
					StoryMap.state = 1;
				}
				level.leaveSelected = false;
			}
		}
	}

	// Switch when the game over is shown
	public void updateGameOver(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				// 回到标题画面 is drawn, and answers, only once the picture has faded in
				if (level.nearDensity >= 1.0f && Collision.contains(gameOverTitleButton, touchPoint)) {
					level.gameOverTitleSelected = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.gameOverTitleSelected && Collision.contains(gameOverTitleButton, touchPoint)) {
					GameAssets.playSound("click");
					GameAssets.stopAllBgm();
					GameStorage.reload();
					sceneManager.setScreen(new TitleScene(sceneManager));
					StoryMap.chaseActive = false;
					StoryMap.state = 0;
				}
				level.gameOverTitleSelected = false;
			}
		}

	}

	// Switch when Ending caption is shown
	public void updateEnding(float deltaTime) {
		List touches = sceneManager.getInput().getTouchEvents();
		int len = touches.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touches.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (Collision.contains(shareButton, touchPoint)) {
					level.shareSelected = true;
					return;
				}
				if (Collision.contains(titleButton, touchPoint)) {
					level.titleSelected = true;
					return;
				}
			}

			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.touchToWorld(touchPoint);
				if (level.shareSelected && Collision.contains(shareButton, touchPoint)) {
					GameAssets.playSound("click");
					shareText(level.endingText, level.endingTitle + "\n" + level.endingSub);
					GameAssets.stopAllBgm();
				}
				if (level.titleSelected && Collision.contains(titleButton, touchPoint)) {
					GameAssets.playSound("click");
					GameAssets.stopAllBgm();
					GameStorage.reload();
					sceneManager.setScreen(new TitleScene(sceneManager));
					StoryMap.chaseActive = false;
					StoryMap.state = 0;
					// Background music is stopped both before and after the switch to the title.
					GameAssets.stopAllBgm();
				}
				level.titleSelected = false;
				level.shareSelected = false;
			}
		}

	}

	// Open the in-game menu
	public void enterMenu() {
		// A finger still on the pad or a button when the menu opens would never see its release
		// here, so the hero stops on his tile and both buttons are let go. Button A and B are let
		// go without their release work: opening the menu neither switches running nor checks the
		// tile ahead.
		if (level.padPointer != -1) {
			level.releasePad();
			level.padPointer = -1;
			level.upHeld = false;
			level.downHeld = false;
			level.leftHeld = false;
			level.rightHeld = false;
		}
		level.buttonAPointer = -1;
		level.buttonAPressed = false;
		level.buttonBPointer = -1;
		level.buttonBPressed = false;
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

	// Unlight the menu's rows and the quit prompt's 是 and 否 (quitYesSelected, quitNoSelected).
	// Those two are lit only while the quit prompt (state 3) is pressed and every release there unlights them,
	// so the menu, which never opens from state 3, finds them already off.
	private void clearMenuRows() {
		level.quitSelected = false;
		level.saveSelected = false;
		level.itemsSelected = false;
		level.archiveSelected = false;
		level.backSelected = false;
		level.quitYesSelected = false;
		level.quitNoSelected = false;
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
	   renderer.render();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {}

}
