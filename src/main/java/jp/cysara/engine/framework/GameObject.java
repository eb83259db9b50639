package jp.cysara.engine.framework;

import jp.cysara.a.a.geometry.Rect;
import jp.cysara.a.a.geometry.Vec2;

/**
 * A thing in the world: position is its centre, bounds its box from the lower-left corner.
 */
public class GameObject
{
	public final Vec2 position;
	public final Rect bounds;
	public int type;
	public float depth;

	public GameObject(float x, float y, float width, float height)
	{
		this.position = new Vec2(x, y);
		// For example centre (5, 5) and size 2 by 1 give a box from (4, 4.5).
		this.bounds = new Rect(x - width / 2, y - height / 2, width, height);
	}
}
