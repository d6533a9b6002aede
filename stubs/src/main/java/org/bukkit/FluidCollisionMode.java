// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

public enum FluidCollisionMode { NEVER, SOURCE_ONLY, ALWAYS }
