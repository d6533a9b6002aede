/*
 * Builds the plugin's tool items as fresh ItemStacks, one static factory per tool. Each factory
 * creates a stack of a fixed material and takes its ItemMeta. It sets the display name and lore
 * from Lang keys through ItemUtils, writes the meta back and returns the stack. Text is read from
 * Lang on every call, so a stack shows whatever Lang returned when it was built.
 */
package renrerix.worldcontroller;

import renrerix.worldcontroller.util.ItemUtils;
import renrerix.worldcontroller.util.Lang;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Items {

    /**
     * Private constructor, so only the static factories are used.
     */
    private Items() {}

    /**
     * Clock with three lore lines. getItemMeta hands back a copy, so the setItemMeta call is what
     * applies the name and lore; without it the result would be a plain clock.
     */
    public static ItemStack getTimeItem() {
        ItemStack itemStack = new ItemStack(Material.CLOCK);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.time.name"));
        ItemUtils.setLore(itemMeta, Arrays.asList(
                Lang.get("item.time.lore1"), Lang.get("item.time.lore2"), Lang.get("item.time.lore3")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Nether star with a single lore line, passed as an immutable singleton list.
     */
    public static ItemStack getGamemodeItem() {
        ItemStack itemStack = new ItemStack(Material.NETHER_STAR);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.gamemode.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.gamemode.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Stick with two lore lines under the entity_holder keys.
     */
    public static ItemStack getEntityHolder() {
        ItemStack itemStack = new ItemStack(Material.STICK);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.entity_holder.name"));
        ItemUtils.setLore(itemMeta, Arrays.asList(
                Lang.get("item.entity_holder.lore1"), Lang.get("item.entity_holder.lore2")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Bone meal with the longest lore, five lines read in order lore1 to lore5; adding a line
     * means adding a key to this list.
     */
    public static ItemStack getGrower() {
        ItemStack itemStack = new ItemStack(Material.BONE_MEAL);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.grower.name"));
        ItemUtils.setLore(itemMeta, Arrays.asList(
                Lang.get("item.grower.lore1"), Lang.get("item.grower.lore2"), Lang.get("item.grower.lore3"),
                Lang.get("item.grower.lore4"), Lang.get("item.grower.lore5")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Blaze rod with two lore lines under the lightning_rod keys.
     */
    public static ItemStack getLightningRod() {
        ItemStack itemStack = new ItemStack(Material.BLAZE_ROD);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.lightning_rod.name"));
        ItemUtils.setLore(itemMeta, Arrays.asList(
                Lang.get("item.lightning_rod.lore1"), Lang.get("item.lightning_rod.lore2")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Gravel with one lore line.
     */
    public static ItemStack getBlockGravity() {
        ItemStack itemStack = new ItemStack(Material.GRAVEL);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.block_gravity.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.block_gravity.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Empty bucket with two lore lines.
     */
    public static ItemStack getDrainer() {
        ItemStack itemStack = new ItemStack(Material.BUCKET);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.drainer.name"));
        ItemUtils.setLore(itemMeta, Arrays.asList(
                Lang.get("item.drainer.lore1"), Lang.get("item.drainer.lore2")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Blaze powder with one lore line under the fire_spreader keys.
     */
    public static ItemStack getFireSpreader() {
        ItemStack itemStack = new ItemStack(Material.BLAZE_POWDER);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.fire_spreader.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.fire_spreader.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Water bucket with one lore line; the Lang keys put the fluid first, as item.water_tsunami,
     * unlike the method name.
     */
    public static ItemStack getTsunamiWater() {
        ItemStack itemStack = new ItemStack(Material.WATER_BUCKET);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.water_tsunami.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.water_tsunami.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Lava bucket built the same way, under item.lava_tsunami.
     */
    public static ItemStack getTsunamiLava() {
        ItemStack itemStack = new ItemStack(Material.LAVA_BUCKET);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.lava_tsunami.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.lava_tsunami.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Snowball with three lore lines.
     */
    public static ItemStack getSnow() {
        ItemStack itemStack = new ItemStack(Material.SNOWBALL);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.snow.name"));
        ItemUtils.setLore(itemMeta, Arrays.asList(
                Lang.get("item.snow.lore1"), Lang.get("item.snow.lore2"), Lang.get("item.snow.lore3")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Gold ingot with one lore line under the mob_mode keys.
     */
    public static ItemStack getMobSwitcher() {
        ItemStack itemStack = new ItemStack(Material.GOLD_INGOT);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.mob_mode.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.mob_mode.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Iron ingot with one lore line under the world_mode keys; together with getMobSwitcher these
     * are the only two ingot items here.
     */
    public static ItemStack getWorldSwitcher() {
        ItemStack itemStack = new ItemStack(Material.IRON_INGOT);
        ItemMeta itemMeta = itemStack.getItemMeta();
        ItemUtils.setDisplayName(itemMeta, Lang.get("item.world_mode.name"));
        ItemUtils.setLore(itemMeta, Collections.singletonList(Lang.get("item.world_mode.lore")));
        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

}
