// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}
