// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

/** Each kind grows as a trunk of its log under a crown of its leaves. */
public enum TreeType {
    TREE(Material.OAK_LOG, Material.OAK_LEAVES), BIG_TREE(Material.OAK_LOG, Material.OAK_LEAVES),
    REDWOOD(Material.SPRUCE_LOG, Material.SPRUCE_LEAVES), BIRCH(Material.BIRCH_LOG, Material.BIRCH_LEAVES),
    JUNGLE(Material.JUNGLE_LOG, Material.JUNGLE_LEAVES), ACACIA(Material.ACACIA_LOG, Material.ACACIA_LEAVES),
    DARK_OAK(Material.DARK_OAK_LOG, Material.DARK_OAK_LEAVES), MANGROVE(Material.MANGROVE_LOG, Material.MANGROVE_LEAVES),
    CHERRY(Material.CHERRY_LOG, Material.CHERRY_LEAVES), SWAMP(Material.OAK_LOG, Material.OAK_LEAVES),
    RED_MUSHROOM(Material.MUSHROOM_STEM, Material.RED_MUSHROOM_BLOCK);

    final Material log, leaves;

    TreeType(Material log, Material leaves) { this.log = log; this.leaves = leaves; }
}
