// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.potion;

public enum PotionEffectType { INVISIBILITY, INSTANT_DAMAGE, POISON }
