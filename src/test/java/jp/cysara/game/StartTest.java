package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		game = new StartDriver();
		game.start();
		game.command("frames 60");
	}

	StoryMap world()
	{
		return ((StageScene) game.activity.getCurrentScreen()).level;
	}

	@Test
	public void firstLaunchInstallsThenRestartReadsTheCaches()
	{
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertEquals("1.0", GameStorage.getVersionData());
		assertEquals(1, game.activity.rootLayout.getChildCount());
		File cache = game.activity.getFileStreamPath(GameAssets.mapTipsKey);
		assertTrue(cache.exists());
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
	public void newGameGoesThroughTheNameEntryToOpschool()
	{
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
		game.command("down 7 3");
		game.command("wait 3");
		game.command("up 7 3");
		game.command("frames 30");
		assertEquals(8, world().mainChara.position.x, 0.001f);
		assertEquals(9, world().mainChara.position.y, 0.001f);
	}

	@Test
	public void theDoorLoadsTheSecondMap()
	{
		game.command("tap 5.5 11.5");
		newGameFromNameEntry();
		// the top arrow held from (6,3): (6,2), (6,1), then the door (6,0)
		game.command("down 5.25 4.75");
		game.command("wait 2");
		game.command("up 5.25 4.75");
		game.command("frames 30");
		assertEquals("ophall", world().stageName);
		assertEquals("opschool", world().mapId);
		assertEquals(6, world().mainChara.position.x, 0.001f);
		assertEquals(2, world().mainChara.position.y, 0.001f);
	}

	@Test
	public void talkingToTheNpcShowsHisMessageThenTheReplyThenCloses()
	{
		game.command("tap 5.5 11.5");
		newGameFromNameEntry();
		// left to (4,3) beside 健太, then B
		game.command("down 3.5 3");
		game.command("wait 2");
		game.command("up 3.5 3");
		game.command("frames 30");
		game.command("tap 9 6.5");
		game.command("wait 1");
		assertTrue(StoryMap.messageShowing);
		assertEquals("健太", world().speakerDisplay);
		assertEquals("早上好，山田太郎！今天也一起加油吧。", world().messageText);
		game.command("tap 5.6 8.5");
		game.command("wait 1");
		assertEquals("太郎", world().speakerDisplay);
		assertEquals("早上好，健太。", world().messageText);
		game.command("tap 5.6 8.5");
		assertFalse(StoryMap.messageShowing);
	}

	void newGameFromNameEntry()
	{
		game.command("type 1 山田");
		game.command("type 2 太郎");
		game.command("tap 6.5 7.5");
		game.command("wait 2");
		assertTrue(game.activity.getCurrentScreen() instanceof StageScene);
		assertEquals("opschool", world().stageName);
		assertEquals("山田", GameStorage.userLastName);
	}
}
