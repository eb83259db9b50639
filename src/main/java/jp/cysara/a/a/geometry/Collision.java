/*
 * Axis-aligned rectangle tests on Rect and Vec2 coordinates.
 */
package jp.cysara.a.a.geometry;

public class Collision
{
	public static boolean overlaps(Rect r1, Rect r2)
	{
		// Strict bounds: a rectangle ending at x=10 and one starting at x=10 do not overlap.
		return r1.position.x < r2.position.x + r2.width && r1.position.x + r1.width > r2.position.x && r1.position.y < r2.position.y + r2.height
				&& r1.position.y + r1.height > r2.position.y;
	}
	
	public static boolean contains(Rect r, Vec2 point)
	{
		// Inclusive bounds, so a point on an edge counts as contained.
		return r.position.x <= point.x && r.position.x + r.width >= point.x && r.position.y <= point.y && r.position.y + r.height >= point.y;
	}
}
