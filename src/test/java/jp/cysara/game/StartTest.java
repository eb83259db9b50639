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
