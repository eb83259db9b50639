package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.cysara.game.Games.LEFT;
import static jp.cysara.game.Games.RIGHT;
import static jp.cysara.game.Games.TEXT;
import static jp.cysara.game.Games.UP;
import static jp.cysara.game.Games.walk;
import static jp.cysara.game.Games.world;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.character.Actor;
import jp.cysara.engine.framework.Music;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.font.Texture;
import jp.cysara.stubs.StartDriver;

/**
 * Hiding, the chase, game over and the ending in ophall, each through MT as the player reaches
 * it; then the chase rules. ophall's walk events: "locker" in front of the locker (10,2) offers
 * to hide, "chase" on (10,4) starts a chase of 20 s with 感染健太 from (1,10), "exit" on (1,1) is
 * the ending, "owl" on (1,5) puts 猫头鹰之头 on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class ChaseTest
{
	/**
	 * Tap points in design units (x y, y up): the hide choice, 离开, 回到标题画面, the ending's share
	 * button and its way back to the title.
	 */
	static final String HIDE = "5.5 15.75";
	static final String LEAVE = "10 2.5";
	static final String TO_TITLE = "5.6 1.75";
	static final String SHARE = "8 4";
	static final String ENDING_TO_TITLE = "8 1.5";

	StartDriver game;

	// A new game, then through the classroom door: ophall, the hero on (6,10) = world (6,2).
	@Before
	public void toHall() throws Exception
	{
		game = Games.launch();
		game.command("tap " + Games.NEW_GAME);
		Games.startGame(game);
		walk(game, UP, 3);
		game.command("wait 1");
		assertEquals("ophall", world(game).stageName);
	}

	Actor chaser()
	{
		return MapDataLoader.findByName("感染健太", world(game).charaList);
	}

	// A button that answers only once the picture has faded in (near density 1): tapped before,
	// the state stays; then tapped again.
	void tapBeforeAndOnceFadedIn(String button, int state)
	{
		game.command("tap " + button);
		// The first tap lands before the fade-in, so the state must not have moved.
		assertEquals(state, StoryMap.state);
		game.command("wait 2");
		assertEquals(1, world(game).nearDensity, 0.001f);
		game.command("tap " + button);
	}

	// Onto the chase tile (10,4), then the message closed: the chase runs.
	void startChase()
	{
		walk(game, UP, 6);
		walk(game, RIGHT, 4);
		game.command("tap " + TEXT);
	}

	// Up into the locker's tile (10,2), then 躲起来.
	void hideFromTheChase()
	{
		walk(game, UP, 2);
		game.command("wait 1");
		game.command("tap " + HIDE);
	}

	@Test
	public void hidingDarkensAndLeaveFadesBack()
	{
		walk(game, UP, 8);
		walk(game, RIGHT, 4);
		assertEquals("要躲进柜子里吗？", world(game).messageText);
		game.command("wait 1");
		game.command("tap " + HIDE);
		assertEquals(13, StoryMap.state);
		// 离开 answers only once it is dark
		tapBeforeAndOnceFadedIn(LEAVE, 13);
		assertEquals(1, StoryMap.state);
		game.command("wait 2");
		assertEquals(0, world(game).nearDensity, 0.001f);
		assertFalse(world(game).chaseOn);
	}

	@Test
	public void aSecondFingerInTheFrameOfTheHideChoiceIsLeftAloneAndLeaveIsDrawnInTheView()
	{
		walk(game, UP, 8);
		walk(game, RIGHT, 4);
		game.command("wait 1");
		// The first finger picks the hide choice; a second finger's down and up at (5, 5) must not
		// change anything.
		Games.run(game, "down " + HIDE, "frames 3", "up " + HIDE, "down 5 5 1", "frames 3", "up 5 5 1", "wait 2");
		assertEquals(13, StoryMap.state);
		// every frame piece and letter of 离开 lies inside the 11.25-wide view
		final List<float[]> drawn = new ArrayList<float[]>();
		final Texture[] bound = new Texture[1];
		((StageScene) game.activity.getCurrentScreen()).renderer.batch = new SpriteBatch(game.activity.getGlProvider(), 1) {
			@Override
			public void beginBatch(Texture texture)
			{
				bound[0] = texture;
			}

			@Override
			public void drawSprite(float x, float y, float width, float height, Glyph glyph)
			{
				if (GameAssets.uiTips.contains(glyph) || bound[0] == GameAssets.fontImage)
					drawn.add(new float[] { x - width / 2, x + width / 2 });
			}

			@Override
			public void endBatch()
			{
			}
		};
		game.command("frames 1");
		// The view is 11.25 wide and centred on the camera, so its left edge is 5.625 left of the
		// camera's x.
		float left = world(game).camera.position.x - 5.625f;
		assertFalse(drawn.isEmpty());
		for (float[] sprite : drawn) {
			assertTrue(sprite[0] >= left - 0.001f);
			assertTrue(sprite[1] <= left + 11.25f + 0.001f);
		}
	}

	@Test
	public void theChaseStartsAndHidingLongEnoughEndsIt()
	{
		startChase();
		assertTrue(world(game).chaseOn);
		assertEquals(20, world(game).chaseTimeLimit, 0.001f);
		assertTrue(((Music) GameAssets.bgmStreams.get(6)).isPlaying());
		hideFromTheChase();
		assertEquals(13, StoryMap.state);
		assertFalse(((Music) GameAssets.bgmStreams.get(6)).isPlaying());
		// triggerEvent(3) ran the chaser's own event
		assertEquals(1, GameStorage.flags.get("searched"));
		// Half a second past the hiding limit, so the wait clearly outlasts it.
		game.command("wait " + (world(game).hideLimit + 0.5f));
		assertFalse(world(game).chaseOn);
		assertNull(chaser());
		game.command("tap " + LEAVE);
		assertEquals(1, StoryMap.state);
	}

	@Test
	public void caughtIsGameOverThenTheTitleWithStorageReloaded()
	{
		startChase();
		hideFromTheChase();
		game.command("wait 2");
		game.command("tap " + LEAVE);
		// leaving early: the chase goes on and he is caught
		assertTrue(world(game).chaseOn);
		// At most 600 frames (10 s at 60 frames a second); the loop stops as soon as the game over
		// state 14 is reached.
		for (int i = 0; i < 600 && StoryMap.state != 14; i++)
			game.command("frames 1");
		assertEquals(14, StoryMap.state);
		// 回到标题画面 answers once the picture has faded in
		tapBeforeAndOnceFadedIn(TO_TITLE, 14);
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertNull(GameStorage.flags.get("searched"));
	}

	@Test
	public void theEndingScrollsThenSharesAndGoesBackToTheTitle()
	{
		walk(game, UP, 8);
		walk(game, LEFT, 12);
		walk(game, UP, 1);
		assertEquals(15, StoryMap.state);
		game.command("wait 2");
		game.command("tap " + SHARE);
		// While the ending still scrolls, the share button starts nothing.
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		// 36 s lets the scroll run out, with the camera resting at y -45.
		game.command("wait 36");
		assertEquals(-45, world(game).camera.position.y, 0.001f);
		game.command("tap " + SHARE);
		Intent chooser = shadowOf(game.activity).getNextStartedActivity();
		assertNotNull(chooser);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(world(game).endingText.startsWith("逃出学校\n"));
		assertEquals(world(game).endingText, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("逃出学校\n你逃出了学校。", send.getStringExtra(Intent.EXTRA_SUBJECT));
		game.command("tap " + ENDING_TO_TITLE);
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
	}

	// The chaser walks tile to tile along free tiles, one axis at a time, and reaches the hero.
	@Test
	public void chasersWalkFreeTilesToTheHero()
	{
		startChase();
		ArrayList collision = world(game).collisionData;
		// At most 360 frames (6 s), and only while the state is still 1, the play state.
		for (int i = 0; i < 360 && StoryMap.state == 1; i++) {
			Actor chaser = chaser();
			float x = chaser.position.x;
			float y = chaser.position.y;
			// He moves along one axis at a time, so at least one coordinate is a whole tile.
			assertTrue(x == Math.round(x) || y == Math.round(y));
			int column = Math.round(x);
			// Collision rows count down from the top and world y counts up, so the row is the map
			// height minus y.
			int row = Math.round(world(game).mapHeight - y);
			assertEquals(0, ((ArrayList) collision.get(row)).get(column));
			game.command("frames 1");
		}
		assertEquals(14, StoryMap.state);
	}

	// A chase waits for the message on screen: it starts once it closes, and a choice holds it.
	@Test
	public void theChaseWaitsWhileAMessageShows()
	{
		walk(game, UP, 6);
		walk(game, RIGHT, 4);
		assertTrue(world(game).chaseStart);
		assertFalse(world(game).chaseOn);
		game.command("wait 1");
		assertEquals(1, chaser().position.x, 0.001f);
		game.command("tap " + TEXT);
		assertTrue(world(game).chaseOn);
		walk(game, UP, 2);
		assertTrue(StoryMap.messageShowing);
		float x = chaser().position.x;
		float y = chaser().position.y;
		// With a message showing, a second must pass without the chaser moving.
		game.command("wait 1");
		assertEquals(x, chaser().position.x, 0.001f);
		assertEquals(y, chaser().position.y, 0.001f);
	}

	// Hidden during a chase, the wait is the chase's time left plus 5 to 11 seconds.
	@Test
	public void theHidingWaitIsTheTimeLeftPlusFiveToElevenSeconds()
	{
		startChase();
		walk(game, UP, 2);
		game.command("wait 1");
		float left = world(game).chaseTimeLimit - world(game).chaseTimer;
		game.command("tap " + HIDE);
		// the time left is taken at the release, up to 6 frames (0.1 s) after it was read here
		float extra = world(game).hideLimit - left;
		// 4.9 rather than 5 leaves room for the 0.1 s between reading the time left and the
		// release.
		assertTrue(extra > 4.9f && extra <= 11);
		// A second short of the hiding limit, the chase is still on.
		game.command("wait " + (world(game).hideLimit - 1));
		assertTrue(world(game).chaseOn);
	}

	// "owl" on (1,5) puts 猫头鹰之头 (drawn from an item sprite, direction 11) on (9,1): hiding
	// with it on the map arms a chase that starts when the hero comes out.
	@Test
	public void theOwlsHeadArmsAChaseThatStartsWhenTheHeroComesOut()
	{
		walk(game, UP, 5);
		walk(game, LEFT, 12);
		Actor owl = MapDataLoader.findByName("猫头鹰之头", world(game).charaList);
		assertEquals(11, owl.direction);
		walk(game, UP, 3);
		walk(game, RIGHT, 8);
		// checked from (9,2) it stays as it is
		game.command("tap " + UP);
		// This is button B, which checks the tile he faces.
		game.command("tap 9 6.5");
		assertEquals(11, owl.direction);
		game.command("wait 1");
		game.command("tap " + TEXT);
		walk(game, RIGHT, 1);
		game.command("wait 1");
		game.command("tap " + HIDE);
		assertTrue(world(game).chaseArmed);
		assertFalse(world(game).chaseOn);
		game.command("wait 2");
		game.command("tap " + LEAVE);
		assertTrue(world(game).chaseOn);
		assertEquals(StoryMap.CHASE_LIMIT, world(game).chaseTimeLimit, 0.001f);
	}
}
