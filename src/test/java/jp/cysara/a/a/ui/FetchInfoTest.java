/*
 * Launches the game against a local InfoServer that answers with a given reply text. It then
 * checks what GameActivity took from that reply: the status code, the ad refresh rate and the
 * image names. Each test must call launchWith before stopServer runs, since the server field is
 * only set there.
 */
package jp.cysara.a.a.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.stubs.InfoServer;
import jp.cysara.stubs.StartDriver;

/**
 * The ad-info fetch MT makes at launch, against the info server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class FetchInfoTest
{
	// The labels the reply carries, from the same escapes as FetchInfoTask's.
	static final String RATE = "\u5e7f\u544a\u66f4\u65b0\u9891\u7387:";
	static final String IMAGE = "\u56fe\u50cf:";

	InfoServer server;

	GameActivity launchWith(String reply) throws Exception
	{
		Path file = Files.createTempFile("reply", ".txt");
		Files.write(file, reply.getBytes(StandardCharsets.UTF_8));
		// The port comes from the infoPort system property; Integer.parseInt throws
		// NumberFormatException when that property is not set.
		server = new InfoServer(Integer.parseInt(System.getProperty("infoPort")), file);
		StartDriver game = new StartDriver();
		game.start();
		return game.activity;
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void launchReadsRateAndImages() throws Exception
	{
		// Three names, each followed by a comma; the second and third land in their own fields.
		GameActivity activity = launchWith(RATE + "30\n" + IMAGE + "a.png,b.png,c.png,\n");

		assertEquals(200, activity.infoStatusCode);
		assertEquals(30, activity.adRefreshRate);
		assertEquals("b.png", activity.adImageSecond);
		assertEquals("c.png", activity.adImageThird);
	}

	@Test
	public void aReplyCutShortKeepsWhatWasReadBeforeIt() throws Exception
	{
		// Only two names, the last without a comma: the first is kept and the second stays null.
		GameActivity activity = launchWith(RATE + "45\n" + IMAGE + "a.png,b.png\n");

		assertEquals(45, activity.adRefreshRate);
		assertEquals("a.png", activity.adImageFirst);
		assertNull(activity.adImageSecond);
	}
}
