// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

public class DragonFireball extends Entity {
    public DragonFireball() { super(EntityType.DRAGON_FIREBALL); }
}
