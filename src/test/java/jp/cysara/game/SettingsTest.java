/*
 * Opens the settings screen from the title and drives its controls through StartDriver touches,
 * checking the screen fields and what GameStorage keeps. The expected values fit volume = (knob x
 * − 0.625) / 10 and char speed = (knob x − 0.625) × 0.025, so x 5.625 is 0.5 and x 1.625 is 0.025.
 * Preferences are checked after reset and after leaving, and a restart shows the saved values,
 * including a moved pad knob, being read back.
 */
package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.a.a.geometry.Collision;
import jp.cysara.a.a.geometry.Vec2;
import jp.cysara.stubs.StartDriver;

/**
 * The settings screen (KeyLayoutScreen), opened with 设定 on the title: the sliders, 重置, 返回 with
 * the pad a new game then uses, and the compact layout's knobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class SettingsTest
{
	static final float EPSILON = 0.001f;

	StartDriver game;

	@Before
	public void start() throws Exception
	{
		game = Games.launch();
		game.command("tap 5.5 7.5");
	}

	/**
	 * This cast holds only while the settings screen is current.
	 */
	KeyLayoutScreen settings()
	{
		return (KeyLayoutScreen) game.activity.getCurrentScreen();
	}

	/**
	 * A press, drag and release with two frames after each, so every touch phase is processed
	 * before the next.
	 */
	void slide(float fromX, float toX, float y)
	{
		game.command("down " + fromX + " " + y);
		game.command("frames 2");
		game.command("drag " + toX + " " + y);
		game.command("frames 2");
		game.command("up " + toX + " " + y);
		game.command("frames 2");
	}

	String vibrations()
	{
		// Pulls the text after "vibrations:" from the driver's state dump.
		return Games.show(game).replaceAll("(?s).*  vibrations: ([^\n]*)\n.*", "$1");
	}

	@Test
	public void theVolumeSliderStoresTheVolumeOnReleaseAndStopsAtItsEnds()
	{
		// While the finger is down the stored volume stays 0.5; only the release at x 3.125 stores
		// 0.25.
		game.command("down 5.625 14");
		game.command("frames 2");
		game.command("drag 3.125 14");
		game.command("frames 2");
		assertEquals(0.5f, GameStorage.soundVolume, EPSILON);
		game.command("up 3.125 14");
		game.command("frames 2");
		assertEquals(0.25f, GameStorage.soundVolume, EPSILON);

		// Dragging past either end clamps the knob, here at 10.625 for 1.0 and at the low end for
		// 0.0.
		slide(3f, 15f, 14);
		assertEquals(10.625f, settings().volume, EPSILON);
		assertEquals(1.0f, GameStorage.soundVolume, EPSILON);
		slide(5f, -3f, 14);
		assertEquals(0.0f, GameStorage.soundVolume, EPSILON);
	}

	@Test
	public void resetPutsTheDefaultsBackAndSavesThem()
	{
		slide(5.625f, 8.625f, 14);
		slide(1.625f, 4.625f, 11);
		game.command("tap 2.75 16.75");
		assertEquals(5.625f, settings().volume, EPSILON);
		assertEquals(1.625f, settings().speed, EPSILON);
		assertEquals(0.5f, GameStorage.prefs.getFloat("SOUNDVOLUME", -1), EPSILON);
		assertEquals(0.025f, GameStorage.prefs.getFloat("CHARSPEED", -1), EPSILON);
		// Nine pad values are saved, and the fifth and sixth are button A's x and y (10, 1.5).
		assertEquals("5.25f,5.25f,3f,2f,10f,1.5f,3f,9f,6.5f,", GameStorage.prefs.getString("SETTINGSVALUES", null));
	}

	@Test
	public void backSavesTheSettingsAndANewGamesPadUsesThemAfterARestartToo()
	{
		slide(5.625f, 3.125f, 14);
		slide(1.625f, 2.625f, 11);
		// the compact layout: button A (knob 2, at 10, 1.5) is held a second and moved to 8, 9
		game.command("tap 5.6 8.5");
		game.command("down 10 1.5");
		game.command("wait 1.1");
		game.command("drag 8 9");
		game.command("frames 2");
		game.command("up 8 9");
		game.command("frames 2");
		game.command("tap 2.75 12.25");
		game.command("tap 8.5 16.75");
		assertTrue(game.activity.getCurrentScreen() instanceof TitleScene);
		assertEquals(0.25f, GameStorage.prefs.getFloat("SOUNDVOLUME", -1), EPSILON);
		assertEquals(0.05f, GameStorage.prefs.getFloat("CHARSPEED", -1), EPSILON);

		game.command("tap " + Games.NEW_GAME);
		Games.startGame(game);
		StoryMap world = Games.world(game);
		// The old place at (10, 1.5) no longer presses A, and the new one at (8, 9) does.
		game.command("down 10 1.5");
		game.command("frames 2");
		assertFalse(world.buttonAPressed);
		game.command("up 10 1.5");
		game.command("down 8 9");
		game.command("frames 2");
		assertTrue(world.buttonAPressed);
		game.command("up 8 9");

		// After the restart, the stored volume, speed and the list with 8, 9 in place of 10, 1.5
		// come back from preferences.
		game.command("restart");
		game.command("frames 60");
		assertEquals(0.25f, GameStorage.soundVolume, EPSILON);
		assertEquals(0.05f, GameStorage.charSpeed, EPSILON);
		assertEquals(Arrays.asList(5.25f, 5.25f, 3f, 2f, 8f, 9f, 3f, 9f, 6.5f), GameStorage.settingValues);
	}

	@Test
	public void aKnobHeldASecondVibratesFollowsTheFingerAndAPinchResizesIt()
	{
		game.command("tap 5.6 8.5");
		assertTrue(settings().compact);
		vibrations();
		game.command("down 9 6.5");
		// After 0.9 s the knob does not move yet and nothing vibrates; 0.2 s more passes one
		// second, which gives a 100 ms vibration and lets the knob follow.
		game.command("wait 0.9");
		game.command("drag 5 12");
		game.command("frames 2");
		assertEquals("none", vibrations());
		assertEquals(9f, settings().knob3X, EPSILON);
		game.command("wait 0.2");
		assertEquals("100 ms", vibrations());
		game.command("drag 4 14");
		game.command("frames 2");
		assertEquals(4f, settings().knob3X, 0.05f);
		assertEquals(14f, settings().knob3Y, 0.05f);
		game.command("up 4 14");
		game.command("frames 2");
		assertTrue(Collision.contains(settings().knob3, new Vec2(4, 14)));

		// a second finger spreads 2 units further from the first: the knob grows by about 2
		game.command("down 4 14");
		game.command("frames 2");
		game.command("down 4 12 1");
		game.command("frames 2");
		game.command("drag 4 10 1");
		game.command("frames 2");
		game.command("up 4 10 1");
		game.command("frames 2");
		game.command("up 4 14");
		game.command("frames 2");
		assertEquals(5f, settings().knob3Size, 0.05f);
		// The knob's collision rectangle is resized with it, so its width equals the new size.
		assertEquals(settings().knob3Size, settings().knob3.width, EPSILON);
	}
}
