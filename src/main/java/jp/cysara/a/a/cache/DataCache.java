/*
 * Supplies per-map data (tile layers, pass-through layers, collision grids, event tables, event
 * contents, messages, monologues, item data and positions) from up to three tiers: static
 * in-memory maps keyed by the map key, serialized files in the map's storage named by a fixed
 * prefix plus the key, and the MapDataLoader readers that build the data from source. Each keyed
 * getter fills its memory map on first use, so later calls skip storage. The item and position
 * getters have no memory tier and read storage on every call. When a file is missing, the loaded
 * data is serialized back so the next run reads the file directly.
 */
package jp.cysara.a.a.cache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.framework.MapFile;

public class DataCache
{
	/**
	 * Each map is static, keyed by the map key string, and shared by every caller; no method here
	 * removes or replaces an entry once stored, so later changes to a stored file or its source
	 * are not seen while the class stays loaded.
	 */
	public static HashMap mapLayersCache = new HashMap();
	public static HashMap throughLayersCache = new HashMap();
	public static HashMap collisionCache = new HashMap();
	public static HashMap touchEventCache = new HashMap();
	public static HashMap walkEventCache = new HashMap();
	public static HashMap eventContentsCache = new HashMap();
	public static HashMap mapAutoEventCache = new HashMap();
	public static HashMap messageCache = new HashMap();
	public static HashMap monologueCache = new HashMap();
	
	/**
	 * Plain list filled only by addKey, in call order, with duplicates kept.
	 */
	public static ArrayList loadedKeys = new ArrayList();
	
	
	/**
	 * Lookup goes memory cache, then serialized file, then a rebuild from source data that is also
	 * written back as a file. A file that cannot be read is rebuilt from source data too.
	 */
	public static ArrayList getMapLayers(MapFile map, String key)
	{
		ArrayList mapLayers = new ArrayList();
		
		// A null lookup is the miss case; on a hit the method skips storage and goes straight to
		// the copy at the end.
		mapLayers = (ArrayList)DataCache.mapLayersCache.get(key);
		
		if (mapLayers == null)
		{		
			// FileNotFoundException is caught before IOException because it is a subclass; only
			// that case loads from source and writes a file, while the other failures fall through
			// to the rebuild below.
			try
			{		
				// The stored name is the prefix followed by the key, so key "12" reads
				// MAPLAYERSDATA12.
				FileInputStream fis = map.getStorage().openInput("MAPLAYERSDATA" + key);
				// readObject throws before assigning, so after any read failure mapLayers still
				// holds the null from the cache lookup.
				mapLayers = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				mapLayers = MapDataLoader.loadLayers(map, key);
				
				//Create file and write to it
				try
				{
					// Writes under the same prefix-plus-key name the read uses, so a later process
					// reads this file instead of calling the source loader.
					FileOutputStream fos = map.getStorage().openOutput("MAPLAYERSDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(mapLayers);
					os.close();
				}
				catch (IOException io)
				{
					// A failed write is only printed; the loaded layers are still cached and
					// returned.
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			// Reached with null after a corrupt stream, another read error or an unknown class:
			// the layers come from source but are not written back, so the unreadable file stays
			// in storage and a new process takes this path again.
			if (mapLayers == null)
			{
				mapLayers = MapDataLoader.loadLayers(map, key);
			}
			DataCache.mapLayersCache.put(key, mapLayers);
		}
		
		// Hands out a new three-level copy, so a caller may edit tiles without touching the cache;
		// if a copy for key k is edited, the next getMapLayers(map, k) still returns the unedited
		// values.
		return ListUtils.copyNestedInts(mapLayers);
	}
	
	public static ArrayList getThroughLayers(MapFile map, String key)
	{
		ArrayList throughLayers = new ArrayList();
		
		// Same tiers and error handling as getMapLayers, with the THROUGHLAYERSDATA prefix and
		// loadThroughLayers as the source.
		throughLayers = (ArrayList)DataCache.throughLayersCache.get(key);
		
		if (throughLayers == null)
		{		
			try
			{
				FileInputStream fis = map.getStorage().openInput("THROUGHLAYERSDATA" + key);
				throughLayers = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				throughLayers = MapDataLoader.loadThroughLayers(map, key);
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("THROUGHLAYERSDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(throughLayers);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (throughLayers == null)
			{
				throughLayers = MapDataLoader.loadThroughLayers(map, key);
			}
			DataCache.throughLayersCache.put(key, throughLayers);
		}
		
		return ListUtils.copyNestedInts(throughLayers);
	}
	
	public static ArrayList getCollisions(MapFile map, String key)
	{
		ArrayList collisions = new ArrayList();
		
		// Same flow with the COLLISIONDATA prefix; the source is loadIntCsv with the name
		// collision.
		collisions = (ArrayList)DataCache.collisionCache.get(key);
		
		if (collisions == null)
		{		
			try
			{
				FileInputStream fis = map.getStorage().openInput("COLLISIONDATA" + key);
				collisions = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				collisions = MapDataLoader.loadIntCsv(map, key, "collision");
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("COLLISIONDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(collisions);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (collisions == null)
			{
				collisions = MapDataLoader.loadIntCsv(map, key, "collision");
			}
			DataCache.collisionCache.put(key, collisions);
		}
		
		// Collision data is rows of Integers, two levels deep, so it uses copyIntLists rather than
		// the three-level copy the layer getters use.
		return ListUtils.copyIntLists(collisions);
	}
	
	public static ArrayList getTouchEvents(MapFile map, String key)
	{
		ArrayList touchEvents = new ArrayList();

		// From here on, the event and text getters follow the same flow but cache one shared
		// object and return it.
		touchEvents = (ArrayList)DataCache.touchEventCache.get(key);
		
		if (touchEvents == null)
		{		
			try
			{
				FileInputStream fis = map.getStorage().openInput("TOUCHEVENTDATA" + key);
				touchEvents = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				touchEvents = MapDataLoader.loadStringCsv(map, key, "event_touch");
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("TOUCHEVENTDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(touchEvents);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (touchEvents == null)
			{
				touchEvents = MapDataLoader.loadStringCsv(map, key, "event_touch");
			}
			DataCache.touchEventCache.put(key, touchEvents);
		}
		
		// No copy: the caller gets the cached list itself, so any change it makes is seen by every
		// later call for this key.
		return touchEvents;
	}
	
	public static ArrayList getWalkEvents(MapFile map, String key)
	{
		ArrayList walkEvents = new ArrayList();
		
		// Same flow with the WALKEVENTDATA prefix and loadStringCsv with the name event_walk.
		walkEvents = (ArrayList)DataCache.walkEventCache.get(key);
		
		if (walkEvents == null)
		{
			try
			{
				FileInputStream fis = map.getStorage().openInput("WALKEVENTDATA" + key);
				walkEvents = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				walkEvents = MapDataLoader.loadStringCsv(map, key, "event_walk");
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("WALKEVENTDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(walkEvents);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (walkEvents == null)
			{
				walkEvents = MapDataLoader.loadStringCsv(map, key, "event_walk");
			}
			DataCache.walkEventCache.put(key, walkEvents);
		}
		
		return walkEvents;
	}
	
	public static HashMap getEventContents(MapFile map, String key)
	{
		HashMap eventContents = new HashMap();
	
		// Caches a HashMap instead of a list, built by loadEventContents and stored under the
		// EVENTCONTENTSDATA prefix.
		eventContents = (HashMap)DataCache.eventContentsCache.get(key);
		
		if (eventContents == null)
		{		
			try
			{
				FileInputStream fis = map.getStorage().openInput("EVENTCONTENTSDATA" + key);
				eventContents = (HashMap)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				eventContents = MapDataLoader.loadEventContents(map, key);
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("EVENTCONTENTSDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(eventContents);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (eventContents == null)
			{
				eventContents = MapDataLoader.loadEventContents(map, key);
			}
			DataCache.eventContentsCache.put(key, eventContents);
		}
		
		// Returned as is, so entries a caller adds or removes stay in the cache.
		return eventContents;
	}
	
	public static ArrayList getMapAutoEvents(MapFile map, String key)
	{
		ArrayList mapAutoEvents = new ArrayList();

		// The file prefix is MAPAUTOEVENTLIST and the source is loadCsvHeader rather than
		// loadStringCsv.
		mapAutoEvents = (ArrayList)DataCache.mapAutoEventCache.get(key);
		
		if (mapAutoEvents == null)
		{		
			try
			{
				FileInputStream fis = map.getStorage().openInput("MAPAUTOEVENTLIST" + key);
				mapAutoEvents = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				mapAutoEvents = MapDataLoader.loadCsvHeader(map, key, "mapauto");
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("MAPAUTOEVENTLIST" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(mapAutoEvents);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (mapAutoEvents == null)
			{
				mapAutoEvents = MapDataLoader.loadCsvHeader(map, key, "mapauto");
			}
			DataCache.mapAutoEventCache.put(key, mapAutoEvents);
		}
		
		return mapAutoEvents;
	}
	
	public static ArrayList getMessages(MapFile map, String key)
	{
		ArrayList messages = new ArrayList();
		
		// Same flow with the MESSAGEDATA prefix; the list is returned uncopied.
		messages = (ArrayList)DataCache.messageCache.get(key);
		
		if (messages == null)
		{		
			try
			{
				FileInputStream fis = map.getStorage().openInput("MESSAGEDATA" + key);
				messages = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				messages = MapDataLoader.loadStringCsv(map, key, "message");
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("MESSAGEDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(messages);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (messages == null)
			{
				messages = MapDataLoader.loadStringCsv(map, key, "message");
			}
			DataCache.messageCache.put(key, messages);
		}
		
		return messages;
	}
	
	public static ArrayList getMonologues(MapFile map, String key)
	{
		ArrayList monologues = new ArrayList();
		
		// Same flow with the MONOLOGUEDATA prefix; the list is returned uncopied.
		monologues = (ArrayList)DataCache.monologueCache.get(key);
		
		if (monologues == null)
		{
			try
			{
				FileInputStream fis = map.getStorage().openInput("MONOLOGUEDATA" + key);
				monologues = (ArrayList)new ObjectInputStream(fis).readObject();
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				//Load file
				monologues = MapDataLoader.loadStringCsv(map, key, "monologue");
				
				//Create file and write to it
				try
				{
					FileOutputStream fos = map.getStorage().openOutput("MONOLOGUEDATA" + key);
					
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(monologues);
					os.close();
				}
				catch(IOException io)
				{
					io.printStackTrace();
				}
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if (monologues == null)
			{
				monologues = MapDataLoader.loadStringCsv(map, key, "monologue");
			}
			DataCache.monologueCache.put(key, monologues);
		}
		
		return monologues;
	}

	public static HashMap getItemEventContents(MapFile map)
	{
		// Starts as an empty map rather than null, so the isEmpty check at the end works when the
		// read throws before assigning.
		HashMap itemEvents = new HashMap();
		
		// No memory tier and no key: the single ITEMEVENTCONTENTS file is deserialized on every
		// call.
		try
		{
			FileInputStream fis = map.getStorage().openInput("ITEMEVENTCONTENTS");
			itemEvents = (HashMap)new ObjectInputStream(fis).readObject();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			//Load file
			itemEvents = MapDataLoader.loadItemEvents(map);
			
			//Create file and write to it
			try
			{
				FileOutputStream fos = map.getStorage().openOutput("ITEMEVENTCONTENTS");
				
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(itemEvents);
				os.close();
			}
			catch (IOException io)
			{
				io.printStackTrace();
			}
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Empty means either the read failed or the stored map had no entries; either way the map
		// is reloaded from source without writing, so an empty source result is reloaded on each
		// call.
		if (itemEvents.isEmpty())
		{
			itemEvents = MapDataLoader.loadItemEvents(map);
		}
		return itemEvents;
	}
	
	public static ArrayList getItemMessages(MapFile map)
	{
		// Same pattern as getItemEventContents for the single ITEMMESSAGEDATA list, again with no
		// memory tier.
		ArrayList itemEvents = new ArrayList();
		
		try
		{
			FileInputStream fis = map.getStorage().openInput("ITEMMESSAGEDATA");
			itemEvents = (ArrayList)new ObjectInputStream(fis).readObject();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			//Load file
			itemEvents = MapDataLoader.loadItemMessages(map);
			
			//Create file and write to it
			try
			{
				FileOutputStream fos = map.getStorage().openOutput("ITEMMESSAGEDATA");
				
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(itemEvents);
				os.close();
			}
			catch (IOException io)
			{
				io.printStackTrace();
			}
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// An empty list, whether from a failed read or an empty file, triggers a reload from
		// source.
		if (itemEvents.isEmpty())
		{
			itemEvents = MapDataLoader.loadItemMessages(map);
		}
		return itemEvents;
	}
	
	public static ArrayList getPosition(MapFile map, String key, int layerNum)
	{
		ArrayList positions = new ArrayList();
		
		// The whole POSITIONSDATA file for the key is read on every call, although only one
		// layer's entry is returned.
		try
		{		
			FileInputStream fis = map.getStorage().openInput("POSITIONSDATA" + key);
			positions = (ArrayList)new ObjectInputStream(fis).readObject();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			//Load file
			positions = MapDataLoader.loadPositions(map, key);
			
			//Create file and write to it
			try
			{
				FileOutputStream fos = map.getStorage().openOutput("POSITIONSDATA" + key);
				
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(positions);
				os.close();
			}
			catch(IOException io)
			{
				io.printStackTrace();
			}
		}
		catch (IOException e)
		{
			// This method has no separate StreamCorruptedException handler, so a corrupt stream
			// lands here as an IOException.
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// After a failed read, positions is still the initial empty list and is rebuilt from
		// source; layerNum 0 then picks the first entry of the rebuilt list.
		if (positions.isEmpty())
		{
			positions = MapDataLoader.loadPositions(map, key);
		}
		// Throws IndexOutOfBoundsException if layerNum is out of range.
		return (ArrayList)positions.get(layerNum);
	}
	
	public static void addKey(String key)
    {
        // No duplicate check: adding key k twice leaves two k entries.
        DataCache.loadedKeys.add(key);
    }
}
