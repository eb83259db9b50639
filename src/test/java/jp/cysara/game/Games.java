package jp.cysara.game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cysara.stubs.StartDriver;

/**
 * What the tests through MT share: the start, a new game, the map being played, the places of the
 * pad, the buttons and the title's and name entry's rows (design units, y up), walking on the map
 * and the ophall detail screens' way in.
 */
public class Games
{
	// the pad's arrows, buttons A and B and the message box
	public static final String UP = "5.25 4.75";
	public static final String DOWN = "5.25 1.25";
	public static final String LEFT = "3.5 3";
	public static final String RIGHT = "7 3";
	public static final String A = "10 1.5";
	public static final String B = "9 6.5";
	public static final String TEXT = "5.6 8.5";
	// the title's 新游戏 and the name entry's 开始游戏
	public static final String NEW_GAME = "5.5 11.5";
	public static final String START_GAME = "6.5 7.5";
	// the detail screens' (switchboard, safe) 返回, and their message box once the text has typed out
	public static final String DETAIL_BACK = "tap 9.5 16.75";
	/**
	 * Unlike the other constants, these are whole driver commands, to be passed to run.
	 */
	public static final String[] DETAIL_CLOSE = { "frames 40", "tap 5.6 5" };

	/**
	 * The game started by the driver, the title shown after 60 frames.
	 */
	public static StartDriver launch() throws Exception
	{
		StartDriver game = new StartDriver();
		game.start();
		// 60 frames is one second at 60 frames a second.
		game.command("frames 60");
		return game;
	}

	/**
	 * From the title, a new game as 山田 太郎: opschool, the hero on (6,3) = world (6,9), running.
	 */
	public static void newGame(StartDriver game)
	{
		game.command("tap " + NEW_GAME);
		game.command("type 1 山田");
		game.command("type 2 太郎");
		startGame(game);
	}

	/**
	 * On the name entry: 开始游戏, then the fade to the map.
	 */
	public static void startGame(StartDriver game)
	{
		game.command("tap " + START_GAME);
		game.command("wait 2");
	}

	/**
	 * The map of the StageScene on screen.
	 */
	public static StoryMap world(StartDriver game)
	{
		return ((StageScene) game.activity.getCurrentScreen()).level;
	}

	/**
	 * Running (4 tiles a second), released just past the last half tile: he stops on the tile.
	 */
	public static void walk(StartDriver game, String arrow, int tiles)
	{
		game.command("down " + arrow);
		// At 4 tiles a second and 60 frames a second a tile takes 15 frames. For 3 tiles that is
		// (3 - 0.25) * 15 = 41.25, rounded to 41 frames.
		game.command("frames " + Math.round((tiles - 0.25f) * 15));
		game.command("up " + arrow);
		// 20 frames for him to finish onto the tile after the release.
		game.command("frames 20");
	}

	/**
	 * The lines as driver commands, one after another.
	 */
	public static void run(StartDriver game, String... lines)
	{
		for (String line : lines)
			game.command(line);
	}

	/**
	 * From the title: a new game, through opschool's door into ophall, up to row 2, left for
	 * leftFrames (58: the panel's column 2, 28: the safe's column 4), turn up and press B.
	 */
	public static void reach(StartDriver game, int leftFrames)
	{
		newGame(game);
		// Each hold is released before the next arrow, and the frames between let him stop and the
		// door's fade finish.
		run(game, "down " + UP, "frames 100", "up " + UP, "wait 2",
				"down " + UP, "frames 120", "up " + UP, "frames 30",
				"down " + LEFT, "frames " + leftFrames, "up " + LEFT, "frames 30",
				"tap " + UP, "frames 30", "tap " + B, "frames 10");
	}

	/**
	 * A script row or a list of rows as the loader gives them: a row is the command, then its
	 * arguments.
	 */
	public static ArrayList list(Object... cells)
	{
		// Copied into an ArrayList so the row can grow like the loader's; Arrays.asList alone is
		// fixed-size.
		return new ArrayList(Arrays.asList(cells));
	}

	/**
	 * What the driver's show prints.
	 */
	public static String show(StartDriver game)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// The driver prints to System.out, so it is captured here and restored in finally even if
		// the command throws.
		System.setOut(new PrintStream(text, true));
		try
		{
			game.command("show");
		}
		finally
		{
			System.setOut(out);
		}
		return text.toString();
	}
}
