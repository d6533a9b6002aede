// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class Arrow extends Entity {
    private final List<PotionEffect> effects = new ArrayList<>();

    public Arrow() { super(EntityType.ARROW); }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        if (effects.stream().anyMatch(e -> e.getType() == effect.getType()) && !overwrite) return false;
        effects.removeIf(e -> e.getType() == effect.getType());
        return effects.add(effect);
    }

    public List<PotionEffect> getCustomEffects() { return new ArrayList<>(effects); }
}
