package jp.cysara.game;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.cysara.lib.framework.Screen;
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
		// creation calls GameAssets.dispose() instead.
		if(firstLaunch == true)
		{
			GameStorage.init(this);
			GameAssets.load(this);
			firstLaunch = false;
		}
		else
		{
			GameAssets.dispose();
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
