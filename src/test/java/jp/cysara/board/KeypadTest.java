package jp.cysara.board;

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
import jp.cysara.game.SaveSlot;
import jp.cysara.game.StageScene;
import jp.cysara.stubs.StartDriver;

/**
 * The keypad as the player reaches it: ophall's safe (DETAILSCREEN:safe_), the keys, the codes,
 * its messages and choices, 返回; then the rule that each key is drawn on its hit box. Keys are
 * 2.5 squares at x 3c..3c+2.5, y 10.5-3r..13-3r (slot 4r+c): 1 2 3 -, 4 5 6 0, 7 8 9 enter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class KeypadTest
{
	/**
	 * Row r's key centre is y 11.75 - 3r, the middle of 10.5-3r..13-3r.
	 */
	static final String[] ROW = { "11.75", "8.75", "5.75" };
	/**
	 * Column c's key centre is x 3c + 1.25, the middle of 3c..3c+2.5. For example, slot 6 taps
	 * 7.25 8.75.
	 */
	static final String[] COLUMN = { "1.25", "4.25", "7.25", "10.25" };
	/**
	 * Slot 11 is column 3, row 2, so this taps 10.25 5.75.
	 */
	static final String ENTER = key(11);

	StartDriver game;

	@Before
	public void start() throws Exception
	{
		game = Games.launch();
		Games.reach(game, 28);
		assertTrue(game.activity.getCurrentScreen() instanceof BoardScreen);
	}

	static String key(int slot)
	{
		return "tap " + COLUMN[slot % 4] + " " + ROW[slot / 4];
	}

	EventPlayer state()
	{
		return ((BoardScreen) game.activity.getCurrentScreen()).state;
	}

	void type(int... slots)
	{
		for (int slot : slots)
			game.command(key(slot));
	}

	static boolean held(String label)
	{
		return ((SaveSlot) GameStorage.items.get(((Integer) GameStorage.itemIndexByName.get(label)).intValue())).exists;
	}

	void assertMessage(int row)
	{
		assertTrue(EventPlayer.messageActive);
		assertSame(state().messageTable.get(row), state().currentMessage);
	}

	@Test
	public void keysTypeDigitsAndSlot3HasNone()
	{
		// By the layout these slots are 2, -, 0, 9 and 4. The - key adds nothing.
		type(1, 3, 7, 10, 4);
		assertEquals("2094", state().enteredCode);
	}

	@Test
	public void code26151StartsGetDegausser()
	{
		// Slots 1, 6, 0, 5, 0 give 2, 6, 1, 5, 1, and slot 11 enters the code.
		type(1, 6, 0, 5, 0, 11);
		assertEquals(10, EventPlayer.state);
		assertMessage(8);
		assertTrue(held("消磁器"));
		// The entry is cleared once a code is entered, whether right or wrong.
		assertEquals("", state().enteredCode);
		run(game, DETAIL_CLOSE);
		run(game, "frames 30");
		assertFalse(EventPlayer.messageActive);
		assertEquals(1, EventPlayer.state);
	}

	@Test
	public void anyOtherCodeShowsMessage5()
	{
		type(0, 1, 2, 11);
		assertMessage(5);
		assertFalse(held("消磁器"));
		assertEquals("", state().enteredCode);
		run(game, DETAIL_CLOSE);
		assertFalse(EventPlayer.messageActive);
	}

	@Test
	public void backFadesOutAndReturnsToTheMap()
	{
		// pressed while the screen still fades in, it fades out from there
		game.command(DETAIL_BACK);
		assertTrue(state().returnPending);
		assertTrue(state().densityFadingOut);
		game.command("frames 60");
		assertTrue(game.activity.getCurrentScreen() instanceof StageScene);
		// the hero stands below the safe facing it again: B opens it once more
		run(game, "frames 60", "tap 9 6.5", "frames 10");
		assertTrue(game.activity.getCurrentScreen() instanceof BoardScreen);
	}

	@Test
	public void messagesAndChoicesWorkAsOnTheMap()
	{
		// ophall's 七海 event: SELECT message 0 with 听 (key quiz) and 不听 (null)
		ArrayList keys = new ArrayList();
		keys.add("nanami");
		state().startEvent(keys, null, 5);
		assertMessage(0);
		// choice 1 (x 1..10, y 13..14.5) is null: it only closes
		run(game, "frames 40", "tap 5.5 13.75");
		assertFalse(EventPlayer.messageActive);
		// A null choice runs no event, so quiz stays 0.
		assertEquals(0, ((Integer) GameStorage.flags.get("quiz")).intValue());
		// the keys work again
		type(5);
		assertEquals("5", state().enteredCode);
	}

	@Test
	public void aDelayedScriptRunsOnceAndOneThatItStartsReturnsToTheKeys()
	{
		EventPlayer player = state();
		int keys = EventPlayer.state;
		// SETEVENT box starts box_0, as the box's flag is 0
		player.eventsByName = new HashMap(player.eventsByName);
		player.eventsByName.put("outer", list(list("START", "0", "0.2"), list("SETEVENT", "box"),
				list("SETNEARIMG", "0", "1", "1", "1", "1", "0")));
		player.eventsByName.put("box_0", list(list("START", "0.05", "0.1"), list("SETNEARIMG", "1", "1", "1", "1", "1", "0")));
		player.startEvent(list("outer"), null, 2);
		game.command("frames 30");
		// There is one near image each from outer and from box_0, so each script ran exactly once.
		assertEquals(2, player.nearImages.size());
		assertEquals(keys, EventPlayer.state);
	}

	@Test
	public void aTimelineThatStartsAnotherRunsItFromItsFirstEntry()
	{
		EventPlayer player = state();
		player.timelines.clear();
		player.timelines.add(list(list(list("TIME", "0"), list("AUTOEVENT", "GETDEGAUSSER"))));
		player.timelineIndexes.clear();
		player.timelineIndexes.add(0);
		// 10 is the state the right code leads to in code26151StartsGetDegausser.
		EventPlayer.state = 10;
		game.command("frames 3");
		assertMessage(8);
		assertTrue(held("消磁器"));
	}

	@Test
	public void eachKeyIsDrawnOnItsHitBox()
	{
		final List<float[]> drawn = new ArrayList<float[]>();
		BoardScreen screen = (BoardScreen) game.activity.getCurrentScreen();
		// This batch records where each sprite goes instead of drawing it.
		screen.renderer.batch = new SpriteBatch(game.activity.getGlProvider(), 1) {
			@Override
			public void drawSprite(float x, float y, float width, float height, Glyph glyph)
			{
				drawn.add(new float[] { x, y });
			}
		};
		game.command("frames 1");
		// the background, then the eleven key caps by slot (3 skipped); the view follows the
		// map's camera, so a sprite's place on screen is its place less the camera's
		float cameraX = state().camera.position.x;
		float cameraY = state().camera.position.y;
		// Sprite 0 is the background.
		int sprite = 1;
		for (int slot = 0; slot < 12; slot++) {
			if (slot == 3)
				continue;
			Rect box = (Rect) screen.gridRects.get(slot);
			float[] cap = drawn.get(sprite++);
			// 5.625 and 9 are half of the 11.25 x 18 view, turning the camera-relative place into
			// grid units.
			assertEquals(box.position.x + box.width / 2, cap[0] - cameraX + 5.625f, 0.001f);
			assertEquals(box.position.y + box.height / 2, cap[1] - cameraY + 9f, 0.001f);
		}
	}
}
