/*
 * Keeps game state in static fields shared across the app: a flag table mapping names to integers
 * and an item list, both seeded from CSV assets, plus settings and per-slot metadata held in
 * private shared preferences. init must run first, because every other method reads activity,
 * prefs or prefsEditor. Saving a slot serializes the current flags, the items and a
 * caller-supplied MapEntry into three private files keyed by slot number. Loading reads them back
 * and merges them with the current CSV tables, so entries added to the assets later still appear.
 * I/O and deserialization errors are printed and otherwise ignored.
 */
package jp.cysara.game;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import jp.cysara.a.a.cache.MapEntry;
import jp.cysara.a.a.cache.TextUtil;

public class GameStorage {
	/**
	 * Set only at the end of init; nothing in this class reads it.
	 */
	public static boolean initialized = false;
	
	public static Activity activity;
	public static SharedPreferences prefs;
	/**
	 * Shared by every setter below, and each setter commits straight away, so every save is
	 * written synchronously.
	 */
	public static SharedPreferences.Editor prefsEditor;

	/**
	 * Maps a flag name to an Integer; loadSlot replaces the whole map with the deserialized one.
	 */
	public static HashMap flags;
	public static HashMap itemMap;
	/**
	 * Holds SaveSlot entries in CSV line order; itemNamesByIndex and itemIndexByName map positions
	 * in this list to labels and back, and are rebuilt each time the list is reloaded.
	 */
	public static ArrayList items;
	public static ArrayList itemMessages;
	public static String userLastName;
	public static String userFirstName;
	public static float soundVolume;
	public static float charSpeed;
	public static HashMap itemNamesByIndex;
	public static HashMap itemIndexByName;
	/**
	 * Holds the Floats parsed from the comma-separated SETTINGSVALUES string.
	 */
	public static ArrayList settingValues;

	/**
	 * prefs must be assigned before the float reads and loadSettings, and activity before the two
	 * CSV loaders.
	 */
	public static void init(Activity act) {
		activity = act;
		prefs = activity.getSharedPreferences("pref", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		flags = loadFlagTable();
		items = loadItems();
		soundVolume = prefs.getFloat("SOUNDVOLUME", 0.5f);
		charSpeed = prefs.getFloat("CHARSPEED", 0.025f);

		loadSettings();
		
		initialized = true;
	}
	
	public static void saveVersionData(String versionData) {
		prefsEditor.putString("VERSION_DATA", versionData);
		prefsEditor.commit();
	}
	
	public static String getVersionData() {
		return prefs.getString("VERSION_DATA", "0");
	}
	
	/**
	 * Each line is "name,value": the name is the text before the first comma, and everything after
	 * it is parsed as an int, so "door,1" stores door=1. A line without a comma makes substring(0,
	 * -1) throw, and a non-numeric value throws NumberFormatException; neither is caught here. On
	 * a duplicate name, the later line wins.
	 */
	public static HashMap loadFlagTable() {
		HashMap flags = new HashMap();
		try {
			InputStream is = activity.getAssets().open("event/flag.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				String name = null;
				int valueStart;
				int a = line.indexOf(",");
				name = line.substring(0, a);
				valueStart = a + 1;
				
				// A line that starts with a comma has an empty name and is skipped without parsing
				// its value.
				if (!name.equals("")) {
					flags.put(name, Integer.parseInt(line.substring(valueStart)));
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return flags;
	}
	
	/**
	 * Fields 0 to 4 become SaveSlot's label, a boolean (true only for "true", ignoring case), an
	 * int, a text and a last string. "a,,b" splits into "a", "" and "b", but a trailing comma adds
	 * no empty field, so a line needs five fields or get(4) throws. This also rebuilds both index
	 * maps as a side effect.
	 */
	public static ArrayList loadItems() {
		ArrayList itemList = new ArrayList();
		try {
			InputStream is = activity.getAssets().open("event/item.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				ArrayList data = new ArrayList();
				int fi = 0;
				// split the line on commas; the last field runs to the end of the line
				while (fi < line.length()) {
					int a = line.indexOf(",", fi);
					if (a == -1) {
						a = line.length();
					}

					data.add(line.substring(fi, a));
					fi = a + 1;
				}

				// A field holding the two characters backslash and n is passed through
				// TextUtil.replaceAll with a real newline. Field 3 must exist, or get(3)
				// throws.
				if (((String) data.get(3)).indexOf("\\n") != -1) {
					data.set(3, TextUtil.replaceAll((String) data.get(3), "\\n", "\n"));
				}
				itemList.add(new SaveSlot((String) data.get(0), Boolean.parseBoolean((String) data.get(1)), Integer.parseInt((String) data.get(2)), (String) data.get(3), (String) data.get(4)));	
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// When two lines share a label, itemIndexByName keeps the later index.
		GameStorage.itemNamesByIndex = new HashMap();
		GameStorage.itemIndexByName = new HashMap();
		for (int i = 0; i < itemList.size(); i++) {
			itemNamesByIndex.put(i, ((SaveSlot) itemList.get(i)).label);
			itemIndexByName.put(((SaveSlot) itemList.get(i)).label, i);
		}
		
		return itemList;
	}

	/**
	 * The three reads are independent: a failure skips only its own part, and the method returns
	 * null when the MapEntry file can't be read.
	 */
	public static MapEntry loadSlot(int slotNumber) {		
		MapEntry slotContent = null;
		
		try {
		    FileInputStream inFile = activity.openFileInput("FLAG_DATA_" + slotNumber);
		    ObjectInputStream inObj = new ObjectInputStream(inFile);
		    // If the read fails before this assignment, the flags already in memory stay.
		    flags = (HashMap) inObj.readObject();
		    inObj.close();
		    // add flags from the table that the saved data does not have yet
		    HashMap tempFlags = loadFlagTable();
		    Set set = tempFlags.keySet();
		    for (Object key : set) {
		    	if (flags.get(key) == null) {
		        	flags.put(key, tempFlags.get(key));
		    	}
		    }
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (StreamCorruptedException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		}
		
		try {
	        FileInputStream inFile = activity.openFileInput("ITEM_DATA_" + slotNumber);
	        ObjectInputStream inObj = new ObjectInputStream(inFile);
	        items = (ArrayList) inObj.readObject();
	        inObj.close();
	        
	        // reload item definitions from the table, keeping the saved states
	        HashMap tempItems = new HashMap();
	        for (int i = 0; i < items.size(); i++) {
	        	tempItems.put(((SaveSlot) items.get(i)).label, ((SaveSlot) items.get(i)).exists);
	        }
	        items = loadItems();
	        for (int i = 0; i < items.size(); i++) {
	        	if (tempItems.get(((SaveSlot) items.get(i)).label) != null) {
	        		((SaveSlot) items.get(i)).exists = (Boolean) tempItems.get(((SaveSlot) items.get(i)).label);
	        	}
	        }
	        itemNamesByIndex = new HashMap();
	        itemIndexByName = new HashMap();
	        for (int i = 0; i < items.size(); i++) {
	        	itemNamesByIndex.put(i, ((SaveSlot) items.get(i)).label);
	        	itemIndexByName.put(((SaveSlot) items.get(i)).label, i);
	        }
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (StreamCorruptedException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
		
	    try {
	        // This name has no underscore before the slot number (slot 2 gives "SAVE_NUMBER2"),
	        // and it must match the name used in saveSlot.
	        FileInputStream inFile = activity.openFileInput("SAVE_NUMBER" + slotNumber);
	        ObjectInputStream inObj = new ObjectInputStream(inFile);
	        slotContent = (MapEntry) inObj.readObject();
	        inObj.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (StreamCorruptedException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
	    
	    return slotContent;
	}
	
	/**
	 * Each file is overwritten separately, and a failed write doesn't stop the others, so a slot
	 * can end up holding files from different saves.
	 */
	public static void saveSlot(int slotNumber, MapEntry slotContent) {
	    try {
	        FileOutputStream outFile = activity.openFileOutput("FLAG_DATA_" + slotNumber, Activity.MODE_PRIVATE);
	        ObjectOutputStream outObj = new ObjectOutputStream(outFile);
	        outObj.writeObject(flags);
	        outObj.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    try {
	        FileOutputStream outFile = activity.openFileOutput("ITEM_DATA_" + slotNumber, Activity.MODE_PRIVATE);
	        ObjectOutputStream outObj = new ObjectOutputStream(outFile);
	        outObj.writeObject(items);
	        outObj.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		
	    try {
	        FileOutputStream outFile = activity.openFileOutput("SAVE_NUMBER" + slotNumber, Activity.MODE_PRIVATE);
	        ObjectOutputStream outObj = new ObjectOutputStream(outFile);
	        outObj.writeObject(slotContent);
	        outObj.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * The string is stored as given; settingValues is not reparsed until loadSettings runs again.
	 */
	public static void saveSettings(float volume, float charSpeed, String settingsValues) {
		soundVolume = volume;
		GameStorage.charSpeed = charSpeed;
		prefsEditor.putFloat("SOUNDVOLUME", volume);
		prefsEditor.putFloat("CHARSPEED", charSpeed);
		prefsEditor.putString("SETTINGSVALUES", settingsValues);
		prefsEditor.commit();
	}
	
	/**
	 * Only values followed by a comma are parsed, and any text after the last comma is ignored.
	 * The default string yields nine floats, while "1f,2f" yields only 1.0. Float.parseFloat
	 * accepts the f suffix.
	 */
	public static void loadSettings(){ 
		settingValues = new ArrayList();
		String values = prefs.getString("SETTINGSVALUES", "5.25f,5.25f,3f,2f,10f,1.5f,3f,9f,6.5f,");
		int start = 0;
		int index;
		while (values.indexOf(",", start) != -1) {
			index = values.indexOf(",", start);
			if (index == -1) {
				index = values.length();
			}
			float value = Float.parseFloat(values.substring(start, index));
			settingValues.add(value);
			
			start = index + 1;
		}
	}	
	
	/**
	 * Sets the in-memory name fields as well as the slot-suffixed keys.
	 */
	public static void saveUserName(int slotNumber, String userLastName, String userFirstName) {
		GameStorage.userLastName = userLastName;
		prefsEditor.putString("USERLASTNAME" + slotNumber, userLastName);
		prefsEditor.commit();
		GameStorage.userFirstName = userFirstName;
		prefsEditor.putString("USERFIRSTNAME" + slotNumber, userFirstName);
		prefsEditor.commit();
	}
	
	public static void loadUserName(int slotNumber) {
		// Missing keys give a single space.
		userLastName = prefs.getString("USERLASTNAME" + slotNumber, " ");
		userFirstName = prefs.getString("USERFIRSTNAME" + slotNumber, " ");
	}
	
	/**
	 * Reads prefs without touching the static fields; for an unsaved slot it returns three spaces.
	 */
	public static String getUserFullName(int slotNumber) {
		String userLastName = prefs.getString("USERLASTNAME" + slotNumber, " ");
		String userFirstName = prefs.getString("USERFIRSTNAME" + slotNumber, " ");
		return userLastName + " " + userFirstName;
	}
	
	public static void saveTotalTime(int slotNumber, long totalTime) {
		prefsEditor.putLong("TOTAL_TIME_" + slotNumber, totalTime);
		prefsEditor.commit();
	}
	
	public static long getTotalTime(int slotNumber) {
		// Returns 0 for a slot that has never been saved.
		return prefs.getLong("TOTAL_TIME_" + slotNumber, 0);
	}
	
	public static void stampSaveDate(int slotNumber) {
	    long date = System.currentTimeMillis();
	    // Stored as already formatted text (year/month/day, then a 24-hour hour and minutes), so
	    // reading it back needs no parsing.
	    String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE).format(new Date(date));
		prefsEditor.putString("SAVEDATE" + slotNumber, dateString);
		prefsEditor.commit();
	}
	
	public static String getSaveDate(int slotNumber) {
		return prefs.getString("SAVEDATE" + slotNumber, " ");
	}

	/**
	 * Resets flags and items, with their index maps, to the CSV tables; settings and names stay as
	 * they are.
	 */
	public static void reload() {
		flags = loadFlagTable();
		items = loadItems();
	}

}
