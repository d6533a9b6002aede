// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.StandInBlockData;

/** Blocks are marked solid or not; the rest are plain items. */
public enum Material {
    AIR(false), CAVE_AIR(false), VOID_AIR(false), STONE(true), DIRT(true), COARSE_DIRT(true), GRASS_BLOCK(true),
    BEDROCK(true), OBSIDIAN(true), GRAVEL(true), SNOW_BLOCK(true), SNOW(false), SPAWNER(true), OAK_SLAB(true),
    WATER(false), LAVA(false), FIRE(false), SEAGRASS(false), TALL_SEAGRASS(false), KELP_PLANT(false), WHEAT(false),
    OAK_LOG(true), SPRUCE_LOG(true), BIRCH_LOG(true), JUNGLE_LOG(true), ACACIA_LOG(true), DARK_OAK_LOG(true),
    MANGROVE_LOG(true), CHERRY_LOG(true), PALE_OAK_LOG(true), MUSHROOM_STEM(true),
    OAK_LEAVES(true), SPRUCE_LEAVES(true), BIRCH_LEAVES(true), JUNGLE_LEAVES(true), ACACIA_LEAVES(true),
    DARK_OAK_LEAVES(true), MANGROVE_LEAVES(true), CHERRY_LEAVES(true), PALE_OAK_LEAVES(true), RED_MUSHROOM_BLOCK(true),
    OAK_SAPLING(false), SPRUCE_SAPLING(false), BIRCH_SAPLING(false), JUNGLE_SAPLING(false), ACACIA_SAPLING(false),
    DARK_OAK_SAPLING(false), CHERRY_SAPLING(false), PALE_OAK_SAPLING(false), MANGROVE_PROPAGULE(false),
    TNT(true), SCULK_SHRIEKER(true), FROGSPAWN(false), DRAGON_HEAD(false),
    CLOCK, NETHER_STAR, STICK, BONE_MEAL, BLAZE_ROD, BLAZE_POWDER, BUCKET, WATER_BUCKET, LAVA_BUCKET, SNOWBALL,
    GOLD_INGOT, IRON_INGOT, COMPASS, FIRE_CHARGE, DRAGON_BREATH, ENDER_PEARL, BARRIER, ECHO_SHARD, DIAMOND,
    SPLASH_POTION, BREEZE_ROD, POISONOUS_POTATO, HONEYCOMB, GOAT_HORN, TROPICAL_FISH_BUCKET,
    CREEPER_SPAWN_EGG, SKELETON_SPAWN_EGG, ENDERMAN_SPAWN_EGG, ZOMBIE_SPAWN_EGG, SPIDER_SPAWN_EGG,
    CAVE_SPIDER_SPAWN_EGG, SLIME_SPAWN_EGG, SILVERFISH_SPAWN_EGG, MAGMA_CUBE_SPAWN_EGG, HUSK_SPAWN_EGG,
    STRAY_SPAWN_EGG, ZOMBIE_VILLAGER_SPAWN_EGG, DROWNED_SPAWN_EGG, WITCH_SPAWN_EGG, GUARDIAN_SPAWN_EGG,
    ELDER_GUARDIAN_SPAWN_EGG, PHANTOM_SPAWN_EGG, VEX_SPAWN_EGG, EVOKER_SPAWN_EGG, VINDICATOR_SPAWN_EGG,
    PILLAGER_SPAWN_EGG, RAVAGER_SPAWN_EGG, IRON_GOLEM_SPAWN_EGG, POLAR_BEAR_SPAWN_EGG, GHAST_SPAWN_EGG,
    BLAZE_SPAWN_EGG, WITHER_SKELETON_SPAWN_EGG, HOGLIN_SPAWN_EGG, PIGLIN_SPAWN_EGG, PIGLIN_BRUTE_SPAWN_EGG,
    STRIDER_SPAWN_EGG, ZOGLIN_SPAWN_EGG, ZOMBIFIED_PIGLIN_SPAWN_EGG, AXOLOTL_SPAWN_EGG, GLOW_SQUID_SPAWN_EGG,
    GOAT_SPAWN_EGG, ALLAY_SPAWN_EGG, FROG_SPAWN_EGG, TADPOLE_SPAWN_EGG, WARDEN_SPAWN_EGG, BEE_SPAWN_EGG,
    CAMEL_SPAWN_EGG, SNIFFER_SPAWN_EGG, ARMADILLO_SPAWN_EGG, BREEZE_SPAWN_EGG, BOGGED_SPAWN_EGG,
    CREAKING_SPAWN_EGG, DOLPHIN_SPAWN_EGG;

    private final boolean block, solid;

    Material() { this.block = false; this.solid = false; }

    Material(boolean solid) { this.block = true; this.solid = solid; }

    public boolean isSolid() { return solid; }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /**
     * Only WHEAT gets an age and only OAK_SLAB a waterlogged flag; every other block gets plain
     * data here, though in Paper FIRE's data is Ageable and WATER's and LAVA's data is Levelled.
     */
    public BlockData createBlockData() {
        if (!block) throw new IllegalArgumentException(this + " is not a block");
        if (this == WHEAT) return new StandInBlockData.Crop(this);
        if (this == OAK_SLAB) return new StandInBlockData.Slab(this);
        return new StandInBlockData(this);
    }
}
