/*
 * Search entry holding a path from the start and its priority cost.
 */
package jp.cysara.pathfind;

import java.util.ArrayList;

class Node {
	final PathFinder owner;
	ArrayList path;
	int cost;

	Node(PathFinder owner, int cost, ArrayList path) {
		this.owner = owner;
		this.cost = cost;
		this.path = path;
	}
}
