/*
 * Stores a row-major grid of string cells and answers the queries PathFinder needs: walkability,
 * the four orthogonal neighbours and an integer distance estimate.
 */
package jp.cysara.pathfind;

import java.util.ArrayList;

public class Grid {
	private String[] cells;
	private int width;
	private int height;

	public Grid(String[] cells, int width) {
		this.cells = cells.clone();
		this.width = width;
		// Integer division; cells past the last full row fall outside the bounds check.
		this.height = (cells.length / width);
	}

	public boolean isWalkable(Point point) {
		// Bounds are tested first so cellAt stays inside the array; a cell whose text occurs in
		// "#" is a wall.
		return (point.x >= 0) && (point.x < this.width) && (point.y >= 0) && (point.y < this.height)
				&& ("#".indexOf(cellAt(this.cells, point)) == -1);
	}

	public ArrayList neighbors(Point point) {
		ArrayList result = new ArrayList(4);
		result.add(new Point(point.x - 1, point.y));
		result.add(new Point(point.x + 1, point.y));
		result.add(new Point(point.x, point.y - 1));
		result.add(new Point(point.x, point.y + 1));
		return result;
	}

	// Integer approximation of the Euclidean distance, computed in 1/1024 units and rounded
	public int distance(Point from, Point to) {
		int dx = to.x - from.x;
		int dy = to.y - from.y;
		if (dx < 0)
			dx = -dx;
		if (dy < 0)
			dy = -dy;
		int min;
		int max;

		if (dx < dy) {
			min = dx;
			max = dy;
		} else {
			max = dx;
			min = dy;
		}
		// For dx 3 and dy 4: 4028 + 1323 = 5351, minus 160 since 4 < 48, plus 512 gives 5703, and
		// shifting right by 10 gives 5.
		int scaled = max * 1007 + min * 441;
		if (max < (min << 4))
			scaled -= max * 40;
		int half = 512;
		int rounded = scaled + half;
		return rounded >> 10;

	}

	private String cellAt(String[] cells, Point point) {
		return cells[(point.y * this.width + point.x)];
	}
}
