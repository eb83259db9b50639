package jp.cysara.pathfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class PathFinderTest {

	// 5 x 5, a wall in column 2 from row 0 to row 3: the way from the left to the right side
	// goes round its lower end.
	static final String[] WALL = {
			".", ".", "#", ".", ".",
			".", ".", "#", ".", ".",
			".", ".", "#", ".", ".",
			".", ".", "#", ".", ".",
			".", ".", ".", ".", "." };

	// The goal (4, 0) is closed in by walls on both of its open sides.
	static final String[] CLOSED = {
			".", ".", ".", "#", ".",
			".", ".", ".", "#", "#",
			".", ".", ".", ".", ".",
			".", ".", ".", ".", "." };

	@Test
	public void findsAPathRoundAWall() {
		Grid grid = new Grid(WALL, 5);
		// The grid is five cells wide. The path is a raw list of Points that includes both the
		// start and the goal.
		ArrayList path = new PathFinder().findPath(grid, new Point(0, 0), new Point(4, 0));

		assertNotNull(path);
		assertEquals(new Point(0, 0), path.get(0));
		assertEquals(new Point(4, 0), path.get(path.size() - 1));
		for (int i = 0; i < path.size(); i++) {
			Point p = (Point) path.get(i);
			assertTrue("on the wall: " + p.x + "," + p.y, grid.isWalkable(p));
			if (i > 0) {
				Point q = (Point) path.get(i - 1);
				// Moves are four-way: each step changes x or y by exactly one, never both.
				assertEquals("not one step", 1, Math.abs(p.x - q.x) + Math.abs(p.y - q.y));
			}
		}
		// Column 2 is open only in row 4, so every path has to cross there.
		assertTrue("did not pass below the wall", path.contains(new Point(2, 4)));
	}

	@Test
	public void noPathWhenTheGoalIsWalledOff() {
		PathFinder finder = new PathFinder();
		Grid grid = new Grid(CLOSED, 5);

		// With no way to the goal, findPath gives null rather than an empty list.
		assertNull(finder.findPath(grid, new Point(0, 3), new Point(4, 0)));
		// The failed search ends, so the same finder searches again.
		assertNotNull(finder.findPath(grid, new Point(0, 3), new Point(4, 3)));
	}
}
