// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

/**
 * Custom effects only; Paper's PotionMeta also holds a base potion type and colour.
 */
public class PotionMeta extends ItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) { return PotionEffect.addCustom(effects, effect, overwrite); }

    @Override public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && ((PotionMeta) o).effects.equals(effects); }

    @Override public int hashCode() { return super.hashCode() * 31 + effects.hashCode(); }
}
