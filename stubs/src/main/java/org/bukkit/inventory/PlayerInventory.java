// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots 0-35 (0-8 the hotbar), armour 36-39, off hand 40. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory() { super(41, null); }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
