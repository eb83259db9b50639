/*
 * Integer grid coordinate compared by value, so the HashSet and the goal test match points by
 * coordinates.
 */
package jp.cysara.pathfind;

public class Point {
	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object other) {
		boolean same = false;
		if ((other instanceof Point)) {
			Point point = (Point) other;
			if ((point.x == this.x) && (point.y == this.y))
				same = true;
		}
		return same;
	}

	@Override
	public int hashCode() {
		return this.x + this.y;
	}
}
