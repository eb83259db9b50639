/*
 * Builds a full-screen window around a GLSurfaceView whose renderer thread calls back into this
 * activity. The renderer callbacks and onPause lock the activity, so a screen is never paused or
 * disposed while its frame runs on the GL thread. Screens reach touch input, file access, audio
 * and the GL context through the getters. onSurfaceCreated sets gl before the screen resumes, and
 * onSurfaceChanged sets the width and height. The post methods and openUrl hand their work to the
 * UI thread, so the GL thread can call them.
 */
package jp.cysara.a.a.ui;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.cysara.engine.framework.Assets;
import jp.cysara.engine.framework.Audio;
import jp.cysara.engine.framework.Input;
import jp.cysara.engine.framework.MapFile;
import jp.cysara.engine.framework.ui.Screen;

/**
 * The activity every screen runs in. The GL view's renderer drives the current screen (update,
 * then present, each frame); the loading rows lie over the GL view until loading ends.
 */
public abstract class GameActivity extends Activity implements MapFile, GLSurfaceView.Renderer
{
	public static String defaultFirstName = "";
	public static String defaultSecondName = "";

	public FrameLayout rootLayout;
	public GLSurfaceView glView;
	LinearLayout titleRow, titleBox;
	TextView titleView;
	LinearLayout progressRow, progressBox;
	ProgressBar spinner;
	LinearLayout barRow, barBox;
	ProgressBar progressBar;

	int infoStatusCode;
	int adRefreshRate;
	String adImageFirst, adImageSecond, adImageThird;

	/**
	 * Shared with every Screen and Texture, which read gl, width and height from it.
	 */
	final GlProvider glProvider = new GlProvider();
	Input input;
	Assets storage;
	Audio audio;
	Screen screen;
	/**
	 * Nanoseconds of elapsedRealtimeNanos at the last frame; it is read and written only under the
	 * activity's lock.
	 */
	long lastFrameTime;

	public abstract Screen getStartScreen();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The volume keys act on the music stream, the one the SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		input = new Input();
		storage = new Assets(this);
		audio = new Audio(getAssets());

		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		glView.setOnTouchListener(input);

		rootLayout = new FrameLayout(this);
		// Added first, so the rows that row() adds later are drawn above it.
		rootLayout.addView(glView);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleBox = box(titleView);
		titleRow = row(titleBox, Gravity.CENTER);
		spinner = new ProgressBar(this);
		progressBox = box(spinner);
		progressRow = row(progressBox, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		barBox = box(progressBar);
		barRow = row(barBox, Gravity.BOTTOM);
		setContentView(rootLayout);
		new FetchInfoTask(this).execute();
	}

	LinearLayout box(android.view.View view)
	{
		LinearLayout box = new LinearLayout(this);
		box.setGravity(Gravity.CENTER);
		box.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return box;
	}

	/**
	 * Adds the row straight to rootLayout, so rootLayout must exist before this is called; the
	 * caller keeps the returned row in a field.
	 */
	LinearLayout row(LinearLayout box, int gravity)
	{
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER);
		row.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return row;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		synchronized (this)
		{
			glProvider.gl = gl;
			// Only the first surface gets the start screen; a surface made again after a pause
			// resumes the screen already there.
			if (screen == null)
				screen = getStartScreen();
			screen.resume();
			// Reset here so the first frame after a resume does not count the pause in its delta.
			lastFrameTime = SystemClock.elapsedRealtimeNanos();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		glProvider.gl = gl;
		glProvider.width = width;
		glProvider.height = height;
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		synchronized (this)
		{
			// Nanoseconds to seconds: 16,666,667 ns gives about 0.0167 s.
			float deltaTime = (SystemClock.elapsedRealtimeNanos() - lastFrameTime) / 1000000000.0f;
			lastFrameTime = SystemClock.elapsedRealtimeNanos();
			screen.update(deltaTime);
			screen.present(deltaTime);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		glView.onResume();
	}

	@Override
	public void onPause()
	{
		// Takes the same lock as onDrawFrame, so the screen is paused between frames and before
		// glView.onPause stops the GL thread.
		synchronized (this)
		{
			if (screen != null)
			{
				screen.pause();
				// A screen is disposed only when the activity is finishing; otherwise
				// onSurfaceCreated resumes it.
				if (isFinishing())
					screen.dispose();
			}
		}
		glView.onPause();
		super.onPause();
	}

	@Override
	public Input getInput()
	{
		return input;
	}

	@Override
	public Assets getStorage()
	{
		return storage;
	}

	public Audio getAudio()
	{
		return audio;
	}

	public GlProvider getGlProvider()
	{
		return glProvider;
	}

	public Screen getCurrentScreen()
	{
		return screen;
	}

	@Override
	public void setScreen(Screen screen)
	{
		if (screen == null)
			throw new IllegalArgumentException("Screen must not be null");
		// The current screen must already be set. It is paused and disposed before the new one
		// resumes, and update(0) gives the new screen a zero-length step before it becomes
		// current.
		this.screen.pause();
		this.screen.dispose();
		screen.resume();
		screen.update(0);
		this.screen = screen;
	}

	/**
	 * Opens a web address in the browser; a name ending in ".class" is an activity of this
	 * package (the ad network's offer wall).
	 */
	@Override
	public void openUrl(String url)
	{
		final Intent intent;
		// A name such as "Wall.class" becomes the class getPackageName() + ".Wall".
		if (url.endsWith(".class"))
			intent = new Intent().setClassName(this, getPackageName() + "." + url.substring(0, url.length() - ".class".length()));
		else
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// startActivity is posted to the UI thread, because callers may run on the GL thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the text in the loading row.
	 */
	public void postLoadingText(String text)
	{
		runOnUiThread(new SetTextRunnable(this, text));
	}

	/**
	 * Advances the loading bar by the amount.
	 */
	public void postProgress(int amount)
	{
		runOnUiThread(new IncrementProgressRunnable(this, amount));
	}

	/**
	 * Takes the loading rows away once loading has ended.
	 */
	public void postRemoveViews()
	{
		runOnUiThread(new RemoveViewsRunnable(this));
	}
}
