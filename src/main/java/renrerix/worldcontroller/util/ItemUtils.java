/*
 * Converts strings formatted with the legacy section sign into Adventure components for item names
 * and lore, and compares stacks without failing on null.
 */
package renrerix.worldcontroller.util;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemUtils {

    /**
     * Parses formatting codes introduced by the § character, not by &.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    private ItemUtils() {}

    public static void setDisplayName(ItemMeta meta, String legacyText) {
        meta.displayName(legacy(legacyText));
    }

    public static void setLore(ItemMeta meta, List<String> legacyLines) {
        // Each line is converted on its own, keeping line order; toList gives an unmodifiable
        // list.
        meta.lore(legacyLines.stream()
                .map(ItemUtils::legacy)
                .toList());
    }

    private static Component legacy(String text) {
        return LEGACY.deserialize(text);
    }

    public static boolean isSimilar(ItemStack a, ItemStack b) {
        // False when either stack is null, so a null never reaches ItemStack.isSimilar.
        return (a != null) && (b != null) && a.isSimilar(b);
    }

}
