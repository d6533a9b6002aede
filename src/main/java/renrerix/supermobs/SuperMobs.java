/*
 * Lets a player in mob mode take over a living mob by disguising as it, then use that mob's
 * ability item and melee damage. Hotbar clicks and menu clicks lead to takeControl, which releases
 * any earlier disguise, teleports onto the chosen mob, disguises as its type, removes the mob and
 * hands out a new hotbar. Held items are matched with ItemUtils.isSimilar against Items; the one
 * held in slot 4 then runs useAbility for the current disguise type. Ending a disguise can spawn a
 * fresh mob of that type where the player stands. The class keeps two pieces of state: the set of
 * players in mob mode and one menu shared by all of them.
 */
package renrerix.supermobs;

import renrerix.worldcontroller.WorldContoller;
import renrerix.worldcontroller.util.ItemUtils;
import renrerix.worldcontroller.util.Lang;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;
import me.libraryaddict.disguise.disguisetypes.MobDisguise;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.WindCharge;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * The mob mode: a controller in it takes over living mobs by disguising as them, and uses the
 * ability item of the mob it controls.
 */
public class SuperMobs implements Listener
{
    /**
     * Players whose interact events this class handles. Only membership here counts: a player who
     * is disguised but no longer in the set is ignored by onPlayerInteractEvent.
     */
    private final Set<UUID> mobModeControllers = new HashSet<>();
    /**
     * Used only to choose a mob for the random-mob item.
     */
    private final Random random = new Random();
    /** One menu for everyone, in the order of the entity types. */
    private final Inventory mobMenu;
    private boolean glow;

    /**
     * Builds the menu once, so every player opens the same Inventory object; onInventoryClickEvent
     * relies on that to recognise it by identity. The listener is registered right here, so
     * constructing a second instance would handle every event twice.
     */
    public SuperMobs() {
        mobMenu = Bukkit.createInventory(null, 54, Component.text(Lang.get("cmd.mob.menu_title")));
        int slot = 0;
        // The EnumMap copy puts the items in EntityType declaration order, whatever order the
        // source map uses. Slot n gets the n-th type, so a test has to search for an item's slot
        // rather than assume it.
        for (ItemStack item : new EnumMap<>(Items.getEntityTypeItemStackMap()).values())
            mobMenu.setItem(slot++, item);
        Bukkit.getPluginManager().registerEvents(this, WorldContoller.getInstance());
    }

    public boolean isGlow() {
        return glow;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public void setMobMode(Player player, boolean mobMode) {
        setMobModeByUUID(player.getUniqueId(), mobMode);
    }

    /**
     * Set semantics make repeated adds or removes harmless.
     */
    public void setMobModeByUUID(UUID uuid, boolean mobMode) {
        if (mobMode) mobModeControllers.add(uuid);
        else         mobModeControllers.remove(uuid);
    }

    public boolean isMobMode(Player player) {
        return mobModeControllers.contains(player.getUniqueId());
    }

    /**
     * Returns the live set, so changes made by a caller switch mob mode on or off directly.
     */
    public Set<UUID> getMobModeControllers() {
        return mobModeControllers;
    }

    /**
     * Clears the whole inventory before laying out fixed slots. Other code and the tests depend on
     * these numbers: slot 1 takes a random mob, 2 the nearest, 3 releases and 8 switches worlds.
     */
    public void giveHotbar(Player player) {
        player.getInventory().clear();

        player.getInventory().setItem(0, new ItemStack(Material.COMPASS));
        player.getInventory().setItem(1, Items.getRandomMob());
        player.getInventory().setItem(2, Items.getNearest());
        player.getInventory().setItem(3, Items.getUndisguiser());
        // Slot 4 is filled only while disguised, and it gets getAbilityItem's result for the
        // disguise type.
        Disguise disguise = DisguiseAPI.getDisguise(player);
        if (disguise != null) player.getInventory().setItem(4, getAbilityItem(disguise.getType()));
        player.getInventory().setItem(8, renrerix.worldcontroller.Items.getWorldSwitcher());
    }

    /**
     * Ends the player's disguise, if any. Releasing spawns a mob of the disguised type where the
     * player stands, so the controlled mob goes back to the world.
     */
    public void undisguise(Player player, boolean message, boolean releaseMob, boolean giveHotbar) {
        // With no disguise nothing happens, so takeControl can call this unconditionally before a
        // first takeover.
        Disguise disguise = DisguiseAPI.getDisguise(player);
        if (disguise == null) return;

        // The disguise object was read before this call, so its type is still available for the
        // spawn below.
        DisguiseAPI.undisguiseToAll(player);
        invisStatus(player, false);
        // The mob appears where the player is now, not where it was taken. Taking a zombie at x
        // 5.5 and walking to 9.5 releases it at 9.5.
        if (releaseMob) player.getWorld().spawnEntity(player.getLocation(), disguise.getType().getEntityType());
        if (message) player.sendMessage(Lang.get("cmd.mob.released"));
        if (giveHotbar) giveHotbar(player);
    }

    public void invisStatus(Player player, boolean invisible) {
        // Infinite duration with amplifier 0 and no particles, so the invisibility lasts until the
        // else branch removes it.
        if (invisible) player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, PotionEffect.INFINITE_DURATION, 0, false, false));
        else           player.removePotionEffect(PotionEffectType.INVISIBILITY);
    }

    /** Releases the mobs of every disguised controller, so none is lost at shutdown. */
    public void onDisable() {
        // Checks the main plugin's controllers set, not mobModeControllers. Each match is released
        // with its mob spawned back, but with no message and no hotbar.
        for (Player player : Bukkit.getOnlinePlayers())
            if (WorldContoller.getInstance().controllers.contains(player.getUniqueId()))
                undisguise(player, false, true, false);
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Only main-hand events pass, so the off-hand copy of the same click is ignored, and
        // players outside mob mode keep normal item behaviour.
        if (!isMobMode(player) || event.getHand() != EquipmentSlot.HAND) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        // The compass is matched by material alone, so any compass opens the menu. The other tools
        // need ItemUtils.isSimilar.
        if (item.getType() == Material.COMPASS) {
            event.setCancelled(true);
            player.openInventory(mobMenu);
        } else if (ItemUtils.isSimilar(item, Items.getRandomMob())) {
            event.setCancelled(true);
            // Chooses among every living non-player in the world at any distance. An empty list
            // passes null, which makes takeControl report that no mob was found.
            List<LivingEntity> mobs = getMobs(player, null);
            takeControl(player, mobs.isEmpty() ? null : mobs.get(random.nextInt(mobs.size())));
        } else if (ItemUtils.isSimilar(item, Items.getNearest())) {
            event.setCancelled(true);
            takeControl(player, getNearest(player, null));
        } else if (ItemUtils.isSimilar(item, Items.getUndisguiser())) {
            event.setCancelled(true);
            undisguise(player, true, true, true);
        } else {
            // Anything else must be the ability item of the current disguise. getAbilityItem
            // returns null for types without one, so those types never reach useAbility.
            Disguise disguise = DisguiseAPI.getDisguise(player);
            // The witch's splash potion is thrown by the game itself.
            if (disguise == null || disguise.getType() == DisguiseType.WITCH
                    || !ItemUtils.isSimilar(item, getAbilityItem(disguise.getType()))) return;
            // The event is cancelled only when an ability runs. For the witch it is left alone, so
            // the game's own throw goes ahead.
            event.setCancelled(true);
            useAbility(player, disguise.getType());
        }
    }

    // Clicking a mob in the menu takes control of the nearest one of that type; nothing is taken.
    @EventHandler
    public void onInventoryClickEvent(InventoryClickEvent event) {
        // Identity comparison: clicks in any inventory other than the shared menu are left alone.
        if (event.getInventory() != mobMenu) return;
        // Every click with the menu open is cancelled, so its items never move. The test checks
        // that the zombie egg is still in its slot after a click.
        event.setCancelled(true);
        for (Map.Entry<EntityType, ItemStack> entry : Items.getEntityTypeItemStackMap().entrySet()) {
            // Matches the clicked item against each type's menu item, and the first match decides.
            if (ItemUtils.isSimilar(event.getCurrentItem(), entry.getValue())) {
                takeControl(event.getWhoClicked(), getNearest(event.getWhoClicked(), entry.getKey()));
                // The menu closes even when no mob of that type exists and takeControl only sent
                // the "none" message.
                event.getWhoClicked().closeInventory();
                return;
            }
        }
    }

    // A disguised controller hits with the melee damage of its mob.
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        // Only direct hits by a player count. A projectile from an ability is its own damager and
        // keeps its normal damage.
        if (!(event.getDamager() instanceof Player player)) return;
        Disguise disguise = DisguiseAPI.getDisguise(player);
        // The damage from MobDamage for the disguise type and world difficulty replaces the
        // original amount, whatever weapon is held. For example, a blaze hit on HARD takes a
        // zombie from 20 health to 11.
        if (disguise != null)
            event.setDamage(MobDamage.getMeleeDamage(player.getWorld().getDifficulty(), disguise.getType()));
    }

    private void takeControl(Player player, LivingEntity mob) {
        // Null comes from an empty search, and nothing else changes.
        if (mob == null) { player.sendMessage(Lang.get("cmd.mob.none")); return; }
        // The message name is the lower-case type with underscores turned into spaces, so
        // ARMOR_STAND shows as "armor stand".
        String mobName = mob.getType().name().toLowerCase().replace('_', ' ');
        DisguiseType disguiseType = DisguiseType.getType(mob.getType());
        // A type with no disguise leaves the mob in place and keeps any current disguise.
        if (disguiseType == null) { player.sendMessage(Lang.get("cmd.mob.no_disguise", mobName)); return; }

        // The old disguise ends first, and its mob is released at the player's current spot before
        // the teleport, so switching never loses a mob. No hotbar is given yet, because slot 4
        // must show the new disguise's item.
        undisguise(player, false, true, false);
        // Teleporting before remove() matters, because the location is read from the mob while it
        // still exists.
        player.teleport(mob.getLocation());
        DisguiseAPI.disguiseToAll(player, new MobDisguise(disguiseType));
        mob.remove();
        invisStatus(player, true);
        // Runs after the new disguise is set, so giveHotbar finds it and fills slot 4 with its
        // ability item.
        giveHotbar(player);
        player.sendMessage(Lang.get("cmd.mob.controlling", mobName));
    }

    /** The living non-player entities of the player's world, of one type or of any. */
    private List<LivingEntity> getMobs(Player player, EntityType type) {
        // Scans the player's whole world on every call. Other players are excluded, so they can
        // never be taken over. Armor stands count as living entities and pass this filter.
        return player.getWorld().getEntitiesByClass(LivingEntity.class).stream()
                .filter(e -> !(e instanceof Player) && (type == null || e.getType() == type))
                .toList();
    }

    private LivingEntity getNearest(Player player, EntityType type) {
        // Compares squared distances, which keeps the same order as true distances without square
        // roots. An empty list yields null.
        return getMobs(player, type).stream()
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(player.getLocation())))
                .orElse(null);
    }

    private void useAbility(Player player, DisguiseType type) {
        // The view direction is read once and reused by the movement abilities below.
        Vector look = player.getLocation().getDirection();
        switch (type) {
            case CREEPER -> {
                // The creeper is used up by its explosion, so it is not released.
                player.getWorld().createExplosion(player.getLocation(), 3f);
                undisguise(player, false, false, true);
            }
            // Each projectile type is launched from the player along the view, one per click.
            case GHAST        -> player.launchProjectile(LargeFireball.class);
            case BLAZE        -> player.launchProjectile(SmallFireball.class);
            case ENDER_DRAGON -> player.launchProjectile(DragonFireball.class);
            case BREEZE       -> player.launchProjectile(WindCharge.class);
            // The arrow carries poison for 100 ticks at amplifier 0.
            case BOGGED       -> player.launchProjectile(Arrow.class).addCustomEffect(new PotionEffect(PotionEffectType.POISON, 100, 0), true);
            case ENDERMAN -> {
                // Looks up to 50 blocks, ignoring fluids; with no block in range nothing happens.
                // Aiming at block 305 63 0 lands on its top centre at 305.5 64 0.5, still facing
                // the same way.
                Block target = player.getTargetBlockExact(50, FluidCollisionMode.NEVER);
                if (target != null) player.teleport(target.getLocation().add(0.5, 1, 0.5).setDirection(look));
            }
            case WARDEN -> {
                // Fixed 10 damage within 20 blocks, regardless of difficulty, so a 20-health
                // zombie drops to 10.
                if (player.getTargetEntity(20) instanceof LivingEntity target) target.damage(10);
            }
            case BEE -> {
                // Reaches only 4 blocks and poisons for 200 ticks.
                if (player.getTargetEntity(4) instanceof LivingEntity target)
                    target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 200, 0));
            }
            case GOAT -> {
                // Sets the target's speed to the look vector times 2.5, with a fixed lift of 0.6.
                // Facing +z gives (0, 0.6, 2.5).
                if (player.getTargetEntity(4) instanceof LivingEntity target)
                    target.setVelocity(look.clone().multiply(2.5).setY(0.6));
            }
            // Dash along the full view at 1.5 times its length, so facing +z gives a z speed of
            // 1.5.
            case DOLPHIN  -> player.setVelocity(look.clone().multiply(1.5));
            // Leap with 0.6 times the view's horizontal part and a fixed 1.2 upward.
            case FROG     -> player.setVelocity(look.clone().multiply(0.6).setY(1.2));
            // Levelling and normalising the view keeps the dash at 2.5 on the ground whatever the
            // pitch.
            case AXOLOTL  -> player.setVelocity(look.clone().setY(0).normalize().multiply(2.5));
            case CREAKING -> {
                // Steps forward through the blocks ahead to the first spot with room to stand.
                Vector step = look.clone().setY(0).normalize();
                // Tries 2 to 8 blocks ahead and needs both the feet block and the block above to
                // be non-solid. Facing +z from z 0.5 with stone at z 1 and z 2, step 2 reaches z
                // 2.5, which is blocked, and step 3 lands at z 3.5. The block one step ahead is
                // never tested. If every spot is blocked the player stays put.
                for (int i = 2; i <= 8; i++) {
                    Location to = player.getLocation().add(step.clone().multiply(i));
                    if (!to.getBlock().getType().isSolid() && !to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                        player.teleport(to);
                        return;
                    }
                }
            }
            default -> { }
        }
    }

    /**
     * Maps each disguise type to its ability item, and any other type to null. giveHotbar and the
     * interact handler therefore both treat unlisted types as having no ability.
     */
    private static ItemStack getAbilityItem(DisguiseType type) {
        return switch (type) {
            case CREEPER      -> Items.getCreeperExploder();
            case GHAST        -> Items.getGhastItem();
            case BLAZE        -> Items.getBlazeItem();
            case ENDER_DRAGON -> Items.getDragonItem();
            case ENDERMAN     -> Items.getEndermanItem();
            case DOLPHIN      -> Items.getDolphinItem();
            case WITCH        -> Items.getWitchItem();
            case BREEZE       -> Items.getBreezeItem();
            case BOGGED       -> Items.getBoggedItem();
            case WARDEN       -> Items.getWardenItem();
            case FROG         -> Items.getFrogItem();
            case BEE          -> Items.getBeeItem();
            case GOAT         -> Items.getGoatItem();
            case AXOLOTL      -> Items.getAxolotlItem();
            case CREAKING     -> Items.getCreakingItem();
            default           -> null;
        };
    }
}
