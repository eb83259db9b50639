package jp.cysara.game;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.framework.ui.Screen;
import jp.cysara.a.a.cache.MapDataLoader;
import jp.cysara.a.a.ui.GameActivity;

public class MT extends GameActivity
{
	@Override
	public Screen getStartScreen()
	{
		return new TitleScene(this);
	}
	
	boolean firstLaunch = true;
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl, config);
		
		// Assets and storage are set up only on the first surface creation; every later surface
		// creation calls GameAssets.reload() instead.
		if(firstLaunch == true)
		{
			GameStorage.init(this);
			GameAssets.load(this);
			firstLaunch = false;
		}
		else
		{
			GameAssets.reload();
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		super.onSurfaceChanged(gl, width, height);
		
		// The 11.25 by 18 design grid covers the whole surface, so one design unit is width/11.25
		// by height/18 pixels. Android views laid over the GL view (the name inputs) are placed on
		// that grid, counted from the GL view's corner in the root layout.
		MapDataLoader.init(this, width / 11.25f, height / 18.0f, glView.getLeft(), glView.getTop());
	}
	
	@Override
	public void onBackPressed()
	{
		// The back key is the only way into the title's exit dialog and the in-game menu, and out
		// of the title's load list and the menu's save list. It never closes the activity by
		// itself: 退出游戏 in the exit dialog does that. It arrives on the UI thread while the
		// screens run on the GL thread, so it holds the lock the activity's frame (onDrawFrame)
		// holds: a screen's state never changes in the middle of its frame.
		synchronized(this)
		{
			Screen screen = getCurrentScreen();
			if(screen instanceof TitleScene)
			{
				// On the menu it opens the exit dialog (state 5).
				if(TitleScene.state == 1)
					TitleScene.state = 5;
				// In the load list (state 2) it goes back to the menu.
				else if(TitleScene.state == 2)
					TitleScene.state = 1;
			}
			else if(screen instanceof StageScene)
			{
				// During play, with no message or monologue on screen, it opens the menu; in the
				// save list (state 8) it goes back to the menu.
				if((StoryMap.state == 1 && !StoryMap.messageShowing && !StoryMap.snippetShowing) || StoryMap.state == 8)
				{
					((StageScene)screen).enterMenu();
				}
			}
		}
	}
	
    @Override
	public void onPause()
	{
		// BGM is paused only when the stored volume is above zero.
		super.onPause();
		if(GameStorage.soundVolume > 0.0f)
			GameAssets.pauseAllBgm();
	}
}
