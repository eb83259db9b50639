/*
 * Axis-aligned rectangle given by its lowest x and y corner plus width and height.
 */
package jp.cysara.a.a.geometry;

public class Rect
{
	/**
	 * The reference is final, but its x and y stay mutable.
	 */
	public final Vec2 position;

	public float width;
	public float height;

	public Rect(float x, float y, float width, float height)
	{
		this.position = new Vec2(x, y);
		this.width = width;
		this.height = height;
	}
}
