// Stand-in for the Paper server's console: the start. It loads the plug-in from plugin.yml and
// reads one action a line from standard input, acting as the players would.
package org.bukkit;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import me.libraryaddict.disguise.DisguiseAPI;

import net.kyori.adventure.text.Component;

import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Console {
    private static final Advancement ADVANCEMENT = new Advancement("story/mine_stone", List.of("get_stone"));

    public final Server server;

    /** The server folder holds plugins/; the plug-in is enabled at once. */
    public Console(File folder, PrintStream out) {
        server = new Server(folder, out);
        server.enablePlugin();
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new File(args.length > 0 ? args[0] : "."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) console.run(line);
        console.server.disablePlugin();
    }

    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        World world = server.getWorld("world");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> server.join(a[1]);
                case "quit" -> server.quit(player(a[1]));
                case "op" -> server.op(a[1]);
                // Time moves only on tick lines, one tick or the given count, unlike Paper, whose
                // server ticks on its own.
                case "tick" -> { for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) server.tick(); }
                case "restart" -> { server.disablePlugin(); server.enablePlugin(); }
                case "stop" -> server.disablePlugin();
                case "console" -> server.dispatch(server.console, line.substring(line.indexOf('/') + 1));
                case "spawn" -> server.print("* spawned " + world.spawnEntity(new Location(world, d(a[2]), d(a[3]), d(a[4])), EntityType.valueOf(a[1])));
                case "set" -> {
                    Block block = block(world, a, 1);
                    block.setType(Material.valueOf(a[4]));
                    if (a.length > 5 && block.getType() == Material.SPAWNER) world.setSpawnedType(block, EntityType.valueOf(a[5]));
                    if (a.length > 5 && a[5].equals("waterlogged")) {
                        org.bukkit.block.data.Waterlogged data = (org.bukkit.block.data.Waterlogged) block.getBlockData();
                        data.setWaterlogged(true);
                        block.setBlockData(data);
                    }
                }
                case "block" -> {
                    Block block = block(world, a, 1);
                    server.print("* " + block + ": " + block.getBlockData() + (block.getType() == Material.SPAWNER ? " of " + world.getSpawnedType(block) : ""));
                }
                case "biome" -> world.setBiome(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Biome.valueOf(a[3]));
                case "particle" -> {
                    for (Player viewer : world.getEntitiesByClass(Player.class)) {
                        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.WORLD_PARTICLES);
                        // Only the three coordinates are written; a real particle packet also
                        // carries the particle, offsets and count.
                        for (int i = 0; i < 3; i++) packet.getDoubles().write(i, d(a[i + 1]));
                        ProtocolLibrary.getProtocolManager().sendServerPacket(viewer, packet);
                    }
                }
                case "difficulty" -> server.getWorlds().forEach(w -> w.setDifficulty(Difficulty.valueOf(a[1])));
                case "info" -> {
                    for (World w : server.getWorlds())
                        server.print("* " + w.getName() + " (" + w.getEnvironment() + "): time " + w.getTime() + ", storm " + w.hasStorm() + ", " + w.getDifficulty());
                    server.print("* plug-in " + (server.getPlugin() == null ? "disabled" : server.getPlugin().getName() + " enabled"));
                }
                case "entities" -> {
                    for (World w : server.getWorlds())
                        for (Entity e : w.getEntities())
                            server.print("* " + e + " at " + e.getLocation() + ", velocity " + e.getVelocity()
                                    + (e instanceof LivingEntity l ? ", health " + l.getHealth() : ""));
                }
                default -> act(player(a[0]), a, line);
            }
        } catch (RuntimeException e) {
            server.print("* cannot do '" + line.trim() + "': " + e);
        }
    }

    private void act(Player p, String[] a, String line) {
        if (a[1].startsWith("/")) {
            server.dispatch(p, line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (a[1]) {
            case "slot" -> p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
            case "left", "right" -> {
                Block clicked = a.length > 4 ? block(p.getWorld(), a, 2) : null;
                // Clicking a block means looking at the middle of its face toward the eyes.
                if (clicked != null) {
                    // The player's facing is set by a teleport before the event, which a click on
                    // Paper never does.
                    Vector eye = p.getEyeLocation().toVector(), aim = clicked.getLocation().add(0.5, 0.5, 0.5).toVector();
                    Vector toEye = eye.clone().subtract(aim);
                    if (Math.abs(toEye.getY()) > 0.5) aim.add(new Vector(0, Math.signum(toEye.getY()) * 0.499, 0));
                    else if (Math.abs(toEye.getX()) > Math.abs(toEye.getZ())) aim.add(new Vector(Math.signum(toEye.getX()) * 0.499, 0, 0));
                    else aim.add(new Vector(0, 0, Math.signum(toEye.getZ()) * 0.499));
                    p.teleport(p.getLocation().setDirection(aim.subtract(eye)));
                }
                boolean left = a[1].equals("left");
                Action action = clicked == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR) : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
                call(new PlayerInteractEvent(p, action, p.getInventory().getItem(p.getInventory().getHeldItemSlot()), clicked, EquipmentSlot.HAND));
            }
            case "use" -> call(new PlayerInteractEntityEvent(p, entity(a[2])));
            case "hit" -> {
                Entity target = entity(a[2]);
                // Every hit starts at 1 damage whatever is held, unlike Paper, where weapon and
                // attributes set it.
                EntityDamageByEntityEvent event = call(new EntityDamageByEntityEvent(p, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1));
                if (!cancelled(event, p, "attack") && target instanceof LivingEntity living) living.damage(event.getDamage());
            }
            case "tp" -> p.teleport(new Location(p.getWorld(), d(a[2]), d(a[3]), d(a[4]),
                    a.length > 6 ? Float.parseFloat(a[5]) : p.getLocation().getYaw(), a.length > 6 ? Float.parseFloat(a[6]) : p.getLocation().getPitch()));
            case "world" -> p.teleport(new Location(server.getWorld(a[2]), 0.5, 64, 0.5));
            case "sneak" -> p.setSneaking(a[2].equals("on"));
            case "drop" -> {
                if (!cancelled(call(new PlayerDropItemEvent(p)), p, "drop")) {
                    server.print("* " + p + " drops " + p.getInventory().getItemInMainHand());
                    // The held stack just vanishes; Paper would spawn it into the world as an item
                    // entity.
                    p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
                }
            }
            case "break" -> {
                Block block = block(p.getWorld(), a, 2);
                if (!cancelled(call(new BlockBreakEvent(p)), p, "break")) {
                    server.print("* " + p + " breaks " + block.getType() + " at " + block);
                    // The block turns to air with no drops, unlike Paper.
                    block.setType(Material.AIR);
                }
            }
            case "pickup" -> {
                if (!cancelled(call(new EntityPickupItemEvent(p)), p, "pick-up")) {
                    // A new one-item stack is made from the named material, and no item entity in
                    // the world is taken, as Paper would.
                    p.getInventory().setItem(p.getInventory().firstEmpty(), new ItemStack(Material.valueOf(a[2])));
                    server.print("* " + p + " picks up " + a[2]);
                }
            }
            case "advance" -> {
                AdvancementProgress progress = p.getAdvancementProgress(ADVANCEMENT);
                // All criteria are granted at once and the done event is fired here by hand, while
                // Paper fires it itself when the last criterion is met.
                ADVANCEMENT.criteria().forEach(progress::awardCriteria);
                PlayerAdvancementDoneEvent event = call(new PlayerAdvancementDoneEvent(p, ADVANCEMENT,
                        Component.text(p.getName() + " has made the advancement [Stone Age]")));
                if (event.message() != null) server.broadcast(event.message());
                server.print("* " + p + "'s criteria of " + ADVANCEMENT.key() + ": " + progress.getAwardedCriteria());
            }
            case "click" -> {
                Inventory inventory = p.getOpenInventory() != null ? p.getOpenInventory() : p.getInventory();
                int slot = Integer.parseInt(a[2]);
                // An allowed click swaps the item in the slot with the one on the cursor.
                if (!cancelled(call(new InventoryClickEvent(p, inventory, slot)), p, "click")) {
                    // Matching items are swapped, not merged into one stack as a vanilla click
                    // does.
                    ItemStack taken = inventory.getItem(slot);
                    inventory.setItem(slot, p.getItemOnCursor());
                    p.setItemOnCursor(taken);
                    server.print("* " + p + " has " + taken + " on the cursor");
                }
            }
            case "sound", "equip" -> {
                for (Player viewer : server.getOnlinePlayers()) {
                    if (viewer == p || viewer.getWorld() != p.getWorld() || !viewer.canSee(p)) continue;
                    PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(
                            a[1].equals("sound") ? PacketType.Play.Server.ENTITY_SOUND : PacketType.Play.Server.ENTITY_EQUIPMENT);
                    packet.getIntegers().write(0, p.getEntityId());
                    ProtocolLibrary.getProtocolManager().sendServerPacket(viewer, packet);
                }
            }
            case "status" -> {
                server.print("* " + p + ": " + p.getGameMode() + " at " + p.getLocation() + ", velocity " + p.getVelocity() + ", health " + p.getHealth()
                        + ", effects " + p.getActivePotionEffects().stream().map(e -> e.getType().name()).toList()
                        + ", disguise " + (DisguiseAPI.getDisguise(p) == null ? "none" : DisguiseAPI.getDisguise(p).getType()));
                server.print("* inventory: " + p.getInventory() + " (holding slot " + p.getInventory().getHeldItemSlot() + ")");
                if (p.getOpenInventory() != null) server.print("* open " + Server.plain(p.getOpenInventory().title()) + ": " + p.getOpenInventory());
            }
            case "sees" -> {
                server.print("* " + p + "'s tab: " + names(p.getTabList().stream().map(server::getPlayer).toList()));
                server.print("* " + p + " sees: " + names(p.getPlayersInView().stream().map(server::getPlayer).toList()));
                server.print("* " + p + " sees glowing: " + names(p.getSeenGlowing().stream().map(server::getEntity).toList()));
            }
            default -> throw new IllegalArgumentException("unknown action " + a[1]);
        }
    }

    private <T extends Event> T call(T event) { return server.getPluginManager().callEvent(event); }

    private boolean cancelled(Event event, Player p, String what) {
        if (event.isCancelled()) server.print("* " + p + "'s " + what + " is cancelled");
        return event.isCancelled();
    }

    private String names(List<? extends Entity> entities) {
        return entities.stream().filter(Objects::nonNull).map(e -> e + (DisguiseAPI.getDisguise(e) == null ? "" : " (disguised as " + DisguiseAPI.getDisguise(e).getType() + ")"))
                .collect(Collectors.joining(", "));
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Entity entity(String id) {
        Entity entity = server.getEntity(Integer.parseInt(id.replaceAll(".*#", "")));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private static Block block(World world, String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static double d(String s) { return Double.parseDouble(s); }
}
