// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

public class WindCharge extends Entity {
    public WindCharge() { super(EntityType.WIND_CHARGE); }
}
