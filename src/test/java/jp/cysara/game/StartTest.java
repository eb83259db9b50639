/*
 * Launches the app in Robolectric before each test and checks the title, the tables cached on
 * first launch and the path from a new game to the first map. The cache tests restart the activity
 * and look at the cache file's timestamp and the stored version. The play tests enter the name 山田
 * 太郎 and then move the hero by holding an arrow, so the expected tiles follow from hold time and
 * the walls.
 */
package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.cysara.game.Games.LEFT;
import static jp.cysara.game.Games.RIGHT;
import static jp.cysara.game.Games.UP;
import static jp.cysara.game.Games.world;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.stubs.StartDriver;

/**
 * The start: first launch, restart, new game to the map, walking, the door and talking, each
 * through MT as the player reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class StartTest
{
	StartDriver game;

	@Before
	public void start() throws Exception
	{
		game = Games.launch();
	}

	// An arrow held for some seconds, then 30 frames to stop on a tile.
	void hold(String arrow, int seconds)
	{
		game.command("down " + arrow);
		game.command("wait " + seconds);
		game.command("up " + arrow);
		game.command("frames 30");
	}

	@Test
	public void firstLaunchInstallsThenRestartReadsTheCaches()
	{
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertEquals("1.0", GameStorage.getVersionData());
		assertEquals(1, game.activity.rootLayout.getChildCount());
		File cache = game.activity.getFileStreamPath(GameAssets.mapTipsKey);
		assertTrue(cache.exists());
		// The timestamp is set to 0 so a rewrite during the restart would show up as a changed
		// value.
		cache.setLastModified(0);

		game.command("restart");
		game.command("frames 10");
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertEquals(1, game.activity.rootLayout.getChildCount());
		// the cache path reads the tables and writes none
		assertEquals(0, cache.lastModified());
		assertEquals(GameAssets.mapTips.size(), 370);
	}

	@Test
	public void aRebuildThatCannotWriteACacheFileLeavesTheOldVersion()
	{
		// With a directory in place of the cache file the write fails. The older saved version
		// makes the restart attempt a rebuild, which must leave the version at 0.9 and still reach
		// the title.
		File cache = game.activity.getFileStreamPath(GameAssets.mapTipsKey);
		cache.delete();
		cache.mkdir();
		GameStorage.saveVersionData("0.9");
		game.command("restart");
		game.command("frames 10");
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertEquals("0.9", GameStorage.getVersionData());
	}

	@Test
	public void newGameGoesThroughTheNameEntryToOpschool()
	{
		// This tap opens the name entry rather than the map.
		game.command("tap 5.5 11.5");
		assertTrue(game.activity.getCurrentScreen() instanceof NameEntryScene);
		newGameFromNameEntry();
	}

	@Test
	public void theHeroStopsAtAWall()
	{
		game.command("tap 5.5 11.5");
		newGameFromNameEntry();
		// the right arrow held 3 s from (6,3): column 9 is wall, he stops on (8,3)
		hold(RIGHT, 3);
		assertEquals(8, world(game).mainChara.position.x, 0.001f);
		assertEquals(9, world(game).mainChara.position.y, 0.001f);
	}

	@Test
	public void theDoorLoadsTheSecondMap()
	{
		game.command("tap 5.5 11.5");
		newGameFromNameEntry();
		// the top arrow held from (6,3): (6,2), (6,1), then the door (6,0)
		hold(UP, 2);
		assertEquals("ophall", world(game).stageName);
		assertEquals("opschool", world(game).mapId);
		assertEquals(6, world(game).mainChara.position.x, 0.001f);
		assertEquals(2, world(game).mainChara.position.y, 0.001f);
	}

	@Test
	public void talkingToTheNpcShowsHisMessageThenTheReplyThenCloses()
	{
		game.command("tap 5.5 11.5");
		newGameFromNameEntry();
		// left to (4,3) beside 健太, then B
		hold(LEFT, 2);
		// The hero now stands beside 健太, and this tap talks to him; each later tap on the text
		// advances the message, and the second one after the reply closes it.
		game.command("tap 9 6.5");
		game.command("wait 1");
		assertTrue(StoryMap.messageShowing);
		assertEquals("健太", world(game).speakerDisplay);
		assertEquals("早上好，山田太郎！今天也一起加油吧。", world(game).messageText);
		game.command("tap 5.6 8.5");
		game.command("wait 1");
		assertEquals("太郎", world(game).speakerDisplay);
		assertEquals("早上好，健太。", world(game).messageText);
		game.command("tap 5.6 8.5");
		assertFalse(StoryMap.messageShowing);
	}

	void newGameFromNameEntry()
	{
		game.command("type 1 山田");
		game.command("type 2 太郎");
		Games.startGame(game);
		assertTrue(game.activity.getCurrentScreen() instanceof StageScene);
		assertEquals("opschool", world(game).stageName);
		assertEquals("山田", GameStorage.userLastName);
	}
}
