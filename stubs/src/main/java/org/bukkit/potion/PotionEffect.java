// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.potion;

import java.util.List;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
    public static final int INFINITE_DURATION = -1;

    /**
     * Ambient defaults to true here; Bukkit makes it false.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, true, true); }

    public PotionEffectType getType() { return type; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public boolean isAmbient() { return ambient; }

    public boolean hasParticles() { return particles; }

    /** Adds a custom effect to a list, replacing one of its type only when told to overwrite. */
    public static boolean addCustom(List<PotionEffect> effects, PotionEffect effect, boolean overwrite) {
        if (effects.stream().anyMatch(e -> e.type == effect.type) && !overwrite) return false;
        effects.removeIf(e -> e.type == effect.type);
        return effects.add(effect);
    }
}
