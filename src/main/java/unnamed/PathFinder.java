/*
 * Finds a route over GameMap tiles with a best-first search that ranks open nodes by steps taken
 * plus Manhattan distance to the goal. The constructor checks the goal and seeds the open list
 * with the start node. findPath then repeatedly closes the front node, lets expand add its four
 * neighbours, and lets selectBest move the cheapest open node to the front. The result is one
 * direction byte per move, read back through PathNode parent links. Both lists are dropped
 * afterwards, so each finder answers one findPath call.
 */
package unnamed;

import java.util.Vector;

public final class PathFinder {
    /**
     * Passability rule: 0 uses GameMap.isWalkable, 1 uses isFree, and any other value blocks every
     * tile except the goal.
     */
    private byte mode;
    byte goalX;
    byte goalY;
    /**
     * Limit on loop passes in findPath; zero or less means no limit.
     */
    private byte maxSteps;
    private Vector openList;
    private Vector closedList;

    public PathFinder(final byte startX, final byte startY, final byte goalX, final byte goalY, final byte maxSteps, final byte mode) {
        this.mode = mode;
        // The goal is always tested with the isFree rule, whatever the mode. A blocked goal, or a
        // start already on the goal, leaves openList null, so findPath returns null.
        if (!isPassable((byte)1, goalX, goalY)) {
            return;
        }
        if (startX == goalX && startY == goalY) {
            return;
        }
        this.maxSteps = maxSteps;
        this.goalX = goalX;
        this.goalY = goalY;
        // goalX and goalY are set first because init computes the heuristic from them.
        PathNode openList = new PathNode(this, (byte)0);
        this.openList = new Vector(1, 1);
        this.closedList = new Vector(1, 1);
        openList.init(startX, startY, (byte)2, null);
        this.openList.addElement(openList);
    }

    /**
     * Neighbour order and direction codes: +x is 4, -x is 3, +y is 2 and -y is 1. The goal tile is
     * accepted even when the mode would block it.
     */
    private void expand(final PathNode pathNode) {
        for (byte b = 0; b < 4; ++b) {
            final PathNode pathNode2 = new PathNode(this, (byte)0);
            byte b2 = 0;
            byte b3 = 0;
            short n = 0;
            if (b == 0) {
                b2 = (byte)(pathNode.x + 1);
                b3 = (byte)pathNode.y;
                n = 4;
            }
            else if (b == 1) {
                b2 = (byte)(pathNode.x - 1);
                b3 = (byte)pathNode.y;
                n = 3;
            }
            else if (b == 2) {
                b2 = (byte)pathNode.x;
                b3 = (byte)(pathNode.y + 1);
                n = 2;
            }
            else if (b == 3) {
                b2 = (byte)pathNode.x;
                b3 = (byte)(pathNode.y - 1);
                n = 1;
            }
            if (this.goalX != b2 || this.goalY != b3) {
                if (!isPassable(this.mode, b2, b3)) {
                    continue;
                }
            }
            // tiles 101..200 lead to the position stored in the matching portal entry
            if (this.mode == 0 && (b2 != this.goalX || b3 != this.goalY)) {
                // The portal tile is closed as a node of its own, and the neighbour becomes the
                // destination. The jump therefore costs one step and records the direction taken
                // into the portal.
                final short n2 = GameMap.instance.cells[b3][b2];
                if (n2 > 0 && n2 >= 101 && n2 < 201) {
                    final short n3 = (short)(n2 - 101);
                    final PathNode pathNode3 = new PathNode(this, (byte)0);
                    pathNode3.init(b2, b3, (byte)n, pathNode);
                    this.closedList.addElement(pathNode3);
                    b2 = GameMap.instance.carryMarks[n3][2];
                    b3 = GameMap.instance.carryMarks[n3][3];
                }
            }
            boolean b4 = true;
            // Tiles already closed are skipped.
            for (int i = 0; i < this.closedList.size(); ++i) {
                final PathNode pathNode4 = (PathNode)this.closedList.elementAt(i);
                if (b2 == pathNode4.x && b3 == pathNode4.y) {
                    b4 = false;
                    break;
                }
            }
            if (b4) {
                pathNode2.init(b2, b3, (byte)n, pathNode);
                int n4 = 0;
                for (int j = 0; j < this.openList.size(); ++j) {
                    final PathNode pathNode5 = (PathNode)this.openList.elementAt(j);
                    if (b2 == pathNode5.x && b3 == pathNode5.y) {
                        n4 = 1;
                        // A shorter route to a tile that is already open reparents it; its step
                        // count is recomputed when selectBest next calls computeSteps.
                        if (pathNode5.computeSteps() > pathNode2.computeSteps()) {
                            pathNode5.parent = pathNode;
                            pathNode5.direction = pathNode2.direction;
                            break;
                        }
                        break;
                    }
                }
                if (n4 == 0) {
                    pathNode2.steps = pathNode2.computeSteps();
                    this.openList.addElement(pathNode2);
                }
            }
        }
    }

    private static boolean isPassable(final byte b, final byte b2, final byte b3) {
        switch (b) {
            case 0: {
                return GameMap.instance.isWalkable(b2, b3);
            }
            case 1: {
                return GameMap.instance.isFree(b2, b3);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * The first node scanned, or any node with a smaller total, wins. Because the scan runs from
     * the end, ties go to the later-added node.
     */
    private void selectBest() {
        int n = 0;
        int n2 = -1;
        for (int i = this.openList.size() - 1; i >= 0; --i) {
            final PathNode pathNode = (PathNode)this.openList.elementAt(i);
            final int computeSteps = pathNode.computeSteps();
            final int n3 = computeSteps + pathNode.heuristic;
            if (n3 < n || n == 0) {
                n = n3;
                n2 = i;
            }
        }
        if (n2 != -1) {
            final PathNode pathNode2 = (PathNode)this.openList.elementAt(n2);
            this.openList.removeElementAt(n2);
            this.openList.insertElementAt(pathNode2, 0);
        }
    }

    public final byte[] findPath() {
        if (this.openList == null) {
            return null;
        }
        int n = 0;
        int n2 = 0;
        PathNode pathNode = null;
        while (this.openList.size() != 0) {
            pathNode = (PathNode)this.openList.firstElement();
            if (pathNode.x == this.goalX && pathNode.y == this.goalY) {
                n = 1;
                break;
            }
            this.openList.removeElement(pathNode);
            this.closedList.addElement(pathNode);
            this.expand(pathNode);
            this.selectBest();
            // A pass counts toward maxSteps only when maxSteps is positive; exceeding the limit
            // stops the search with no path.
            if (this.maxSteps <= 0) {
                continue;
            }
            ++n2;
            if (n2 > this.maxSteps) {
                break;
            }
        }
        byte[] array = null;
        // The start node's steps stays 0, so a goal d moves away has steps d and the array holds
        // exactly d directions, filled backwards through parents. Example: a goal two tiles east
        // gives {4, 4}.
        if (n != 0) {
            array = new byte[pathNode.computeSteps()];
            array[array.length - 1] = pathNode.direction;
            for (int i = array.length - 2; i >= 0; --i) {
                pathNode = pathNode.parent;
                array[i] = pathNode.direction;
            }
        }
        this.openList = null;
        this.closedList = null;
        return array;
    }
}
