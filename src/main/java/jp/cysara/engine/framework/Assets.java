package jp.cysara.engine.framework;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;

import android.content.Context;

/**
 * The packaged assets (read only) and the game's private files (its caches and saves).
 */
public class Assets
{
	final Context context;

	public Assets(Context context)
	{
		this.context = context;
	}

	public InputStream open(String path) throws IOException
	{
		// The path is relative to the assets folder, e.g. "img/a.png".
		return context.getAssets().open(path);
	}

	/**
	 * The names of the entries directly in the folder; a host that lists the folder's whole tree
	 * as paths gives each entry once, by the first part of its path.
	 */
	public String[] listAssets(String dir) throws IOException
	{
		// Keeps the order first seen and drops repeats: "a/b.png" and "a/c.png" give "a" once.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (String path : context.getAssets().list(dir))
			names.add(path.split("/")[0]);
		return names.toArray(new String[names.size()]);
	}

	public FileInputStream openInput(String name) throws FileNotFoundException
	{
		// A file name in the app's private folder, not a path.
		return context.openFileInput(name);
	}

	public FileOutputStream openOutput(String name) throws FileNotFoundException
	{
		// MODE_PRIVATE replaces what the file held; nothing is appended.
		return context.openFileOutput(name, Context.MODE_PRIVATE);
	}
}
