package jp.cysara.engine.framework;

/**
 * One touch as the screens read it: x and y in surface pixels, y counted from the top.
 */
public class TouchEvent
{
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_UP = 1;
	public static final int TOUCH_DRAGGED = 2;

	public int type;
	public int x, y;
	/**
	 * Matches a drag or an up to its down.
	 */
	public int pointerId;
}
