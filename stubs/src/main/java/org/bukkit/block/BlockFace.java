// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block;

/**
 * This has only the six axis faces; Bukkit has more.
 */
public enum BlockFace {
    UP(0, 1, 0), DOWN(0, -1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0);

    final int x, y, z;

    BlockFace(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
}
