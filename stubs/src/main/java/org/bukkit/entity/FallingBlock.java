// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private final BlockData blockData;

    public FallingBlock(BlockData blockData) {
        super(EntityType.FALLING_BLOCK);
        this.blockData = blockData.clone();
    }

    public BlockData getBlockData() { return blockData.clone(); }
}
