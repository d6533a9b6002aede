// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) { this.items = new ItemStack[size]; this.title = title; }

    public Component title() { return title; }

    /**
     * This returns a copy here, so changing it leaves the slot alone, whereas CraftBukkit returns
     * a mirror whose changes reach the slot.
     */
    public ItemStack getItem(int slot) { return items[slot] == null ? null : items[slot].clone(); }

    public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType().isAir() ? null : item.clone(); }

    public ItemStack[] getContents() { return Arrays.stream(items).map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new); }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    public void clear() { Arrays.fill(items, null); }

    public int firstEmpty() { return Arrays.asList(items).indexOf(null); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) if (items[i] != null) sb.append(sb.length() > 0 ? ", " : "").append(i).append(' ').append(items[i]);
        return sb.length() > 0 ? sb.toString() : "empty";
    }
}
