package jp.cysara.engine.framework.ui;

import android.content.Context;
import android.os.Vibrator;

import jp.cysara.a.a.ui.GameActivity;
import jp.cysara.a.a.ui.GlProvider;
import jp.cysara.engine.framework.MapFile;

/**
 * One screen of the game. The activity calls update then present every frame; pause and resume
 * come with the activity's and with a screen switch, dispose when the screen is left.
 */
public abstract class Screen
{
	public final MapFile sceneManager;
	public final GameActivity glGame;
	public final GlProvider glProvider;

	public Screen(MapFile file)
	{
		this.sceneManager = file;
		// The MapFile must be a GameActivity; anything else fails here with a ClassCastException.
		this.glGame = (GameActivity) file;
		// The activity's one GlProvider, so sizes set by later surface callbacks are seen here
		// too.
		this.glProvider = glGame.getGlProvider();
	}

	/**
	 * Called on the GL thread under the activity's lock; update may call setScreen.
	 */
	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();

	/**
	 * Vibrates the device for the given milliseconds.
	 */
	@SuppressWarnings("deprecation")
	public void vibrate(int milliseconds)
	{
		// Needs the VIBRATE permission; without it the call throws a SecurityException.
		Vibrator vibrator = (Vibrator) glGame.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * Sets how long the vibration going on lasts: it is stopped and runs again for the given
	 * milliseconds.
	 */
	@SuppressWarnings("deprecation")
	public void setVibrationTime(int milliseconds)
	{
		Vibrator vibrator = (Vibrator) glGame.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
		vibrator.vibrate(milliseconds);
	}
}
