/*
 * Maps a disguise type and the world difficulty to a melee damage value. getMeleeDamage picks a
 * group of three figures for the type, and tier chooses one of them by difficulty. Types not
 * listed get 1 on every difficulty.
 */
package renrerix.supermobs;

import me.libraryaddict.disguise.disguisetypes.DisguiseType;

import org.bukkit.Difficulty;

public final class MobDamage {

    private MobDamage() {}

    public static double getMeleeDamage(Difficulty difficulty, DisguiseType disguiseType) {
        // Example: RAVAGER on HARD gives tier(HARD, 7, 12, 18), which is 18; CREEPER on any
        // difficulty falls to default and gives 1.
        return switch (disguiseType) {
            case CAVE_SPIDER,SPIDER,DROWNED,ENDERMITE,PILLAGER,HUSK,ZOMBIE,ZOMBIE_VILLAGER,SLIME,
                 BEE,FROG,GOAT,
                 HOGLIN,PIGLIN,STRIDER,AXOLOTL,ALLAY,CAMEL,SNIFFER,ARMADILLO ->
                    tier(difficulty, 2, 3, 4);

            case ENDERMAN,BLAZE,EVOKER,GUARDIAN,MAGMA_CUBE,
                 IRON_GOLEM,PHANTOM,GLOW_SQUID,BOGGED,PIGLIN_BRUTE ->
                    tier(difficulty, 4, 6, 9);
            case ZOMBIFIED_PIGLIN,ELDER_GUARDIAN,WITHER_SKELETON,VEX,ZOGLIN ->
                    tier(difficulty, 5, 8, 12);
            case ENDER_DRAGON,BREEZE -> tier(difficulty, 6, 10, 15);
            case RAVAGER,VINDICATOR,WARDEN -> tier(difficulty, 7, 12, 18);
            // This tier sits between the base tier and the 4/6/9 tier.
            case CREAKING -> tier(difficulty, 3, 5, 8);
            default -> 1;
        };
    }

    private static double tier(Difficulty d, double easy, double normal, double hard) {
        return switch (d) {
            case EASY -> easy;
            case NORMAL -> normal;
            case HARD -> hard;
            // PEACEFUL, the only other Difficulty value, takes the easy figure.
            default -> easy;
        };
    }
}
