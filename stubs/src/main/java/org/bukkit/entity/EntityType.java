// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

public enum EntityType {
    CREEPER, SKELETON, ENDERMAN, ZOMBIE, SPIDER, CAVE_SPIDER, SLIME, SILVERFISH, MAGMA_CUBE, HUSK, STRAY,
    ZOMBIE_VILLAGER, DROWNED, WITCH, GUARDIAN, ELDER_GUARDIAN, PHANTOM, VEX, EVOKER, VINDICATOR, PILLAGER, RAVAGER,
    IRON_GOLEM, POLAR_BEAR, WITHER, GHAST, BLAZE, WITHER_SKELETON, HOGLIN, PIGLIN, PIGLIN_BRUTE, STRIDER, ZOGLIN,
    ZOMBIFIED_PIGLIN, ENDER_DRAGON, AXOLOTL, GLOW_SQUID, GOAT, ALLAY, FROG, TADPOLE, WARDEN, BEE, CAMEL, SNIFFER,
    ARMADILLO, BREEZE, BOGGED, CREAKING, DOLPHIN, ENDERMITE, ARMOR_STAND, PLAYER,
    FALLING_BLOCK(false), ARROW(false), FIREBALL(false), SMALL_FIREBALL(false), DRAGON_FIREBALL(false), WIND_CHARGE(false);

    private final boolean alive;

    EntityType() { this(true); }

    EntityType(boolean alive) { this.alive = alive; }

    public boolean isAlive() { return alive; }
}
