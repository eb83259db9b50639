package jp.cysara.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;

import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.board.BoardScreen;
import jp.cysara.board.EventPlayer;
import jp.cysara.engine.framework.GameObject;
import jp.cysara.engine.framework.Music;
import jp.cysara.engine.framework.ui.Screen;
import jp.cysara.event.EventController;
import jp.cysara.event.SwitchboardScene;
import jp.cysara.game.GameAssets;
import jp.cysara.game.GameStorage;
import jp.cysara.game.KeyLayoutScreen;
import jp.cysara.game.MT;
import jp.cysara.game.NameEntryScene;
import jp.cysara.game.SaveSlot;
import jp.cysara.game.StageScene;
import jp.cysara.game.StoryMap;
import jp.cysara.game.TitleScene;

/**
 * The start driver. It does the host's part for MT, the launcher activity, and no more: it creates
 * MT under Robolectric, calls the renderer's surface callbacks and frames with a stand-in GL10
 * (StubGL), delivers touches to the GL view as MotionEvents, the back key, pause and resume, idles
 * the main looper, and prints what the player would see. Its commands come from the file named by
 * -Dscript, one a line (blank lines and lines starting with # are skipped):
 *
 * <pre>
 * mvn -q test -Dtest=StartDriver -Dsurefire.failIfNoSpecifiedTests=false -Dscript=stubs/example.txt
 *
 * tap X Y [P]        down, 3 frames, up, 3 frames
 * down X Y [P]       finger P (default 0) down; drag X Y [P] moves it, up X Y [P] lifts it
 * frames N           N frames of 1/60 s
 * wait SECONDS       frames for that long
 * back               the back key
 * pause / resume     the activity paused; resumed, with the GL surface created again
 * restart            the app started again on the same data (a fresh process)
 * type N TEXT        TEXT replaces what the N-th text input over the GL view holds (from 1)
 * infoserver FILE    the ad-info server stand-in (InfoServer) serves FILE from now on, {rate} and
 *                    {image} standing for the labels the game reads; a restart fetches it
 * show               the screen's and its world's fields, storage, intents, vibrations, music,
 *                    loading rows, text inputs and GL textures
 * </pre>
 *
 * After each command it prints "> command  | screen=Name state=N". Coordinates are the screens'
 * design units (11.25 wide, 18 high, y up), turned into surface pixels the way Camera.touchToWorld
 * turns them back. A frame is 1/60 s: the activity measures it with SystemClock, so the driver
 * advances the main looper's clock by that time before each frame. A paused or ended activity draws no frames and gets no input.
 * The name ends not in Test, so a plain mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class StartDriver
{
	// The surface: 540 by 864 pixels, the 11.25 by 18 design grid at 48 pixels a unit (hdpi).
	static final int WIDTH = 540;
	static final int HEIGHT = 864;
	static final float DESIGN_WIDTH = 11.25f;
	static final float DESIGN_HEIGHT = 18.0f;
	static final long FRAME_NANOS = 1000000000L / 60;
	static final int TAP_FRAMES = 3;
	// Every music asset is announced to ShadowMediaPlayer as 2 s long: a looping track plays on,
	// one that does not loop ends after 2 s.
	static final int MEDIA_DURATION_MS = 2000;

	ActivityController<MT> controller;
	public MT activity;
	StubGL stubGL;
	boolean resumed;
	boolean ended;
	long frameCount;
	long clockMillis;
	String note;
	int errors;

	final TreeMap<Integer, float[]> pointers = new TreeMap<Integer, float[]>();
	long downTime;

	final List<String> intents = new ArrayList<String>();
	final List<String> vibrations = new ArrayList<String>();
	final List<String> viewChanges = new ArrayList<String>();
	Map<Object, Object> lastFlags = new HashMap<Object, Object>();
	Map<String, String> lastItems = new HashMap<String, String>();
	// Recorded once a class loader: the program's classes keep their statics from test to test.
	static final List<FreshStatic> freshStatics = new ArrayList<FreshStatic>();
	boolean quiet;
	InfoServer infoServer;
	/**
	 * A script line the driver cannot carry out: printed as an error, the script goes on, and the
	 * run fails at its end.
	 */
	static class ScriptError extends RuntimeException
	{
		ScriptError(String message)
		{
			super(message);
		}
	}

	/**
	 * A static field of the program's classes and the value a fresh process gives it.
	 */
	static class FreshStatic
	{
		final Field field;
		final Object value;

		FreshStatic(Field field, Object value)
		{
			this.field = field;
			this.value = value;
		}
	}

	@Test
	public void run() throws Exception
	{
		String script = System.getProperty("script");
		if (script == null || script.isEmpty())
			throw new IllegalArgumentException("name the script file: -Dscript=path/to/script.txt");
		List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);

		try
		{
			start();
		}
		catch (RuntimeException | Error e)
		{
			System.out.println("> (launch)  | crashed: " + e);
			throw e;
		}
		print("(launch)");

		for (String raw : lines)
		{
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			note = null;
			try
			{
				execute(line);
			}
			catch (ScriptError e)
			{
				errors++;
				System.out.println("> " + line + "  | error: " + e.getMessage());
			}
			catch (RuntimeException | Error e)
			{
				System.out.println("> " + line + "  | crashed: " + e);
				throw e;
			}
		}
		Assert.assertEquals("script lines the driver could not carry out", 0, errors);
	}

	/**
	 * Sets up the host (media info, MediaPlayer states), gives the program's static fields the
	 * values of a fresh process and starts MT. Tests start the game through this too.
	 */
	public void start() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
		// A call in a state the MediaPlayer does not allow acts as on a device (an exception or the
		// error state), not silently as Robolectric's default.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// The ad-info fetch at launch runs to its end before the launch goes on, so what it read
		// shows at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (freshStatics.isEmpty())
			recordFreshStatics();
		else
			restoreFreshStatics();
		launch();
		lastFlags = flagValues();
		lastItems = itemStates();
	}

	/**
	 * Carries out one script line quietly, as tests use it: a line the driver cannot carry out
	 * throws.
	 */
	public void command(String line)
	{
		quiet = true;
		execute(line);
	}

	void execute(String line)
	{
		String[] words = line.split("\\s+");
		String command = words[0];
		switch (command)
		{
		case "tap":
			arguments(words, 3, 4);
			tap(x(words[1]), y(words[2]), pointer(words, 3));
			break;
		case "down":
			arguments(words, 3, 4);
			down(x(words[1]), y(words[2]), pointer(words, 3));
			break;
		case "drag":
			arguments(words, 3, 4);
			drag(x(words[1]), y(words[2]), pointer(words, 3));
			break;
		case "up":
			arguments(words, 3, 4);
			up(x(words[1]), y(words[2]), pointer(words, 3));
			break;
		case "frames":
			arguments(words, 2, 2);
			frames(integer(words[1]));
			break;
		case "wait":
			arguments(words, 2, 2);
			frames(Math.round(number(words[1]) * 60));
			break;
		case "back":
			arguments(words, 1, 1);
			back();
			break;
		case "pause":
			arguments(words, 1, 1);
			pause();
			break;
		case "resume":
			arguments(words, 1, 1);
			resume();
			break;
		case "restart":
			arguments(words, 1, 1);
			restart();
			break;
		case "type":
			if (words.length < 2)
				throw new ScriptError("type N TEXT");
			String[] parts = line.split("\\s+", 3);
			type(integer(parts[1]), parts.length > 2 ? parts[2] : "");
			break;
		case "infoserver":
			arguments(words, 2, 2);
			infoServer(words[1]);
			break;
		case "show":
			arguments(words, 1, 1);
			settle();
			print(line);
			show();
			return;
		default:
			throw new ScriptError("unknown command '" + command + "' (tap, down, drag, up, frames, wait, back, pause, resume, restart, type, show)");
		}
		settle();
		print(line);
	}

	// ---- the host's part: start, surface, frames, looper ----

	/**
	 * Starts MT as the launcher does, then creates its GL surface: onSurfaceCreated, then
	 * onSurfaceChanged with the surface size.
	 */
	void launch()
	{
		controller = Robolectric.buildActivity(MT.class).setup();
		activity = controller.get();
		watchViews();
		resumed = true;
		ended = false;
		createSurface();
		settle();
	}

	/**
	 * A new GL context and surface, as a device makes at the start and after every pause.
	 */
	void createSurface()
	{
		stubGL = new StubGL();
		// The EGLConfig is always null here, whereas a device passes the config it chose for the
		// surface.
		activity.onSurfaceCreated(stubGL.gl, null);
		activity.onSurfaceChanged(stubGL.gl, WIDTH, HEIGHT);
		pollVibration();
	}

	/**
	 * One frame of 1/60 s through the activity's own frame loop. A paused or ended activity draws no
	 * frame; time still passes on the main looper.
	 */
	void frame()
	{
		passFrameTime();
		if (resumed && !ended)
		{
			// onDrawFrame runs on the test thread, in step with the main looper. A device's
			// GLSurfaceView renders on its own thread, independently of the main thread.
			activity.onDrawFrame(stubGL.gl);
			pollVibration();
		}
		pollVibration();
		endIfFinished();
	}

	/**
	 * Advances the main looper's clock by one frame and runs what falls due. That clock counts whole
	 * milliseconds, so frames take 16 or 17 ms in turn and 60 frames take 1000 ms.
	 */
	void passFrameTime()
	{
		frameCount++;
		long due = frameCount * FRAME_NANOS / 1000000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - clockMillis));
		clockMillis = due;
	}

	void frames(int count)
	{
		if (count < 0)
			throw new ScriptError("frames needs a count of 0 or more");
		for (int i = 0; i < count; i++)
			frame();
	}

	/**
	 * Runs what is posted to the main looper now, and ends a finished activity as the system does.
	 */
	void settle()
	{
		pollVibration();
		shadowOf(Looper.getMainLooper()).idle();
		pollVibration();
		endIfFinished();
	}

	/**
	 * A finished activity is paused, stopped and destroyed by the system; no more frames are drawn.
	 */
	void endIfFinished()
	{
		if (!ended && activity.isFinishing())
		{
			if (resumed)
				controller.pause();
			controller.stop();
			controller.destroy();
			resumed = false;
			ended = true;
			pointers.clear();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * ShadowVibrator keeps only the last vibration: it is read and cleared after every frame and
	 * command, so two vibrations in one frame count as the last one.
	 */
	void pollVibration()
	{
		ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		if (vibrator.isVibrating())
		{
			vibrations.add(vibrator.getMilliseconds() + " ms");
			ShadowVibrator.reset();
		}
	}

	void pause()
	{
		if (ended)
			note = "the activity has ended";
		else if (!resumed)
			note = "already paused";
		else
		{
			controller.pause();
			resumed = false;
			pointers.clear();
		}
	}

	/**
	 * Resumes the activity; like a device, the GL surface is then created again in a new context.
	 */
	void resume()
	{
		if (ended)
			note = "the activity has ended: use restart";
		else if (resumed)
			note = "already resumed";
		else
		{
			controller.resume();
			resumed = true;
			createSurface();
		}
	}

	/**
	 * The app started again on the same data: the activity is destroyed, the program's static fields
	 * get the values a fresh process gives them (one JVM keeps them otherwise), and MT starts anew.
	 * Private files and preferences stay.
	 */
	void restart()
	{
		drainIntents();
		if (!ended)
		{
			if (resumed)
				controller.pause();
			controller.stop();
			controller.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
		pointers.clear();
		restoreFreshStatics();
		launch();
	}

	/**
	 * Takes the value of every static field of the program's classes as a fresh process has it,
	 * before any of the program runs: each class is loaded and initialised here.
	 */
	void recordFreshStatics() throws Exception
	{
		ClassLoader loader = MT.class.getClassLoader();
		URL url = loader.getResource("jp/cysara/game/MT.class");
		Path programDir = Paths.get(url.toURI()).getParent().getParent();
		Path root = programDir.getParent().getParent();
		List<String> names;
		try (Stream<Path> files = Files.walk(programDir))
		{
			names = files.filter(p -> p.toString().endsWith(".class"))
				.map(p -> root.relativize(p).toString().replace('/', '.').replace('\\', '.'))
				.map(n -> n.substring(0, n.length() - ".class".length()))
				.sorted()
				.collect(Collectors.toList());
		}
		for (String name : names)
		{
			Class<?> type = Class.forName(name, true, loader);
			for (Field field : type.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic())
					continue;
				field.setAccessible(true);
				freshStatics.add(new FreshStatic(field, copy(field.get(null))));
			}
		}
	}

	void restoreFreshStatics()
	{
		for (FreshStatic fresh : freshStatics)
		{
			try
			{
				fresh.field.set(null, copy(fresh.value));
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static Object copy(Object value)
	{
		if (value instanceof ArrayList)
			return new ArrayList((ArrayList) value);
		if (value instanceof HashMap)
			return new HashMap((HashMap) value);
		if (value != null && value.getClass().isArray())
		{
			int length = Array.getLength(value);
			Object array = Array.newInstance(value.getClass().getComponentType(), length);
			System.arraycopy(value, 0, array, 0, length);
			return array;
		}
		return value;
	}

	// ---- input ----

	static float x(String word)
	{
		return number(word) / DESIGN_WIDTH * WIDTH;
	}

	static float y(String word)
	{
		return (1 - number(word) / DESIGN_HEIGHT) * HEIGHT;
	}

	static float number(String word)
	{
		try
		{
			return Float.parseFloat(word);
		}
		catch (NumberFormatException e)
		{
			throw new ScriptError("'" + word + "' is not a number");
		}
	}

	static int integer(String word)
	{
		try
		{
			return Integer.parseInt(word);
		}
		catch (NumberFormatException e)
		{
			throw new ScriptError("'" + word + "' is not a whole number");
		}
	}

	static int pointer(String[] words, int index)
	{
		return words.length > index ? integer(words[index]) : 0;
	}

	static void arguments(String[] words, int least, int most)
	{
		if (words.length < least || words.length > most)
			throw new ScriptError(words[0] + " takes " + (least == most ? "" + (least - 1) : (least - 1) + " to " + (most - 1)) + " arguments");
	}

	boolean deliverable()
	{
		if (ended)
			note = "not delivered: the activity has ended";
		else if (!resumed)
			note = "not delivered: the activity is paused";
		return resumed && !ended;
	}

	void tap(float x, float y, int id)
	{
		if (pointers.containsKey(id))
			throw new ScriptError("pointer " + id + " is already down");
		if (!deliverable())
			return;
		down(x, y, id);
		frames(TAP_FRAMES);
		up(x, y, id);
		frames(TAP_FRAMES);
	}

	void down(float x, float y, int id)
	{
		if (pointers.containsKey(id))
			throw new ScriptError("pointer " + id + " is already down");
		if (!deliverable())
			return;
		if (pointers.isEmpty())
			downTime = SystemClock.uptimeMillis();
		pointers.put(id, new float[] { x, y });
		int index = pointers.headMap(id).size();
		dispatch(pointers.size() == 1 ? MotionEvent.ACTION_DOWN
			: MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
	}

	void drag(float x, float y, int id)
	{
		if (!pointers.containsKey(id))
			throw new ScriptError("pointer " + id + " is not down");
		if (!deliverable())
			return;
		pointers.put(id, new float[] { x, y });
		dispatch(MotionEvent.ACTION_MOVE);
	}

	void up(float x, float y, int id)
	{
		if (!pointers.containsKey(id))
			throw new ScriptError("pointer " + id + " is not down");
		if (!deliverable())
			return;
		pointers.put(id, new float[] { x, y });
		int index = pointers.headMap(id).size();
		dispatch(pointers.size() == 1 ? MotionEvent.ACTION_UP
			: MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		pointers.remove(id);
	}

	/**
	 * One MotionEvent with every pointer that is down, in pointer id order, to the GL view.
	 */
	void dispatch(int action)
	{
		int count = pointers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int i = 0;
		for (Map.Entry<Integer, float[]> entry : pointers.entrySet())
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = entry.getKey();
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = entry.getValue()[0];
			coords[i].y = entry.getValue()[1];
			// Every pointer reports pressure 1 and size 1, whereas a touchscreen reports measured
			// values for each touch.
			coords[i].pressure = 1;
			coords[i].size = 1;
			i++;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
			0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.glView.dispatchTouchEvent(event);
		event.recycle();
		pollVibration();
	}

	/**
	 * The back key, down then up, through the activity's key dispatch.
	 */
	void back()
	{
		if (!deliverable())
			return;
		// This KeyEvent constructor leaves the down and event times at 0, whereas a device stamps
		// both times on every key event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pollVibration();
	}

	/**
	 * Types the text into the n-th text input (from 1) over the GL view, replacing what it held.
	 */
	void type(int n, String text)
	{
		List<EditText> inputs = new ArrayList<EditText>();
		collectInputs(activity.rootLayout, inputs);
		if (n < 1 || n > inputs.size())
			throw new ScriptError("no text input " + n + " over the GL view (" + inputs.size() + " there)");
		if (!deliverable())
			return;
		EditText input = inputs.get(n - 1);
		input.requestFocus();
		input.setText(text);
		input.setSelection(input.getText().length());
	}

	static void collectInputs(View view, List<EditText> inputs)
	{
		if (view instanceof EditText)
			inputs.add((EditText) view);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectInputs(group.getChildAt(i), inputs);
		}
	}

	// ---- what the player sees ----

	void print(String line)
	{
		if (quiet)
			return;
		Screen screen = activity.getCurrentScreen();
		StringBuilder text = new StringBuilder("> ").append(line).append("  | screen=")
			.append(screen == null ? "none" : screen.getClass().getSimpleName())
			.append(" state=").append(stateOf(screen));
		if (ended)
			text.append(" [activity ended]");
		else if (!resumed)
			text.append(" [paused]");
		if (note != null)
			text.append(" (").append(note).append(")");
		System.out.println(text);
	}

	static String stateOf(Screen screen)
	{
		if (screen instanceof StageScene)
			return String.valueOf(StoryMap.state);
		if (screen instanceof TitleScene)
			return String.valueOf(TitleScene.state);
		if (screen instanceof NameEntryScene)
			return String.valueOf(NameEntryScene.state);
		if (screen instanceof KeyLayoutScreen)
			return String.valueOf(KeyLayoutScreen.state);
		if (screen instanceof SwitchboardScene)
			return String.valueOf(EventController.state);
		if (screen instanceof BoardScreen)
			return String.valueOf(EventPlayer.state);
		return "-";
	}

	void show()
	{
		Screen screen = activity.getCurrentScreen();
		if (screen != null)
		{
			System.out.println("  screen " + screen.getClass().getSimpleName() + ":");
			List<Object> worlds = printFields("    ", screen, screen.getClass(), Screen.class);
			for (Object world : worlds)
			{
				System.out.println("  world " + world.getClass().getSimpleName() + ":");
				printFields("    ", world, world.getClass(), Object.class);
			}
		}
		showStorage();
		drainIntents();
		System.out.println("  intents started: " + (intents.isEmpty() ? "none" : intents.size() + ", in order:"));
		for (String intent : intents)
			System.out.println("    " + intent);
		intents.clear();
		System.out.println("  vibrations: " + (vibrations.isEmpty() ? "none" : String.join(", ", vibrations)));
		vibrations.clear();
		System.out.println("  activity: " + (ended ? "ended" : resumed ? "resumed" : "paused") + ", finishing=" + activity.isFinishing());
		showMusic();
		showViews();
		System.out.println("  " + stubGL.describe());
		System.out.println("  ad info: status=" + field(activity, "infoStatusCode") + " refresh=" + field(activity, "adRefreshRate")
			+ " images=" + field(activity, "adImageFirst") + "," + field(activity, "adImageSecond") + "," + field(activity, "adImageThird"));
	}

	static Object field(GameActivity activity, String name)
	{
		try
		{
			Field field = GameActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(activity);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts (or replaces) the ad-info server stand-in on loopback. The reply is the file, with
	 * {rate} and {image} standing for the two labels FetchInfoTask looks for, written here from the
	 * same escapes as there. The game fetches at launch, so a restart
	 * fetches from it.
	 */
	void infoServer(String file)
	{
		Path template = Paths.get(file);
		if (!Files.isReadable(template))
			throw new ScriptError("no reply file " + file);
		if (infoServer != null)
			infoServer.stop();
		try
		{
			String text = new String(Files.readAllBytes(template), StandardCharsets.UTF_8)
				.replace("{rate}", "\u5e7f\u544a\u66f4\u65b0\u9891\u7387").replace("{image}", "\u56fe\u50cf");
			Path reply = Files.createTempFile("reply", ".txt");
			Files.write(reply, text.getBytes(StandardCharsets.UTF_8));
			infoServer = new InfoServer(Integer.parseInt(System.getProperty("infoPort")), reply);
		}
		catch (java.io.IOException e)
		{
			throw new ScriptError("the info server cannot start: " + e);
		}
	}

	/**
	 * Prints the fields of the target, from its class up to (not including) stop, that are numbers,
	 * booleans, strings or lists of those (in full); other lists by size, vectors and game objects by
	 * position. Returns the worlds it holds (StoryMap, EventController, EventPlayer).
	 */
	static List<Object> printFields(String indent, Object target, Class<?> from, Class<?> stop)
	{
		List<Object> worlds = new ArrayList<Object>();
		for (Class<?> type = from; type != null && type != stop && type != Object.class; type = type.getSuperclass())
		{
			for (Field field : type.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				boolean isStatic = Modifier.isStatic(modifiers);
				if (field.isSynthetic() || (Modifier.isFinal(modifiers) && (isStatic || field.getType().isPrimitive() || field.getType() == String.class)))
					continue;
				Object value;
				try
				{
					field.setAccessible(true);
					value = field.get(isStatic ? null : target);
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
				if (value instanceof StoryMap || value instanceof EventController || value instanceof EventPlayer)
					worlds.add(value);
				String text = describe(field.getType(), value);
				if (text != null)
					System.out.println(indent + (isStatic ? "static " : "") + field.getName() + " = " + text);
			}
		}
		return worlds;
	}

	static String describe(Class<?> type, Object value)
	{
		if (value == null)
			return type == String.class || List.class.isAssignableFrom(type) || Vec2.class.isAssignableFrom(type)
				|| GameObject.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type) || type == Boolean.class ? "null" : null;
		if (value instanceof Number || value instanceof Boolean)
			return String.valueOf(value);
		if (value instanceof String || value instanceof Character)
			return quote(String.valueOf(value));
		if (value instanceof Vec2)
			return position((Vec2) value);
		if (value instanceof GameObject)
			return value.getClass().getSimpleName() + " at " + position(((GameObject) value).position);
		if (value instanceof List)
		{
			List<?> list = (List<?>) value;
			List<String> items = new ArrayList<String>();
			for (Object item : list)
			{
				if (item instanceof String)
					items.add(quote((String) item));
				else if (item instanceof Number || item instanceof Boolean)
					items.add(String.valueOf(item));
				else
					return "(" + list.size() + " items)";
			}
			return "[" + String.join(", ", items) + "]";
		}
		return null;
	}

	static String position(Vec2 vector)
	{
		return "(" + vector.x + ", " + vector.y + ")";
	}

	static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"") + "\"";
	}

	void showStorage()
	{
		System.out.println("  storage: userLastName=" + quoteOrNull(GameStorage.userLastName)
			+ " userFirstName=" + quoteOrNull(GameStorage.userFirstName)
			+ " preview=" + quoteOrNull(GameActivity.defaultFirstName) + " " + quoteOrNull(GameActivity.defaultSecondName)
			+ " version=" + (GameStorage.prefs == null ? "-" : quote(GameStorage.getVersionData()))
			+ " soundVolume=" + GameStorage.soundVolume + " charSpeed=" + GameStorage.charSpeed
			+ " settings=" + describe(List.class, GameStorage.settingValues));

		Map<Object, Object> flags = flagValues();
		List<String> changed = new ArrayList<String>();
		TreeMap<String, Object> names = new TreeMap<String, Object>();
		for (Object name : flags.keySet())
			names.put(String.valueOf(name), name);
		for (Object name : lastFlags.keySet())
			names.put(String.valueOf(name), name);
		for (Object name : names.values())
		{
			Object before = lastFlags.get(name);
			Object now = flags.get(name);
			if (before == null ? now != null : !before.equals(now))
				changed.add(name + ": " + before + " -> " + now);
		}
		System.out.println("  flags changed: " + (changed.isEmpty() ? "none" : String.join(", ", changed)));
		lastFlags = flags;

		Map<String, String> items = itemStates();
		changed = new ArrayList<String>();
		TreeMap<String, String> labels = new TreeMap<String, String>();
		for (String label : items.keySet())
			labels.put(label, label);
		for (String label : lastItems.keySet())
			labels.put(label, label);
		List<String> held = new ArrayList<String>();
		for (String label : labels.keySet())
		{
			String before = lastItems.get(label);
			String now = items.get(label);
			if (before == null ? now != null : !before.equals(now))
				changed.add(label + ": " + before + " -> " + now);
			if (now != null && now.startsWith("exists=true"))
				held.add(label);
		}
		System.out.println("  items changed: " + (changed.isEmpty() ? "none" : String.join(", ", changed)));
		System.out.println("  items held: " + held);
		lastItems = items;
	}

	static String quoteOrNull(String text)
	{
		return text == null ? "null" : quote(text);
	}

	static Map<Object, Object> flagValues()
	{
		Map<Object, Object> values = new HashMap<Object, Object>();
		if (GameStorage.flags != null)
			for (Object name : GameStorage.flags.keySet())
				values.put(name, GameStorage.flags.get(name));
		return values;
	}

	static Map<String, String> itemStates()
	{
		Map<String, String> states = new HashMap<String, String>();
		if (GameStorage.items != null)
			for (Object item : GameStorage.items)
			{
				SaveSlot slot = (SaveSlot) item;
				states.put(slot.label, "exists=" + slot.exists + " stage=" + slot.stage + " text=" + quoteOrNull(slot.savedAt) + " note=" + quoteOrNull(slot.note));
			}
		return states;
	}

	/**
	 * Moves the intents the activity started since the last look into the driver's list, in the
	 * order they were started (Robolectric hands out the latest first).
	 */
	void drainIntents()
	{
		List<String> latestFirst = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
		{
			StringBuilder text = new StringBuilder("action=" + intent.getAction());
			if (intent.getData() != null)
				text.append(" data=").append(intent.getData());
			if (intent.getType() != null)
				text.append(" type=").append(intent.getType());
			if (intent.getComponent() != null)
				text.append(" component=").append(intent.getComponent().getClassName());
			Bundle extras = intent.getExtras();
			if (extras != null)
				for (String key : new java.util.TreeSet<String>(extras.keySet()))
					text.append(" ").append(key).append("=").append(describeExtra(extras.get(key)));
			latestFirst.add(0, text.toString());
		}
		intents.addAll(latestFirst);
	}

	static String describeExtra(Object value)
	{
		return value instanceof String ? quote((String) value) : String.valueOf(value);
	}

	void showMusic()
	{
		if (GameAssets.bgmStreams == null)
		{
			System.out.println("  bgm: not loaded");
			return;
		}
		List<Integer> playing = new ArrayList<Integer>();
		for (int i = 0; i < GameAssets.bgmStreams.size(); i++)
			if (((Music) GameAssets.bgmStreams.get(i)).isPlaying())
				playing.add(i);
		System.out.println("  bgm: " + GameAssets.bgmStreams.size() + " tracks, playing " + playing
			+ " (GameAssets.bgmPlaying " + marked(GameAssets.bgmPlaying) + ", bgmPaused " + marked(GameAssets.bgmPaused) + ")");
	}

	static List<Integer> marked(List<?> flags)
	{
		List<Integer> indexes = new ArrayList<Integer>();
		if (flags != null)
			for (int i = 0; i < flags.size(); i++)
				if (Boolean.TRUE.equals(flags.get(i)))
					indexes.add(i);
		return indexes;
	}

	/**
	 * The loading rows over the GL view (GameActivity's titleRow, progressRow, barRow) and the text
	 * inputs.
	 */
	void showViews()
	{
		System.out.println("  views added/removed since the last show: " + (viewChanges.isEmpty() ? "none" : String.join(", ", viewChanges)));
		viewChanges.clear();
		List<String> attached = new ArrayList<String>();
		for (String row : new String[] { "titleRow", "progressRow", "barRow" })
			if (((View) activityField(row)).getParent() == activity.rootLayout)
				attached.add(row);
		TextView titleView = (TextView) activityField("titleView");
		ProgressBar progressBar = (ProgressBar) activityField("progressBar");
		System.out.println("  loading rows: rootLayout children=" + activity.rootLayout.getChildCount()
			+ ", attached " + attached + ", title text " + quote(String.valueOf(titleView.getText()))
			+ ", progress " + progressBar.getProgress() + "/" + progressBar.getMax());
		List<EditText> inputs = new ArrayList<EditText>();
		collectInputs(activity.rootLayout, inputs);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < inputs.size(); i++)
			texts.add((i + 1) + ": " + quote(inputs.get(i).getText().toString()) + place(inputs.get(i)));
		System.out.println("  text inputs: " + (texts.isEmpty() ? "none" : String.join(", ", texts)));
	}

	/**
	 * Notes each view added to or removed from the root layout (the loading rows, the text inputs)
	 * for the next show: the loading rows go during the launch itself.
	 */
	void watchViews()
	{
		activity.rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewAdded(View parent, View child)
			{
				viewChanges.add(viewName(child) + " added");
			}

			@Override
			public void onChildViewRemoved(View parent, View child)
			{
				viewChanges.add(viewName(child) + " removed");
			}
		});
	}

	String viewName(View view)
	{
		for (String row : new String[] { "titleRow", "progressRow", "barRow" })
			if (activityField(row) == view)
				return row;
		return view.getClass().getSimpleName();
	}

	/**
	 * Where a view over the GL view lies, from its layout margins and size, in design units.
	 */
	static String place(View view)
	{
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		float left = params.leftMargin * DESIGN_WIDTH / WIDTH;
		float top = DESIGN_HEIGHT - params.topMargin * DESIGN_HEIGHT / HEIGHT;
		return " at x " + left + ".." + (left + params.width * DESIGN_WIDTH / WIDTH)
			+ ", y " + top + ".." + (top - params.height * DESIGN_HEIGHT / HEIGHT);
	}

	Object activityField(String name)
	{
		try
		{
			Field field = GameActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(activity);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("GameActivity." + name, e);
		}
	}
}
