/*
 * Loads and holds the game's shared textures, sprite tables, font and audio as static fields, and
 * plays background music and sound effects from them. load first creates the textures, then
 * compares the installed package version with the stored one. On a mismatch it builds the map
 * tables and every sprite table from fixed rectangles on the textures, deletes per-map data files,
 * and serializes each table to its own storage file; otherwise it reads those tables back through
 * the matching load helpers. Both paths then build the font, music streams, sounds and controller
 * sprites, fill GameStorage's item tables, set loaded and remove the loading views. The music
 * methods keep bgmPlaying and bgmPaused as flag lists parallel to bgmStreams, and each of them
 * acts only while GameStorage.soundVolume is above zero.
 */
package jp.cysara.game;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.framework.Audio;
import jp.cysara.engine.framework.Music;
import jp.cysara.engine.framework.Sound;
import jp.cysara.a.a.cache.DataCache;
import jp.cysara.font.FontRenderer;
import jp.cysara.font.FrameSource;
import jp.cysara.font.Glyph;
import jp.cysara.font.Texture;
import jp.cysara.a.a.ui.GameActivity;

/**
 * Android lint's advice to replace Integer-keyed HashMaps with SparseArray is silenced here;
 * mapNames is such a map, keyed by map index.
 */
@SuppressLint("UseSparseArrays")
public class GameAssets
{
	/**
	 * Set to true only on the last state change of load, after every table, stream and sound
	 * exists; an exception anywhere earlier in load leaves it false.
	 */
	public static boolean loaded = false;

	public static FontRenderer fontData;
	public static Texture fontImage;

	/**
	 * Seven 8 by 8 sprites cut from tipsImage, built on a rebuild and read back from the file
	 * named by filtersKey otherwise.
	 */
	public static ArrayList filterSprites;

	public static Texture gameOverImage;
	public static Glyph gameOverSprite;

	/**
	 * Assigned near the end of load from the controller texture, so it is null until load has got
	 * that far.
	 */
	public static FrameSource cursorAnim;
	public static Texture controllerImage;
	public static Glyph controllerPad;
	public static Glyph buttonOne;
	public static Glyph buttonTwo;
	public static Glyph buttonThree;
	public static Glyph buttonFour;
	public static Glyph sliderTrack;
	public static Glyph sliderTrackEnd;
	public static Glyph sliderKnob;

	public static Texture graphicsImage;
	/**
	 * Keyed by a character name alone for a 170 by 240 region, or by the name followed by a mood
	 * word for a 170 by 100 region below it.
	 */
	public static HashMap graphics;
	/**
	 * Integer map index to map asset folder name; mapIndexes holds the same pairs the other way
	 * round, and both are built from one folder listing.
	 */
	public static HashMap mapNames;
	// Set by a save helper whose write fails, so the rebuild does not store the version.
	static boolean cacheWriteFailed;
	/**
	 * Folder name to Integer index, the reverse of mapNames; the two must be built together or
	 * their indexes disagree.
	 */
	public static HashMap mapIndexes;
	/**
	 * The texture that every map, item, UI and character sprite table is cut from.
	 */
	public static Texture tipsImage;
	/**
	 * An empty glyph at position 0 followed by 369 grid tiles, 370 entries in all.
	 */
	public static ArrayList mapTips;
	/**
	 * A mixed list of Glyph and FrameSource objects; the position of an entry is its id.
	 */
	public static ArrayList itemTips;
	/**
	 * Character name to an ArrayList of four FrameSource objects, one per sprite row.
	 */
	public static HashMap charaTips;
	public static ArrayList uiTips;
	public static ArrayList uiAnimTips;

	/**
	 * Each key string is the name of the storage file one serialized table is written to and read
	 * from; renaming a key while the stored version is unchanged makes the next load look for a
	 * file that the last rebuild never wrote.
	 */
	public static String mapNumberKey = "MAPNUMBERKEY";
	public static String mapNameKey = "MAPNAMEKEY";
	public static String mapTipsKey = "MAPTIPS";
	public static String itemTipsKey = "ITEMTIPS";
	public static String lightTipsKey = "LIGHTTIPS";
	public static String charaTipsKey = "CHARATIPS";
	public static String uiTipsKey = "UITIPS";
	public static String uiAnimTipsKey = "UIANIMTIPS";
	public static String graphicsKey = "GRAPHICS";
	public static String nearGraphicsKey = "NEARGRAPHICS";
	public static String fontKey = "FONT";
	public static String filtersKey = "FILTERS";
	public static String bgmKey = "BGM";
	public static String soundsKey = "SOUNDS";

	/**
	 * Sound id to Sound; load adds a fixed set and loadSound adds more on demand.
	 */
	public static HashMap seSounds;

	// sound loader
	public static Audio audioLoader;

	// background musics
	public static ArrayList bgmStreams;
	/**
	 * One Boolean per stream, same size and order as bgmStreams; set by playBgm and cleared by
	 * stopBgm and stopAllBgm.
	 */
	public static ArrayList bgmPlaying;
	/**
	 * One Boolean per stream, same size and order as bgmStreams; set by pauseAllBgm and cleared by
	 * resumeAllBgm and the stop methods.
	 */
	public static ArrayList bgmPaused;

	/**
	 * Must run before the other methods here, since each of them reads fields it assigns; the
	 * activity supplies package info, storage, audio and the loading text and progress views.
	 */
	public static void load(GameActivity core)
	{
		// The textures are created on both paths; on a rebuild the new glyphs are cut from
		// tipsImage and graphicsImage as they are built.
		tipsImage = new Texture(core, "img/tips.png", true);
		graphicsImage = new Texture(core, "img/graphics.png", false);
		fontImage = new Texture(core, "font/font.png", false);
		gameOverImage = new Texture(core, "img/gameover.png", false);
		// The game-over sprite is the region at the texture origin, 540 wide and 846 tall.
		gameOverSprite = new Glyph(gameOverImage, 0, 0, 540, 846);

		//check the cached version
		boolean rebuildCache = false;
		// The installed versionName, or an empty string when the package lookup fails; the empty
		// string only skips the rebuild if the stored version is empty too.
		String installedVersion;
		try
		{
			PackageManager manager = core.getPackageManager();
			PackageInfo info = manager.getPackageInfo(core.getPackageName(), PackageManager.GET_ACTIVITIES);
			installedVersion = info.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			installedVersion = "";
		}

		//not equal, then the cache must be rebuilt
		if(!installedVersion.equals(GameStorage.getVersionData())) rebuildCache = true;

		// Progress per step: 9 on the load path, 5 on the rebuild path. Traced: the rebuild makes
		// 18 calls before the shared steps (4 around the map tables, 8 in the map-tile loop, 6
		// later) for 90; the load path makes 10 calls, also 90.
		int progressStep = 9;
		if(rebuildCache)
		{
			// first run of this version: build the sprite tables and cache them in files
			core.postLoadingText("游戏正在安装。" + "\n\n" + "此操作只会在初次游玩及更新后进行。");
			// Reset before the first save, so a failure from an earlier load call in the same
			// process cannot block storing the version this time.
			cacheWriteFailed = false;

			// Built from one listing of the map asset folder: if it returns two folders, the first
			// gets index 0 and the second index 1, in both directions.
			mapNames = new HashMap();
			mapIndexes = new HashMap();
			String[] mapDirs = null;
			try
			{
				mapDirs = core.getStorage().listAssets("map");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			// An index is the folder's position in the listing, so adding or removing a folder can
			// change the index of others after the next rebuild.
			for(int cc = 0; cc < mapDirs.length; cc++)
			{
				mapNames.put(cc, mapDirs[cc]);
				mapIndexes.put(mapDirs[cc], cc);
			}

			progressStep = 5;
			showProgress(core, progressStep);
			// Both map tables are saved before clearSaveData runs.
			saveMapNumbers(core, mapNames);
			showProgress(core, progressStep);
			saveMapNames(core, mapIndexes);

			//clear
			showProgress(core, progressStep);
			// Deletes the item files and the per-map data files for four fixed map paths, then
			// puts the install message back up.
			clearSaveData(core);
			showProgress(core, progressStep);

			// Position 0 holds a zero-size glyph, so the grid tiles start at position 1.
			mapTips = new ArrayList();
			mapTips.add(new Glyph(tipsImage, 0, 0, 0, 0));
			int px = 0;
			int py = 0;
			// A grid of 60 columns on a 34-pixel stride (32-pixel tile plus 2-pixel gap) from (1,
			// 1). Traced: i = 61 gives py = 1, px = 1, region (35, 35), stored at position 62
			// because of the empty entry at 0.
			for(int i = 0; i < 369; i++)
			{
				// py comes straight from i while px is a separate counter that wraps at 60; the
				// two stay in step because px resets exactly when i crosses a multiple of 60.
				py = i / 60;
				mapTips.add(new Glyph(tipsImage, 1 + px * 34, 1 + py * 34, 32, 32));
				px++;
				if(px >= 60) px = 0;
				// Fires at i = 0, 50, 100 and so on up to 350, eight calls in all.
				if(i % 50 == 0) showProgress(core, progressStep);
			}
			saveList(core, mapTips, mapTipsKey);

			// Ids are positions, so inserting or removing an entry anywhere but the end shifts the
			// id of every later entry.
			itemTips = new ArrayList();
			itemTips.add(new Glyph(tipsImage, 0, 272, 0, 0));//0
			// From here the top row of item art runs across y = 273 in steps of 34 from x = 137:
			// 137, 171, 205 and so on up to 1293.
			itemTips.add(new Glyph(tipsImage, 1, 273, 136, 192));//1
			itemTips.add(new Glyph(tipsImage, 137, 273, 32, 32));//2
			itemTips.add(new Glyph(tipsImage, 171, 273, 32, 32));//3
			itemTips.add(new Glyph(tipsImage, 205, 273, 32, 32));//4
			itemTips.add(new Glyph(tipsImage, 239, 273, 32, 64));//5
			itemTips.add(new Glyph(tipsImage, 273, 273, 32, 64));//6
			itemTips.add(new Glyph(tipsImage, 307, 273, 32, 64));//7
			itemTips.add(new Glyph(tipsImage, 341, 273, 32, 64));//8
			itemTips.add(new Glyph(tipsImage, 375, 273, 32, 64));//9
			itemTips.add(new Glyph(tipsImage, 409, 273, 32, 64));//10
			itemTips.add(new Glyph(tipsImage, 443, 273, 32, 64));//11
			itemTips.add(new Glyph(tipsImage, 477, 273, 32, 64));//12
			itemTips.add(new Glyph(tipsImage, 511, 273, 64, 64));//13
			itemTips.add(new Glyph(tipsImage, 579, 273, 64, 64));//14
			itemTips.add(new Glyph(tipsImage, 647, 273, 32, 64));//15
			itemTips.add(new Glyph(tipsImage, 681, 273, 64, 64));//16
			itemTips.add(new Glyph(tipsImage, 749, 273, 64, 32));//17
			itemTips.add(new Glyph(tipsImage, 749, 307, 64, 32));//18
			itemTips.add(new Glyph(tipsImage, 817, 273, 64, 80));//19
			itemTips.add(new Glyph(tipsImage, 885, 273, 32, 48));//20
			itemTips.add(new Glyph(tipsImage, 919, 273, 32, 48));//21
			itemTips.add(new Glyph(tipsImage, 953, 273, 32, 48));//22
			itemTips.add(new Glyph(tipsImage, 987, 273, 32, 64));//23
			itemTips.add(new Glyph(tipsImage, 1021, 273, 64, 48));//24
			itemTips.add(new Glyph(tipsImage, 1089, 273, 32, 48));//25
			itemTips.add(new Glyph(tipsImage, 1123, 273, 64, 48));//26
			itemTips.add(new Glyph(tipsImage, 1191, 273, 32, 32));//27
			itemTips.add(new Glyph(tipsImage, 1225, 273, 32, 32));//28
			itemTips.add(new Glyph(tipsImage, 1259, 273, 32, 32));//29
			itemTips.add(new Glyph(tipsImage, 1293, 273, 32, 32));//30

			// Pencil frames are 96 wide on a 102 stride: x = 1327, 1429, 1531, 1633. Most animated
			// items follow this pattern: the first frame is added as a still, then a FrameSource
			// of all frames, taking two consecutive ids.
			Glyph[] pencilGlyphs = new Glyph[4];
			for(int cc = 0; cc < pencilGlyphs.length; cc++)
			{
				pencilGlyphs[cc] = new Glyph(tipsImage, 1327 + cc * 102, 273, 96, 64, true);
			}
			itemTips.add(pencilGlyphs[0]);//31
			// Java serialization writes an object shared within one writeObject graph once and
			// restores it shared, so pencilGlyphs[0] here and inside this FrameSource stay one
			// object after loading.
			itemTips.add(new FrameSource(0.2f, false, true, pencilGlyphs));//32
			itemTips.add(new Glyph(tipsImage, 1735, 273, 32, 128));//33
			itemTips.add(new Glyph(tipsImage, 1769, 273, 32, 128));
			itemTips.add(new Glyph(tipsImage, 1803, 273, 32, 128));
			itemTips.add(new Glyph(tipsImage, 1837, 273, 32, 128));
			itemTips.add(new Glyph(tipsImage, 1871, 273, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1905, 273, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1939, 273, 32, 64));

			Glyph[] cthulhuGlyphs = new Glyph[4];
			for(int cc = 0; cc < cthulhuGlyphs.length; cc++)
			{
				// These frames run down a column at x = 1973: y = 273, 307, 341, 375.
				cthulhuGlyphs[cc] = new Glyph(tipsImage, 1973, 273 + cc * 34, 32, 32, true);
			}
			itemTips.add(cthulhuGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, cthulhuGlyphs));

			itemTips.add(new Glyph(tipsImage, 2007, 273, 32, 128));
			itemTips.add(new Glyph(tipsImage, 137, 341, 96, 80));
			itemTips.add(new Glyph(tipsImage, 239, 341, 32, 56));
			itemTips.add(new Glyph(tipsImage, 273, 341, 32, 56));
			itemTips.add(new Glyph(tipsImage, 307, 341, 32, 56));
			itemTips.add(new Glyph(tipsImage, 341, 341, 64, 64));
			itemTips.add(new Glyph(tipsImage, 409, 341, 32, 64));
			itemTips.add(new Glyph(tipsImage, 443, 341, 32, 64));
			itemTips.add(new Glyph(tipsImage, 477, 341, 64, 64));
			itemTips.add(new Glyph(tipsImage, 545, 341, 32, 48));
			itemTips.add(new Glyph(tipsImage, 579, 341, 32, 48));
			itemTips.add(new Glyph(tipsImage, 613, 341, 32, 48));
			itemTips.add(new Glyph(tipsImage, 647, 341, 32, 48));
			itemTips.add(new Glyph(tipsImage, 681, 341, 64, 48));
			itemTips.add(new Glyph(tipsImage, 749, 341, 64, 64));
			itemTips.add(new Glyph(tipsImage, 817, 375, 32, 32));
			itemTips.add(new Glyph(tipsImage, 851, 375, 32, 32));
			itemTips.add(new Glyph(tipsImage, 885, 375, 32, 32));
			itemTips.add(new Glyph(tipsImage, 919, 375, 32, 32));
			itemTips.add(new Glyph(tipsImage, 885, 341, 32, 32));
			itemTips.add(new Glyph(tipsImage, 919, 341, 32, 32));
			itemTips.add(new Glyph(tipsImage, 953, 341, 32, 32));
			itemTips.add(new Glyph(tipsImage, 987, 341, 32, 32));
			itemTips.add(new Glyph(tipsImage, 953, 375, 32, 32));
			itemTips.add(new Glyph(tipsImage, 987, 375, 32, 32));

			itemTips.add(new Glyph(tipsImage, 1021, 341, 96, 32));
			itemTips.add(new Glyph(tipsImage, 1123, 341, 96, 56));
			itemTips.add(new Glyph(tipsImage, 1225, 341, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1259, 341, 64, 160));

			// Frames on a 34 stride: 1327, 1361, 1395, 1429; the next set starts at 1463 = 1327 +
			// 4 × 34, and the one after at 1599 = 1463 + 4 × 34.
			Glyph[] qGlyphs = new Glyph[4];
			for(int cc = 0; cc < qGlyphs.length; cc++)
			{
				qGlyphs[cc] = new Glyph(tipsImage, 1327 + cc * 34, 341, 32, 64, true);
			}
			itemTips.add(qGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, qGlyphs));

			Glyph[] aGlyphs = new Glyph[4];
			for(int cc = 0; cc < aGlyphs.length; cc++)
			{
				aGlyphs[cc] = new Glyph(tipsImage, 1463 + cc * 34, 341, 32, 64, true);
			}
			itemTips.add(aGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, aGlyphs));

			Glyph[] eGlyphs = new Glyph[4];
			for(int cc = 0; cc < eGlyphs.length; cc++)
			{
				eGlyphs[cc] = new Glyph(tipsImage, 1599 + cc * 34, 341, 32, 64, true);
			}
			itemTips.add(eGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, eGlyphs));

			Glyph[] liquidGlyphs = new Glyph[4];
			for(int cc = 0; cc < liquidGlyphs.length; cc++)
			{
				// 64-wide frames on a 68 stride: x = 1327, 1395, 1463, 1531.
				liquidGlyphs[cc] = new Glyph(tipsImage, 1327 + cc * 68, 409, 64, 64, true);
			}
			itemTips.add(liquidGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, liquidGlyphs));

			Glyph[] qQGlyphs = new Glyph[4];
			for(int cc = 0; cc < qQGlyphs.length; cc++)
			{
				qQGlyphs[cc] = new Glyph(tipsImage, 1599 + cc * 34, 409, 32, 64, true);
			}
			itemTips.add(qQGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, qQGlyphs));

			Glyph[] aAGlyphs = new Glyph[4];
			for(int cc = 0; cc < aAGlyphs.length; cc++)
			{
				aAGlyphs[cc] = new Glyph(tipsImage, 1735 + cc * 34, 409, 32, 64, true);
			}
			itemTips.add(aAGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, false, true, aAGlyphs));

			itemTips.add(new Glyph(tipsImage, 1871, 341, 32, 128));
			itemTips.add(new Glyph(tipsImage, 1905, 341, 32, 128));
			itemTips.add(new Glyph(tipsImage, 1939, 341, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1939, 409, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1939, 443, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1973, 409, 64, 80));

			itemTips.add(new Glyph(tipsImage, 137, 443, 32, 32));
			itemTips.add(new Glyph(tipsImage, 171, 443, 32, 32));
			itemTips.add(new Glyph(tipsImage, 205, 443, 32, 32));
			itemTips.add(new Glyph(tipsImage, 239, 409, 32, 64));
			itemTips.add(new Glyph(tipsImage, 273, 409, 32, 64));
			itemTips.add(new Glyph(tipsImage, 307, 409, 32, 64));
			itemTips.add(new Glyph(tipsImage, 341, 409, 32, 80));
			itemTips.add(new Glyph(tipsImage, 375, 409, 64, 96, true));
			itemTips.add(new Glyph(tipsImage, 443, 409, 96, 32, true));
			itemTips.add(new Glyph(tipsImage, 443, 443, 96, 32, true));
			itemTips.add(new Glyph(tipsImage, 443, 477, 96, 32, true));
			itemTips.add(new Glyph(tipsImage, 545, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 613, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 681, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 749, 409, 32, 64));
			itemTips.add(new Glyph(tipsImage, 783, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 851, 409, 32, 64));
			itemTips.add(new Glyph(tipsImage, 885, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 953, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1021, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1089, 409, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1123, 409, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1191, 409, 32, 64));

			itemTips.add(new Glyph(tipsImage, 1327, 477, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1395, 477, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1463, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1497, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1531, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1565, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1599, 477, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1633, 477, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1667, 477, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1701, 477, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1735, 477, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1769, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1803, 477, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1837, 477, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1871, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1905, 477, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1939, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1939, 511, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1973, 511, 32, 32));
			itemTips.add(new Glyph(tipsImage, 2007, 511, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1, 477, 64, 80));
			itemTips.add(new Glyph(tipsImage, 69, 477, 64, 80));
			itemTips.add(new Glyph(tipsImage, 137, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 137, 511, 32, 32));
			itemTips.add(new Glyph(tipsImage, 171, 477, 96, 80));
			itemTips.add(new Glyph(tipsImage, 273, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 307, 511, 96, 96));
			itemTips.add(new Glyph(tipsImage, 409, 511, 48, 64));
			itemTips.add(new Glyph(tipsImage, 477, 511, 32, 48));
			itemTips.add(new Glyph(tipsImage, 511, 511, 32, 48));
			itemTips.add(new Glyph(tipsImage, 545, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 579, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 613, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 647, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 681, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 715, 477, 32, 32));
			itemTips.add(new Glyph(tipsImage, 681, 511, 32, 32));
			itemTips.add(new Glyph(tipsImage, 715, 511, 32, 32));
			itemTips.add(new Glyph(tipsImage, 681, 545, 32, 32));
			itemTips.add(new Glyph(tipsImage, 715, 545, 32, 32));
			itemTips.add(new Glyph(tipsImage, 749, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 783, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 817, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 851, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 885, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 919, 477, 32, 104));
			itemTips.add(new Glyph(tipsImage, 953, 477, 32, 104));
			itemTips.add(new Glyph(tipsImage, 987, 477, 32, 104));
			itemTips.add(new Glyph(tipsImage, 1021, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1055, 477, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1089, 477, 32, 104));

			itemTips.add(new Glyph(tipsImage, 1123, 477, 96, 144));
			itemTips.add(new Glyph(tipsImage, 1225, 511, 96, 128));

			Glyph[] popGlyphs = new Glyph[4];
			// Only three drawn frames are cut here; the fourth slot is a 1 by 1 region at the
			// first frame's origin. This animation is added without a still before it, so it takes
			// one id.
			for(int cc = 0; cc < 3; cc++)
			{
				popGlyphs[cc] = new Glyph(tipsImage, 1327 + cc * 34, 545, 32, 32);
			}
			popGlyphs[3] = new Glyph(tipsImage, 1327, 545, 1, 1);
			itemTips.add(new FrameSource(0.2f, true, true, popGlyphs));

			// x = 1429 follows straight after the three frames: 1327 + 3 × 34.
			itemTips.add(new Glyph(tipsImage, 1429, 545, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1463, 511, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1497, 511, 32, 112));
			itemTips.add(new Glyph(tipsImage, 1531, 511, 64, 96));
			itemTips.add(new Glyph(tipsImage, 1599, 579, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1633, 579, 32, 96, true));
			itemTips.add(new Glyph(tipsImage, 1667, 579, 32, 96, true));
			itemTips.add(new Glyph(tipsImage, 1701, 545, 96, 128));
			itemTips.add(new Glyph(tipsImage, 1803, 545, 96, 128));
			itemTips.add(new Glyph(tipsImage, 1905, 545, 96, 48));
			itemTips.add(new Glyph(tipsImage, 2007, 545, 32, 48));

			itemTips.add(new Glyph(tipsImage, 1, 579, 64, 64));
			itemTips.add(new Glyph(tipsImage, 69, 579, 64, 64));
			itemTips.add(new Glyph(tipsImage, 137, 579, 64, 80));
			itemTips.add(new Glyph(tipsImage, 205, 579, 64, 64));
			itemTips.add(new Glyph(tipsImage, 273, 579, 32, 32));
			itemTips.add(new Glyph(tipsImage, 273, 613, 32, 32));
			itemTips.add(new Glyph(tipsImage, 307, 613, 64, 64));
			itemTips.add(new Glyph(tipsImage, 409, 579, 96, 80));
			itemTips.add(new Glyph(tipsImage, 511, 579, 96, 80));
			itemTips.add(new Glyph(tipsImage, 613, 579, 96, 112));
			itemTips.add(new Glyph(tipsImage, 715, 579, 96, 48));
			itemTips.add(new Glyph(tipsImage, 715, 647, 96, 48));
			itemTips.add(new Glyph(tipsImage, 817, 579, 48, 80));
			itemTips.add(new Glyph(tipsImage, 885, 613, 32, 128));
			itemTips.add(new Glyph(tipsImage, 919, 613, 32, 128));
			itemTips.add(new Glyph(tipsImage, 953, 613, 32, 96));
			itemTips.add(new Glyph(tipsImage, 987, 613, 64, 96));
			itemTips.add(new Glyph(tipsImage, 1055, 613, 64, 96));

			itemTips.add(new Glyph(tipsImage, 1123, 647, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1157, 647, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1191, 647, 96, 64));
			itemTips.add(new Glyph(tipsImage, 1293, 647, 96, 80));
			itemTips.add(new Glyph(tipsImage, 1395, 647, 96, 96));
			itemTips.add(new Glyph(tipsImage, 1497, 647, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1531, 613, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1565, 613, 32, 64));

			itemTips.add(new Glyph(tipsImage, 1497, 681, 96, 64));
			itemTips.add(new Glyph(tipsImage, 1599, 681, 96, 96));
			itemTips.add(new Glyph(tipsImage, 1701, 681, 96, 64));
			itemTips.add(new Glyph(tipsImage, 1803, 681, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1837, 681, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1871, 681, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1905, 681, 32, 96));

			// Three frames at x = 1905, 1939, 1973 on row y = 613, used with the three-argument
			// FrameSource constructor.
			Glyph[] moneyGlyphs = new Glyph[3];
			for(int cc = 0; cc < moneyGlyphs.length; cc++)
			{
				moneyGlyphs[cc] = new Glyph(tipsImage, 1905 + cc * 34, 613, 32, 64);
			}
			itemTips.add(moneyGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, moneyGlyphs));

			itemTips.add(new Glyph(tipsImage, 1939, 681, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1973, 681, 32, 48));
			itemTips.add(new Glyph(tipsImage, 2007, 681, 32, 48));

			itemTips.add(new Glyph(tipsImage, 1, 647, 32, 128));
			itemTips.add(new Glyph(tipsImage, 35, 647, 32, 64));
			itemTips.add(new Glyph(tipsImage, 69, 647, 32, 64));
			itemTips.add(new Glyph(tipsImage, 103, 647, 32, 64));

			itemTips.add(new Glyph(tipsImage, 137, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 171, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 205, 647, 64, 64));
			itemTips.add(new Glyph(tipsImage, 273, 647, 32, 64));
			itemTips.add(new Glyph(tipsImage, 307, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 341, 681, 32, 64));

			itemTips.add(new Glyph(tipsImage, 375, 613, 32, 64));
			itemTips.add(new Glyph(tipsImage, 375, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 409, 681, 32, 64));

			itemTips.add(new Glyph(tipsImage, 443, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 477, 681, 32, 64));

			itemTips.add(new Glyph(tipsImage, 511, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 545, 681, 32, 64));
			itemTips.add(new Glyph(tipsImage, 579, 681, 32, 64));

			itemTips.add(new Glyph(tipsImage, 613, 715, 96, 32));
			itemTips.add(new Glyph(tipsImage, 715, 715, 32, 48));

			itemTips.add(new Glyph(tipsImage, 749, 715, 32, 32, true));

			itemTips.add(new Glyph(tipsImage, 783, 715, 32, 32));
			itemTips.add(new Glyph(tipsImage, 817, 681, 64, 112));
			itemTips.add(new Glyph(tipsImage, 953, 715, 32, 80));
			itemTips.add(new Glyph(tipsImage, 987, 715, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1021, 715, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1055, 715, 32, 80, true));
			itemTips.add(new Glyph(tipsImage, 1089, 715, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1123, 681, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1123, 715, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1123, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1123, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1157, 715, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1157, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1157, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1191, 715, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1191, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1191, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1225, 715, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1225, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1225, 783, 32, 32));

			itemTips.add(new Glyph(tipsImage, 1259, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1259, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1293, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1293, 783, 32, 32));

			itemTips.add(new Glyph(tipsImage, 1327, 749, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1361, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1361, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1361, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1395, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1395, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1395, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1429, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1429, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1429, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1463, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1463, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1463, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1497, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1497, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1497, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1531, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1531, 783, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1531, 817, 32, 32));

			itemTips.add(new Glyph(tipsImage, 1565, 749, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1599, 783, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1633, 783, 64, 112));

			itemTips.add(new Glyph(tipsImage, 1701, 749, 32, 96, true));
			itemTips.add(new Glyph(tipsImage, 1735, 749, 32, 96, true));

			itemTips.add(new Glyph(tipsImage, 1769, 783, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1837, 783, 96, 96));

			itemTips.add(new Glyph(tipsImage, 1939, 749, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1973, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 2007, 749, 32, 64));

			itemTips.add(new Glyph(tipsImage, 35, 715, 96, 64));
			itemTips.add(new Glyph(tipsImage, 137, 749, 64, 64));
			itemTips.add(new Glyph(tipsImage, 205, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 239, 715, 32, 96));
			itemTips.add(new Glyph(tipsImage, 273, 715, 32, 96));

			itemTips.add(new Glyph(tipsImage, 307, 749, 32, 48));
			itemTips.add(new Glyph(tipsImage, 341, 749, 32, 48));
			itemTips.add(new Glyph(tipsImage, 375, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 409, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 443, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 477, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 511, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 545, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 579, 749, 32, 64));

			itemTips.add(new Glyph(tipsImage, 613, 749, 48, 48));
			itemTips.add(new Glyph(tipsImage, 681, 749, 32, 32));

			Glyph[] fireGlyphs = new Glyph[4];
			// Two rows: cc = 0 and 1 sit at y = 783, x = 1 and 69; cc = 2 and 3 sit at y = 817,
			// and since x keeps counting with cc they land at 137 and 205.
			for(int cc = 0; cc < 2; cc++)
			{
				fireGlyphs[cc] = new Glyph(tipsImage, 1 + cc * 68, 783, 64, 64);
			}
			for(int cc = 2; cc < 4; cc++)
			{
				fireGlyphs[cc] = new Glyph(tipsImage, 1 + cc * 68, 817, 64, 64);
			}
			itemTips.add(fireGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, true, fireGlyphs));

			itemTips.add(new Glyph(tipsImage, 273, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 307, 817, 32, 32, true));

			Glyph[] cross = new Glyph[4];
			for(int cc = 0; cc < cross.length; cc++)
			{
				// 96-wide frames on a 102 stride: x = 341, 443, 545, 647.
				cross[cc] = new Glyph(tipsImage, 341 + cc * 102, 817, 96, 64, true);
			}
			itemTips.add(cross[0]);
			itemTips.add(new FrameSource(0.1f, false, true, cross));

			itemTips.add(new Glyph(tipsImage, 749, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 783, 749, 32, 64));
			itemTips.add(new Glyph(tipsImage, 817, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 851, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 885, 749, 64, 32));
			itemTips.add(new Glyph(tipsImage, 885, 817, 64, 96));
			itemTips.add(new Glyph(tipsImage, 953, 817, 32, 96));
			itemTips.add(new Glyph(tipsImage, 987, 817, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1021, 817, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1055, 817, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1089, 817, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1123, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1157, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1191, 817, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1225, 817, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1225, 851, 96, 96));
			itemTips.add(new Glyph(tipsImage, 1327, 851, 96, 96, true));
			itemTips.add(new Glyph(tipsImage, 1429, 851, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1463, 851, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1497, 851, 64, 80));
			itemTips.add(new Glyph(tipsImage, 1565, 851, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1599, 885, 32, 48));
			itemTips.add(new Glyph(tipsImage, 1633, 919, 96, 32));
			itemTips.add(new Glyph(tipsImage, 1701, 851, 96, 64));
			itemTips.add(new Glyph(tipsImage, 1803, 885, 96, 64));
			itemTips.add(new Glyph(tipsImage, 1939, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1973, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 2007, 817, 32, 64));

			itemTips.add(new Glyph(tipsImage, 1, 851, 32, 96));
			itemTips.add(new Glyph(tipsImage, 35, 851, 32, 96));
			itemTips.add(new Glyph(tipsImage, 35, 851, 32, 96, true));
			itemTips.add(new Glyph(tipsImage, 69, 851, 32, 96));

			Glyph[] piggyGlyphs = new Glyph[4];
			for(int cc = 0; cc < piggyGlyphs.length; cc++)
			{
				// x = 103, 205, 307, 409 on row 885.
				piggyGlyphs[cc] = new Glyph(tipsImage, 103 + cc * 102, 885, 96, 64);
			}
			itemTips.add(piggyGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, false, piggyGlyphs));

			// the same frames in reverse order
			Glyph[] piggyGlyphsExtend = new Glyph[4];
			for(int cc = 0; cc < piggyGlyphsExtend.length; cc++)
			{
				// Position cc takes frame 3 − cc, giving frames 3, 2, 1, 0; the reversed array
				// holds the same Glyph objects, not copies, so this item takes three ids: still,
				// forward and reverse.
				piggyGlyphsExtend[cc] = piggyGlyphs[piggyGlyphsExtend.length - 1 - cc];
			}
			itemTips.add(new FrameSource(0.1f, false, false, piggyGlyphsExtend));

			itemTips.add(new Glyph(tipsImage, 511, 885, 32, 96));
			itemTips.add(new Glyph(tipsImage, 545, 885, 32, 96));
			itemTips.add(new Glyph(tipsImage, 579, 885, 32, 96));

			Glyph[] pigGlyphs = new Glyph[4];
			for(int cc = 0; cc < pigGlyphs.length; cc++)
			{
				// x = 613, 647, 681, 715 on row 885.
				pigGlyphs[cc] = new Glyph(tipsImage, 613 + cc * 34, 885, 32, 64, true);
			}
			itemTips.add(pigGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, true, pigGlyphs));

			itemTips.add(new Glyph(tipsImage, 1, 953, 64, 80));

			itemTips.add(new Glyph(tipsImage, 69, 953, 96, 96));
			itemTips.add(new Glyph(tipsImage, 171, 953, 96, 32));
			itemTips.add(new Glyph(tipsImage, 273, 953, 64, 96));

			itemTips.add(new Glyph(tipsImage, 341, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 375, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 409, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 443, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 477, 953, 32, 80));

			itemTips.add(new Glyph(tipsImage, 749, 817, 32, 162));

			itemTips.add(new Glyph(tipsImage, 783, 817, 32, 64));
			itemTips.add(new Glyph(tipsImage, 783, 885, 64, 96));

			itemTips.add(new Glyph(tipsImage, 851, 885, 32, 32));
			itemTips.add(new Glyph(tipsImage, 851, 919, 32, 32));
			itemTips.add(new Glyph(tipsImage, 885, 919, 32, 80));
			itemTips.add(new Glyph(tipsImage, 919, 919, 32, 32));
			itemTips.add(new Glyph(tipsImage, 919, 953, 32, 32));
			itemTips.add(new Glyph(tipsImage, 953, 919, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 987, 919, 32, 48, true));
			itemTips.add(new Glyph(tipsImage, 1021, 919, 80, 96));
			itemTips.add(new Glyph(tipsImage, 1123, 919, 80, 96));
			itemTips.add(new Glyph(tipsImage, 1225, 953, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 1259, 953, 64, 80));

			itemTips.add(new Glyph(tipsImage, 1327, 953, 64, 32));
			itemTips.add(new Glyph(tipsImage, 1395, 953, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1429, 919, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1463, 919, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1497, 953, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1531, 953, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1565, 953, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1599, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1633, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1667, 953, 64, 32));
			itemTips.add(new Glyph(tipsImage, 1667, 987, 64, 64));

			itemTips.add(new Glyph(tipsImage, 1735, 919, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1769, 919, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1803, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1837, 953, 32, 64));

			itemTips.add(new Glyph(tipsImage, 1908, 919, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1976, 919, 64, 64));

			itemTips.add(new Glyph(tipsImage, 1, 1055, 64, 112, true));
			itemTips.add(new Glyph(tipsImage, 69, 1055, 64, 112, true));

			itemTips.add(new Glyph(tipsImage, 171, 987, 64, 64));

			Glyph[] fireBallGlyphs = new Glyph[2];
			for(int cc = 0; cc < fireBallGlyphs.length; cc++)
			{
				// Two 128 by 128 frames on a 136 stride: x = 137 and 273.
				fireBallGlyphs[cc] = new Glyph(tipsImage, 137 + cc * 136, 1055, 128, 128);
			}
			itemTips.add(fireBallGlyphs[0]);
			itemTips.add(new FrameSource(0.2f, true, false, fireBallGlyphs));

			Glyph[] fireExp = new Glyph[5];
			// Five 32 by 48 frames packed with no gap: x = 409, 441, 473, 505, 537. Only the
			// FrameSource is added, so it takes one id.
			for(int cc = 0; cc < fireExp.length; cc++)
			{
				fireExp[cc] = new Glyph(tipsImage, 409 + cc * 32, 1055, 32, 48);
			}
			itemTips.add(new FrameSource(0.2f, false, false, fireExp));

			Glyph[] wGlyphs = new Glyph[5];
			// Frames are listed by hand in play order: two at y = 987, two at y = 953, the last at
			// (647, 987); one id, with no still.
			wGlyphs[0] = new Glyph(tipsImage, 511, 987, 64, 32);
			wGlyphs[1] = new Glyph(tipsImage, 579, 987, 64, 32);
			wGlyphs[2] = new Glyph(tipsImage, 613, 953, 64, 32);
			wGlyphs[3] = new Glyph(tipsImage, 681, 953, 64, 32);
			wGlyphs[4] = new Glyph(tipsImage, 647, 987, 64, 32);
			itemTips.add(new FrameSource(0.2f, true, false, wGlyphs));

			itemTips.add(new Glyph(tipsImage, 715, 987, 64, 80));
			itemTips.add(new Glyph(tipsImage, 783, 987, 32, 80));
			itemTips.add(new Glyph(tipsImage, 817, 987, 64, 80));

			itemTips.add(new Glyph(tipsImage, 885, 1021, 32, 32, true));

			itemTips.add(new Glyph(tipsImage, 919, 987, 32, 64));
			itemTips.add(new Glyph(tipsImage, 953, 953, 32, 64));
			itemTips.add(new Glyph(tipsImage, 987, 987, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1021, 1021, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1055, 1021, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1089, 1021, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 1123, 1021, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 1157, 1021, 32, 96));
			itemTips.add(new Glyph(tipsImage, 1191, 1021, 32, 96));

			itemTips.add(new Glyph(tipsImage, 1225, 987, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1225, 1021, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1259, 1055, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1293, 1055, 64, 32));

			itemTips.add(new Glyph(tipsImage, 1327, 987, 96, 64));
			itemTips.add(new Glyph(tipsImage, 1429, 987, 64, 64));
			itemTips.add(new Glyph(tipsImage, 1497, 987, 32, 32, true));

			Glyph[] flowGlyphs = new Glyph[4];
			for(int cc = 0; cc < flowGlyphs.length; cc++)
			{
				// A column at x = 1942: y = 987, 1055, 1123, 1191; the entry after the animation
				// sits at y = 1259 = 987 + 4 × 68, continuing the column.
				flowGlyphs[cc] = new Glyph(tipsImage, 1942, 987 + cc * 68, 96, 64, true);
			}
			itemTips.add(flowGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, true, flowGlyphs));

			itemTips.add(new Glyph(tipsImage, 1942, 1259, 96, 64, true));

			itemTips.add(new Glyph(tipsImage, 579, 1021, 64, 64));
			itemTips.add(new Glyph(tipsImage, 647, 1021, 32, 64));
			itemTips.add(new Glyph(tipsImage, 681, 1021, 32, 64));

			itemTips.add(new Glyph(tipsImage, 715, 1089, 32, 64));
			itemTips.add(new Glyph(tipsImage, 749, 1089, 96, 64));
			itemTips.add(new Glyph(tipsImage, 851, 1089, 32, 80));
			itemTips.add(new Glyph(tipsImage, 885, 1089, 32, 80));

			itemTips.add(new Glyph(tipsImage, 919, 1055, 32, 64));
			itemTips.add(new Glyph(tipsImage, 953, 1055, 32, 64));
			itemTips.add(new Glyph(tipsImage, 987, 1055, 32, 64));

			itemTips.add(new Glyph(tipsImage, 1021, 1089, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1055, 1089, 32, 32));

			itemTips.add(new Glyph(tipsImage, 1089, 1055, 32, 80));
			itemTips.add(new Glyph(tipsImage, 1123, 1055, 32, 80));

			Glyph[] whiteQGlyphs = new Glyph[4];
			for(int cc = 0; cc < whiteQGlyphs.length; cc++)
			{
				// x = 1361, 1395, 1429, 1463 on row 1055.
				whiteQGlyphs[cc] = new Glyph(tipsImage, 1361 + cc * 34, 1055, 32, 64, true);
			}
			itemTips.add(whiteQGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, true, whiteQGlyphs));

			itemTips.add(new Glyph(tipsImage, 1531, 987, 64, 64));

			Glyph[] flipGlyphs = new Glyph[4];
			for(int cc = 0; cc < flipGlyphs.length; cc++)
			{
				// x = 1497, 1599, 1701, 1803 on row 1055.
				flipGlyphs[cc] = new Glyph(tipsImage, 1497 + cc * 102, 1055, 96, 64, true);
			}
			itemTips.add(flipGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, true, flipGlyphs));

			itemTips.add(new Glyph(tipsImage, 1908, 987, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1908, 1021, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1908, 1055, 32, 32));
			itemTips.add(new Glyph(tipsImage, 1908, 1089, 32, 32, true));

			itemTips.add(new Glyph(tipsImage, 1, 1191, 32, 64));
			itemTips.add(new Glyph(tipsImage, 35, 1191, 32, 64));

			Glyph[] bootGlyphs = new Glyph[4];
			for(int cc = 0; cc < bootGlyphs.length; cc++)
			{
				bootGlyphs[cc] = new Glyph(tipsImage, 69 + cc * 34, 1191, 32, 64, true);
			}
			itemTips.add(bootGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, true, bootGlyphs));

			// The last frame is added again as its own still, so this item takes three ids: first
			// frame, animation, last frame.
			itemTips.add(bootGlyphs[3]);

			itemTips.add(new Glyph(tipsImage, 205, 1191, 32, 96, true));

			Glyph[] lanGlyphs = new Glyph[4];
			for(int cc = 0; cc < lanGlyphs.length; cc++)
			{
				lanGlyphs[cc] = new Glyph(tipsImage, 239 + cc * 34, 1191, 32, 32);
			}
			itemTips.add(lanGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, false, lanGlyphs));

			// As with the frames above, the last frame follows as a third id.
			itemTips.add(lanGlyphs[3]);

			itemTips.add(new Glyph(tipsImage, 375, 1191, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 409, 1123, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 443, 1123, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 477, 1123, 32, 32, true));
			itemTips.add(new Glyph(tipsImage, 511, 1123, 32, 32, true));

			Glyph[] vanishGlyphs = new Glyph[6];
			for(int cc = 0; cc < vanishGlyphs.length; cc++)
			{
				// Six 64 by 64 frames with no gap: x = 409 up to 729.
				vanishGlyphs[cc] = new Glyph(tipsImage, 409 + cc * 64, 1157, 64, 64);
			}
			itemTips.add(vanishGlyphs[0]);
			itemTips.add(new FrameSource(0.1f, false, false, vanishGlyphs));

			itemTips.add(new Glyph(tipsImage, 919, 1123, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1157, 1123, 96, 80));
			itemTips.add(new Glyph(tipsImage, 1259, 1123, 64, 80));
			itemTips.add(new Glyph(tipsImage, 1327, 1123, 32, 64));
			itemTips.add(new Glyph(tipsImage, 1361, 1123, 96, 32));

			itemTips.add(new Glyph(tipsImage, 1463, 1123, 32, 64));

			Glyph[] waterGlyphs = new Glyph[2];
			for(int cc = 0; cc < waterGlyphs.length; cc++)
			{
				waterGlyphs[cc] = new Glyph(tipsImage, 1497 + cc * 68, 1123, 64, 80);
			}
			// Here the animation comes first and frame 1 follows as a still, the reverse of the
			// usual order.
			itemTips.add(new FrameSource(0.5f, false, false, waterGlyphs));

			itemTips.add(waterGlyphs[1]);
			itemTips.add(new Glyph(tipsImage, 1633, 1123, 32, 40));

			// Read back by loadListEntries under the same key.
			saveListEntries(core, itemTips, itemTipsKey);

			showProgress(core, progressStep);

			filterSprites = new ArrayList();
			for(int cc = 0; cc < 7; cc++)
			{
				// x = 32, 40, 48 and so on up to 80, on row 1770.
				filterSprites.add(new Glyph(tipsImage, 32 + cc * 8, 1770, 8, 8));
			}
			saveList(core, filterSprites, filtersKey);

			showProgress(core, progressStep);

			uiAnimTips = new ArrayList();
			// The second frame is a zero-size region, so this animation alternates between the 32
			// by 32 region and an empty frame.
			Glyph[] ccGlyphs = new Glyph[]{new Glyph(tipsImage, 0, 1770, 32, 32), new Glyph(tipsImage, 0, 1770, 0, 0)};
			uiAnimTips.add(new FrameSource(0.5f, true, ccGlyphs));
			saveListDirect(core, uiAnimTips, uiAnimTipsKey);

			uiTips = new ArrayList();
			for(int cc = 0; cc < 12; cc++)
			{
				// Twelve 32 by 32 icons on a 34 stride: x = 0, 34 and so on up to 374, row 1802.
				uiTips.add(new Glyph(tipsImage, 0 + cc * 34, 1802, 32, 32));
			}
			saveList(core, uiTips, uiTipsKey);

			showProgress(core, progressStep);

			charaTips = new HashMap();
			// The order of this list fixes which column block of the sheet each name gets.
			ArrayList charas = new ArrayList();
			charas.add("主人公");
			charas.add("健太");
			charas.add("一树");
			charas.add("七海");
			charas.add("美咲");
			charas.add("火崎");
			charas.add("同学A");
			charas.add("同学B");
			charas.add("同学C");
			charas.add("保安");
			charas.add("感染健太");
			charas.add("感染保安");
			for(int cc = 0; cc < charas.size(); cc++)
			{
				ArrayList charaAnims = new ArrayList();

				for(int dd = 0; dd < 4; dd++)
				{
					Glyph[] ddGlyphs = new Glyph[4];
					for(int ee = 0; ee < 4; ee++)
					{
						// Name cc owns a 128-wide block, row dd is one of four 48-tall strips from
						// y = 1856, and ee steps 32 across it. Traced: cc = 2, dd = 1, ee = 3
						// gives (352, 1904). Twelve names end at x = 12 × 128 = 1536, where the
						// next sheet begins.
						ddGlyphs[ee] = new Glyph(tipsImage, ee * 32 + cc * 128, dd * 48 + 1856, 32, 48);
					}
					charaAnims.add(new FrameSource(0.2f, true, ddGlyphs));
				}
				charaTips.put(charas.get(cc), charaAnims);
			}
			ArrayList infectedKazukiAnims = new ArrayList();
			for(int cc = 0; cc < 4; cc++)
			{
				Glyph[] ddGlyphs = new Glyph[4];
				for(int dd = 0; dd < 4; dd++)
				{
					// 48 by 64 frames from x = 1536; four of them reach 1728, where the 32 by 40
					// frames below start.
					ddGlyphs[dd] = new Glyph(tipsImage, dd * 48 + 1536, cc * 64 + 1792, 48, 64);
				}
				infectedKazukiAnims.add(new FrameSource(0.2f, true, ddGlyphs));
			}
			charaTips.put("感染一树", infectedKazukiAnims);

			ArrayList hhAnims = new ArrayList();
			for(int cc = 0; cc < 4; cc++)
			{
				Glyph[] ddGlyphs = new Glyph[4];
				for(int dd = 0; dd < 4; dd++)
				{
					ddGlyphs[dd] = new Glyph(tipsImage, dd * 32 + 1728, 1776, 32, 40);
				}
				hhAnims.add(new FrameSource(0.4f, true, ddGlyphs));
			}
			charaTips.put("隆隆隆隆", hhAnims);

			ArrayList infectedDogAnims = new ArrayList();
			for(int cc = 0; cc < 4; cc++)
			{
				Glyph[] ddGlyphs = new Glyph[4];
				for(int dd = 0; dd < 4; dd++)
				{
					// 58 by 58 frames from x = 1728 end at 1728 + 4 × 58 = 1960, where the 20 by
					// 20 frames begin; those end at 2040.
					ddGlyphs[dd] = new Glyph(tipsImage, dd * 58 + 1728, cc * 58 + 1816, 58, 58);
				}
				infectedDogAnims.add(new FrameSource(0.2f, true, ddGlyphs));
			}
			charaTips.put("感染狗", infectedDogAnims);

			ArrayList infectedRatAnims = new ArrayList();
			for(int cc = 0; cc < 4; cc++)
			{
				Glyph[] ddGlyphs = new Glyph[4];
				for(int dd = 0; dd < 4; dd++)
				{
					ddGlyphs[dd] = new Glyph(tipsImage, dd * 20 + 1960, cc * 20 + 1968, 20, 20);
				}
				infectedRatAnims.add(new FrameSource(0.2f, true, ddGlyphs));
			}
			charaTips.put("感染鼠", infectedRatAnims);

			showProgress(core, progressStep);
			// Read back by loadMapAlt under the same key.
			saveMap(core, charaTips, charaTipsKey);
			showProgress(core, progressStep);

			graphics = new HashMap();
			ArrayList chars = new ArrayList();
			chars.add("主人公");
			chars.add("健太");
			chars.add("一树");
			chars.add("七海");
			chars.add("美咲");
			chars.add("火崎");

			ArrayList moods = new ArrayList();
			moods.add("喜");
			moods.add("怒");
			moods.add("哀");
			moods.add("乐");
			moods.add("恐");
			moods.add("普通");

			// Six names each get one full region and six mood regions: 42 entries. Traced: cc = 1,
			// dd = 2 puts that mood at (170, 442), 170 by 100.
			for(int cc = 0; cc < chars.size(); cc++)
			{
				graphics.put(chars.get(cc), new Glyph(graphicsImage, 0 + cc * 170, 0, 170, 240));
				for(int dd = 0; dd < moods.size(); dd++)
				{
					// The key is the plain concatenation of name and mood word, with nothing
					// between them.
					String name = (String)chars.get(cc) + moods.get(dd);
					graphics.put(name, new Glyph(graphicsImage, 0 + cc * 170, 242 + dd * 100, 170, 100));
				}
			}
			// Read back by loadMap under the same key.
			saveMapEntries(core, graphics, graphicsKey);
			showProgress(core, progressStep);
			// The version is stored only after every cache file is written, so an interrupted or
			// failed rebuild runs again on the next start.
			if(!cacheWriteFailed) GameStorage.saveVersionData(installedVersion);
		}
		else
		{
			core.postLoadingText("游戏载入中。" + "\n" + "请稍候。");
			// Each call reads the table under the key the rebuild wrote it with; mapNames comes
			// from mapNumberKey because saveMapNumbers stored the index-to-name table there.
			mapNames = loadMapNumbers(core);
			showProgress(core, progressStep);
			mapIndexes = loadMapNames(core);
			showProgress(core, progressStep);
			mapTips = loadList(core, mapTipsKey);
			showProgress(core, progressStep);
			// loadListEntries pairs with saveListEntries, and each load call here pairs with one
			// save helper above in the same way.
			itemTips = loadListEntries(core, itemTipsKey);
			showProgress(core, progressStep);
			charaTips = loadMapAlt(core, charaTipsKey);
			showProgress(core, progressStep);
			uiTips = loadList(core, uiTipsKey);
			showProgress(core, progressStep);
			uiAnimTips = loadListAlt(core, uiAnimTipsKey);
			showProgress(core, progressStep);
			graphics = loadMap(core, graphicsKey);
			showProgress(core, progressStep);
			// The second call in a row brings this branch to ten steps, 90 in all.
			showProgress(core, progressStep);
			filterSprites = loadList(core, filtersKey);
			showProgress(core, progressStep);
		}

		// Built on both paths from fontImage and the font description asset.
		fontData = new FontRenderer(core, fontImage, "font/font.fnt");
		showProgress(core, progressStep);

		// Kept in a field so loadSound can create sounds after load returns.
		audioLoader = core.getAudio();

		bgmStreams = new ArrayList();
		// The order of these calls fixes the music ids: the first is 0 and the last is 9.
		bgmStreams.add(audioLoader.newMusic("bgm/chime.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/hubbub_at_a_cafe1.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/phone_calling.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/gas03.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/dvorak.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/etudesops10no3b.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/mecha00.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/airconditioner2.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/etude.ogg"));
		bgmStreams.add(audioLoader.newMusic("bgm/etude2.ogg"));

		bgmPlaying = new ArrayList();
		// Both flag lists are sized from bgmStreams after it is complete, so the three lists share
		// indexes.
		for(int cc = 0; cc < bgmStreams.size(); cc++)
		{
			bgmPlaying.add(false);
		}
		bgmPaused = new ArrayList();
		for(int cc = 0; cc < bgmStreams.size(); cc++)
		{
			bgmPaused.add(false);
		}
		showProgress(core, progressStep);

		seSounds = new HashMap();
		// Each key matches its file's base name except "start", which names a differently called
		// file.
		seSounds.put("click", audioLoader.newSound("sound/click.ogg"));
		seSounds.put("start", audioLoader.newSound("sound/dark_atmosphere.ogg"));
		seSounds.put("darkshadow", audioLoader.newSound("sound/darkshadow.ogg"));
		seSounds.put("drag01", audioLoader.newSound("sound/drag01.ogg"));
		seSounds.put("roastbolling", audioLoader.newSound("sound/roastbolling.ogg"));
		seSounds.put("on10", audioLoader.newSound("sound/on10.ogg"));
		seSounds.put("coin03", audioLoader.newSound("sound/coin03.ogg"));
		seSounds.put("sha01", audioLoader.newSound("sound/sha01.ogg"));
		seSounds.put("kachi06", audioLoader.newSound("sound/kachi06.ogg"));
		seSounds.put("monster3", audioLoader.newSound("sound/monster3.ogg"));
		seSounds.put("bosu02", audioLoader.newSound("sound/bosu02.ogg"));
		seSounds.put("browbeat1", audioLoader.newSound("sound/browbeat1.ogg"));
		seSounds.put("satanvoice", audioLoader.newSound("sound/satanvoice.ogg"));
		seSounds.put("bokoboko", audioLoader.newSound("sound/bokoboko.ogg"));
		seSounds.put("devilgroaning1", audioLoader.newSound("sound/devilgroaning1.ogg"));
		seSounds.put("kazukiboko", audioLoader.newSound("sound/kazukiboko.ogg"));
		showProgress(core, progressStep);

		controllerImage = new Texture(core, "img/controller.png", false);
		// Four 240 by 240 buttons on a 256 stride: x = 0, 256, 512, 768; the 288 by 288 pad sits
		// below them at y = 256.
		buttonOne = new Glyph(controllerImage, 0, 0, 240, 240);
		buttonTwo = new Glyph(controllerImage, 256, 0, 240, 240);
		buttonThree = new Glyph(controllerImage, 512, 0, 240, 240);
		buttonFour = new Glyph(controllerImage, 768, 0, 240, 240);
		controllerPad = new Glyph(controllerImage, 0, 256, 288, 288);

		// Alternates between an empty frame and a 144 by 64 region at x = 288, just right of the
		// 288-wide pad.
		cursorAnim = new FrameSource(0.5f, true, new Glyph[]{
			new Glyph(controllerImage, 0, 0, 0, 0),
			new Glyph(controllerImage, 288, 256, 144, 64)
		});
		sliderTrack = new Glyph(controllerImage, 304, 336, 64, 64);
		// Same origin as sliderTrack but only 4 pixels wide, taking a thin bar from the left edge
		// of that art.
		sliderTrackEnd = new Glyph(controllerImage, 304, 336, 4, 64);
		// The knob starts at x = 392, right of the 64-wide track at 304 plus a gap.
		sliderKnob = new Glyph(controllerImage, 392, 336, 96, 64);

		showProgress(core, progressStep);

		// The item tables are filled after both branches, so on a rebuild this comes after
		// clearSaveData has deleted the two item files.
		GameStorage.itemMap = DataCache.getItemEventContents(core);
		GameStorage.itemMessages = DataCache.getItemMessages(core);

		// Set only now, after every field above is assigned.
		loaded = true;

		// Loading has ended: the text, spinner and progress rows are taken off the screen.
		core.postRemoveViews();
	}

	/**
	 * Advances the loading bar by the amount.
	 */
	public static void showProgress(GameActivity core, int amount)
	{
		// Forwards the amount to the activity, which owns the progress view.
		core.postProgress(amount);
	}

	/**
	 * Deletes the two item files and, for each of the four listed map paths, every per-map data
	 * file named by a prefix plus the path. Auto-event files are found by listing that map's
	 * "auto" asset folder.
	 */
	public static void clearSaveData(GameActivity core)
	{
		core.postLoadingText("存档确认中……" + "\n\n" + "此操作约花30秒-1分钟。" + "\n" + "请稍候。");

		// These two item files are removed regardless of which maps exist.
		core.deleteFile("ITEMEVENTCONTENTS");
		core.deleteFile("ITEMMESSAGEDATA");

		// Only these four paths are cleared; per-map files of any other map folder stay in place.
		ArrayList mapPaths = new ArrayList();
		mapPaths.add("b1fanimal");
		mapPaths.add("b1fsample");
		mapPaths.add("b1fconf");
		mapPaths.add("b1fplant");
		for(int cc = 0; cc < mapPaths.size(); cc++)
		{
			String p = (String)mapPaths.get(cc);
			core.deleteFile("POSITIONSDATA" + p);
			core.deleteFile("MAPLAYERSDATA" + p);
			core.deleteFile("THROUGHLAYERSDATA" + p);
			core.deleteFile("COLLISIONDATA" + p);
			core.deleteFile("TOUCHEVENTDATA" + p);
			core.deleteFile("WALKEVENTDATA" + p);
			core.deleteFile("MAPAUTOEVENTLIST" + p);
			String[] autoEventFiles = null;
			try
			{
				// Auto-event file names are built from the path plus each asset name: path
				// "b1fplant" with asset "x" gives "AUTOEVENTDATAb1fplantx".
				autoEventFiles = core.getStorage().listAssets("map/" + p + "/auto");
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			for(int dd = 0; dd < autoEventFiles.length; dd++)
			{
				core.deleteFile("AUTOEVENTDATA" + p + autoEventFiles[dd]);
			}
			core.deleteFile("EVENTCONTENTSDATA" + p);
			core.deleteFile("MESSAGEDATA" + p);
			core.deleteFile("MONOLOGUEDATA" + p);
		}

		// Restores the install message shown before this method replaced it, since the rebuild
		// continues after it returns.
		core.postLoadingText("游戏正在安装。" + "\n\n" + "此操作只会在初次游玩及更新后进行。");
	}

	/**
	 * All the save helpers write one serialized object to the file named by the key. A failure is
	 * logged and marks the rebuild as failed, so the file may be missing or partly written.
	 */
	public static void saveMapNumbers(GameActivity core, HashMap object)
	{
		// Writes the index-to-name table under mapNumberKey; loadMapNumbers reads it back.
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(mapNumberKey);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			// Closing the object stream also flushes it and closes the file stream under it; this
			// line is reached only when writeObject succeeds.
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * Writes the name-to-index table under mapNameKey; loadMapNames reads it back.
	 */
	public static void saveMapNames(GameActivity core, HashMap object)
	{
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(mapNameKey);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * Used for mapTips, filterSprites and uiTips; loadList reads them back.
	 */
	public static void saveList(GameActivity core, ArrayList object, String key)
	{
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(key);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * Used for itemTips; loadListEntries reads it back.
	 */
	public static void saveListEntries(GameActivity core, ArrayList object, String key)
	{
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(key);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * Used for charaTips; loadMapAlt reads it back.
	 */
	public static void saveMap(GameActivity core, HashMap object, String key)
	{
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(key);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * Used for graphics; loadMap reads it back.
	 */
	public static void saveMapEntries(GameActivity core, HashMap object, String key)
	{
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(key);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * Used for uiAnimTips; loadListAlt reads it back.
	 */
	public static void saveListDirect(GameActivity core, ArrayList object, String key)
	{
		FileOutputStream fileOut;
		ObjectOutputStream objectOut;
		try
		{
			fileOut = core.getStorage().openOutput(key);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			objectOut.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			cacheWriteFailed = true;
		}
	}

	/**
	 * All the load helpers return null when reading or casting fails, and callers receive that
	 * null directly.
	 */
	public static ArrayList loadList(GameActivity core, String key)
	{
		// Stays null unless the file opens, readObject completes and the cast succeeds.
		ArrayList result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(key);
			objectIn = new ObjectInputStream(fileIn);
			// The key must name a file written from an ArrayList; ClassCastException is not among
			// the caught types, so a mismatched file throws out of this method.
			result = (ArrayList)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			// StreamCorruptedException is a subclass of IOException, caught first here with the
			// same handling.
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the itemTips file written by saveListEntries.
	 */
	public static ArrayList loadListEntries(GameActivity core, String key)
	{
		ArrayList result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(key);
			objectIn = new ObjectInputStream(fileIn);
			result = (ArrayList)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the graphics file written by saveMapEntries; the file must hold a HashMap for the
	 * cast.
	 */
	public static HashMap loadMap(GameActivity core, String key)
	{
		HashMap result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(key);
			objectIn = new ObjectInputStream(fileIn);
			result = (HashMap)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the uiAnimTips file written by saveListDirect.
	 */
	public static ArrayList loadListAlt(GameActivity core, String key)
	{
		ArrayList result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(key);
			objectIn = new ObjectInputStream(fileIn);
			result = (ArrayList)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the charaTips file written by saveMap; the file must hold a HashMap for the cast.
	 */
	public static HashMap loadMapAlt(GameActivity core, String key)
	{
		HashMap result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(key);
			objectIn = new ObjectInputStream(fileIn);
			result = (HashMap)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the index-to-name table from the fixed mapNumberKey file.
	 */
	public static HashMap loadMapNumbers(GameActivity core)
	{
		HashMap result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(mapNumberKey);
			objectIn = new ObjectInputStream(fileIn);
			result = (HashMap)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the name-to-index table from the fixed mapNameKey file.
	 */
	public static HashMap loadMapNames(GameActivity core)
	{
		HashMap result = null;
		FileInputStream fileIn;
		ObjectInputStream objectIn;
		try
		{
			fileIn = core.getStorage().openInput(mapNameKey);
			objectIn = new ObjectInputStream(fileIn);
			result = (HashMap)objectIn.readObject();
			objectIn.close();
		}
		catch(StreamCorruptedException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Textures are reloaded and paused music is resumed, for when the game comes back.
	 */
	public static void reload()
	{
		// The five textures load has created are reloaded first, then only tracks that pauseAllBgm
		// marked are resumed.
		tipsImage.reload();
		graphicsImage.reload();
		controllerImage.reload();
		fontImage.reload();
		gameOverImage.reload();
		resumeAllBgm();
	}

	/**
	 * Builds the asset path from the id, so "bell" loads "sound/bell.ogg"; an id already present
	 * is left alone, which keeps "start" on its own file.
	 */
	public static void loadSound(String id)
	{
		if(!seSounds.containsKey(id))
		{
			seSounds.put(id, audioLoader.newSound("sound/" + id + ".ogg"));
		}
	}

	public static void playSound(String id)
	{
		// Nothing plays while soundVolume is zero or below; the id must already be in seSounds,
		// from load or loadSound.
		if(GameStorage.soundVolume > 0)
		{
			((Sound)seSounds.get(id)).play(GameStorage.soundVolume);
		}
	}

	/**
	 * A track that is already marked as playing is left untouched, so its volume is not changed.
	 */
	public static void playBgm(int id, boolean looping)
	{
		// With sound off nothing changes, so bgmPlaying stays false for this track.
		if(GameStorage.soundVolume > 0)
		{
			// The stored Boolean is unboxed; a track already marked keeps its current volume and
			// position.
			if(!(boolean)bgmPlaying.get(id))
			{
				// Marked before playback starts, so stopBgm and pauseAllBgm can act on it.
				bgmPlaying.set(id, true);
				((Music)bgmStreams.get(id)).setLooping(looping);
				((Music)bgmStreams.get(id)).setVolume(GameStorage.soundVolume);
				((Music)bgmStreams.get(id)).play();
			}
		}
	}

	/**
	 * Changes only the stream's volume, not the flags; a later playBgm on a track not marked as
	 * playing resets the volume to soundVolume.
	 */
	public static void setBgmVolume(int id, float volume)
	{
		if(GameStorage.soundVolume > 0)
		{
			((Music)bgmStreams.get(id)).setVolume(volume);
		}
	}

	public static void stopBgm(int id)
	{
		if(GameStorage.soundVolume > 0)
		{
			// Only a track marked as playing is stopped; both flags are cleared, so resumeAllBgm
			// will not restart it.
			if((boolean)bgmPlaying.get(id))
			{
				bgmPlaying.set(id, false);
				bgmPaused.set(id, false);
				((Music)bgmStreams.get(id)).pause();
				((Music)bgmStreams.get(id)).stop();
			}
		}
	}

	public static void stopAllBgm()
	{
		if(GameStorage.soundVolume > 0)
		{
			// Applies the same stop steps as stopBgm to each track marked as playing.
			for(int cc = 0; cc < bgmStreams.size(); cc++)
			{
				if((boolean)bgmPlaying.get(cc))
				{
					bgmPlaying.set(cc, false);
					bgmPaused.set(cc, false);
					((Music)bgmStreams.get(cc)).pause();
					((Music)bgmStreams.get(cc)).stop();
				}
			}
		}
	}

	/**
	 * Only tracks marked as playing whose stream still plays are paused: a track that has ended
	 * stays ended. They remain marked as playing, so playBgm will not restart them, while
	 * resumeAllBgm can.
	 */
	public static void pauseAllBgm()
	{
		if(GameStorage.soundVolume > 0)
		{
			for(int cc = 0; cc < bgmStreams.size(); cc++)
			{
				if((boolean)bgmPlaying.get(cc) && ((Music)bgmStreams.get(cc)).isPlaying())
				{
					((Music)bgmStreams.get(cc)).pause();
					bgmPaused.set(cc, true);
				}
			}
		}
	}

	public static void resumeAllBgm()
	{
		if(GameStorage.soundVolume > 0)
		{
			for(int cc = 0; cc < bgmStreams.size(); cc++)
			{
				// Only tracks pauseAllBgm marked are resumed; bgmPlaying is untouched, since
				// pausing left it true.
				if((boolean)bgmPaused.get(cc))
				{
					((Music)bgmStreams.get(cc)).play();
					bgmPaused.set(cc, false);
				}
			}
		}
	}

	/**
	 * Returns the lowest index marked as playing; with none marked, or with sound off, it returns
	 * 0, the same value as for track 0.
	 */
	public static int getPlayingBgmIndex()
	{
		if(GameStorage.soundVolume > 0)
		{
			for(int cc = 0; cc < bgmStreams.size(); cc++)
			{
				if((boolean)bgmPlaying.get(cc))
				{
					return cc;
				}
			}
		}
		return 0;
	}
}
