// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/**
 * Keeps a type, a fixed amount and a meta copied in and out; unlike Paper, getItemMeta gives a
 * fresh meta even for AIR, never null.
 */
public class ItemStack implements Cloneable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy; changes count once handed back through setItemMeta. */
    public ItemMeta getItemMeta() {
        // Only SPLASH_POTION gets PotionMeta here, while Paper gives it to other potions too.
        return meta != null ? meta.clone() : type == Material.SPLASH_POTION ? new PotionMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** The same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) { return other != null && other.type == type && Objects.equals(other.meta, meta); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Type, amount, name and lore, the name and lore as legacy section text. */
    public Map<String, Object> serialize() {
        // Flat keys, with amount always written; Paper skips an amount of 1 and nests meta.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) map.put("name", LEGACY.serialize(meta.displayName()));
        if (meta != null && meta.lore() != null) map.put("lore", meta.lore().stream().map(LEGACY::serialize).toList());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.containsKey("name") || map.containsKey("lore")) {
            ItemMeta meta = item.getItemMeta();
            if (map.get("name") instanceof String name) meta.displayName(LEGACY.deserialize(name));
            if (map.get("lore") instanceof List<?> lore) meta.lore(lore.stream().map(line -> LEGACY.deserialize((String) line)).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override public String toString() {
        return type + (amount > 1 ? " x" + amount : "") + (meta != null && meta.hasDisplayName() ? " (" + Server.plain(meta.displayName()) + ")" : "");
    }
}
