/*
 * One search node for PathFinder: a tile, the direction of the move into it, a parent link, a
 * Manhattan heuristic and a cached step count.
 */
package unnamed;

final class PathNode {
    private PathFinder finder;
    PathNode parent;
    int x;
    int y;
    byte direction;
    int heuristic;
    int steps;

    private PathNode(final PathFinder finder) {
        this.finder = finder;
    }

    final void init(final byte b, final byte b2, final byte b3, final PathNode parent) {
        this.x = b;
        this.y = b2;
        this.direction = b3;
        this.heuristic = Math.abs(this.x - this.finder.goalX) + Math.abs(this.y - this.finder.goalY);
        this.parent = parent;
    }

    /**
     * Stores and returns the parent's stored steps plus one, or 1 with no parent, so the parent's
     * count must already be current.
     */
    final int computeSteps() {
        if (this.parent == null) {
            return this.steps = 1;
        }
        return this.steps = this.parent.steps + 1;
    }

    PathNode(final PathFinder pathFinder, final byte b) {
        this(pathFinder);
    }
}
