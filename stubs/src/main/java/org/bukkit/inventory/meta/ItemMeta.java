// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * A class here, while Paper's ItemMeta is an interface; it keeps only a display name and lore.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public Component displayName() { return displayName; }

    public void displayName(Component displayName) { this.displayName = displayName; }

    public boolean hasDisplayName() { return displayName != null; }

    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override public ItemMeta clone() {
        try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(((ItemMeta) o).displayName, displayName)
                && Objects.equals(((ItemMeta) o).lore, lore);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore); }
}
