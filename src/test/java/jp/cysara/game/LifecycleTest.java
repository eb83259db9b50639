package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.font.Texture;
import jp.cysara.stubs.StartDriver;

/**
 * Pause and resume (MT.onPause, the surface made again, GameAssets.reload, TitleScene's texture)
 * and the music through Audio and Music, with the volume the settings store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class LifecycleTest
{
	StartDriver game;

	@Before
	public void start() throws Exception
	{
		game = Games.launch();
	}

	/**
	 * The line of the driver's show that starts with the label, without the label.
	 */
	String shown(String label)
	{
		// Only the first line whose trimmed text starts with the label counts.
		for (String line : Games.show(game).split("\n"))
			if (line.trim().startsWith(label))
				return line.trim().substring(label.length()).trim();
		throw new AssertionError("show printed no " + label);
	}

	// A new game, then down to the wall and right to (9,10): button B checks the radio below him,
	// which plays tracks 0 and 1 (opschool's "radio").
	void newGameToTheRadio()
	{
		game.command("tap " + Games.NEW_GAME);
		Games.startGame(game);
		Games.walk(game, Games.DOWN, 12);
		Games.walk(game, Games.RIGHT, 3);
		game.command("tap " + Games.DOWN);
		game.command("tap " + Games.B);
		game.command("wait 2");
	}

	@Test
	public void pauseDuringPlayPausesTheMusicAndResumeReloadsTheTexturesAndPlaysItAgain()
	{
		newGameToTheRadio();
		// Only the start is fixed; the rest of the line may differ between runs.
		assertTrue(shown("bgm:").startsWith("10 tracks, playing [0, 1] "));
		game.command("pause");
		// While paused nothing plays, and bgmPaused remembers tracks 0 and 1 for the resume.
		assertEquals("10 tracks, playing [] (GameAssets.bgmPlaying [0, 1], bgmPaused [0, 1])", shown("bgm:"));
		// 3 s paused, longer than a 2 s track, to show that paused tracks are not left to end.
		game.command("wait 3");
		game.command("resume");
		game.command("frames 5");
		assertEquals("10 tracks, playing [0, 1] (GameAssets.bgmPlaying [0, 1], bgmPaused [])", shown("bgm:"));
		// a new GL context holds the five shared textures again
		assertTrue(shown("GL context").matches("\\d+: 5 textures alive \\[1, 2, 3, 4, 5\\] \\(generated 5, deleted 0\\)"));
	}

	@Test
	public void theTitleFreesItsTextureOnPauseAndBuildsItAgainOnResume()
	{
		TitleScene title = (TitleScene) game.activity.getCurrentScreen();
		Texture before = title.titleImage;
		// On the title, 6 textures are alive: the five shared ones plus the title image, which the
		// pause frees.
		assertTrue(shown("GL context").contains(": 6 textures alive"));
		game.command("pause");
		assertTrue(shown("GL context").contains(": 5 textures alive"));
		game.command("resume");
		game.command("frames 5");
		assertTrue(shown("GL context").matches("\\d+: 6 textures alive \\[1, 2, 3, 4, 5, 6\\] .*"));
		// The resume builds a new Texture object rather than reusing the old one.
		assertNotSame(before, title.titleImage);
	}

	@Test
	public void withTheVolumeAtZeroInTheSettingsNothingPlays()
	{
		game.command("tap 5.5 7.5");
		game.command("down 5.625 14");
		game.command("frames 2");
		// Dragged to x -1, past the screen's left edge, so the volume goes as low as it can, to 0.
		game.command("drag -1 14");
		game.command("frames 2");
		game.command("up -1 14");
		game.command("frames 2");
		game.command("tap 8.5 16.75");
		assertEquals(0.0f, GameStorage.soundVolume, 0.0f);
		newGameToTheRadio();
		assertEquals("10 tracks, playing [] (GameAssets.bgmPlaying [], bgmPaused [])", shown("bgm:"));
		game.command("pause");
		game.command("resume");
		game.command("frames 5");
		assertEquals("10 tracks, playing [] (GameAssets.bgmPlaying [], bgmPaused [])", shown("bgm:"));
	}

	@Test
	public void aTrackThatHasEndedIsNotPlayedAgainOnResume()
	{
		GameAssets.playBgm(0, false);
		GameAssets.playBgm(7, true);
		// each track lasts 2 s on the host: 0 ends, 7 loops
		game.command("wait 3");
		game.command("pause");
		game.command("resume");
		game.command("frames 5");
		// bgmPlaying still lists 0, but only the looping 7 plays again after the resume.
		assertEquals("10 tracks, playing [7] (GameAssets.bgmPlaying [0, 7], bgmPaused [])", shown("bgm:"));
	}
}
