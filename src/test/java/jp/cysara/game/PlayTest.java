/*
 * Drives a new game through StartDriver text commands (taps, presses, frame counts and waits) and
 * checks the hero, the StoryMap and GameStorage after each step. Every test begins from the state
 * Games.newGame leaves, so positions are traced from world (6,9); on both maps a tile row r sits
 * at world y = 12 − r, so row 3 is y 9 and row 10 is y 2. The first tests play as a player would,
 * while the last group calls StoryMap methods directly and steps update by 1/60 s. StoryMap.state,
 * the message flags and GameStorage.flags are static and read straight after a command, so each
 * assertion depends on the commands run before it.
 */
package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.cysara.game.Games.A;
import static jp.cysara.game.Games.B;
import static jp.cysara.game.Games.DOWN;
import static jp.cysara.game.Games.LEFT;
import static jp.cysara.game.Games.RIGHT;
import static jp.cysara.game.Games.TEXT;
import static jp.cysara.game.Games.UP;
import static jp.cysara.game.Games.run;
import static jp.cysara.game.Games.walk;
import static jp.cysara.game.Games.world;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.character.Actor;
import jp.cysara.engine.framework.Music;
import jp.cysara.mt.actor.ActionSprite;
import jp.cysara.mt.actor.InterpolatedMover;
import jp.cysara.stubs.StartDriver;

/**
 * Play on the map (opschool and ophall): the pad, the buttons, the command rows of touch, walk and
 * auto events, and the map change, each through MT as the player reaches it; then the rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class PlayTest
{
	// The two choices, in design units.
	static final String FIRST_CHOICE = "5.5 15.75";
	/**
	 * The first choice sits two units above the second, since design y grows upward.
	 */
	static final String SECOND_CHOICE = "5.5 13.75";

	StartDriver game;

	// A new game as 山田 太郎: opschool, the hero on (6,3) = world (6,9), running.
	@Before
	public void newGame() throws Exception
	{
		game = Games.launch();
		Games.newGame(game);
	}

	/**
	 * The hero is read from the map each time, so it stays current after a map change replaces the
	 * world.
	 */
	Actor hero()
	{
		return world(game).mainChara;
	}

	void walkToWall(String arrow)
	{
		walk(game, arrow, 12);
	}

	// Faces the arrow's way without leaving a tile walled on that side, then checks the tile ahead.
	void check(String arrow)
	{
		game.command("tap " + arrow);
		game.command("tap " + B);
	}

	void assertAt(float x, float y)
	{
		assertEquals(x, hero().position.x, 0.001f);
		assertEquals(y, hero().position.y, 0.001f);
	}

	/**
	 * Looks up the slot index by item label, then reads that SaveSlot's exists flag, which the
	 * tests treat as the item being held.
	 */
	boolean held(String label)
	{
		return ((SaveSlot) GameStorage.items.get((Integer) GameStorage.itemIndexByName.get(label))).exists;
	}

	/**
	 * Unboxes the stored flag value, so the name must already be in GameStorage.flags.
	 */
	int flag(String name)
	{
		return (Integer) GameStorage.flags.get(name);
	}

	// Through the classroom door: ophall, the hero on (6,10) = world (6,2).
	void toHall()
	{
		walk(game, UP, 3);
	}

	/**
	 * Each five-frame press moves the hero half a tile, from 6 to 6.5 and so on; four arrows trace
	 * a square back to (6,9).
	 */
	@Test
	public void eachArrowWalksItsOwnWayAndTheHeroStopsOnAHalfTile()
	{
		game.command("down " + RIGHT);
		game.command("frames 5");
		game.command("up " + RIGHT);
		game.command("frames 20");
		assertAt(6.5f, 9);
		game.command("down " + UP);
		game.command("frames 5");
		game.command("up " + UP);
		game.command("frames 20");
		assertAt(6.5f, 9.5f);
		game.command("down " + LEFT);
		game.command("frames 5");
		game.command("up " + LEFT);
		game.command("frames 20");
		assertAt(6, 9.5f);
		game.command("down " + DOWN);
		game.command("frames 5");
		game.command("up " + DOWN);
		game.command("frames 20");
		assertAt(6, 9);
	}

	/**
	 * DOWN stops on row 10 (y 2) and LEFT on column 1, which are the open tiles next to the walls.
	 */
	@Test
	public void wallsStopTheHero()
	{
		walkToWall(DOWN);
		assertAt(6, 2);
		walkToWall(LEFT);
		assertAt(1, 2);
	}

	@Test
	public void buttonASwitchesBetweenRunningAndWalking()
	{
		assertTrue(hero().running);
		game.command("tap " + A);
		assertFalse(hero().running);
		game.command("down " + DOWN);
		game.command("frames 10");
		// Walking down gives a velocity of −2; after the second finger the running speed is −4.
		assertEquals(-2, hero().velocity.y, 0.001f);
		// A second finger on A while the pad is held: running again, at once
		game.command("tap " + A + " 1");
		assertTrue(hero().running);
		assertEquals(-4, hero().velocity.y, 0.001f);
		game.command("up " + DOWN);
	}

	/**
	 * With nothing ahead, the speaker shown is 你; the message only closes on a tap after the
	 * one-second wait.
	 */
	@Test
	public void buttonBWithNothingAheadShowsTheFallbackMessage()
	{
		game.command("tap " + B);
		assertTrue(StoryMap.messageShowing);
		assertEquals("没有发生什么特别的事情。", world(game).messageText);
		assertEquals("你", world(game).speakerDisplay);
		game.command("wait 1");
		game.command("tap " + TEXT);
		assertFalse(StoryMap.messageShowing);
	}

	/**
	 * Running is turned off first so each tap moves half a tile: 6 → 5.5 → 5 → 4.5. From 4.5
	 * facing left, the tile ahead is 健太's tile at x 3.
	 */
	@Test
	public void buttonBFromAHalfTileFacingLeftReachesTheTileAhead()
	{
		game.command("tap " + A);
		for (int i = 0; i < 3; i++)
			run(game, "tap " + LEFT, "frames 30");
		assertAt(4.5f, 9);
		game.command("tap " + B);
		assertEquals("健太", world(game).speakerName);
	}

	/**
	 * speakerName is the character key, speakerLabel adds the expression to it, and speakerDisplay
	 * shows the hero under the typed given name.
	 */
	@Test
	public void aMessageTypesItsTextBeforeATapAdvancesIt()
	{
		walkToWall(LEFT);
		game.command("tap " + B);
		assertEquals("健太", world(game).speakerName);
		assertEquals("健太喜", world(game).speakerLabel);
		// tapped while the text is still being typed: it stays
		game.command("tap " + TEXT);
		assertEquals("早上好，山田太郎！今天也一起加油吧。", world(game).messageText);
		game.command("wait 1");
		game.command("tap " + TEXT);
		assertEquals("主人公", world(game).speakerName);
		assertEquals("主人公普通", world(game).speakerLabel);
		assertEquals("太郎", world(game).speakerDisplay);
	}

	/**
	 * The second choice closes the message and leaves quiz at 0; the first sets quiz to 1, runs
	 * the note event and gives 笔记.
	 */
	@Test
	public void aChoiceRunsTheEventOfItsFlagValueAndNullOnlyCloses()
	{
		toHall();
		walk(game, UP, 3);
		walkToWall(LEFT);
		game.command("tap " + B);
		game.command("wait 1");
		assertEquals("要听我说一件事吗？", world(game).messageText);
		game.command("tap " + TEXT);
		game.command("tap " + SECOND_CHOICE);
		assertFalse(StoryMap.messageShowing);
		assertEquals(0, flag("quiz"));
		game.command("tap " + B);
		game.command("wait 1");
		game.command("tap " + TEXT);
		game.command("tap " + FIRST_CHOICE);
		assertEquals("这是我的笔记，送给你。", world(game).messageText);
		assertEquals(1, flag("quiz"));
		assertTrue(held("笔记"));
	}

	/**
	 * The alpha is below 1 just after the snippet opens and reaches 1 within 2.5 s; each later tap
	 * needs a further second to fade out before the next text is read.
	 */
	@Test
	public void aMonologueFadesInATapFadesItOutAndItsChainFollows()
	{
		toHall();
		walk(game, UP, 7);
		walkToWall(RIGHT);
		game.command("tap " + B);
		assertTrue(StoryMap.snippetShowing);
		assertEquals("书架上有很多东西。", world(game).snippetText);
		assertTrue(world(game).snippetAlpha < 1);
		game.command("wait 2.5");
		assertEquals(1, world(game).snippetAlpha, 0.001f);
		game.command("tap " + TEXT);
		game.command("wait 1");
		assertEquals("全部拿走了。", world(game).snippetText);
		game.command("wait 2.5");
		game.command("tap " + TEXT);
		game.command("wait 1");
		assertFalse(StoryMap.snippetShowing);
	}

	/**
	 * The first touch sets box and note2 to 1 and leaves note3 at 0; with box at 1, the same touch
	 * shows the empty-box message.
	 */
	@Test
	public void theBoxGivesTheKeyOnceThenShowsAnItemMessage()
	{
		toHall();
		walk(game, UP, 3);
		walkToWall(RIGHT);
		game.command("tap " + B);
		assertEquals("箱子里有一把钥匙。", world(game).snippetText);
		assertEquals(1, flag("box"));
		assertEquals(1, flag("note2"));
		assertEquals(0, flag("note3"));
		assertTrue(held("钥匙"));
		game.command("wait 2.5");
		game.command("tap " + TEXT);
		game.command("wait 1.5");
		game.command("tap " + B);
		assertEquals("箱子是空的。", world(game).messageText);
	}

	/**
	 * Taking the note first (quiz 1) makes the box set note3 as well.
	 */
	@Test
	public void theBoxAfterNanamisNoteOpensTheThirdArchiveEntry()
	{
		toHall();
		walk(game, UP, 3);
		walkToWall(LEFT);
		game.command("tap " + B);
		game.command("wait 1");
		game.command("tap " + TEXT);
		game.command("tap " + FIRST_CHOICE);
		game.command("wait 1");
		game.command("tap " + TEXT);
		walkToWall(RIGHT);
		game.command("tap " + B);
		assertEquals(1, flag("note3"));
	}

	/**
	 * State 12 holds while the auto event runs and 1 after it closes; with trap at 1, stepping off
	 * and back on starts nothing.
	 */
	@Test
	public void theFloorMarkStartsItsAutoEventOnlyOnce()
	{
		toHall();
		walk(game, RIGHT, 3);
		assertEquals(12, StoryMap.state);
		assertEquals("好像有什么东西……", world(game).messageText);
		assertEquals(1, flag("trap"));
		game.command("wait 1");
		game.command("tap " + TEXT);
		game.command("wait 1");
		assertEquals(1, StoryMap.state);
		walk(game, LEFT, 1);
		walk(game, RIGHT, 1);
		assertEquals(1, StoryMap.state);
		assertFalse(StoryMap.messageShowing);
	}

	/**
	 * The back key opens the menu, then the taps pick 道具, the 钥匙 row and 使用. The first use
	 * rewrites the item's note to key_1, and the second use sees it and shows the already-open
	 * message.
	 */
	@Test
	public void theKeyUsedInTheHallRewritesItsNote()
	{
		toHall();
		walk(game, UP, 3);
		walkToWall(RIGHT);
		game.command("tap " + B);
		game.command("wait 2.5");
		game.command("tap " + TEXT);
		game.command("wait 1.5");
		// the menu: 道具, the second row (钥匙), 使用
		game.command("back");
		game.command("tap 5.5 6");
		game.command("tap 5 12.7");
		game.command("tap 3 2");
		assertEquals("用钥匙打开了柜子。", world(game).messageText);
		assertEquals("key_1", ((SaveSlot) GameStorage.items.get((Integer) GameStorage.itemIndexByName.get("钥匙"))).note);
		game.command("wait 1");
		game.command("tap " + TEXT);
		game.command("back");
		game.command("tap 5.5 6");
		game.command("tap 5 12.7");
		game.command("tap 3 2");
		assertEquals("柜子已经打开了。", world(game).messageText);
	}

	/**
	 * Touching at the left wall six tiles down adds 硬币, and checking left one tile lower removes
	 * it.
	 */
	@Test
	public void theCoinIsAddedAndTheBinRemovesIt()
	{
		walk(game, DOWN, 6);
		walkToWall(LEFT);
		game.command("tap " + B);
		assertTrue(held("硬币"));
		walk(game, DOWN, 1);
		check(LEFT);
		assertFalse(held("硬币"));
	}

	/**
	 * After two seconds the camera rests at (5.5, 9.5). One step returns it to the hero, at y 6.5,
	 * and the second event places it at (2.5, 8.5) with no wait, so that position is set at once
	 * rather than moved to.
	 */
	@Test
	public void theCameraMovesBySpeedAndOffsetAndIsSetFromTheTop()
	{
		walkToWall(DOWN);
		walk(game, LEFT, 2);
		check(DOWN);
		game.command("wait 2");
		assertEquals(5.5f, world(game).camera.position.x, 0.001f);
		assertEquals(9.5f, world(game).camera.position.y, 0.001f);
		// walking gives the camera back to the hero
		walk(game, RIGHT, 1);
		game.command("wait 1");
		assertEquals(6.5f, world(game).camera.position.y, 0.001f);
		check(DOWN);
		assertEquals(2.5f, world(game).camera.position.x, 0.001f);
		assertEquals(8.5f, world(game).camera.position.y, 0.001f);
	}

	/**
	 * After two seconds the single near image has moved to y 11, doubled its x scale and turned by
	 * 1; the next event removes it.
	 */
	@Test
	public void aNearImageShowsMovesZoomsFadesAndGoes()
	{
		walkToWall(DOWN);
		walk(game, RIGHT, 1);
		check(DOWN);
		game.command("wait 2");
		assertEquals(1, world(game).nearImages.size());
		InterpolatedMover image = (InterpolatedMover) world(game).nearImages.get(0);
		assertEquals(11, image.position.y, 0.001f);
		assertEquals(2, image.scaleX, 0.001f);
		assertEquals(1, image.rotation, 0.001f);
		walk(game, RIGHT, 1);
		check(DOWN);
		assertEquals(0, world(game).nearImages.size());
	}

	/**
	 * The first event sets both filters, the light, snow and the avalanche; the second returns the
	 * densities to 0, turns the light off with lightMode true, and stops both weather effects.
	 */
	@Test
	public void effectsSetFiltersLightSnowAndAvalancheAndTakeThemAway()
	{
		walkToWall(DOWN);
		walkToWall(LEFT);
		check(DOWN);
		game.command("wait 1");
		assertEquals(1, world(game).nearFilterType);
		assertEquals(0.6f, world(game).nearDensity, 0.001f);
		assertEquals(2, world(game).farFilterType);
		assertEquals(0.4f, world(game).farDensity, 0.001f);
		assertTrue(world(game).lightOn);
		assertFalse(world(game).lightMode);
		assertTrue(world(game).snowing);
		assertTrue(world(game).avalancheActive);
		walk(game, RIGHT, 1);
		check(DOWN);
		game.command("wait 1");
		assertEquals(0, world(game).nearDensity, 0.001f);
		assertEquals(0, world(game).farDensity, 0.001f);
		assertFalse(world(game).lightOn);
		assertTrue(world(game).lightMode);
		assertFalse(world(game).snowing);
		assertFalse(world(game).avalancheActive);
	}

	/**
	 * The radio starts both BGM streams and a delay that ends within a second. The speaker stops
	 * stream 0 at once, while stream 1 keeps playing until its fade ends within two seconds.
	 */
	@Test
	public void theRadioPlaysTwoTracksAndTheSpeakerStopsThem()
	{
		walkToWall(DOWN);
		walk(game, RIGHT, 3);
		check(DOWN);
		assertTrue(((Music) GameAssets.bgmStreams.get(0)).isPlaying());
		assertTrue(((Music) GameAssets.bgmStreams.get(1)).isPlaying());
		assertTrue(world(game).delayActive);
		game.command("wait 1");
		assertFalse(world(game).delayActive);
		walk(game, RIGHT, 1);
		check(DOWN);
		assertFalse(((Music) GameAssets.bgmStreams.get(0)).isPlaying());
		// the second track fades out first
		assertTrue(((Music) GameAssets.bgmStreams.get(1)).isPlaying());
		game.command("wait 2");
		assertFalse(((Music) GameAssets.bgmStreams.get(1)).isPlaying());
	}

	/**
	 * State stays 12 while 健太 walks and is back to 1 after two seconds, with him on (3,7) facing
	 * direction 4.
	 */
	@Test
	public void theBellsAutoEventWalksKentaThenTurnsHimAndEnds()
	{
		walk(game, DOWN, 4);
		walkToWall(RIGHT);
		game.command("tap " + B);
		assertEquals(12, StoryMap.state);
		game.command("wait 2");
		assertEquals(1, StoryMap.state);
		Actor kenta = MapDataLoader.findByName("健太", world(game).charaList);
		assertEquals(3, kenta.position.x, 0.001f);
		assertEquals(7, kenta.position.y, 0.001f);
		assertEquals(4, kenta.direction);
	}

	/**
	 * The pushed chair ends at x 8, which frees column 7 down to the wall at y 2; the broom then
	 * marks it kind −1.
	 */
	@Test
	public void theChairIsPushedAsideThenTheBroomRemovesIt()
	{
		walk(game, DOWN, 4);
		walk(game, RIGHT, 1);
		check(DOWN);
		game.command("wait 1.5");
		ActionSprite chair = (ActionSprite) world(game).objects.get(0);
		assertEquals(8, chair.position.x, 0.001f);
		// its old tile is free now
		walkToWall(DOWN);
		assertAt(7, 2);
		walk(game, UP, 1);
		walkToWall(RIGHT);
		game.command("tap " + B);
		game.command("wait 1");
		assertEquals(-1, chair.kind);
	}

	/**
	 * The three-second wait makes the play time at least 3 before the first door, and later reads
	 * never drop below it. mapId holds the map just left and stageName the one entered, while
	 * mapCaption names the current room.
	 */
	@Test
	public void theDoorsCarryTheMapNameAndThePlayTime()
	{
		game.command("wait 3");
		long before = world(game).totalTime;
		toHall();
		assertEquals("opschool", world(game).mapId);
		assertEquals("走廊", world(game).mapCaption);
		assertTrue(world(game).totalTime >= before);
		assertTrue(before >= 3);
		walkToWall(DOWN);
		assertEquals("ophall", world(game).mapId);
		assertEquals("opschool", world(game).stageName);
		assertEquals("教室", world(game).mapCaption);
		// spawn 1: (6,1) facing down
		assertAt(6, 11);
		assertEquals(2, hero().direction);
		assertTrue(world(game).totalTime >= before);
	}

	// ---- the rules ----

	@Test
	public void collisionStopsTheHeroAtWallsCharactersAndObjects()
	{
		// These steps bypass the pad and call walkLeft or walkDown with update directly; 120
		// frames are two seconds of movement.
		StoryMap world = world(game);
		// 健太 on (3,3): walking left from (6,3) ends on (4,3)
		for (int i = 0; i < 120; i++)
		{
			world.walkLeft(hero());
			world.update(1 / 60f);
		}
		assertAt(4, 9);
		// the bottom wall
		for (int i = 0; i < 240; i++)
		{
			world.walkDown(hero());
			world.update(1 / 60f);
		}
		assertAt(4, 2);
		// the chair on (7,8): walking down column 7 from row 6 ends on row 7
		hero().position.set(7, 6);
		for (int i = 0; i < 120; i++)
		{
			world.walkDown(hero());
			world.update(1 / 60f);
		}
		// The chair at world y 4 stops the hero on y 5.
		assertAt(7, 5);
	}

	/**
	 * The third runScriptList argument selects the trigger; 1 is used where the hero touches
	 * something.
	 */
	@Test
	public void eventsAreLookedUpByTheirFlagValue()
	{
		toHall();
		StoryMap world = world(game);
		ArrayList keys = new ArrayList();
		keys.add("box");
		GameStorage.flags.put("box", 1);
		world.runScriptList(keys, hero(), 1);
		assertEquals("箱子是空的。", world.messageText);
		// A textTimer of 1 counts as fully typed, so advanceMessage closes the message before the
		// next run.
		world.textTimer = 1;
		world.advanceMessage();
		GameStorage.flags.put("box", 0);
		world.runScriptList(keys, hero(), 1);
		assertEquals("箱子里有一把钥匙。", world.snippetText);
		// IFEVENT with trap 1 runs nothing; with trap 0 it runs trapon_<trapon>
		keys.set(0, "trap");
		GameStorage.flags.put("trap", 1);
		world.runScriptList(keys, hero(), 2);
		assertEquals(1, StoryMap.state);
		GameStorage.flags.put("trap", 0);
		world.runScriptList(keys, hero(), 2);
		assertEquals(12, StoryMap.state);
	}

	/**
	 * The same unknown key shows nothing with trigger 2 and shows the fallback text only with
	 * trigger 1.
	 */
	@Test
	public void aKeyNamingNoEventShowsTheFallbackOnlyWhenTouched()
	{
		StoryMap world = world(game);
		ArrayList keys = new ArrayList();
		keys.add("nothing");
		world.runScriptList(keys, hero(), 2);
		assertFalse(StoryMap.messageShowing);
		world.runScriptList(keys, hero(), 1);
		assertEquals("没有发生什么特别的事情。", world.messageText);
	}

	/**
	 * The first advance while the text is still typing leaves the first row in place.
	 */
	@Test
	public void aMessageChainsToItsNextRowOnceTyped()
	{
		StoryMap world = world(game);
		world.startMessage(0);
		world.advanceMessage();
		assertEquals("早上好，山田太郎！今天也一起加油吧。", world.messageText);
		// Once typed, an advance moves to the chained row and starts its typing again, with the
		// timer back at 0.
		world.textTimer = 1;
		world.advanceMessage();
		assertEquals("早上好，健太。", world.messageText);
		assertEquals(0, world.textTimer, 0.001f);
		// The last row has no chain, so an advance once it is typed closes the message.
		world.textTimer = 1;
		world.advanceMessage();
		assertFalse(StoryMap.messageShowing);
	}
}
