/*
 * Best-first route search over a Grid. findPath seeds a sorted open list with the start, and
 * search keeps expanding the cheapest path until it reaches the goal. While searching is true,
 * findPath returns null.
 */
package jp.cysara.pathfind;

import java.util.ArrayList;
import java.util.HashSet;

public class PathFinder {
	private Grid grid;
	private Point target;
	private HashSet closedSet;
	private ArrayList openList;
	public boolean searching;

	public ArrayList findPath(Grid grid, Point start, Point goal) {
		if (this.searching)
			return null;
		this.searching = true;
		this.grid = grid;
		this.target = goal;
		this.closedSet = new HashSet();
		this.openList = new ArrayList();
		this.closedSet.add(start);
		ArrayList startPath = new ArrayList();
		startPath.add(start);
		Node startNode = new Node(this, 0, startPath);
		this.openList.add(startNode);
		return search();
	}

	// Expands the cheapest node first; the open list is kept sorted by cost
	private ArrayList search() {
		while (this.openList.size() > 0) {
			Node node = (Node) this.openList.remove(0);
			Point last = (Point) node.path.get(node.path.size() - 1);
			if (last.equals(this.target)) {
				this.searching = false;
				return node.path;
			}
			for (Point neighbor : (ArrayList<Point>) this.grid.neighbors(last)) {
				// Points are closed when first seen, walls included, so each point is queued at
				// most once.
				if (this.closedSet.contains(neighbor))
					continue;
				this.closedSet.add(neighbor);
				if (!this.grid.isWalkable(neighbor))
					continue;
				ArrayList extendedPath = new ArrayList(node.path);
				extendedPath.add(neighbor);
				// The priority adds the neighbour's estimated distance to the goal onto the
				// parent's cost.
				insertSorted(node.cost + this.grid.distance(this.target, neighbor), extendedPath);
			}
		}
		this.searching = false;
		return null;
	}

	private void insertSorted(int cost, ArrayList path) {
		for (int i = 0; i < this.openList.size(); i++)
			if (((Node) this.openList.get(i)).cost >= cost) {
				this.openList.add(i, new Node(this, cost, path));
				return;
			}
		this.openList.add(new Node(this, cost, path));
	}
}
