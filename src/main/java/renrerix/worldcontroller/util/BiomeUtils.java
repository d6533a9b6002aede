/*
 * Classifies biomes: whether one counts as snowy, and which tree shape to grow in it. Both are
 * fixed lookups by enum identity and keep no state.
 */
package renrerix.worldcontroller.util;

import org.bukkit.TreeType;
import org.bukkit.block.Biome;

public final class BiomeUtils {

    private BiomeUtils() {}

    /**
     * True for exactly nine biomes; any other, including null, gives false. SNOWY_TAIGA and GROVE
     * are also mapped to REDWOOD by getTreeType.
     */
    public static boolean isSnowyBiome(Biome biome) {
        return biome == Biome.FROZEN_OCEAN || biome == Biome.FROZEN_RIVER
                || biome == Biome.SNOWY_PLAINS || biome == Biome.SNOWY_SLOPES
                || biome == Biome.ICE_SPIKES || biome == Biome.SNOWY_TAIGA
                || biome == Biome.FROZEN_PEAKS || biome == Biome.JAGGED_PEAKS
                || biome == Biome.GROVE;
    }

    /**
     * Checks the groups in order and returns on the first match; each biome appears in only one
     * group, so the order does not change the result. ACACIA comes from two groups, savanna and
     * the hot dry biomes. Any biome not listed, such as an ocean, returns null, so callers must
     * handle that.
     */
    public static TreeType getTreeType(Biome biome) {
        // Fields/plains
        if (biome == Biome.PLAINS || biome == Biome.SUNFLOWER_PLAINS || biome == Biome.MEADOW) {
            return TreeType.TREE;
        }

        // Forests
        if (biome == Biome.FOREST || biome == Biome.FLOWER_FOREST || biome == Biome.WINDSWEPT_FOREST) {
            return TreeType.BIG_TREE;
        }

        // Coniferous forests
        if (biome == Biome.TAIGA || biome == Biome.SNOWY_TAIGA || biome == Biome.GROVE) {
            return TreeType.REDWOOD;
        }

        // Swamp
        if (biome == Biome.SWAMP || biome == Biome.MANGROVE_SWAMP) {
            return TreeType.SWAMP;
        }

        // Mushroom fields
        if (biome == Biome.MUSHROOM_FIELDS) {
            return TreeType.RED_MUSHROOM;
        }

        // Jungle
        if (biome == Biome.JUNGLE || biome == Biome.SPARSE_JUNGLE || biome == Biome.BAMBOO_JUNGLE) {
            return TreeType.JUNGLE;
        }

        // Dark forest
        if (biome == Biome.DARK_FOREST) {
            return TreeType.DARK_OAK;
        }

        // Birch forest
        if (biome == Biome.BIRCH_FOREST || biome == Biome.OLD_GROWTH_BIRCH_FOREST) {
            return TreeType.BIRCH;
        }

        // Savanna
        if (biome == Biome.SAVANNA || biome == Biome.SAVANNA_PLATEAU || biome == Biome.WINDSWEPT_SAVANNA) {
            return TreeType.ACACIA;
        }

        // Cherry grove
        if (biome == Biome.CHERRY_GROVE) {
            return TreeType.CHERRY;
        }

        // Hot dry biomes
        if (biome == Biome.DESERT || biome == Biome.BADLANDS || biome == Biome.ERODED_BADLANDS || biome == Biome.WOODED_BADLANDS) {
            return TreeType.ACACIA;
        }

        // Reached for every unlisted biome and for null.
        return null;
    }

}
