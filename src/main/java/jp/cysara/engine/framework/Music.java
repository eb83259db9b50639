/*
 * Plays one asset through its own MediaPlayer, which is prepared at construction. isPrepared,
 * guarded by the Music's lock, records whether the player can start: stop clears it, so the next
 * play prepares again.
 */
package jp.cysara.engine.framework;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * One music stream over a MediaPlayer, prepared once; stop() leaves it ready to play again.
 */
public class Music
{
	final MediaPlayer mediaPlayer;
	boolean isPrepared = false;

	public Music(AssetFileDescriptor descriptor)
	{
		mediaPlayer = new MediaPlayer();
		try
		{
			// The offset and length pick the asset out of the file that the descriptor opens.
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mediaPlayer.prepare();
			isPrepared = true;
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load music", e);
		}
	}

	public void play()
	{
		if (mediaPlayer.isPlaying())
			return;
		try
		{
			synchronized (this)
			{
				if (!isPrepared)
					mediaPlayer.prepare();
				mediaPlayer.start();
			}
		}
		catch (IOException e)
		{
			// A failed prepare is only printed, and the music stays silent.
			e.printStackTrace();
		}
	}

	public void pause()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void stop()
	{
		mediaPlayer.stop();
		synchronized (this)
		{
			isPrepared = false;
		}
	}

	public void setLooping(boolean looping)
	{
		mediaPlayer.setLooping(looping);
	}

	public void setVolume(float volume)
	{
		mediaPlayer.setVolume(volume, volume);
	}

	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}

	public void dispose()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		// After release, the Music cannot be used again.
		mediaPlayer.release();
	}
}
