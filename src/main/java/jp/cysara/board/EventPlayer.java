/*
 * Runs scripted map events for a board screen. The constructor loads one map's layers, collision
 * and event tables, scripts and message tables through the cache and loader, then places the
 * camera. Scripts and timelines are lists of command rows: cell 0 is the command name and later
 * cells are string arguments, and runCommand dispatches them by name to change flags, items,
 * camera, screen effects, sound, near images and messages. Each update moves the camera and
 * images, runs the delayed script (state 9) or the timelines (state 10), then steps whatever fades
 * are flagged. The static state, messageActive and itemMessageActive are class-level, and some
 * commands replace the screen with a new StageScene.
 */
package jp.cysara.board;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.character.Actor;
import jp.cysara.engine.framework.MapFile;
import jp.cysara.a.a.cache.DataCache;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;
import jp.cysara.game.SaveSlot;
import jp.cysara.game.StageScene;
import jp.cysara.mt.actor.ActionSprite;
import jp.cysara.mt.actor.FallingItem;
import jp.cysara.mt.actor.InterpolatedMover;
import jp.cysara.mt.actor.TweenMover;
import jp.cysara.mt.actor.WaveMover;

public class EventPlayer {
    /**
     * Where the next startMessage reads its row: 1 is this map's message table, 2 is
     * GameStorage.itemMessages. startMessage sets it back to 1 after each call.
     */
    int nextMode;
    public final String safeCode = "26151";
    /**
     * Static flag, true while an item message is on screen. While it is set, updateTimeline
     * neither runs commands nor advances its timer.
     */
    public static boolean itemMessageActive;
    /**
     * Wrapped lines still to show for the current message. Index 0 is the line on screen.
     */
    public ArrayList lines;
    public ArrayList currentMessage;
    /**
     * Time the current line has been shown. It grows only while messageActive. advanceText
     * compares it with charSpeed times the line length.
     */
    public float textElapsed;
    /**
     * Cell 1 of the message row. A value containing "null" moves the text to offset 1.25 instead
     * of 1.4.
     */
    public String speakerPrefix;
    public static boolean messageActive;
    public String enteredCode = "";
    public String speaker;
    /**
     * Added to camera x minus 5.625 to get the wrap position for message text.
     */
    public float textOffsetX;
    /**
     * InterpolatedMover entries, addressed by list position. DELNEARIMG removes by position, so
     * every later image moves down one index.
     */
    public ArrayList nearImages = new ArrayList();
    public TweenMover camera;
    /**
     * Total time since construction. Delayed sounds compare against it.
     */
    public float elapsed;
    /**
     * Filter density. The constructor forces it to 1.0 and starts a fade down toward 0.
     */
    public float density;
    /**
     * Static mode. At 0, update does nothing. At 9 it runs currentScript, and at 10 it runs the
     * timelines. Other values still move the camera, run the fades and tick the clocks.
     */
    public static int state;
    public String background;
    /**
     * Accumulates time below one second. Once it reaches 1, seconds goes up by one.
     */
    public float frameAccum;
    public ArrayList currentScript;
    /**
     * Column count of the first row of the first layer.
     */
    public float mapWidth;
    /**
     * Amount fadeProgress drops per frame. At 0.02 it takes 50 frames to go from 1 to 0.
     */
    public float fadeOutStep = 0.02f;
    /**
     * Scripts keyed by event name. Row 0 of each script holds the start delay in cell 1 and the
     * end delay in cell 2.
     */
    public HashMap eventsByName;
    public ArrayList layerA;
    public ArrayList itemLines;
    public String mapName;
    public String currentLine;
    /**
     * Amount fadeProgress rises per frame. At 0.0085 it takes 118 frames to go from 0 to 1.
     */
    public float fadeInStep = 0.0085f;
    float startDelay;
    /**
     * Whole seconds played. It is passed on to each StageScene this player creates.
     */
    public long seconds;
    public float densityStep;
    ArrayList choices;
    float endDelay;
    public float mapHeight;
    /**
     * Filled from DataCache.getWalkEvents for this map.
     */
    public ArrayList lookEvents;
    /**
     * Map entry this player was built from. returnToMap reuses it, and changeMap and
     * openDetailScreen copy its fields.
     */
    MapEntry info;
    /**
     * Set by SELECT. While true, advanceText keeps the box open at the last line.
     */
    boolean hasChoices;
    public float densityTarget;

    /**
     * Loads all tables for map.label and reads the first row of map.links. Cells 0 and 1 give the
     * camera x and y, cell 2 the filter type, and cell 3 a density that is overwritten further
     * down. Optional cells 4 and 5 give the fog filter and fog density. The layer lists must hold
     * at least one row, because the map size is read from them.
     */
    public EventPlayer(BoardScreen mt, MapFile main, long second, MapEntry map) {
        // state is static, so this also ends any script or timeline mode left by an earlier
        // player.
        state = 1;
        this.currentMessage = new ArrayList();
        this.lines = new ArrayList();
        this.nextMode = 1;
        this.itemEntry = new ArrayList();
        this.itemLines = new ArrayList();
        ArrayList positions = map.links;
        this.info = map;
        this.host = mt;
        this.sceneManager = main;
        this.mapName = map.key;
        this.eventName = map.label;
        this.seconds = second;
        this.background = MapDataLoader.loadMapName(main, this.eventName);
        this.layerA = DataCache.getMapLayers(main, this.eventName);
        this.layerB = DataCache.getThroughLayers(main, this.eventName);
        // Only the map named "construction" reads its collision and touch tables straight from CSV
        // through MapDataLoader, not from DataCache.
        if (this.eventName.equals("construction")) {
            this.collisions = MapDataLoader.loadIntCsv(main, this.eventName, "collision");
            this.touchEvents = MapDataLoader.loadStringCsv(main, this.eventName, "event_touch");
        } else {
            this.collisions = DataCache.getCollisions(main, this.eventName);
            this.touchEvents = DataCache.getTouchEvents(main, this.eventName);
        }
        this.lookEvents = DataCache.getWalkEvents(main, this.eventName);
        this.eventsByName = DataCache.getEventContents(main, this.eventName);
        this.talkEvents = DataCache.getMapAutoEvents(main, this.eventName);
        this.messageTable = DataCache.getMessages(main, this.eventName);
        this.itemTable = DataCache.getMonologues(main, this.eventName);
        this.mapWidth = ((ArrayList) ((ArrayList) this.layerA.get(0)).get(0)).size();
        this.mapHeight = ((ArrayList) this.layerA.get(0)).size();
        // For example, a map 20 wide and 30 tall gives maxX 13.375 and maxY 20.
        this.maxX = this.mapWidth - 6.625f;
        this.maxY = this.mapHeight - 10.0f;
        this.timelines = new ArrayList();
        this.timelineIndexes = new ArrayList();
        float cameraX = Float.parseFloat((String) ((ArrayList) positions.get(0)).get(0));
        float cameraY = Float.parseFloat((String) ((ArrayList) positions.get(0)).get(1));
        // Sentinel values pick the map's edges.
        if (cameraX == -1.0f) {
            // -1 puts the camera x at 6.625, and -2 puts it at maxX.
            cameraX = 6.625f;
        }
        if (cameraX == -2.0f) {
            cameraX = this.maxX;
        }
        boolean isMax = false;
        if (cameraY == -1.0f) {
            cameraY = this.maxY;
            isMax = true;
        }
        // A positive y counts from the bottom: with a height of 30, y 4 becomes 26. A negative y
        // is negated, so -4 becomes 4. The -1 sentinel uses maxY unchanged, for example 20 on a
        // map 30 tall.
        if (!isMax) {
            if (cameraY < 0.0f) {
                this.camera = new TweenMover(cameraX, cameraY * -1.0f);
            } else {
                this.camera = new TweenMover(cameraX, this.mapHeight - cameraY);
            }
        } else if (cameraY < 0.0f) {
            this.camera = new TweenMover(cameraX, cameraY * -1.0f);
        } else {
            this.camera = new TweenMover(cameraX, cameraY);
        }
        float filterType = Float.parseFloat((String) ((ArrayList) positions.get(0)).get(2));
        this.density = Float.parseFloat((String) ((ArrayList) positions.get(0)).get(3));
        // Cell 2 is written as a float and truncated, so "2.0" gives filter 2.
        this.filterType = (int) filterType;
        // Fog values are read only from a row with both columns 4 and 5.
        if (((ArrayList) positions.get(0)).size() >= 6) {
            float fogFilter = Float.parseFloat((String) ((ArrayList) positions.get(0)).get(4));
            this.fogDensity = Float.parseFloat((String) ((ArrayList) positions.get(0)).get(5));
            this.fogFilter = (int) fogFilter;
        } else {
            // Without cells 4 and 5 the fog is off: filter 0 and density 0.
            this.fogDensity = 0.0f;
            this.fogFilter = 0;
        }
        this.choicePressed = new ArrayList();

        // Five choice buttons, all starting unpressed.
        for (int x = 0; x < 5; ++x) {
            this.choicePressed.add(Boolean.valueOf(false));
        }

        // Overrides the cell 3 density. It starts at 1.0 and steps down 0.02 per frame to 0, which
        // takes 50 frames.
        this.densityFadingIn = true;
        this.density = 1.0f;
        this.densityStep = 0.02f;
        this.densityTarget = 0.0f;
        this.keyPressed = new ArrayList();

        // Twelve key flags, all starting unpressed.
        for (int x = 0; x < 12; ++x) {
            this.keyPressed.add(Boolean.valueOf(false));
        }
    }

    /**
     * Per-frame driver that does nothing while state is 0. Movement comes first, then script or
     * timeline commands, then the fades, the delayed sound and the clocks. Commands run this frame
     * can therefore start fades that take their first step in the same frame.
     */
    public void update(float deltaTime) {
        if (state != 0) {
            this.camera.update(deltaTime);

            for (int x = 0; x < this.nearImages.size(); ++x) {
                ((InterpolatedMover) this.nearImages.get(x)).update(deltaTime);
            }

            switch (state) {
                case 9:
                    this.updateScript(deltaTime);
                    break;
                case 10:
                    this.updateTimeline(deltaTime);
            }

            // The text clock runs only while a message is shown, so advanceText measures only
            // visible time.
            if (messageActive) {
                this.textElapsed += deltaTime;
            }

            if (this.densityFadingIn) {
                this.stepDensityDown();
            }

            if (this.fogFadingIn) {
                this.stepFogDown();
            }

            // The end of this fade calls returnToMap.
            if (this.densityFadingOut) {
                this.stepDensityUp();
            }

            if (this.fogFadingOut) {
                this.stepFogUp();
            }

            if (this.bgmFadingIn) {
                this.stepBgmFadeIn();
            }

            if (this.bgmFadingOut) {
                this.stepBgmFadeOut();
            }

            // Item text fades step only while an item message is active.
            if (itemMessageActive) {
                if (this.fadingIn) {
                    this.stepItemFadeIn();
                }

                if (this.fadingOut) {
                    this.stepItemFadeOut();
                }
            }

            // Checked before elapsed grows, so the sound plays in the first frame whose elapsed
            // has already reached soundTime.
            if (this.soundPending && this.elapsed >= this.soundTime) {
                GameAssets.playSound(this.soundName);
                this.soundPending = false;
            }

            this.elapsed += deltaTime;
            this.frameAccum += deltaTime;
            // Setting it back to 0 drops any remainder. For example, 1.03 counts as one second and
            // the 0.03 is lost.
            if (this.frameAccum >= 1.0f) {
                ++this.seconds;
                this.frameAccum = 0.0f;
            }

        }
    }

    /**
     * State 9 handler. Once startDelay has passed, every command from scriptIndex to the end runs
     * in the same frame, once; a script that one of them starts keeps its own index and delays.
     * endDelay then restores resumeState.
     */
    private void updateScript(float deltaTime) {
        // The rows run in the first frame whose timer has reached startDelay. Row 0, which carries
        // the delays, is dispatched too, and runCommand ignores a name it does not match.
        if (this.scriptTimer >= this.startDelay) {
            ArrayList script = this.currentScript;
            for (int i = this.scriptIndex; i < script.size(); ++i) {
                this.runCommand((String) ((ArrayList) script.get(i)).get(0), (ArrayList) script.get(i));
            }

            // If a command replaced currentScript, its new index is left at 0 so the new script
            // starts from its first row.
            if (script == this.currentScript) {
                // Marking the whole script as done stops its rows running again in every frame
                // spent waiting for endDelay.
                this.scriptIndex = script.size();
            }
        }

        // With startDelay 0.5 and endDelay 2, the rows run once the timer reaches 0.5 and the
        // state is restored once it reaches 2. If endDelay is below startDelay, the state leaves 9
        // first and the rows never run, unless resumeState is itself 9.
        if (this.scriptTimer >= this.endDelay) {
            state = this.resumeState;
        }

        // The timer grows after the checks, so the first frame sees 0. A startDelay of 0 with a
        // non-zero endDelay therefore runs the rows in the first frame.
        this.scriptTimer += deltaTime;
    }

    /**
     * Advances every track while no message is shown; any message freezes both the commands and
     * timelineTimer. A row's cell 0 is a list whose cell 1 is the timestamp, and its cells 1
     * onward are commands. If rows are in timestamp order, the saved index ends just past the last
     * row run. For example, with timestamps 0 and 1.5, row 0 runs at timer 0 (index 1) and row 1
     * runs once the timer reaches 1.5 (index 2).
     */
    private void updateTimeline(float f) {
        if (!messageActive && !itemMessageActive) {
            for (int x = 0; x < this.timelines.size(); ++x) {
                for (int y = ((Integer) this.timelineIndexes.get(x)).intValue(); y < ((ArrayList) this.timelines.get(x)).size(); ++y) {
                    float timestamp = Float.parseFloat((String) ((ArrayList) ((ArrayList) ((ArrayList) this.timelines.get(x)).get(y)).get(0)).get(1));
                    if (this.timelineTimer >= timestamp) {
                        ArrayList track = (ArrayList) this.timelines.get(x);
                        // The index goes up before the commands run. An AUTOEVENT or ITEMAUTOEVENT
                        // clears timelineIndexes and puts in a fresh 0, and raising the index
                        // after the commands would change that new 0.
                        this.timelineIndexes.set(x, ((Integer) this.timelineIndexes.get(x)).intValue() + 1);
                        for (int z = 1; z < ((ArrayList) ((ArrayList) this.timelines.get(x)).get(y)).size(); ++z) {
                            this.runCommand((String) ((ArrayList) ((ArrayList) ((ArrayList) this.timelines.get(x)).get(y)).get(z)).get(0),
                                    (ArrayList) ((ArrayList) ((ArrayList) this.timelines.get(x)).get(y)).get(z));
                            // An AUTOEVENT put a new timeline in place: it starts from its own first entry.
                            if (this.timelines.get(x) != track) {
                                // Returning also skips this frame's timer increase, so the new
                                // track starts with timelineTimer still at 0.
                                return;
                            }
                        }
                    }
                }
            }

            this.timelineTimer += f;
        }
    }

    /**
     * Takes the first trigger name that has a script in eventsByName, records entity as eventInfo,
     * and starts that script. If both delays are 0, it runs every row at once; otherwise it enters
     * state 9 for updateScript. Type 3 looks only at the name stored in entity.message. Types 1, 2
     * and 5 load the script by name. The fallback message appears only when a type 3 search
     * skipped or missed a name and nothing started.
     */
    public void startEvent(ArrayList triggerList, Actor entity, int scriptType) {
        boolean needsTalk = false;

        for (int index = 0; index < triggerList.size(); ++index) {
            String triggerName = (String) triggerList.get(index);
            // Type 3 only fires the event named by the entity.
            if (scriptType == 3) {
                if (!triggerName.equals(entity.message)) {
                    needsTalk = true;
                    continue;
                }

                this.currentScript = (ArrayList) this.eventsByName.get(triggerName);
                if (this.currentScript == null) {
                    needsTalk = true;
                    continue;
                }
            }

            if (this.eventsByName.get(triggerName) != null) {
                switch (scriptType) {
                    case 1:
                        this.currentScript = (ArrayList) this.eventsByName.get(triggerName);
                        break;
                    case 2:
                        this.currentScript = (ArrayList) this.eventsByName.get(triggerName);
                        break;
                    case 3:
                    case 4:
                    default:
                        break;
                    case 5:
                        this.currentScript = (ArrayList) this.eventsByName.get(triggerName);
                }

                this.eventInfo = entity;
                // A script started from a waiting one returns where the first would have.
                if (state != 9) {
                    this.resumeState = state;
                }
                // Both delays come from row 0 of the chosen script.
                this.startDelay = Float.parseFloat((String) ((ArrayList) this.currentScript.get(0)).get(1));
                this.endDelay = Float.parseFloat((String) ((ArrayList) this.currentScript.get(0)).get(2));
                this.scriptTimer = 0.0f;
                this.scriptIndex = 0;
                if (this.startDelay == 0.0F && this.endDelay == 0.0F) {
                    for (int i = 0; i < this.currentScript.size(); ++i) {
                        this.runCommand((String) ((ArrayList) this.currentScript.get(i)).get(0), (ArrayList) this.currentScript.get(i));
                    }
                } else {
                    state = 9;
                }

                // Only the first matching trigger name runs; later names are not checked.
                return;
            }
        }

        if (needsTalk) {
            this.showMessage("你", "null", "null", "没有发生什么特别的事情。");
        }

    }

    public void startTimeline(String timeline) {
        state = 0;
        this.timelineTimer = 0.0F;
        this.timelineIndexes.clear();
        this.timelineIndexes.add(Integer.valueOf(0));
        this.timelines.clear();
        // The track list is replaced by a single track loaded from this map's auto events under
        // the given name.
        this.timelines.add(MapDataLoader.loadAutoEvents(this.sceneManager, this.eventName, timeline));
        state = 10;
    }

    /**
     * Same reset as startTimeline, but the track is loaded from the "item" source, and state
     * switches to 10 before the reset.
     */
    private void startItemTimeline(String timeline) {
        state = 10;
        this.timelineTimer = 0.0F;
        this.timelineIndexes.clear();
        this.timelineIndexes.add(Integer.valueOf(0));
        this.timelines.clear();
        this.timelines.add(MapDataLoader.loadAutoEvents(this.sceneManager, "item", timeline));
    }

    /**
     * Dispatches one row by its cell 0. A name that matches none of the cases does nothing. args
     * is the whole row, so cell 1 is the first parameter.
     */
    private void runCommand(String commandName, ArrayList args) {
        if (commandName.equals("SETFLAG")) {
            this.setFlag(args);
        } else if (commandName.equals("EFFECT")) {
            this.setEffect(args);
        } else if (commandName.equals("MONOLOGUE")) {
            this.startItemMessage(Integer.parseInt((String) args.get(1)));
        } else if (commandName.equals("PLAYBGM")) {
            this.playBgm(args);
        } else if (commandName.equals("PLAYFADEBGM")) {
            this.playFadeBgm(args);
        } else if (commandName.equals("STOPBGM")) {
            this.stopBgm(args);
        } else if (commandName.equals("STOPFADEBGM")) {
            this.stopFadeBgm(args);
        } else if (commandName.equals("CAMERAMOVE")) {
            float speedX = Float.parseFloat((String) args.get(1));
            float speedY = Float.parseFloat((String) args.get(2));
            float offsetX = Float.parseFloat((String) args.get(3));
            float offsetY = Float.parseFloat((String) args.get(4));
            this.camera.moveBy(speedX, speedY, offsetX, offsetY);
        } else if (commandName.equals("CAMERASET")) {
            float cameraPosX = Float.parseFloat((String) args.get(1));
            float cameraPosY = Float.parseFloat((String) args.get(2));
            // y counts from the bottom, as in the constructor: with a height of 30, y 4 puts the
            // camera at 26.
            this.camera.setPosition(cameraPosX, this.mapHeight - cameraPosY);
        } else if (commandName.equals("MESSAGE")) {
            this.nextMode = 1;
            this.startMessage(Integer.parseInt((String) args.get(1)));
        } else if (commandName.equals("ITEMMESSAGE")) {
            this.nextMode = 2;
            this.startMessage(Integer.parseInt((String) args.get(1)));
        } else if (commandName.equals("PLAYSOUND")) {
            this.playSound(args);
        } else if (commandName.equals("DELAYSOUND")) {
            this.delaySound(args);
        } else if (commandName.equals("VIBRATION")) {
            this.host.vibrate(Integer.parseInt((String) args.get(1)));
        } else if (commandName.equals("VIBTIME")) {
            this.host.setVibrationTime(Integer.parseInt((String) args.get(1)));
        } else if (commandName.equals("SETNEARIMG")) {
            this.setNearImage(args);
        } else if (commandName.equals("DELNEARIMG")) {
            // The argument is parsed as a float and cast to int, so "2.0" removes list position 2.
            // The int cast selects removal by position.
            this.nearImages.remove((int) Float.parseFloat((String) args.get(1)));
        } else if (commandName.equals("NEARIMGFADE")) {
            this.fadeNearImage(args);
        } else if (commandName.equals("NEARIMGZOOM")) {
            this.zoomNearImage(args);
        } else if (commandName.equals("NEARIMGMOVE")) {
            this.moveNearImage(args);
        } else if (commandName.equals("CHANGEMAP")) {
            this.changeMap(args);
        } else if (commandName.equals("STATE")) {
            // Writes the static state directly. For example, 0 stops all updates and 10 resumes
            // the timelines.
            state = Integer.parseInt((String) args.get(1));
        } else if (commandName.equals("AUTOEVENT")) {
            this.startTimeline((String) args.get(1));
        } else if (commandName.equals("ITEMAUTOEVENT")) {
            this.startItemTimeline((String) args.get(1));
        } else if (commandName.equals("IFMAP")) {
            this.ifMap(args);
        } else if (commandName.equals("ADDITEM")) {
            this.addItem(args);
        } else if (commandName.equals("REMOVEITEM")) {
            this.removeItem(args);
        } else if (commandName.equals("REWRITEITEMFLAG")) {
            this.rewriteItemFlag(args);
        } else if (commandName.equals("OBJACTION")) {
            this.objectAction(args);
        } else if (commandName.equals("SELECT")) {
            this.select(args);
        } else if (commandName.equals("SETEVENT")) {
            this.setEvent(args);
        } else if (commandName.equals("IFEVENT")) {
            this.ifEvent(args);
        } else if (commandName.equals("IFFLAG")) {
            this.ifFlag(args);
        } else if (commandName.equals("DETAILSCREEN")) {
            this.openDetailScreen(args);
        } else if (commandName.equals("RETURNMAP")) {
            // returnToMap switches screens only while returnPending is true, so the flag is set
            // first.
            this.returnPending = true;
            this.returnToMap();
        }

    }

    /**
     * The flag must already be in GameStorage.flags, because its value is unboxed before the
     * argument is checked. A value containing "++" adds one and "--" subtracts one; any other
     * value is parsed as the new number. For a flag at 3, "++" gives 4 and "7" gives 7.
     */
    private void setFlag(ArrayList command) {
        String flagName = (String) command.get(1);
        int rawValue = ((Integer) GameStorage.flags.get(flagName)).intValue();
        String value = (String) command.get(2);
        int newLevel;
        if (value.indexOf("++") != -1) {
            newLevel = rawValue + 1;
        } else if (value.indexOf("--") != -1) {
            newLevel = rawValue - 1;
        } else {
            newLevel = Integer.parseInt(value);
        }

        GameStorage.flags.put(flagName, newLevel);
    }

    private void setEffect(ArrayList effectData) {
        String effect = (String) effectData.get(1);
        int incrementedValue;
        // nfadein lowers density toward the target through stepDensityDown, and nfadeout raises it
        // through stepDensityUp. For example, nfadein with step 0.02 and target 0, starting at 1,
        // takes 50 frames.
        if (effect.equals("nfadein") || effect.equals("nfadeout")) {
            this.filterType = Integer.parseInt((String) effectData.get(2));
            this.densityStep = Float.parseFloat((String) effectData.get(3));
            this.densityTarget = Float.parseFloat((String) effectData.get(4));
            if (effect.equals("nfadein")) {
                this.densityFadingIn = true;
            } else {
                // This fade ends by calling returnToMap.
                this.densityFadingOut = true;
            }
        } else if (effect.equals("nsetfilter")) {
            this.filterType = Integer.parseInt((String) effectData.get(2));
        } else if (effect.equals("ndensity")) {
            this.density = Float.parseFloat((String) effectData.get(2));
        } else if (effect.equals("ffadein") || effect.equals("ffadeout")) {
            this.fogFilter = Integer.parseInt((String) effectData.get(2));
            this.fogStep = Float.parseFloat((String) effectData.get(3));
            this.fogTarget = Float.parseFloat((String) effectData.get(4));
            if (effect.equals("ffadein")) {
                this.fogFadingIn = true;
            } else {
                this.fogFadingOut = true;
            }
        } else if (effect.equals("fsetfilter")) {
            this.fogFilter = Integer.parseInt((String) effectData.get(2));
        } else if (effect.equals("fdensity")) {
            this.fogDensity = Float.parseFloat((String) effectData.get(2));
        } else if (effect.equals("lighton")) {
            this.lightOn = true;
        } else if (effect.equals("lightoff")) {
            this.lightOn = false;
        } else if (effect.equals("lightmodestop")) {
            this.lightModeStopped = true;
        } else if (effect.equals("lightmodestart")) {
            this.lightModeStopped = false;
        } else if (effect.equals("startsnow")) {
            // A new list of 300 WaveMover flakes replaces any earlier list; stopsnow drops the
            // list.
            this.snowflakes = new ArrayList();

            for (incrementedValue = 0; incrementedValue < 300; ++incrementedValue) {
                this.snowflakes.add(new WaveMover(0.0F, 0.0F, 0.0F, 0.0F, true));
            }

            this.snowing = true;
        } else if (effect.equals("stopsnow")) {
            this.snowing = false;
            this.snowflakes = null;
        } else if (effect.equals("startavalanche")) {
            this.avalancheRocks = new ArrayList();

            // 400 FallingItem rocks, each given its own index from 0 to 399.
            for (incrementedValue = 0; incrementedValue < 400; ++incrementedValue) {
                this.avalancheRocks.add(new FallingItem(0.0F, 0.0F, 0.0F, 0.0F, incrementedValue));
            }

            this.avalancheActive = true;
        } else if (effect.equals("stopavalanche")) {
            this.avalancheActive = false;
            this.avalancheRocks = null;
        }

    }

    /**
     * One step per frame, clamped at the target. If the target lies above the current density, the
     * first step already meets the end test and density jumps up to the target. For example,
     * density 0.1 with target 0.5 ends at once at 0.5.
     */
    private void stepDensityDown() {
        this.density -= this.densityStep;
        if (this.density <= this.densityTarget) {
            this.density = this.densityTarget;
            this.densityFadingIn = false;
        }

    }

    /**
     * Same stepping and clamping as stepDensityDown, applied to fogDensity with fogStep and
     * fogTarget.
     */
    private void stepFogDown() {
        this.fogDensity -= this.fogStep;
        if (this.fogDensity <= this.fogTarget) {
            this.fogDensity = this.fogTarget;
            this.fogFadingIn = false;
        }

    }

    /**
     * Rises by densityStep each frame until it reaches densityTarget. It then calls returnToMap,
     * which changes the screen only if RETURNMAP set returnPending.
     */
    private void stepDensityUp() {
        this.density += this.densityStep;
        if (this.density >= this.densityTarget) {
            this.density = this.densityTarget;
            this.densityFadingOut = false;
            this.returnToMap();
        }

    }

    /**
     * Mirrors stepDensityUp for fog, but the fog fade does not call returnToMap when it ends.
     */
    private void stepFogUp() {
        this.fogDensity += this.fogStep;
        if (this.fogDensity >= this.fogTarget) {
            this.fogDensity = this.fogTarget;
            this.fogFadingOut = false;
        }

    }

    /**
     * Cell 1 is the track id. Cell 2 loops the track only if it reads "true", ignoring case; any
     * other text means no loop.
     */
    private void playBgm(ArrayList bgmData) {
        int bgmTrackId = Integer.parseInt((String) bgmData.get(1));
        boolean loop = Boolean.parseBoolean((String) bgmData.get(2));
        GameAssets.playBgm(bgmTrackId, loop);
    }

    private void stopBgm(ArrayList bgmData) {
        int trackId = Integer.parseInt((String) bgmData.get(1));
        GameAssets.stopBgm(trackId);
    }

    /**
     * Starts the track at volume 0 and lets stepBgmFadeIn raise it by the step in cell 3 each
     * frame.
     */
    private void playFadeBgm(ArrayList bgmData) {
        int bgmTrackId = Integer.parseInt((String) bgmData.get(1));
        boolean loop = Boolean.parseBoolean((String) bgmData.get(2));
        GameAssets.playBgm(bgmTrackId, loop);
        this.bgmVolume = 0.0F;
        this.bgmFadeStep = Float.parseFloat((String) bgmData.get(3));
        this.bgmFadeIndex = bgmTrackId;
        this.bgmFadingIn = true;
        GameAssets.setBgmVolume(this.bgmFadeIndex, this.bgmVolume);
    }

    /**
     * Volume rises by bgmFadeStep each frame until it reaches the stored sound volume; a step past
     * it is set back to the stored volume.
     */
    private void stepBgmFadeIn() {
        this.bgmVolume += this.bgmFadeStep;
        GameAssets.setBgmVolume(this.bgmFadeIndex, this.bgmVolume);
        if (GameStorage.soundVolume <= this.bgmVolume) {
            this.bgmVolume = GameStorage.soundVolume;
            GameAssets.setBgmVolume(this.bgmFadeIndex, this.bgmVolume);
            this.bgmFadingIn = false;
        }

    }

    /**
     * The fade starts from the stored sound volume, not from the current volume, and its step is
     * in cell 2. Only one fading track is tracked, so a new fade retargets bgmFadeIndex.
     */
    private void stopFadeBgm(ArrayList bgmData) {
        int trackId = Integer.parseInt((String) bgmData.get(1));
        this.bgmVolume = GameStorage.soundVolume;
        this.bgmFadeStep = Float.parseFloat((String) bgmData.get(2));
        this.bgmFadeIndex = trackId;
        this.bgmFadingOut = true;
    }

    /**
     * When the volume reaches 0 or below, the track is stopped and bgmVolume is reset to the
     * stored volume. For example, from 1.0 with step 0.05 the track stops after 20 frames.
     */
    private void stepBgmFadeOut() {
        this.bgmVolume -= this.bgmFadeStep;
        GameAssets.setBgmVolume(this.bgmFadeIndex, this.bgmVolume);
        if (0.0F >= this.bgmVolume) {
            this.bgmVolume = GameStorage.soundVolume;
            this.bgmFadingOut = false;
            GameAssets.stopBgm(this.bgmFadeIndex);
        }

    }

    /**
     * Mode 1 reads this map's message table and mode 2 reads GameStorage.itemMessages. The mode
     * resets to 1 afterwards, so ITEMMESSAGE affects only one call. Row layout: 0 speaker, 1
     * prefix, 2 suffix, 3 body, 4 "true" to chain, 5 next index.
     */
    public void startMessage(int index) {
        this.currentMessage = new ArrayList();
        switch (this.nextMode) {
            case 1:
                this.currentMessage = (ArrayList) this.messageTable.get(index);
                break;
            case 2:
                this.currentMessage = (ArrayList) GameStorage.itemMessages.get(index);
        }

        this.nextMode = 1;
        this.textElapsed = 0.0F;
        // speakerFull joins the prefix in cell 1 with the suffix in cell 2.
        this.speakerPrefix = (String) this.currentMessage.get(1);
        this.speakerFull = this.speakerPrefix + (String) this.currentMessage.get(2);
        this.speaker = (String) this.currentMessage.get(0);
        // The "主人公" placeholder is replaced by the player's first name.
        if (this.speaker.equals("主人公")) {
            this.speaker = GameStorage.userFirstName;
        }

        String body = (String) this.currentMessage.get(3);
        this.lines.clear();
        this.textOffsetX = 1.4F;
        if (this.speakerPrefix.indexOf("null") != -1) {
            this.textOffsetX = 1.25F;
        }

        this.lines = MapDataLoader.wrapMessage(body, this.centerX(this.textOffsetX), camera.position.x - 5.625f, 0.9F, 3);
        this.currentLine = (String) this.lines.get(0);
        messageActive = true;
    }

    /**
     * Builds a one-off message row without chaining; cell 4 is "false". The arguments fill cells 0
     * to 3 in order.
     */
    public void showMessage(String speaker, String prefix, String suffix, String body) {
        this.currentMessage = new ArrayList();
        this.currentMessage.add(speaker);
        this.currentMessage.add(prefix);
        this.currentMessage.add(suffix);
        this.currentMessage.add(body);
        this.currentMessage.add(Boolean.toString(false));
        this.textElapsed = 0.0F;
        this.speakerPrefix = (String) this.currentMessage.get(1);
        this.speaker = (String) this.currentMessage.get(0);
        if (this.speaker.equals("主人公")) {
            this.speaker = GameStorage.userFirstName;
        }

        // showMessage leaves speakerFull unchanged, so it keeps the value from the last
        // startMessage.
        this.lines.clear();
        this.textOffsetX = 1.4F;
        if (this.speakerPrefix.indexOf("null") != -1) {
            this.textOffsetX = 1.25F;
        }

        this.lines = MapDataLoader.wrapMessage(body, this.centerX(this.textOffsetX), camera.position.x - 5.625f, 0.9F, 3);
        this.currentLine = (String) this.lines.get(0);
        messageActive = true;
    }

    /**
     * Does nothing until the current line has had charSpeed time per character. It then shows the
     * next line, chains to the linked message, or closes the box; when choices are pending, it
     * keeps the box open and sets textBox.height to 3.
     */
    public void advanceText() {
        // For example, with charSpeed 0.05, a 20-character line can be advanced once 1.0 of text
        // time has passed.
        if (this.textElapsed >= GameStorage.charSpeed * this.currentLine.length()) {
            if (this.lines.size() >= 2) {
                this.textElapsed = 0.0F;
                this.lines.remove(0);
                this.currentLine = (String) this.lines.get(0);
            } else if (this.lines.size() > 0 && Boolean.parseBoolean((String) this.currentMessage.get(4))) {
                this.textElapsed = 0.0F;
                this.startMessage(Integer.parseInt((String) this.currentMessage.get(5)));
            } else if (!this.hasChoices) {
                this.textElapsed = 0.0F;
                this.lines.clear();
                messageActive = false;
            } else {
                this.textBox.height = 3.0F;
            }
        }

    }

    /**
     * For example, camera x 10 with offset 1.4 gives 5.775.
     */
    private float centerX(float someFloat) {
        return this.camera.position.x + someFloat - 5.625f;
    }

    /**
     * Item rows hold the text in cell 0, "true" in cell 1 to chain, and the next index in cell 2.
     * The text is wrapped with 1.0 and 5 instead of the 0.9 and 3 used for messages, and shown
     * with a fade-in from progress 0.
     */
    private void startItemMessage(int index) {
        this.itemEntry = new ArrayList();
        this.itemEntry = (ArrayList) this.itemTable.get(index);
        String body = (String) this.itemEntry.get(0);
        this.itemLines.clear();
        this.itemLines = MapDataLoader.wrapMessage(body, this.centerX(1.25F), camera.position.x - 5.625f, 1.0F, 5);
        this.currentItemLine = (String) this.itemLines.get(0);
        itemMessageActive = true;
        this.fadingIn = true;
        this.fadeProgress = 0.0F;
    }

    /**
     * Runs while fadingIn. It stops at exactly 1, which is the level markItemFadeOut requires.
     */
    private void stepItemFadeIn() {
        this.fadeProgress += this.fadeInStep;
        if (this.fadeProgress >= 1.0F) {
            this.fadeProgress = 1.0F;
            this.fadingIn = false;
        }

    }

    /**
     * Starts the fade-out only once the line is fully shown; a request made during the fade-in is
     * ignored.
     */
    public void markItemFadeOut() {
        if (this.fadeProgress >= 1.0F) {
            this.fadingOut = true;
        }

    }

    /**
     * When the progress reaches 0, the next line, chained item or end is chosen by nextItemLine.
     */
    private void stepItemFadeOut() {
        this.fadeProgress -= this.fadeOutStep;
        if (this.fadeProgress <= 0.0F) {
            this.fadeProgress = 0.0F;
            this.fadingOut = false;
            this.nextItemLine();
        }

    }

    /**
     * The next line fades in from the current progress, which is 0 after stepItemFadeOut. At the
     * last line, a "true" cell 1 starts the item row indexed by cell 2; otherwise the item message
     * closes.
     */
    public void nextItemLine() {
        if (this.itemLines.size() >= 2) {
            this.itemLines.remove(0);
            this.currentItemLine = (String) this.itemLines.get(0);
            this.fadingIn = true;
        } else if (this.itemLines.size() > 0 && Boolean.parseBoolean((String) this.itemEntry.get(1))) {
            this.startItemMessage(Integer.parseInt((String) this.itemEntry.get(2)));
        } else {
            this.itemLines.clear();
            itemMessageActive = false;
        }

    }

    private void playSound(ArrayList soundData) {
        GameAssets.playSound((String) soundData.get(1));
    }

    /**
     * Only one delayed sound is held, so a second DELAYSOUND replaces the first. For example, at
     * elapsed 12.0, a delay of 0.5 plays the sound once elapsed reaches 12.5.
     */
    private void delaySound(ArrayList soundData) {
        this.soundName = (String) soundData.get(1);
        float delay = Float.parseFloat((String) soundData.get(2));
        this.soundTime = this.elapsed + delay;
        this.soundPending = true;
    }

    /**
     * Argument order is id, x, y, then the scales and the rotation at 4 to 6, passed to
     * InterpolatedMover as given.
     */
    private void setNearImage(ArrayList imageData) {
        int imageId = Integer.parseInt((String) imageData.get(1));
        float scaleX = Float.parseFloat((String) imageData.get(4));
        float scaleY = Float.parseFloat((String) imageData.get(5));
        float rotation = Float.parseFloat((String) imageData.get(6));
        float startX = Float.parseFloat((String) imageData.get(2));
        float startY = Float.parseFloat((String) imageData.get(3));
        this.nearImages.add(new InterpolatedMover(imageId, startX, startY, scaleX, scaleY, rotation));
    }

    /**
     * Cell 1 is a position in nearImages, not the id given to SETNEARIMG, and it shifts after
     * DELNEARIMG. The same holds for zoom and move.
     */
    private void fadeNearImage(ArrayList fadeData) {
        int imageId = Integer.parseInt((String) fadeData.get(1));
        float target = Float.parseFloat((String) fadeData.get(2));
        float step = Float.parseFloat((String) fadeData.get(3));
        ((InterpolatedMover) this.nearImages.get(imageId)).rotateTo(target, step);
    }

    private void zoomNearImage(ArrayList zoomData) {
        int imageId = Integer.parseInt((String) zoomData.get(1));
        float scale = Float.parseFloat((String) zoomData.get(2));
        float step = Float.parseFloat((String) zoomData.get(3));
        ((InterpolatedMover) this.nearImages.get(imageId)).scaleTo(scale, step);
    }

    private void moveNearImage(ArrayList moveData) {
        int imageId = Integer.parseInt((String) moveData.get(1));
        float speedX = Float.parseFloat((String) moveData.get(2));
        float speedY = Float.parseFloat((String) moveData.get(3));
        float offsetX = Float.parseFloat((String) moveData.get(4));
        float offsetY = Float.parseFloat((String) moveData.get(5));
        ((InterpolatedMover) this.nearImages.get(imageId)).moveBy(speedX, speedY, offsetX, offsetY);
    }

    /**
     * Gets the start positions for the target map and the event index in cell 2. It builds a
     * MapEntry with the current eventName first and the target second, copies the remaining info
     * fields, and replaces the screen with a StageScene carrying seconds.
     */
    private void changeMap(ArrayList command) {
        String targetMapName = (String) command.get(1);
        int eventIndex = Integer.parseInt((String) command.get(2));
        ArrayList positions = DataCache.getPosition(this.sceneManager, targetMapName, eventIndex);
        MapEntry destinationMap = new MapEntry(this.eventName, targetMapName, positions, this.info.x,
                this.info.y, this.info.imagePath, this.info.visible, this.info.enabled, this.info.flagged, this.info.locked);
        this.sceneManager.setScreen(new StageScene(this.sceneManager, this.seconds, destinationMap));
    }

    /**
     * Chooses the primary flag when the current eventName equals cell 1, and the fallback flag
     * otherwise. The lookup key is the flag name, "_" and the flag's value: "door" at 2 gives
     * "door_2", and a missing flag gives "door_null". The script found in GameStorage.itemMap
     * starts as in startEvent, but resumeState is always overwritten.
     */
    private void ifMap(ArrayList conditionParts) {
        String targetMapName = (String) conditionParts.get(1);
        String primaryItemFlagName = (String) conditionParts.get(2);
        String fallbackItemFlagName = (String) conditionParts.get(3);
        String selectedItemFlagName;
        if (this.eventName.equals(targetMapName)) {
            selectedItemFlagName = primaryItemFlagName + "_" + GameStorage.flags.get(primaryItemFlagName);
        } else {
            selectedItemFlagName = fallbackItemFlagName + "_" + GameStorage.flags.get(fallbackItemFlagName);
        }

        if (GameStorage.itemMap.get(selectedItemFlagName) != null) {
            this.currentScript = (ArrayList) GameStorage.itemMap.get(selectedItemFlagName);
            this.resumeState = state;
            this.startDelay = Float.parseFloat((String) ((ArrayList) this.currentScript.get(0)).get(1));
            this.endDelay = Float.parseFloat((String) ((ArrayList) this.currentScript.get(0)).get(2));
            this.scriptTimer = 0.0F;
            this.scriptIndex = 0;
            if (this.startDelay == 0.0F && this.endDelay == 0.0F) {
                for (int i = 0; i < this.currentScript.size(); ++i) {
                    this.runCommand((String) ((ArrayList) this.currentScript.get(i)).get(0), (ArrayList) this.currentScript.get(i));
                }
            } else {
                state = 9;
            }
        } else {
            this.showMessage("你", "null", "null", "没有发生什么特别的事情。");
        }

    }

    /**
     * The item name is turned into a slot position through itemIndexByName. The slot is marked
     * present and written back at the same position.
     */
    private void addItem(ArrayList itemData) {
        String itemName = (String) itemData.get(1);
        int itemIndex = ((Integer) GameStorage.itemIndexByName.get(itemName)).intValue();
        SaveSlot slot = (SaveSlot) GameStorage.items.get(itemIndex);
        slot.exists = true;
        GameStorage.items.set(itemIndex, slot);
    }

    private void removeItem(ArrayList itemData) {
        String itemName = (String) itemData.get(1);
        int itemIndex = ((Integer) GameStorage.itemIndexByName.get(itemName)).intValue();
        SaveSlot slot = (SaveSlot) GameStorage.items.get(itemIndex);
        slot.exists = false;
        GameStorage.items.set(itemIndex, slot);
    }

    /**
     * The note becomes cell 2, "_" and cell 3. For example, "key" and "1" give "key_1".
     */
    private void rewriteItemFlag(ArrayList data) {
        String itemName = (String) data.get(1);
        int index = ((Integer) GameStorage.itemIndexByName.get(itemName)).intValue();
        SaveSlot slot = (SaveSlot) GameStorage.items.get(index);
        slot.note = (String) data.get(2);
        String note = (String) data.get(3);
        slot.note = slot.note + "_" + note;
        GameStorage.items.set(index, slot);
    }

    /**
     * Cell 2 is a position in actionSprites, and the whole row is passed to configure.
     */
    private void objectAction(ArrayList actionData) {
        int index = Integer.parseInt((String) actionData.get(2));
        ((ActionSprite) this.actionSprites.get(index)).configure(actionData);
    }

    /**
     * Cells 2 onward become the choices, and cell 1 is the message shown with them. hasChoices
     * keeps the box open when that message ends.
     */
    private void select(ArrayList selectData) {
        this.hasChoices = true;
        this.choices = new ArrayList();

        for (int i = 2; i < selectData.size(); ++i) {
            this.choices.add(selectData.get(i));
        }

        int messageIndex = Integer.parseInt((String) selectData.get(1));
        this.nextMode = 1;
        this.startMessage(messageIndex);
    }

    /**
     * Adds the flag's current value to the event name, so "chest" at 1 gives "chest_1". That event
     * is then started as type 2 with no entity. tmpEvents is reused as the one-element trigger
     * list.
     */
    private void setEvent(ArrayList eventData) {
        String eventName = (String) eventData.get(1);
        eventName = eventName + "_" + GameStorage.flags.get(eventName);
        this.tmpEvents.clear();
        this.tmpEvents.add(eventName);
        this.startEvent(this.tmpEvents, null, 2);
    }

    /**
     * If the flag in cell 1 equals cell 2, the event name comes from cell 3; otherwise from cell
     * 4. The text "null" means no event. The chosen name gets its own flag value added, as in
     * setEvent.
     */
    private void ifEvent(ArrayList eventData) {
        String eventName = (String) eventData.get(1);
        int eventId = Integer.parseInt((String) eventData.get(2));
        String eventName2;
        if (((Integer) GameStorage.flags.get(eventName)).intValue() == eventId) {
            eventName2 = (String) eventData.get(3);
        } else {
            eventName2 = (String) eventData.get(4);
        }

        if (!eventName2.equals("null")) {
            eventName2 = eventName2 + "_" + GameStorage.flags.get(eventName2);
            this.tmpEvents.clear();
            this.tmpEvents.add(eventName2);
            this.startEvent(this.tmpEvents, null, 2);
        }

    }

    /**
     * Applies a SETFLAG only when the flag in cell 1 equals cell 2. For example,
     * IFFLAG,door,1,door,++ turns 1 into 2.
     */
    private void ifFlag(ArrayList command) {
        String flagName = (String) command.get(1);
        int flagThreshold = Integer.parseInt((String) command.get(2));
        if (((Integer) GameStorage.flags.get(flagName)).intValue() == flagThreshold) {
            ArrayList setFlagString = new ArrayList();
            setFlagString.add("SETFLAG");
            setFlagString.add(command.get(3));
            setFlagString.add(command.get(4));
            this.setFlag(setFlagString);
        }

    }

    /**
     * Captures the current view in the layout the constructor reads: camera x, y counted from the
     * bottom, filter type, density, fog filter and fog density. For example, with height 30 and
     * camera y 26, the y cell is "4.0". A second row describes the protagonist.
     */
    private void openDetailScreen(ArrayList command) {
        ArrayList events = new ArrayList();
        ArrayList mapPicks = new ArrayList();
        mapPicks.add(String.valueOf(this.camera.position.x));
        mapPicks.add(String.valueOf(this.mapHeight - this.camera.position.y));
        mapPicks.add(String.valueOf(this.filterType));
        mapPicks.add(String.valueOf(this.density));
        mapPicks.add(String.valueOf(this.fogFilter));
        mapPicks.add(String.valueOf(this.fogDensity));
        events.add(mapPicks);
        ArrayList userEvent = new ArrayList();
        userEvent.add("主人公");
        userEvent.add(String.valueOf(0));
        userEvent.add(String.valueOf(0));
        userEvent.add(String.valueOf(0));
        userEvent.add("1.0f");
        events.add(userEvent);
        new MapEntry(this.mapName, this.eventName, events, this.info.x, this.info.y, this.info.imagePath, this.info.visible, this.info.enabled, this.info.flagged, this.info.locked);
        if (((String) command.get(1)).equals("monnalisa")) {
        }

    }

    /**
     * Reloads the same map entry with the current seconds. Nothing happens unless returnPending
     * was set by RETURNMAP.
     */
    public void returnToMap() {
        if (this.returnPending) {
            this.sceneManager.setScreen(new StageScene(this.sceneManager, this.seconds, this.info));
        }

    }

    /**
     * Entity that started the last event. It is null for events started by SETEVENT and IFEVENT.
     */
    public Actor eventInfo;
    public boolean lightOn;
    public ArrayList layerB;
    int bgmFadeIndex;
    public ArrayList collisions;
    float bgmVolume;
    String soundName;
    public boolean fogFadingOut;
    public boolean lightModeStopped;
    public ArrayList avalancheRocks;
    float soundTime;
    public float timelineTimer;
    public float fogDensity;
    public String speakerFull;
    public float fogStep;
    /**
     * Each track is a list of timed rows, and timelineIndexes holds each track's next row at the
     * same position.
     */
    public ArrayList timelines;
    public int filterType;
    /**
     * Next row of currentScript to run; updateScript sets it to the script's size once the rows
     * have run.
     */
    public int scriptIndex;
    float bgmFadeStep;
    boolean bgmFadingOut;
    boolean bgmFadingIn;
    public int fogFilter;
    public ArrayList touchEvents;
    public float scriptTimer;
    public String currentItemLine;
    public boolean fogFadingIn;
    ArrayList tmpEvents = new ArrayList();
    /**
     * State restored when the endDelay of the delayed script has passed.
     */
    public int resumeState;
    public boolean densityFadingOut;
    /**
     * Only its height is written here, set to 3 when a message ends with choices pending.
     */
    public Rect textBox;
    public ArrayList actionSprites;
    public ArrayList talkEvents;
    public String eventName;
    public ArrayList itemEntry;
    float fadeTimer;
    boolean soundPending;
    public ArrayList messageTable;
    public boolean avalancheActive;
    public boolean textBoxPressed;
    public ArrayList itemTable;
    public float maxX;
    public float maxY;
    public boolean densityFadingIn;
    /**
     * Item text opacity from 0 to 1, stepped by fadeInStep and fadeOutStep.
     */
    public float fadeProgress;
    BoardScreen host;
    ArrayList choicePressed;
    public ArrayList timelineIndexes;
    public float fogTarget;
    public ArrayList snowflakes;
    public ArrayList keyPressed;
    public boolean fadingIn;
    public boolean fadingOut;
    public boolean snowing;
    public boolean backPressed;
    /**
     * Lets returnToMap switch screens. It is set only by RETURNMAP.
     */
    public boolean returnPending;
    /**
     * Source for the data loads in the constructor and in several commands, and the target of
     * setScreen when the map changes or returns.
     */
    MapFile sceneManager;
}
