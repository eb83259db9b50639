/*
 * Plays one loaded sample by its SoundPool id; dispose unloads only that id and leaves the shared
 * pool to the other sounds.
 */
package jp.cysara.engine.framework;

import android.media.SoundPool;

/**
 * One sound effect loaded into the shared SoundPool.
 */
public class Sound
{
	final SoundPool soundPool;
	final int soundId;

	public Sound(SoundPool soundPool, int soundId)
	{
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume)
	{
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

	public void dispose()
	{
		soundPool.unload(soundId);
	}
}
