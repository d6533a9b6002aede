// Stand-in for LibsDisguises: only what the plug-in calls; a disguise is kept per entity.
package me.libraryaddict.disguise.disguisetypes;

import java.util.Arrays;

import org.bukkit.entity.EntityType;

/** The mobs the plug-in names; each is the entity type of the same name. */
public enum DisguiseType {
    CREEPER, SKELETON, ENDERMAN, ZOMBIE, SPIDER, CAVE_SPIDER, SLIME, SILVERFISH, MAGMA_CUBE, HUSK, STRAY,
    ZOMBIE_VILLAGER, DROWNED, WITCH, GUARDIAN, ELDER_GUARDIAN, PHANTOM, VEX, EVOKER, VINDICATOR, PILLAGER, RAVAGER,
    IRON_GOLEM, POLAR_BEAR, WITHER, GHAST, BLAZE, WITHER_SKELETON, HOGLIN, PIGLIN, PIGLIN_BRUTE, STRIDER, ZOGLIN,
    ZOMBIFIED_PIGLIN, ENDER_DRAGON, AXOLOTL, GLOW_SQUID, GOAT, ALLAY, FROG, TADPOLE, WARDEN, BEE, CAMEL, SNIFFER,
    ARMADILLO, BREEZE, BOGGED, CREAKING, DOLPHIN, ENDERMITE;

    /** Null for an entity type with no disguise. */
    public static DisguiseType getType(EntityType type) {
        // Only the mobs listed here are found; LibsDisguises also has others, such as COW.
        return Arrays.stream(values()).filter(d -> d.name().equals(type.name())).findFirst().orElse(null);
    }

    public EntityType getEntityType() { return EntityType.valueOf(name()); }
}
