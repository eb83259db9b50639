package jp.cysara.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static jp.cysara.game.Games.DETAIL_BACK;
import static jp.cysara.game.Games.DETAIL_CLOSE;
import static jp.cysara.game.Games.list;
import static jp.cysara.game.Games.run;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.geometry.Rect;
import jp.cysara.font.Glyph;
import jp.cysara.font.SpriteBatch;
import jp.cysara.game.GameStorage;
import jp.cysara.game.Games;
import jp.cysara.game.StageScene;
import jp.cysara.stubs.StartDriver;

/**
 * The switchboard as the player reaches it: ophall's panel (DETAILSCREEN:switchboard_), the lever,
 * the breakers, its messages and choices, 返回; then the rule that each switch is drawn on its hit
 * box. Touches go to the scene's rectangles (design units): lever x 2..4.5 y 13..16.5, the two top
 * breakers at y 12.5..15, rows of four 2.8125 wide at y 9, 5.5 and 1.5, 返回 x 8..11 y 16..17.5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class SwitchboardTest
{
	/**
	 * This is the middle of the lever's box, x 2..4.5 y 13..16.5.
	 */
	static final String LEVER = "tap 3.25 14.75";
	/**
	 * 13.75 is the middle of the top breakers' y 12.5..15.
	 */
	static final String POISON = "tap 7 13.75";
	static final String ANIMAL = "tap 9.25 13.75";
	/**
	 * This is a breaker in the row at y 9.
	 */
	static final String BIO = "tap 1.4 10.25";

	StartDriver game;

	@Before
	public void start() throws Exception
	{
		game = Games.launch();
		Games.reach(game, 58);
		assertTrue(game.activity.getCurrentScreen() instanceof SwitchboardScene);
	}

	SwitchboardScene scene()
	{
		return (SwitchboardScene) game.activity.getCurrentScreen();
	}

	static int flag(String name)
	{
		return ((Integer) GameStorage.flags.get(name)).intValue();
	}

	void assertMessage(int row)
	{
		assertTrue(EventController.messageActive);
		assertSame(scene().state.messageTable.get(row), scene().state.messageData);
	}

	@Test
	public void leverTurnsThePowerOn()
	{
		assertEquals(0, flag("sbpower"));
		game.command(LEVER);
		assertEquals(1, flag("sbpower"));
		assertFalse(EventController.messageActive);
	}

	@Test
	public void withPowerABreakerTogglesAndASecondTripsThePower()
	{
		run(game, LEVER, POISON);
		assertEquals(1, flag("sbpoison"));
		game.command(POISON);
		assertEquals(0, flag("sbpoison"));
		// Two breakers on at once trip the power, which turns every breaker off and shows message
		// 2.
		run(game, POISON, ANIMAL);
		assertEquals(0, flag("sbpower"));
		assertEquals(0, flag("sbpoison"));
		assertEquals(0, flag("sbanimal"));
		assertMessage(2);
		run(game, DETAIL_CLOSE);
		assertFalse(EventController.messageActive);
	}

	@Test
	public void withoutPowerABreakerShowsMessage4()
	{
		game.command(BIO);
		assertEquals(0, flag("sbbio"));
		assertMessage(4);
		// a breaker under the box does nothing while the message shows
		run(game, "tap 1.4 6.75");
		assertEquals(0, flag("sbstorage"));
		run(game, DETAIL_CLOSE);
		assertFalse(EventController.messageActive);
	}

	@Test
	public void poweringOffTurnsEveryBreakerOff()
	{
		run(game, LEVER, BIO, LEVER);
		assertEquals(0, flag("sbpower"));
		assertEquals(0, flag("sbbio"));
	}

	@Test
	public void backFadesOutAndReloadsTheMapWhereThePlayerWas()
	{
		// pressed while the screen still fades in, it fades out from there
		run(game, LEVER, DETAIL_BACK);
		assertTrue(scene().state.nearFadingOut);
		game.command("frames 60");
		assertTrue(game.activity.getCurrentScreen() instanceof StageScene);
		// the hero stands below the panel facing it again: B opens it once more, as left
		run(game, "frames 60", "tap 9 6.5", "frames 10");
		assertTrue(game.activity.getCurrentScreen() instanceof SwitchboardScene);
		// The power flag survives leaving and reloading the map.
		assertEquals(1, flag("sbpower"));
	}

	@Test
	public void messagesAndChoicesWorkAsOnTheMap()
	{
		// ophall's 七海 event: SELECT message 0 with 听 (key quiz) and 不听 (null)
		ArrayList keys = new ArrayList();
		keys.add("nanami");
		scene().state.playEvents(keys, null, 5);
		assertMessage(0);
		// choice 0 (x 1..10, y 15..16.5) runs quiz_0: message 1, quiz = 1 and 笔记
		run(game, "frames 40", "tap 5.5 15.75");
		assertMessage(1);
		assertEquals(1, flag("quiz"));
		run(game, DETAIL_CLOSE);
		assertFalse(EventController.messageActive);
		// the switches work again
		game.command(LEVER);
		assertEquals(1, flag("sbpower"));
	}

	@Test
	public void aTimedEventRunsOnceAndOneThatItStartsReturnsToTheSwitches()
	{
		EventController controller = scene().state;
		int switches = EventController.state;
		// SETEVENT box starts box_0, as the box's flag is 0
		controller.eventMap = new HashMap(controller.eventMap);
		controller.eventMap.put("outer", list(list("START", "0", "0.2"), list("SETEVENT", "box"),
				list("SETNEARIMG", "0", "1", "1", "1", "1", "0")));
		controller.eventMap.put("box_0", list(list("START", "0.05", "0.1"), list("SETNEARIMG", "1", "1", "1", "1", "1", "0")));
		controller.playEvents(list("outer"), null, 2);
		game.command("frames 30");
		// There is one near image each from outer and from box_0, so each event ran exactly once.
		assertEquals(2, controller.nearImages.size());
		assertEquals(switches, EventController.state);
	}

	@Test
	public void aTrackThatStartsAnotherRunsItFromItsFirstEntry()
	{
		EventController controller = scene().state;
		controller.tracks = list(list(list(list("TIME", "0"), list("AUTOEVENT", "GETDEGAUSSER"))));
		controller.trackIndexes = list(0);
		// 10 is the state the keypad's right code leads to.
		EventController.state = 10;
		game.command("frames 3");
		assertMessage(8);
	}

	@Test
	public void eachSwitchIsDrawnOnItsHitBox()
	{
		final List<float[]> drawn = new ArrayList<float[]>();
		SwitchboardRenderer renderer = scene().renderer;
		// This batch records where each sprite goes instead of drawing it.
		renderer.batcher = new SpriteBatch(game.activity.getGlProvider(), 1) {
			@Override
			public void drawSprite(float x, float y, float width, float height, Glyph glyph)
			{
				drawn.add(new float[] { x, y });
			}
		};
		game.command("frames 1");
		// the board, then the lever and the 14 breakers, in the order of the hit boxes; the view
		// follows the map's camera, so a sprite's place on screen is its place less the camera's
		float cameraX = scene().state.camera.position.x;
		float cameraY = scene().state.camera.position.y;
		// Drawn sprite 0 is the board, so hit box i matches sprite i + 1.
		for (int i = 0; i < 15; i++) {
			Rect box = (Rect) scene().buttonRects.get(i);
			float[] sprite = drawn.get(1 + i);
			// 5.625 and 9 are half of the 11.25 x 18 view, turning the camera-relative place into
			// grid units.
			assertEquals(box.position.x + box.width / 2, sprite[0] - cameraX + 5.625f, 0.001f);
			assertEquals(box.position.y + box.height / 2, sprite[1] - cameraY + 9f, 0.001f);
		}
	}
}
