/*
 * Exercises GameStorage's static state directly, without the game driver. Each test starts from
 * init on a set-up Robolectric activity, writes through the save, name, time, date and settings
 * calls, and reads the values back through reload, loadSlot and the getters. Because every value
 * lives in static fields, the tests see only what setUp and their own calls leave behind.
 */
package jp.cysara.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.cysara.a.a.cache.MapEntry;

@RunWith(RobolectricTestRunner.class)
public class GameStorageTest
{
	@Before
	public void setUp()
	{
		// Runs before every test. settingsRoundTripAndDefaults later calls init again on the same
		// GameStorage.activity to reread what it saved.
		GameStorage.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void slotKeepsFlagsItemsAndEntryAndTakesNewTableFlags()
	{
		GameStorage.flags.put("sbpower", 1);
		GameStorage.flags.remove("note1");
		((SaveSlot) GameStorage.items.get(1)).exists = true;
		ArrayList links = new ArrayList();
		// Slot 3 is saved with the flags as they were just changed: sbpower is 1 and note1 is
		// removed.
		GameStorage.saveSlot(3, new MapEntry("opschool", "ophall", links, 2, 5, "", true, true, false, true));

		// reload puts sbpower back to the table's 0. The 1 seen after loadSlot can therefore only
		// come from slot 3.
		GameStorage.reload();
		assertEquals(0, GameStorage.flags.get("sbpower"));
		MapEntry entry = GameStorage.loadSlot(3);

		assertEquals("ophall", entry.label);
		assertEquals(5f, entry.y, 0);
		assertTrue(entry.locked);
		assertEquals(1, GameStorage.flags.get("sbpower"));
		// a flag the save lacks comes back from the table
		assertEquals(1, GameStorage.flags.get("note1"));
		assertTrue(((SaveSlot) GameStorage.items.get(1)).exists);
		assertEquals(1, GameStorage.itemIndexByName.get(((SaveSlot) GameStorage.items.get(1)).label));
	}

	@Test
	public void emptySlotLoadsNothing()
	{
		GameStorage.flags.put("sbpower", 1);
		// Slot 7 was never saved, so loadSlot gives null and leaves the current flags alone;
		// sbpower stays 1.
		assertEquals(null, GameStorage.loadSlot(7));
		assertEquals(1, GameStorage.flags.get("sbpower"));
	}

	@Test
	public void namesTimeAndDateAreKeptPerSlot()
	{
		GameStorage.saveUserName(2, "山田", "太郎");
		GameStorage.saveTotalTime(2, 125);
		GameStorage.stampSaveDate(2);

		assertEquals("山田 太郎", GameStorage.getUserFullName(2));
		// An unsaved slot's full name reads as three spaces, and its total time reads as 0.
		// loadUserName on that slot sets the last name to a single space.
		assertEquals("   ", GameStorage.getUserFullName(4));
		assertEquals(125, GameStorage.getTotalTime(2));
		assertEquals(0, GameStorage.getTotalTime(4));
		assertTrue(GameStorage.getSaveDate(2).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		GameStorage.loadUserName(4);
		assertEquals(" ", GameStorage.userLastName);
	}

	@Test
	public void settingsRoundTripAndDefaults()
	{
		assertEquals(9, GameStorage.settingValues.size());
		assertEquals(5.25f, (Float) GameStorage.settingValues.get(0), 0);

		// The third argument is a comma-separated list with a trailing comma. After init it
		// replaces the nine defaults with three values: 1.5, 2 and 3.25.
		GameStorage.saveSettings(0.0f, 0.05f, "1.5f,2f,3.25f,");
		GameStorage.init(GameStorage.activity);

		assertEquals(0.0f, GameStorage.soundVolume, 0);
		assertEquals(0.05f, GameStorage.charSpeed, 0);
		assertEquals(3, GameStorage.settingValues.size());
		assertEquals(3.25f, (Float) GameStorage.settingValues.get(2), 0);
		assertFalse(GameStorage.settingValues.contains(5.25f));
	}
}
