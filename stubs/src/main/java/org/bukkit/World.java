// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;

/**
 * A flat world: bedrock at -64, stone up to 59, dirt 60-62, grass at 63, air above, up to 319.
 * Changed blocks, biomes and spawner mobs are kept in maps; every chunk is loaded.
 */
public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int MIN_Y = -64, MAX_Y = 319;

    private final String name;
    private final Environment environment;
    private final Map<Long, BlockData> changed = new HashMap<>();
    private final Map<Long, Biome> biomes = new HashMap<>();
    private final Map<Block, EntityType> spawners = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long time;
    private boolean storm;
    private Difficulty difficulty = Difficulty.NORMAL;

    public World(String name, Environment environment) { this.name = name; this.environment = environment; }

    public String getName() { return name; }

    public Environment getEnvironment() { return environment; }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    public BlockData getData(int x, int y, int z) {
        if (y < MIN_Y || y > MAX_Y) return Material.VOID_AIR.createBlockData();
        BlockData data = changed.get(key(x, y, z));
        if (data != null) return data;
        return (y == MIN_Y ? Material.BEDROCK : y <= 59 ? Material.STONE : y <= 62 ? Material.DIRT
                : y == 63 ? Material.GRASS_BLOCK : Material.AIR).createBlockData();
    }

    public void setData(int x, int y, int z, BlockData data) {
        if (y >= MIN_Y && y <= MAX_Y) changed.put(key(x, y, z), data);
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public int getHighestBlockYAt(int x, int z) {
        int y = MAX_Y;
        while (y > MIN_Y && getData(x, y, z).getMaterial().isAir()) y--;
        return y;
    }

    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }

    public Biome getBiome(int x, int z) { return biomes.getOrDefault(key(x, 0, z), Biome.PLAINS); }

    public void setBiome(int x, int z, Biome biome) { biomes.put(key(x, 0, z), biome); }

    public EntityType getSpawnedType(Block block) { return spawners.get(block); }

    public void setSpawnedType(Block block, EntityType type) { spawners.put(block, type); }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }

    public boolean hasStorm() { return storm; }

    public void setStorm(boolean storm) { this.storm = storm; }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Puts an entity into this world at the location; it leaves the world it was in. */
    public <T extends Entity> T addEntity(T entity, Location at) {
        if (entity.isValid()) entity.getWorld().entities.remove(entity);
        entity.place(at);
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity spawnEntity(Location location, EntityType type) {
        return addEntity(type.isAlive() ? new LivingEntity(type) : new Entity(type), location);
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return addEntity(new FallingBlock(data), location);
    }

    /**
     * This only prints a line. No strike entity, fire or damage results, as they would on a
     * server.
     */
    public void strikeLightning(Location location) { Bukkit.getServer().print("* lightning strikes " + location); }

    /**
     * This prints a line and always returns true. No blocks break and no entities take damage,
     * unlike Paper, which returns false when the explosion is cancelled.
     */
    public boolean createExplosion(Location location, float power) {
        Bukkit.getServer().print("* explosion of power " + power + " at " + location);
        return true;
    }

    /** A trunk of five logs under a crown of leaves; false when the trunk's space is taken. */
    public boolean generateTree(Location location, TreeType type) {
        Block base = location.getBlock();
        // Only the five trunk cells are checked, and every type grows the same shape; Paper's
        // generator checks more space and gives each type its own shape.
        for (int i = 0; i < 5; i++) if (!base.getRelative(0, i, 0).getType().isAir()) return false;
        for (int dy = 3; dy <= 5; dy++) {
            int r = dy == 5 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    if (base.getRelative(dx, dy, dz).getType().isAir()) base.getRelative(dx, dy, dz).setType(type.leaves);
        }
        for (int i = 0; i < 5; i++) base.getRelative(0, i, 0).setType(type.log);
        Bukkit.getServer().print("* a " + type + " tree grows at " + base);
        return true;
    }
}
