/*
 * Checks that DataCache's getters recover when stored cache entries hold bytes that do not
 * deserialize, returning what MapDataLoader builds straight from the map's data. The order
 * matters. Junk is written to each named entry first. The in-memory maps are emptied next, so no
 * getter can answer from memory. Only then is each getter compared against a fresh loader call for
 * the map "opschool".
 */
package jp.cysara.a.a.cache;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.cysara.engine.framework.MapFile;
import jp.cysara.game.Games;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h576dp-hdpi")
public class DataCacheTest
{
	/**
	 * A cache file that cannot be read back is rebuilt from the map's data, as a missing one is.
	 */
	@Test
	public void unreadableCacheFilesAreRebuiltFromTheMapData() throws Exception
	{
		MapFile map = Games.launch().activity;
		// Per-map entries are the prefix followed by the map name, so "COLLISIONDATA" becomes the
		// entry "COLLISIONDATAopschool".
		String[] names = { "MAPLAYERSDATA", "THROUGHLAYERSDATA", "COLLISIONDATA", "TOUCHEVENTDATA", "WALKEVENTDATA",
				"EVENTCONTENTSDATA", "MAPAUTOEVENTLIST", "MESSAGEDATA", "MONOLOGUEDATA", "POSITIONSDATA" };
		for (String name : names)
			write(map, name + "opschool");
		// The item entries carry no map name.
		write(map, "ITEMEVENTCONTENTS");
		write(map, "ITEMMESSAGEDATA");
		for (HashMap cache : new HashMap[] { DataCache.mapLayersCache, DataCache.throughLayersCache, DataCache.collisionCache,
				DataCache.touchEventCache, DataCache.walkEventCache, DataCache.eventContentsCache, DataCache.mapAutoEventCache,
				DataCache.messageCache, DataCache.monologueCache })
			cache.clear();

		// assertEquals uses the returned collections' equals, so the cache's result must match the
		// loader's by content, not by identity.
		assertEquals(MapDataLoader.loadLayers(map, "opschool"), DataCache.getMapLayers(map, "opschool"));
		assertEquals(MapDataLoader.loadThroughLayers(map, "opschool"), DataCache.getThroughLayers(map, "opschool"));
		assertEquals(MapDataLoader.loadIntCsv(map, "opschool", "collision"), DataCache.getCollisions(map, "opschool"));
		assertEquals(MapDataLoader.loadStringCsv(map, "opschool", "event_touch"), DataCache.getTouchEvents(map, "opschool"));
		assertEquals(MapDataLoader.loadStringCsv(map, "opschool", "event_walk"), DataCache.getWalkEvents(map, "opschool"));
		assertEquals(MapDataLoader.loadEventContents(map, "opschool"), DataCache.getEventContents(map, "opschool"));
		assertEquals(MapDataLoader.loadCsvHeader(map, "opschool", "mapauto"), DataCache.getMapAutoEvents(map, "opschool"));
		assertEquals(MapDataLoader.loadStringCsv(map, "opschool", "message"), DataCache.getMessages(map, "opschool"));
		assertEquals(MapDataLoader.loadStringCsv(map, "opschool", "monologue"), DataCache.getMonologues(map, "opschool"));
		// Only the entry at index 0 of the loaded positions is compared.
		assertEquals(MapDataLoader.loadPositions(map, "opschool").get(0), DataCache.getPosition(map, "opschool", 0));
		assertEquals(MapDataLoader.loadItemEvents(map), DataCache.getItemEventContents(map));
		assertEquals(MapDataLoader.loadItemMessages(map), DataCache.getItemMessages(map));
	}

	static void write(MapFile map, String name) throws Exception
	{
		OutputStream out = map.getStorage().openOutput(name);
		// These are plain text bytes, not a serialized object. Closing the stream completes the
		// write before any getter reads the entry.
		out.write("not a serialized object".getBytes("UTF-8"));
		out.close();
	}
}
