// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A position in a world; its state lives in the world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }

    public int getY() { return y; }

    public Material getType() { return world.getData(x, y, z).getMaterial(); }

    /**
     * setType and setBlockData only store a copy of the data in the world. Paper's versions also
     * apply physics and update neighbouring blocks by default.
     */
    public void setType(Material type) { setBlockData(type.createBlockData()); }

    public BlockData getBlockData() { return world.getData(x, y, z).clone(); }

    public void setBlockData(BlockData data) { world.setData(x, y, z, data.clone()); }

    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }

    public Block getRelative(BlockFace face) { return getRelative(face.x, face.y, face.z); }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }

    public Biome getBiome() { return world.getBiome(x, z); }

    public BlockState getState() { return getType() == Material.SPAWNER ? new CreatureSpawner(this) : new BlockState(this); }

    @Override public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override public String toString() { return x + " " + y + " " + z; }
}
