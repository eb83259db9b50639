package jp.cysara.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad network's offer wall, which the title's 推荐的游戏 opens through
 * openUrl("GameFeat.class"). It shows one line and offers nothing; the back key closes it.
 */
public class GameFeat extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Offer wall (stand-in)");
		setContentView(text);
	}
}
