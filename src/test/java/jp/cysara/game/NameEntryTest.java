package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.stubs.StartDriver;

/**
 * The name entry through MT: the typed name is previewed, stored when the game starts and used by
 * the messages on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class NameEntryTest
{
	StartDriver game;

	@Before
	public void start() throws Exception
	{
		game = Games.launch();
		game.command("tap " + Games.NEW_GAME);
	}

	/**
	 * Field 1 takes the family name and field 2 the given name.
	 */
	void enter(String family, String given)
	{
		game.command("type 1 " + family);
		game.command("type 2 " + given);
	}

	void startGame()
	{
		Games.startGame(game);
		// Every caller goes on to use the map, so a start that lands elsewhere stops the test
		// here.
		assertTrue(game.activity.getCurrentScreen() instanceof StageScene);
	}

	@Test
	public void typedNameIsPreviewedAndStored()
	{
		enter("山田", "太郎");
		// The preview puts the family name first with one space between, read back from the two
		// GameActivity statics.
		assertEquals("山田 太郎", GameActivity.defaultFirstName + " " + GameActivity.defaultSecondName);
		startGame();
		assertEquals("山田", GameStorage.userLastName);
		assertEquals("太郎", GameStorage.userFirstName);
		// the two inputs are gone with the name entry
		assertEquals(1, game.activity.rootLayout.getChildCount());
	}

	@Test
	public void anEmptyFieldStoresAnEmptyName()
	{
		enter("", "花子");
		startGame();
		assertEquals("", GameStorage.userLastName);
		assertEquals("花子", GameStorage.userFirstName);
	}

	@Test
	public void kentasMessageShowsTheTypedName()
	{
		enter("佐藤", "健");
		startGame();
		// left two tiles to (4,3), then B faces 健太 at (3,3)
		game.command("down 3.5 3");
		game.command("frames 64");
		game.command("up 3.5 3");
		game.command("frames 10");
		game.command("tap 9 6.5");
		game.command("wait 2");
		StoryMap world = Games.world(game);
		// The greeting joins family and given name with no space: "佐藤" and "健" give "佐藤健".
		assertEquals("早上好，佐藤健！今天也一起加油吧。", world.messageText);
		// the chained reply is spoken by the hero under his given name
		game.command("tap 5.6 8.5");
		game.command("wait 2");
		// The hero is shown under the given name alone.
		assertEquals("健", world.speakerDisplay);
	}
}
