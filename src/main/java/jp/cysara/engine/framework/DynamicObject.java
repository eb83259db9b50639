package jp.cysara.engine.framework;

import jp.cysara.a.a.geometry.Vec2;

/**
 * A GameObject that moves: velocity in world units per second.
 */
public class DynamicObject extends GameObject
{
	/**
	 * Final: its components change, the object is never replaced.
	 */
	public final Vec2 velocity;

	public DynamicObject(float x, float y, float width, float height)
	{
		super(x, y, width, height);
		this.velocity = new Vec2();
	}
}
