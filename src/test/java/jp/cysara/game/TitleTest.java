/*
 * Checks the title menu by launching the game afresh before each test and driving it through
 * StartDriver script commands, whose coordinates are design units (11.25 wide, 18 high, y up).
 * Each test then checks the current screen's class, the static TitleScene.state or the intent the
 * activity started. The six buttons sit in one column at x 5.5, two units apart from y 11.5 down
 * to 1.5.
 */
package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.engine.framework.ui.Screen;
import jp.cysara.stubs.StartDriver;

/**
 * The title menu's jobs through MT as the player reaches them: the loading rows, the six buttons,
 * the exit dialog and the down/up rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class TitleTest
{
	StartDriver game;

	@Before
	public void start() throws Exception
	{
		// A new launch per test, so each test starts on the title screen after loading.
		game = Games.launch();
	}

	Screen screen()
	{
		return game.activity.getCurrentScreen();
	}

	Intent tapForIntent(String tap)
	{
		game.command(tap);
		// Robolectric takes the latest started intent off its list, so each call returns only what
		// this tap started, or null if it started nothing.
		return shadowOf(game.activity).getNextStartedActivity();
	}

	@Test
	public void loadingRowsGoAndTheTitleFadesIn()
	{
		assertEquals(1, game.activity.rootLayout.getChildCount());
		// The loading rows have been removed by now, leaving the GL view as the root layout's only
		// child.
		assertSame(game.activity.glView, game.activity.rootLayout.getChildAt(0));
		float alpha = ((TitleScene) screen()).fadeAlpha;
		assertTrue(alpha > 0 && alpha < 1);
		// Sixty frames advance the looper's clock by exactly 1000 ms, enough for the fade to reach
		// 0.
		game.command("frames 60");
		assertEquals(0, ((TitleScene) screen()).fadeAlpha, 0);
	}

	@Test
	public void newGameOpensTheNameEntry()
	{
		// In surface pixels this is x 5.5 / 11.25 × 540 = 264 and y (1 − 11.5 / 18) × 864 = 312.
		game.command("tap 5.5 11.5");
		assertTrue(screen() instanceof NameEntryScene);
	}

	@Test
	public void settingsOpensTheSettings()
	{
		game.command("tap 5.5 7.5");
		assertTrue(screen() instanceof KeyLayoutScreen);
	}

	@Test
	public void loadListsTheEightSlots()
	{
		game.command("tap 5.5 9.5");
		assertEquals(2, TitleScene.state);
		assertEquals(8, ((TitleScene) screen()).slotNames.size());
	}

	@Test
	public void backLeavesTheLoadList()
	{
		game.command("tap 5.5 9.5");
		game.command("back");
		assertEquals(1, TitleScene.state);
	}

	@Test
	public void aPressAndASecondFingerInOneFrameOpenTheNameEntry()
	{
		game.command("down 5 11.5");
		game.command("frames 3");
		game.command("up 5 11.5");
		// Pointer 0 is lifted and pointer 1 goes down with no frame between them, so the next
		// frame sees both, and the test expects the name entry to open.
		game.command("down 5 5 1");
		game.command("frames 3");
		assertTrue(screen() instanceof NameEntryScene);
	}

	@Test
	public void recommendedGamesOpensTheOfferWall()
	{
		Intent intent = tapForIntent("tap 5.5 5.5");
		assertEquals(GameFeat.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void escapeGamesAndReviewOpenTheirAddresses()
	{
		Intent site = tapForIntent("tap 5.5 3.5");
		Intent store = tapForIntent("tap 5.5 1.5");
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://games.example/escape_games.html", site.getDataString());
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
	}

	@Test
	public void backOpensTheExitDialogAndExitEndsTheApp()
	{
		game.command("back");
		assertEquals(5, TitleScene.state);
		// The dialog's exit button is at x 3 and its cancel button at x 8.25, both at y 2.
		game.command("tap 3 2");
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void cancelClosesTheExitDialogAndTheMenuWorksAgain()
	{
		game.command("back");
		game.command("tap 8.25 2");
		assertEquals(1, TitleScene.state);
		assertFalse(game.activity.isFinishing());
		game.command("tap 5.5 11.5");
		assertTrue(screen() instanceof NameEntryScene);
	}

	@Test
	public void aPressSlidingOffItsButtonDoesNothing()
	{
		game.command("down 5.5 11.5");
		game.command("frames 3");
		// The press starts on the new-game button and is lifted over the load button.
		game.command("drag 5.5 9.5");
		game.command("frames 3");
		game.command("up 5.5 9.5");
		game.command("frames 3");
		assertTrue(screen() instanceof TitleScene);
		assertEquals(1, TitleScene.state);
	}
}
