// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
    public CreatureSpawner(Block block) { super(block); }

    /** The mob the spawner was set to, or null when none was. */
    public EntityType getSpawnedType() { return block.getWorld().getSpawnedType(block); }
}
