/*
 * Drives a new game as 山田 太郎 with StartDriver commands, and after each tap checks StoryMap.state,
 * the static GameStorage and the map of the StageScene on screen. The helpers build on one
 * another: walk holds an arrow frame by frame, playTheRadio and emptyTheShelf reach fixed spots,
 * and saveTo and quitAndLoad open the menu with back and step through its rows and yes/no boxes.
 * The states the tests pass through are 1 playing, 2 menu, 3 quit prompt, 4 item list, 5 item
 * detail, 6 archive list, 7 archive entry, 8 save list, 9 save prompt and 10 saved.
 */
package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static jp.cysara.game.Games.B;
import static jp.cysara.game.Games.DOWN;
import static jp.cysara.game.Games.LEFT;
import static jp.cysara.game.Games.RIGHT;
import static jp.cysara.game.Games.UP;
import static jp.cysara.game.Games.world;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.geometry.Rect;
import jp.cysara.engine.framework.Music;
import jp.cysara.font.FontRenderer;
import jp.cysara.font.SpriteBatch;
import jp.cysara.stubs.StartDriver;

/**
 * The in-game menu, saving and loading, each through MT as the player reaches it. Taps are the
 * centres of StageScene's and TitleScene's rectangles (design units, y up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class MenuTest
{
	// menu rows: 退出游戏, 保存, 道具, 档案, 返回
	static final String QUIT = "5.5 10";
	static final String SAVE = "5.5 8";
	static final String ITEMS = "5.5 6";
	static final String ARCHIVE = "5.5 4";
	static final String BACK = "5.5 2";

	StartDriver game;

	/**
	 * Records the text the screens draw (the renderer's own font does the drawing).
	 */
	static class RecordingFont extends FontRenderer
	{
		/**
		 * Every string passed to drawText or drawRows, in drawing order and with duplicates. The
		 * tests check only whether a string is present.
		 */
		final List<String> drawn = new ArrayList<String>();

		RecordingFont(MT activity)
		{
			// Built on the shared font image, then installed by the tests as GameAssets.fontData
			// so that the screens draw through it.
			super(activity, GameAssets.fontImage, "font/font.fnt");
		}

		@Override
		public void drawText(SpriteBatch batch, String string, float x, float y, float size)
		{
			drawn.add(string);
			super.drawText(batch, string, x, y, size);
		}

		@Override
		public void drawRows(SpriteBatch batch, String string, float x, float y, float right, float size)
		{
			drawn.add(string);
			super.drawRows(batch, string, x, y, right, size);
		}
	}

	@Before
	public void start() throws Exception
	{
		// Each test begins on opschool after a new game as 山田 太郎.
		game = Games.launch();
		Games.newGame(game);
	}

	void tap(String at)
	{
		game.command("tap " + at);
	}

	/**
	 * Holds an arrow until the hero is within half a tile of (x, y), so that he stops on it.
	 */
	void walk(String arrow, float x, float y)
	{
		game.command("down " + arrow);
		// Capped at 600 frames. If the hero never gets within half a tile, the asserts below fail
		// instead of the loop running forever.
		for (int f = 0; f < 600; f++)
		{
			// Both axes are checked, so when walking along one axis the other coordinate must
			// already be right.
			if (Math.abs(world(game).mainChara.position.x - x) < 0.5f && Math.abs(world(game).mainChara.position.y - y) < 0.5f)
				break;
			game.command("frames 1");
		}
		game.command("up " + arrow);
		// The one-second wait lets the hero finish moving onto the tile before the exact check
		// within 0.01.
		game.command("wait 1");
		assertEquals(x, world(game).mainChara.position.x, 0.01f);
		assertEquals(y, world(game).mainChara.position.y, 0.01f);
	}

	// opschool: to (9,10) facing the radio below him (PLAYBGM 0 and a fade-in of 1)
	void playTheRadio()
	{
		// Down to world y 2, then right to x 9, where the radio lies below him.
		walk(DOWN, 6, 2);
		walk(RIGHT, 9, 2);
		tap(DOWN);
		tap(B);
		game.command("wait 1");
	}

	// through opschool's door (6,0) above him, then to ophall's shelf: it gives seven things, eight
	// held with the student card
	void emptyTheShelf()
	{
		// Stops on the tile below the door, then holds up for at most 120 frames until the stage
		// changes to ophall.
		walk(UP, 6, 11);
		game.command("down " + UP);
		for (int f = 0; f < 120 && world(game).stageName.equals("opschool"); f++)
			game.command("frames 1");
		game.command("up " + UP);
		game.command("wait 2");
		assertEquals("ophall", world(game).stageName);
		walk(UP, 6, 9);
		walk(RIGHT, 8, 9);
		tap(B);
		// Handles up to three messages. Each one gets 3 seconds to type out before the message box
		// closes it, and the loop stops as soon as no snippet shows.
		for (int i = 0; i < 3 && StoryMap.snippetShowing; i++)
		{
			game.command("wait 3");
			tap("5.6 8.5");
		}
		game.command("wait 2");
		assertFalse(StoryMap.snippetShowing);
	}

	void saveTo(int slot)
	{
		game.command("back");
		tap(SAVE);
		// A slot's row is at y 18 - 2 * slot, so slot 1 is at 16 and slot 3 at 12.
		tap("5.5 " + (18 - 2 * slot));
		// 3.25 6.5 is the prompt's yes, which writes the slot and gives state 10; 5.5 6.5 then
		// closes the saved notice.
		tap("3.25 6.5");
		assertEquals(10, StoryMap.state);
		tap("5.5 6.5");
	}

	void quitAndLoad(int slot)
	{
		game.command("back");
		tap(QUIT);
		// Yes to quitting. After 30 frames the title's 5.5 9.5 opens the load list, the slot row
		// is picked as in saveTo, and 2.5 seconds covers the fade to the map.
		tap("3.25 3.5");
		game.command("frames 30");
		tap("5.5 9.5");
		tap("5.5 " + (18 - 2 * slot));
		tap("3.25 6.5");
		game.command("wait 2.5");
	}

	@Test
	public void backOpensTheMenuAndReturnResumesTheMusic()
	{
		playTheRadio();
		Music radio = (Music) GameAssets.bgmStreams.get(0);
		assertTrue(radio.isPlaying());

		// Opening the menu pauses the radio, and 返回 resumes it.
		game.command("back");
		assertEquals(2, StoryMap.state);
		assertFalse(radio.isPlaying());
		tap(BACK);
		assertEquals(1, StoryMap.state);
		assertTrue(radio.isPlaying());
	}

	@Test
	public void quitAsksThenNoKeepsTheMenuAndYesGoesToTheTitle()
	{
		playTheRadio();
		// Kept only by reference: after quitting to the title, GameStorage.items must be a
		// different object.
		Object items = GameStorage.items;
		game.command("back");
		tap(QUIT);
		assertEquals(3, StoryMap.state);
		// 8.25 3.5 is no, which returns to the menu.
		tap("8.25 3.5");
		assertEquals(2, StoryMap.state);

		tap(QUIT);
		tap("3.25 3.5");
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertFalse(((Music) GameAssets.bgmStreams.get(0)).isPlaying());
		assertNotSame(items, GameStorage.items);
	}

	@Test
	public void saveListsTheSlotsAsksAndWritesTheSlot()
	{
		// Slot 2 is saved first so that the list has a filled row. Index 1 holds slot 2, while
		// index 0, slot 1, is still blank.
		saveTo(2);
		game.command("back");
		tap(SAVE);
		assertEquals(8, StoryMap.state);
		assertEquals("山田 太郎", world(game).slotNames.get(1));
		assertEquals(" ", world(game).slotTimes.get(0));
		assertTrue(world(game).slotDates.get(1).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

		tap("5.5 16");
		assertEquals(9, StoryMap.state);
		// No leaves slot 1 unwritten, so its total time stays 0.
		tap("8.25 6.5");
		assertEquals(8, StoryMap.state);
		assertEquals(0, GameStorage.getTotalTime(1));

		tap("5.5 16");
		tap("3.25 6.5");
		assertEquals(10, StoryMap.state);
		tap("5.5 6.5");
		assertEquals(2, StoryMap.state);
		assertEquals("山田 太郎", GameStorage.getUserFullName(1));
		// A delta of 1 allows the play clock to tick between the save and this read.
		assertEquals(world(game).totalTime, GameStorage.getTotalTime(1), 1);
		MapEntry entry = GameStorage.loadSlot(1);
		assertEquals("opschool", entry.label);
		// row 0 the camera and filters, then the hero and 健太 where they stand
		assertEquals(6, ((ArrayList) entry.links.get(0)).size());
		assertEquals(3, entry.links.size());
	}

	@Test
	public void backLeavesTheSaveListForTheMenu()
	{
		game.command("back");
		tap(SAVE);
		game.command("back");
		assertEquals(2, StoryMap.state);
	}

	@Test
	public void savingInRoom1_6MovesItsLever()
	{
		// this data has no room1-6: the hero is taken to stand in one by name
		world(game).stageName = "room1-6";
		saveTo(1);
		// Saving while on that stage sets the lever flag to 1, and reload followed by loadSlot
		// brings the 1 back.
		assertEquals(1, GameStorage.flags.get("room1-6LEVERstate"));
		GameStorage.reload();
		GameStorage.loadSlot(1);
		assertEquals(1, GameStorage.flags.get("room1-6LEVERstate"));
	}

	@Test
	public void itemListScrollsOpensTheDetailAndUsesTheItem()
	{
		emptyTheShelf();
		game.command("back");
		tap(ITEMS);
		assertEquals(4, StoryMap.state);
		// Seven things from the shelf plus the student card make eight.
		assertEquals(8, world(game).heldItems.size());

		game.command("down 5 5");
		game.command("frames 2");
		game.command("drag 5 9");
		game.command("frames 2");
		game.command("up 5 9");
		game.command("frames 2");
		assertEquals(4, StoryMap.state);
		// The 4-unit drag is limited by the list's end: 8 rows of 1.8 units each, minus the
		// 13-unit view, gives 14.4 - 13 = 1.4.
		assertEquals(8 * 1.8f - 13, world(game).listScroll, 0.001f);

		RecordingFont font = new RecordingFont(game.activity);
		// Installed only now, so only what the item detail screen draws is recorded.
		GameAssets.fontData = font;
		// row 1 has scrolled up to where row 0 was
		tap("5.5 14.5");
		assertEquals(5, StoryMap.state);
		SaveSlot item = world(game).heldItems.get(1);
		assertTrue(font.drawn.contains(item.label));
		assertTrue(font.drawn.contains(item.savedAt));
		// 8.25 2 closes the detail. Afterwards, 3 2 on the same item uses it, which returns to
		// play with a message.
		tap("8.25 2");
		assertEquals(4, StoryMap.state);

		tap("5.5 14.5");
		tap("3 2");
		game.command("frames 5");
		assertEquals(1, StoryMap.state);
		assertTrue(StoryMap.messageShowing);
		assertEquals("现在用不上。", world(game).messageText);
	}

	@Test
	public void aTapAfterADragLeavesTheItemRowsWhereTheyAreDrawn()
	{
		emptyTheShelf();
		game.command("back");
		tap(ITEMS);
		// half a unit up, beside the rows, then a tap there without a drag
		Games.run(game, "down 11 5", "frames 2", "drag 11 5.5", "frames 2", "up 11 5.5", "frames 2");
		tap("11 8");
		// The scroll follows the half-unit drag, and the later tap beside the rows does not change
		// it. Row 0 is drawn at 13.6 plus the scroll.
		assertEquals(0.5f, world(game).listScroll, 0.01f);
		assertEquals(13.6f + world(game).listScroll, ((Rect) world(game).rowBounds.get(0)).position.y, 0.001f);
	}

	@Test
	public void archiveOpensOnlyEntriesWhoseNoteFlagIsOne()
	{
		// archiveShown is already set after a new game, before the archive is opened.
		assertTrue(StoryMap.archiveShown);
		RecordingFont font = new RecordingFont(game.activity);
		GameAssets.fontData = font;
		game.command("back");
		tap(ARCHIVE);
		assertEquals(6, StoryMap.state);
		assertTrue(font.drawn.contains("・入学通知"));
		assertTrue(font.drawn.contains("・？？？？？？？"));

		// entry 2: note2 is 0
		tap("5.5 12.7");
		// Entry 2's row does nothing because its note flag is 0. Entry 1's row at 14.5 opens it in
		// state 7.
		assertEquals(6, StoryMap.state);
		tap("5.5 14.5");
		assertEquals(7, StoryMap.state);
		assertTrue(world(game).messageText.startsWith("【入学通知】"));
		game.command("wait 1");
		tap("5.6 8.5");
		assertEquals(6, StoryMap.state);
		// 3 1.25 leaves the archive for the menu.
		tap("3 1.25");
		assertEquals(2, StoryMap.state);
	}

	@Test
	public void loadingTwoSlotsFromTheTitle()
	{
		// slot 1 under the window, with its light and filters on; slot 3 after the curtain has put
		// them off and the shelf has been emptied
		walk(DOWN, 6, 2);
		walk(LEFT, 1, 2);
		tap(DOWN);
		tap(B);
		game.command("wait 2");
		// Slot 1 is saved with the light on. The curtain checked afterwards turns it off before
		// slot 3 is saved.
		assertTrue(world(game).lightOn);
		long time1 = world(game).totalTime;
		saveTo(1);
		tap(BACK);
		walk(RIGHT, 2, 2);
		tap(DOWN);
		tap(B);
		game.command("wait 1");
		walk(RIGHT, 6, 2);
		emptyTheShelf();
		long time3 = world(game).totalTime;
		saveTo(3);

		game.command("back");
		tap(QUIT);
		tap("3.25 3.5");
		game.command("frames 30");
		tap("5.5 9.5");
		// an empty slot does nothing
		tap("5.5 14");
		// TitleScene.state stays 2, the load list.
		assertEquals(2, TitleScene.state);
		tap("5.5 16");
		tap("3.25 6.5");
		game.command("wait 2.5");
		assertEquals("opschool", world(game).stageName);
		assertEquals(1, world(game).mainChara.position.x, 0.01f);
		assertEquals(2, world(game).mainChara.position.y, 0.01f);
		// Slot 1 brings back two actors.
		assertEquals(2, world(game).charaList.size());
		assertTrue(world(game).lightOn);
		assertFalse(world(game).lightMode);
		assertEquals(1, world(game).nearFilterType);
		assertEquals(time1, world(game).totalTime, 1);
		// Item 4 came from the shelf after slot 1 was saved, so loading slot 1 leaves it not held.
		assertFalse(((SaveSlot) GameStorage.items.get(4)).exists);

		quitAndLoad(3);
		assertEquals("ophall", world(game).stageName);
		assertEquals(8, world(game).mainChara.position.x, 0.01f);
		assertEquals(9, world(game).mainChara.position.y, 0.01f);
		assertFalse(world(game).lightOn);
		assertTrue(world(game).lightMode);
		assertEquals(time3, world(game).totalTime, 1);
		assertEquals(1, GameStorage.flags.get("shelf"));
		assertTrue(((SaveSlot) GameStorage.items.get(4)).exists);
		// The last name entered at the new game is restored along with the slot.
		assertEquals("山田", GameStorage.userLastName);
	}
}
