package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.character.Actor;
import jp.cysara.engine.framework.Music;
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
	static final String UP = "5.25 4.75";
	static final String LEFT = "3.5 3";
	static final String RIGHT = "7 3";
	static final String TEXT = "5.6 8.5";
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
		game = new StartDriver();
		game.start();
		game.command("frames 60");
		game.command("tap 5.5 11.5");
		game.command("tap 6.5 7.5");
		game.command("wait 2");
		walk(UP, 3);
		game.command("wait 1");
		assertEquals("ophall", world().stageName);
	}

	StoryMap world()
	{
		return ((StageScene) game.activity.getCurrentScreen()).level;
	}

	Actor chaser()
	{
		return MapDataLoader.findByName("感染健太", world().charaList);
	}

	// Running, released just past the last half tile: he stops on the tile.
	void walk(String arrow, int tiles)
	{
		game.command("down " + arrow);
		game.command("frames " + Math.round((tiles - 0.25f) * 15));
		game.command("up " + arrow);
		game.command("frames 20");
	}

	// Onto the chase tile (10,4), then the message closed: the chase runs.
	void startChase()
	{
		walk(UP, 6);
		walk(RIGHT, 4);
		game.command("tap " + TEXT);
	}

	// Up into the locker's tile (10,2), then 躲起来.
	void hideFromTheChase()
	{
		walk(UP, 2);
		game.command("wait 1");
		game.command("tap " + HIDE);
	}

	@Test
	public void hidingDarkensAndLeaveFadesBack()
	{
		walk(UP, 8);
		walk(RIGHT, 4);
		assertEquals("要躲进柜子里吗？", world().messageText);
		game.command("wait 1");
		game.command("tap " + HIDE);
		assertEquals(13, StoryMap.state);
		// 离开 answers only once it is dark
		game.command("tap " + LEAVE);
		assertEquals(13, StoryMap.state);
		game.command("wait 2");
		assertEquals(1, world().nearDensity, 0.001f);
		game.command("tap " + LEAVE);
		assertEquals(1, StoryMap.state);
		game.command("wait 2");
		assertEquals(0, world().nearDensity, 0.001f);
		assertFalse(world().chaseOn);
	}

	@Test
	public void theChaseStartsAndHidingLongEnoughEndsIt()
	{
		startChase();
		assertTrue(world().chaseOn);
		assertEquals(20, world().chaseTimeLimit, 0.001f);
		assertTrue(((Music) GameAssets.bgmStreams.get(6)).isPlaying());
		hideFromTheChase();
		assertEquals(13, StoryMap.state);
		assertFalse(((Music) GameAssets.bgmStreams.get(6)).isPlaying());
		// triggerEvent(3) ran the chaser's own event
		assertEquals(1, GameStorage.flags.get("searched"));
		game.command("wait " + (world().waitLimit + 0.5f));
		assertFalse(world().chaseOn);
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
		assertTrue(world().chaseOn);
		for (int i = 0; i < 600 && StoryMap.state != 14; i++)
			game.command("frames 1");
		assertEquals(14, StoryMap.state);
		// 回到标题画面 answers once the picture has faded in
		game.command("tap " + TO_TITLE);
		assertEquals(14, StoryMap.state);
		game.command("wait 2");
		assertEquals(1, world().nearDensity, 0.001f);
		game.command("tap " + TO_TITLE);
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertNull(GameStorage.flags.get("searched"));
	}

	@Test
	public void theEndingScrollsThenSharesAndGoesBackToTheTitle()
	{
		walk(UP, 8);
		walk(LEFT, 12);
		walk(UP, 1);
		assertEquals(15, StoryMap.state);
		game.command("wait 2");
		game.command("tap " + SHARE);
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		game.command("wait 36");
		assertEquals(-45, world().camera.position.y, 0.001f);
		game.command("tap " + SHARE);
		Intent chooser = shadowOf(game.activity).getNextStartedActivity();
		assertNotNull(chooser);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(world().endingText.startsWith("逃出学校\n"));
		assertEquals(world().endingText, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("逃出学校\n你逃出了学校。", send.getStringExtra(Intent.EXTRA_SUBJECT));
		game.command("tap " + ENDING_TO_TITLE);
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
	}

	// The chaser walks tile to tile along free tiles, one axis at a time, and reaches the hero.
	@Test
	public void chasersWalkFreeTilesToTheHero()
	{
		startChase();
		ArrayList collision = world().collisionData;
		for (int i = 0; i < 360 && StoryMap.state == 1; i++) {
			Actor chaser = chaser();
			float x = chaser.position.x;
			float y = chaser.position.y;
			assertTrue(x == Math.round(x) || y == Math.round(y));
			int column = Math.round(x);
			int row = Math.round(world().mapHeight - y);
			assertEquals(0, ((ArrayList) collision.get(row)).get(column));
			game.command("frames 1");
		}
		assertEquals(14, StoryMap.state);
	}

	// A chase waits for the message on screen: it starts once it closes, and a choice holds it.
	@Test
	public void theChaseWaitsWhileAMessageShows()
	{
		walk(UP, 6);
		walk(RIGHT, 4);
		assertTrue(world().chaseStart);
		assertFalse(world().chaseOn);
		game.command("wait 1");
		assertEquals(1, chaser().position.x, 0.001f);
		game.command("tap " + TEXT);
		assertTrue(world().chaseOn);
		walk(UP, 2);
		assertTrue(StoryMap.messageShowing);
		float x = chaser().position.x;
		float y = chaser().position.y;
		game.command("wait 1");
		assertEquals(x, chaser().position.x, 0.001f);
		assertEquals(y, chaser().position.y, 0.001f);
	}

	// Hidden during a chase, the wait is the chase's time left plus 5 to 11 seconds.
	@Test
	public void theHidingWaitIsTheTimeLeftPlusFiveToElevenSeconds()
	{
		startChase();
		walk(UP, 2);
		game.command("wait 1");
		float left = world().chaseTimeLimit - world().chaseTimer;
		game.command("tap " + HIDE);
		float extra = world().waitLimit - left;
		assertTrue(extra >= 5 && extra <= 11);
		game.command("wait " + (world().waitLimit - 1));
		assertTrue(world().chaseOn);
	}

	// "owl" on (1,5) puts 猫头鹰之头 (drawn from an item sprite, direction 11) on (9,1): hiding
	// with it on the map arms a chase that starts when the hero comes out.
	@Test
	public void theOwlsHeadArmsAChaseThatStartsWhenTheHeroComesOut()
	{
		walk(UP, 5);
		walk(LEFT, 12);
		Actor owl = MapDataLoader.findByName("猫头鹰之头", world().charaList);
		assertEquals(11, owl.direction);
		walk(UP, 3);
		walk(RIGHT, 8);
		// checked from (9,2) it stays as it is
		game.command("tap " + UP);
		game.command("tap 9 6.5");
		assertEquals(11, owl.direction);
		game.command("wait 1");
		game.command("tap " + TEXT);
		walk(RIGHT, 1);
		game.command("wait 1");
		game.command("tap " + HIDE);
		assertTrue(world().chaseArmed);
		assertFalse(world().chaseOn);
		game.command("wait 2");
		game.command("tap " + LEAVE);
		assertTrue(world().chaseOn);
		assertEquals(StoryMap.CHASE_LIMIT, world().chaseTimeLimit, 0.001f);
	}
}
