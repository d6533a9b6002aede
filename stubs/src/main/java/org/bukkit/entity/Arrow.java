// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class Arrow extends Entity {
    private final List<PotionEffect> effects = new ArrayList<>();

    public Arrow() { super(EntityType.ARROW); }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) { return PotionEffect.addCustom(effects, effect, overwrite); }

    public List<PotionEffect> getCustomEffects() { return new ArrayList<>(effects); }
}
