/*
 * Builds the ItemStacks the plugin hands out for mobs: one teleport-to item per registered entity
 * type, prebuilt once into a static map, plus ability items built fresh on each call. When the
 * class first loads, the static block calls register for every listed type; register derives a
 * readable mob name and makeItem fills the display name and four lore lines from Lang keys. Most
 * ability getters share abilityItem, which sets a name and a single lore line, while getRandomMob,
 * getNearest and getWitchItem fill their own meta. In every builder the name and lore are written
 * through ItemUtils onto the meta, which is then stored back on the stack.
 */
package renrerix.supermobs;

import renrerix.worldcontroller.util.ItemUtils;
import renrerix.worldcontroller.util.Lang;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Items {

    /**
     * Keyed by entity type and filled only by register during static initialisation. Each value is
     * a single shared ItemStack built at class load, so its text reflects what Lang returned at
     * that moment.
     */
    private static final Map<EntityType, ItemStack> entityTypeItemStackMap = new HashMap<>();

    private Items() {}

    /**
     * Returns the live map itself, not a copy, so a caller that puts into it or edits one of its
     * stacks changes what getItem returns from then on.
     */
    public static Map<EntityType, ItemStack> getEntityTypeItemStackMap() {
        return entityTypeItemStackMap;
    }

    static {
        // Runs once at class load, before any static method of this class returns. WITHER and
        // ENDER_DRAGON use NETHER_STAR and DRAGON_HEAD as their icons rather than a spawn egg.
        // Registering the same type twice would replace its earlier item.
        register(EntityType.CREEPER, Material.CREEPER_SPAWN_EGG);
        register(EntityType.SKELETON, Material.SKELETON_SPAWN_EGG);
        register(EntityType.ENDERMAN, Material.ENDERMAN_SPAWN_EGG);
        register(EntityType.ZOMBIE, Material.ZOMBIE_SPAWN_EGG);
        register(EntityType.SPIDER, Material.SPIDER_SPAWN_EGG);
        register(EntityType.CAVE_SPIDER, Material.CAVE_SPIDER_SPAWN_EGG);
        register(EntityType.SLIME, Material.SLIME_SPAWN_EGG);
        register(EntityType.SILVERFISH, Material.SILVERFISH_SPAWN_EGG);
        register(EntityType.MAGMA_CUBE, Material.MAGMA_CUBE_SPAWN_EGG);
        register(EntityType.HUSK, Material.HUSK_SPAWN_EGG);
        register(EntityType.STRAY, Material.STRAY_SPAWN_EGG);
        register(EntityType.ZOMBIE_VILLAGER, Material.ZOMBIE_VILLAGER_SPAWN_EGG);
        register(EntityType.DROWNED, Material.DROWNED_SPAWN_EGG);
        register(EntityType.WITCH, Material.WITCH_SPAWN_EGG);
        register(EntityType.GUARDIAN, Material.GUARDIAN_SPAWN_EGG);
        register(EntityType.ELDER_GUARDIAN, Material.ELDER_GUARDIAN_SPAWN_EGG);
        register(EntityType.PHANTOM, Material.PHANTOM_SPAWN_EGG);
        register(EntityType.VEX, Material.VEX_SPAWN_EGG);
        register(EntityType.EVOKER, Material.EVOKER_SPAWN_EGG);
        register(EntityType.VINDICATOR, Material.VINDICATOR_SPAWN_EGG);
        register(EntityType.PILLAGER, Material.PILLAGER_SPAWN_EGG);
        register(EntityType.RAVAGER, Material.RAVAGER_SPAWN_EGG);
        register(EntityType.IRON_GOLEM, Material.IRON_GOLEM_SPAWN_EGG);
        register(EntityType.POLAR_BEAR, Material.POLAR_BEAR_SPAWN_EGG);
        register(EntityType.WITHER, Material.NETHER_STAR);
        register(EntityType.GHAST, Material.GHAST_SPAWN_EGG);
        register(EntityType.BLAZE, Material.BLAZE_SPAWN_EGG);
        register(EntityType.WITHER_SKELETON, Material.WITHER_SKELETON_SPAWN_EGG);
        register(EntityType.HOGLIN, Material.HOGLIN_SPAWN_EGG);
        register(EntityType.PIGLIN, Material.PIGLIN_SPAWN_EGG);
        register(EntityType.PIGLIN_BRUTE, Material.PIGLIN_BRUTE_SPAWN_EGG);
        register(EntityType.STRIDER, Material.STRIDER_SPAWN_EGG);
        register(EntityType.ZOGLIN, Material.ZOGLIN_SPAWN_EGG);
        register(EntityType.ZOMBIFIED_PIGLIN, Material.ZOMBIFIED_PIGLIN_SPAWN_EGG);
        register(EntityType.ENDER_DRAGON, Material.DRAGON_HEAD);
        register(EntityType.AXOLOTL, Material.AXOLOTL_SPAWN_EGG);
        register(EntityType.GLOW_SQUID, Material.GLOW_SQUID_SPAWN_EGG);
        register(EntityType.GOAT, Material.GOAT_SPAWN_EGG);
        register(EntityType.ALLAY, Material.ALLAY_SPAWN_EGG);
        register(EntityType.FROG, Material.FROG_SPAWN_EGG);
        register(EntityType.TADPOLE, Material.TADPOLE_SPAWN_EGG);
        register(EntityType.WARDEN, Material.WARDEN_SPAWN_EGG);

        register(EntityType.BEE, Material.BEE_SPAWN_EGG);
        register(EntityType.CAMEL, Material.CAMEL_SPAWN_EGG);
        register(EntityType.SNIFFER, Material.SNIFFER_SPAWN_EGG);
        register(EntityType.ARMADILLO, Material.ARMADILLO_SPAWN_EGG);
        register(EntityType.BREEZE, Material.BREEZE_SPAWN_EGG);
        register(EntityType.BOGGED, Material.BOGGED_SPAWN_EGG);
        register(EntityType.CREAKING, Material.CREAKING_SPAWN_EGG);

    }

    /**
     * Returns the prebuilt teleport item for key, or null for any type not registered above, such
     * as DOLPHIN. The same instance comes back on every call, so changes made to it persist in the
     * map.
     */
    public static ItemStack getItem(EntityType key) {
        return entityTypeItemStackMap.get(key);
    }

    public static ItemStack getCreeperExploder() {
        return abilityItem(Material.TNT,
                Lang.get("item.ability.explode.name"),
                Lang.get("item.ability.explode.lore"));
    }

    public static ItemStack getGhastItem() {
        return abilityItem(Material.FIRE_CHARGE,
                Lang.get("item.ability.fireball.name"),
                Lang.get("item.ability.fireball.lore"));
    }

    /**
     * Uses the same fireball name and lore keys as getGhastItem, so the two items differ only by
     * material.
     */
    public static ItemStack getBlazeItem() {
        return abilityItem(Material.BLAZE_ROD,
                Lang.get("item.ability.fireball.name"),
                Lang.get("item.ability.fireball.lore"));
    }

    public static ItemStack getDragonItem() {
        return abilityItem(Material.DRAGON_BREATH,
                Lang.get("item.ability.dragon_fireball.name"),
                Lang.get("item.ability.dragon_fireball.lore"));
    }

    public static ItemStack getEndermanItem() {
        return abilityItem(Material.ENDER_PEARL,
                Lang.get("item.ability.teleport.name"),
                Lang.get("item.ability.teleport.lore"));
    }

    public static ItemStack getUndisguiser() {
        return abilityItem(Material.BARRIER,
                Lang.get("item.ability.undisguise.name"),
                Lang.get("item.ability.undisguise.lore"));
    }

    /**
     * Builds its own meta instead of using abilityItem, because that helper allows only one lore
     * line and this item needs two.
     */
    public static ItemStack getRandomMob() {
        ItemStack item = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();
        ItemUtils.setDisplayName(meta, Lang.get("item.random_mob.name"));
        ItemUtils.setLore(meta, Arrays.asList(
                Lang.get("item.random_mob.lore1"),
                Lang.get("item.random_mob.lore2")
        ));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Sets four lore lines, so it also bypasses abilityItem.
     */
    public static ItemStack getNearest() {
        ItemStack item = new ItemStack(Material.DIAMOND);
        ItemMeta meta = item.getItemMeta();
        ItemUtils.setDisplayName(meta, Lang.get("item.nearest_mob.name"));
        ItemUtils.setLore(meta, Arrays.asList(
                Lang.get("item.nearest_mob.lore1"),
                Lang.get("item.nearest_mob.lore2"),
                Lang.get("item.nearest_mob.lore3"),
                Lang.get("item.nearest_mob.lore4")
        ));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * DOLPHIN has no register entry, so this egg carries only the ability text and has no teleport
     * counterpart in the map.
     */
    public static ItemStack getDolphinItem() {
        return abilityItem(Material.DOLPHIN_SPAWN_EGG,
                Lang.get("item.ability.dolphin_leap.name"),
                Lang.get("item.ability.dolphin_leap.lore"));
    }

    public static ItemStack getWitchItem() {
        ItemStack itemStack = new ItemStack(Material.SPLASH_POTION);
        // The cast holds because the meta of a splash potion is a PotionMeta.
        PotionMeta potionMeta = (PotionMeta) itemStack.getItemMeta();

        // 20 ticks with amplifier 1, which is level II of the effect.
        PotionEffect potionEffect = new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 20, 1);
        // true overwrites any INSTANT_DAMAGE effect already on the meta instead of leaving the old
        // one in place.
        potionMeta.addCustomEffect(potionEffect, true);

        ItemUtils.setDisplayName(potionMeta, Lang.get("item.witch_potion.name"));
        ItemUtils.setLore(potionMeta, Collections.singletonList(
                Lang.get("item.witch_potion.lore")));
        // getItemMeta hands out a copy, so the effect, name and lore reach the stack only once the
        // meta is set back here.
        itemStack.setItemMeta(potionMeta);
        return itemStack;
    }

    public static ItemStack getBreezeItem() {
        return abilityItem(Material.BREEZE_ROD,
                Lang.get("item.ability.wind_charge.name"),
                Lang.get("item.ability.wind_charge.lore"));
    }

    public static ItemStack getBoggedItem() {
        return abilityItem(Material.POISONOUS_POTATO,
                Lang.get("item.ability.poison_arrow.name"),
                Lang.get("item.ability.poison_arrow.lore"));
    }

    public static ItemStack getWardenItem() {
        return abilityItem(Material.SCULK_SHRIEKER,
                Lang.get("item.ability.sonic_boom.name"),
                Lang.get("item.ability.sonic_boom.lore"));
    }

    public static ItemStack getFrogItem() {
        return abilityItem(Material.FROGSPAWN,
                Lang.get("item.ability.frog_leap.name"),
                Lang.get("item.ability.frog_leap.lore"));
    }

    public static ItemStack getBeeItem() {
        return abilityItem(Material.HONEYCOMB,
                Lang.get("item.ability.bee_sting.name"),
                Lang.get("item.ability.bee_sting.lore"));
    }

    public static ItemStack getGoatItem() {
        return abilityItem(Material.GOAT_HORN,
                Lang.get("item.ability.goat_ram.name"),
                Lang.get("item.ability.goat_ram.lore"));
    }

    public static ItemStack getAxolotlItem() {
        return abilityItem(Material.TROPICAL_FISH_BUCKET,
                Lang.get("item.ability.axolotl_dash.name"),
                Lang.get("item.ability.axolotl_dash.lore"));
    }

    public static ItemStack getCreakingItem() {
        return abilityItem(Material.PALE_OAK_LOG,
                Lang.get("item.ability.phase.name"),
                Lang.get("item.ability.phase.lore"));
    }

    /**
     * Shared builder for the one-line ability items. Callers resolve the text through Lang before
     * the call, and a new stack is made each time, so a returned item is never shared with other
     * callers.
     */
    private static ItemStack abilityItem(Material material, String name, String lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        ItemUtils.setDisplayName(meta, name);
        ItemUtils.setLore(meta, Collections.singletonList(lore));
        item.setItemMeta(meta);
        return item;
    }

    // Private helpers

    private static ItemStack makeItem(Material material, String mobName) {
        // Builds the teleport item for one mob. mobName is passed to the lookups for the name and
        // for lore lines two and four, while lines one and three take no argument.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        ItemUtils.setDisplayName(meta, Lang.get("item.teleport_to.name", mobName));
        ItemUtils.setLore(meta, Arrays.asList(
                Lang.get("item.teleport_to.lore1"),
                Lang.get("item.teleport_to.lore2", mobName),
                Lang.get("item.teleport_to.lore3"),
                Lang.get("item.teleport_to.lore4", mobName)
        ));
        item.setItemMeta(meta);
        return item;
    }

    private static void register(EntityType type, Material material) {
        // Example: ZOMBIE_VILLAGER becomes "zombie villager". toLowerCase here uses the default
        // locale.
        String mobName = type.name().toLowerCase().replace('_', ' ');
        // put replaces any earlier item stored for the same type.
        entityTypeItemStackMap.put(type, makeItem(material, mobName));
    }
}
