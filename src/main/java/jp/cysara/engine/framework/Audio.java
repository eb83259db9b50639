/*
 * Opens asset files by path and turns each into a Music on its own MediaPlayer or a Sound in one
 * shared SoundPool; a failing open becomes a RuntimeException naming the path.
 */
package jp.cysara.engine.framework;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Makes the music streams and the sound effects from asset files.
 */
public class Audio
{
	final AssetManager assets;
	final SoundPool soundPool;

	@SuppressWarnings("deprecation")
	public Audio(AssetManager assets)
	{
		this.assets = assets;
		// At most 20 sounds play at once; the third argument, source quality, is 0.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Music newMusic(String path)
	{
		try
		{
			return new Music(assets.openFd(path));
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load music '" + path + "'", e);
		}
	}

	public Sound newSound(String path)
	{
		try
		{
			AssetFileDescriptor descriptor = assets.openFd(path);
			return new Sound(soundPool, soundPool.load(descriptor, 1));
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load sound '" + path + "'", e);
		}
	}
}
