/*
 * Finds a tile path for an actor with a best-first search over the scene's grid, then stores it on
 * the actor as packed tile coordinates. The open and closed lists are static singly linked lists
 * whose head nodes are empty sentinels. They are shared by every PathFinder and emptied at the
 * start and end of each search, and the list helpers skip or keep that head.
 */
package unnamed;

public final class PathFinder {
	protected static int targetX;
	protected static int targetY;
	/**
	 * Neighbour offsets, tried in the order up, left, down, right.
	 */
	private static final int[] DX = new int[] { 0, -1, 0, 1 };
	private static final int[] DY = new int[] { -1, 0, 1, 0 };
	private static PathNode openList = new PathNode();
	private static PathNode closedList = new PathNode();
	private GameScene map;
	
	public PathFinder(GameScene map) {
		this.map = map;
	}
	
	public final int[] findPath(Actor actor, int x, int y) {
		int startX = actor.x / TileMap.tileSize;
		int startY = actor.y / TileMap.tileSize;
		x /= TileMap.tileSize;
		y /= TileMap.tileSize;
		PathFinder.targetX = x;
		PathFinder.targetY = y;
		PathFinder.openList.next = null;
		closedList.next = null;
		appendNode(PathFinder.openList, new PathNode(startX, startY, null));
		PathNode currentNode = null;
		while (PathFinder.openList.next != null) {
			// pick the open node with the lowest cost
			PathNode best = PathFinder.openList.next;
			for (PathNode node = best.next; node != null; node = node.next) {
				if (node.cost < best.cost) {
					best = node;
				}
			}
			currentNode = best;
			
			if (best.x == PathFinder.targetX && currentNode.y == PathFinder.targetY) {
				break;
			}
			
			// removeNode clears the node's next link, which also ends the closed list at this
			// node.
			appendNode(closedList, currentNode);
			removeNode(currentNode, PathFinder.openList);
			
			for (int dir = 0; dir < 4; ++dir) {
				int nextX = currentNode.x + DX[dir];
				int nextY = currentNode.y + DY[dir];
				// A neighbour is queued only if it lies on the map, is in neither list and the
				// actor can stand there, so each tile is queued at most once per search.
				if (nextX >= 0 && nextX < this.map.map.columns && nextY >= 0 && nextY < this.map.map.rows
						&& !containsNode(nextX, nextY, PathFinder.openList) && !containsNode(nextX, nextY, closedList)
						&& this.map.map.canStandAt(actor, nextX, nextY)) {
					appendNode(PathFinder.openList, new PathNode(nextX, nextY, currentNode));
				}
			}
		}
		// An empty open list means the target was never picked. The actor then gets no path,
		// unless the last node examined was the start tile, which yields a one-step path.
		if (PathFinder.openList.next == null && (currentNode.x != startX || currentNode.y != startY)) {
			actor.path = null;
		} else {
			// walk back through the parents; each step is packed as (y << 16) + x
			int[] steps = new int[512];
			int count = 0;
			for (; currentNode != null; currentNode = currentNode.parent) {
				// Tile (3, 5) packs to 5 * 65536 + 3 = 327683. The reversal below puts the start
				// tile at index 0 and the end tile last.
				steps[count++] = (currentNode.y << 16) + currentNode.x;
			}
			actor.path = new int[count];
			for (int i = 0; i < count; i++) {
				actor.path[count - i - 1] = steps[i];
			}
			actor.pathIndex = 0;
		}
		PathFinder.openList.next = null;
		closedList.next = null;
		return actor.path;
	}
	
	private static void appendNode(PathNode list, PathNode node) {
		while(list.next != null) {
			list = list.next;
		}
		list.next = node;
	}
	
	private static boolean containsNode(int x, int y, PathNode node) {
		boolean contains = false;
		node = node.next;
		while(node != null) {
			if(node.x == x && node.y == y) {
				contains = true;
				break;
			}
			node = node.next;
		}
		return contains;
	}
	
	private static void removeNode(PathNode target, PathNode node) {
		PathNode node2 = node;
		for(node = node.next; node != null; node = node.next) {
			if(node == target) {
				node2.next = node.next;
				node.next = null;
				break;
			}
			node2 = node;
		}
	}
}
