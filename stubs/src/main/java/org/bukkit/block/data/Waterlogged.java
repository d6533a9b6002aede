// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
    boolean isWaterlogged();

    void setWaterlogged(boolean waterlogged);
}
