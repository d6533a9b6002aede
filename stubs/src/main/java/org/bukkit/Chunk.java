// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** A 16 by 16 column of a world; every chunk is loaded. */
public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    /**
     * Always true here, unlike unloaded chunks on Paper.
     */
    public boolean isLoaded() { return true; }

    public Block getBlock(int bx, int y, int bz) { return world.getBlockAt((x << 4) + bx, y, (z << 4) + bz); }

    public Entity[] getEntities() {
        return world.getEntities().stream()
                .filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z)
                .toArray(Entity[]::new);
    }
}
