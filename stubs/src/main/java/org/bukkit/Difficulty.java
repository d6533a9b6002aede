// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
