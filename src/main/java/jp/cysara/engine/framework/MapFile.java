package jp.cysara.engine.framework;

import jp.cysara.engine.framework.ui.Screen;

/**
 * The game as its screens see it: touch input, the screen switch, asset and file access, and
 * links that leave the game.
 */
public interface MapFile
{
	public Input getInput();

	/**
	 * GameActivity pauses and disposes the current screen before the new one resumes; null is
	 * refused.
	 */
	public void setScreen(Screen screen);

	public Assets getStorage();

	public void openUrl(String url);
}
