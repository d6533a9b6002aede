package renrerix.worldcontroller;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import renrerix.supermobs.SuperMobs;
import renrerix.worldcontroller.util.BiomeUtils;
import renrerix.worldcontroller.util.ItemUtils;
import renrerix.worldcontroller.util.Lang;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.libraryaddict.disguise.DisguiseAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

/**
 * The plugin's single class: it registers itself as the event listener and as the executor of the
 * "controller" command, and keeps the live object in a static field for getInstance.
 */
public class WorldContoller extends JavaPlugin implements CommandExecutor, Listener
{
    // ── Per-controller configuration ─────────────────────────────────────────

    public static class ControllerConfig {
        /** Master toggle for a category: force on, force off, or use the individual options. */
        public enum MasterState { TRUE, FALSE, PERSONALIZE }

        // general
        public MasterState general            = MasterState.FALSE;
        /**
         * Only takes effect while general is PERSONALIZE. When general is TRUE, pickups are
         * allowed whatever this field holds.
         */
        public boolean     allowPickups       = false;

        // players: how this controller appears to non-controllers
        public MasterState visibilityPlayers     = MasterState.TRUE;
        /**
         * These raw flags are read only while visibilityPlayers is PERSONALIZE, but they are
         * always saved and shown, so a later switch back to PERSONALIZE brings back the earlier
         * choices.
         */
        public boolean     playersInvisible      = true;
        public boolean     playersHideTab        = true;
        public boolean     playersFakeMsg        = true;
        public boolean     playersMuteSounds     = true;
        public boolean     playersHideParticles  = true;

        // controllers: how this controller appears to other controllers
        public MasterState visibilityControllers     = MasterState.FALSE;
        /**
         * Same scheme as the players flags, but for how this controller appears to viewers who are
         * controllers themselves.
         */
        public boolean     controllersInvisible      = false;
        public boolean     controllersHideTab        = false;
        public boolean     controllersFakeMsg        = false;
        public boolean     controllersMuteSounds     = false;
        public boolean     controllersHideParticles  = false;

        /**
         * Same logic as resolve, written out: for example, general FALSE with allowPickups true
         * gives false, and general PERSONALIZE with allowPickups true gives true.
         */
        public boolean isAllowPickups()           { return general == MasterState.TRUE || (general == MasterState.PERSONALIZE && allowPickups); }

        /**
         * The isPlayers getters answer for a viewer who is not a controller. Callers pick between
         * them and the isControllers getters by checking whether the viewer is a controller.
         */
        public boolean isPlayersInvisible()       { return resolve(visibilityPlayers,     playersInvisible); }
        public boolean isPlayersHideTab()         { return resolve(visibilityPlayers,     playersHideTab); }
        public boolean isPlayersFakeMsg()         { return resolve(visibilityPlayers,     playersFakeMsg); }
        public boolean isPlayersMuteSounds()      { return resolve(visibilityPlayers,     playersMuteSounds); }
        public boolean isPlayersHideParticles()   { return resolve(visibilityPlayers,     playersHideParticles); }

        public boolean isControllersInvisible()       { return resolve(visibilityControllers, controllersInvisible); }
        public boolean isControllersHideTab()         { return resolve(visibilityControllers, controllersHideTab); }
        public boolean isControllersFakeMsg()         { return resolve(visibilityControllers, controllersFakeMsg); }
        public boolean isControllersMuteSounds()      { return resolve(visibilityControllers, controllersMuteSounds); }
        public boolean isControllersHideParticles()   { return resolve(visibilityControllers, controllersHideParticles); }

        /**
         * Worked cases: (TRUE, false) gives true, (FALSE, true) gives false, (PERSONALIZE, false)
         * gives false. The master value wins unless it is PERSONALIZE.
         */
        private static boolean resolve(MasterState m, boolean sub) {
            if (m == MasterState.TRUE)  return true;
            if (m == MasterState.FALSE) return false;
            return sub;
        }
    }

    /**
     * Creates and stores a default config the first time a UUID is looked up. Even a read-only
     * lookup therefore adds an entry, and saveControllers later writes it as a pref= line if that
     * UUID is not a controller.
     */
    public ControllerConfig getPlayerConfig(UUID uuid) {
        return playerConfigs.computeIfAbsent(uuid, k -> new ControllerConfig());
    }

    private static WorldContoller instance;
    /**
     * UUIDs of every controller, including offline ones loaded from disk. isController, the packet
     * listeners and saveControllers all test membership here. Leaving the server does not remove
     * an entry; only /controller remove does.
     */
    public Set<UUID> controllers;
    /**
     * The game mode each player had when added. /controller remove restores it, and uses SURVIVAL
     * when there is no entry.
     */
    private final Map<UUID, GameMode> preControllerGameModes = new HashMap<>();
    /**
     * One ControllerConfig per UUID. It outlives controller status, so settings chosen before
     * promotion or kept after removal are reused.
     */
    private final Map<UUID, ControllerConfig> playerConfigs   = new HashMap<>();
    /** Saves the inventory before the controller state so it can be restored on /remove */
    private final Map<UUID, ItemStack[]> savedInventories     = new HashMap<>();
    /** "recipient:controller" keys for which PLAYER_INFO_REMOVE packets are cancelled. */
    private final ConcurrentHashMap<String, Boolean> suppressTabRemoveFor = new ConcurrentHashMap<>();
    /**
     * Shared random source for spawner placement, the Snow Big falling blocks and the shuffling of
     * snow columns.
     */
    private Random random;
    /**
     * At most one held entity per controller. The entityHolderTask moves it every tick; release,
     * removal and world change delete the entry.
     */
    private Map<UUID, Entity> heldEntities;
    private SuperMobs superMobs;
    /**
     * Started and stopped by sneak-clicking with the snow tool, and stopped again in onDisable.
     */
    private final BlockDisease blockDisease = new BlockDisease();

    /**
     * Returns null before onEnable runs and after onDisable has finished.
     */
    public static WorldContoller getInstance(){
        return instance;
    }

    /**
     * Order matters: the collections and superMobs must exist before the listeners and packet
     * adapters that read them are registered, and loadControllers runs last so that it can push
     * the saved glow and mob-mode flags into superMobs.
     */
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // The language code comes from the "language" key of config.yml, defaulting to "en".
        Lang.load(this, getConfig().getString("language", "en"));
        this.controllers = new HashSet<>();
        this.random = new Random();
        this.heldEntities = new HashMap<>();
        this.superMobs = new SuperMobs();

        getServer().getPluginManager().registerEvents(this, this);
        getCommand("controller").setExecutor(this);

        // Runs every tick from the first tick on. Each held entity is teleported three blocks
        // along the controller's view direction, measured from the feet location rather than the
        // eyes. Entries whose player is offline or whose entity is no longer valid are skipped but
        // stay in the map.
        this.entityHolderTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Map.Entry<UUID, Entity> entry : heldEntities.entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                if (player != null && entry.getValue().isValid()) {
                    entry.getValue().teleport(player.getLocation().add(player.getEyeLocation().getDirection().normalize().multiply(3)));
                }
            }
        }, 0, 1);

        getLogger().info("WorldController 3.0.0 enabled for Paper 1.21+.");

        // Mutes sounds emitted by a controller, according to that controller's config for the observer.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(
                this, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_SOUND) {
            // Integer field 0 of the sound packet is read as the id of the entity making the
            // sound, and controllers are scanned one by one for that id. The first match decides,
            // using the side of the config that fits the viewer, and the method then returns.
            // Sounds from any other entity go through, and any error while reading the packet
            // leaves it unchanged.
            @Override public void onPacketSending(PacketEvent evt) {
                boolean observerIsCtrl = isController(evt.getPlayer());
                try {
                    int entityId = evt.getPacket().getIntegers().read(0);
                    for (UUID uuid : controllers) {
                        Player ctrl = Bukkit.getPlayer(uuid);
                        if (ctrl != null && ctrl.getEntityId() == entityId) {
                            ControllerConfig cfg = getPlayerConfig(uuid);
                            boolean mute = observerIsCtrl ? cfg.isControllersMuteSounds() : cfg.isPlayersMuteSounds();
                            if (mute) evt.setCancelled(true);
                            return;
                        }
                    }
                } catch (Exception ignored) {}
            }
        });

        // Cancels equipment packets of invisible, undisguised controllers.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(
                this, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_EQUIPMENT) {
            // A controller's armour and held items are hidden from viewers it is invisible to, but
            // only when it has no disguise, so a disguised controller's equipment packets still go
            // out.
            @Override public void onPacketSending(PacketEvent evt) {
                boolean observerIsCtrl = isController(evt.getPlayer());
                try {
                    int entityId = evt.getPacket().getIntegers().read(0);
                    for (UUID uuid : controllers) {
                        Player ctrl = Bukkit.getPlayer(uuid);
                        if (ctrl != null && ctrl.getEntityId() == entityId) {
                            ControllerConfig cfg = getPlayerConfig(uuid);
                            boolean hide = observerIsCtrl ? cfg.isControllersInvisible() : cfg.isPlayersInvisible();
                            if (hide && DisguiseAPI.getDisguise(ctrl) == null)
                                evt.setCancelled(true);
                            return;
                        }
                    }
                } catch (Exception ignored) {}
            }
        });

        // Clears the glowing bit (0x40) of the entity flags in metadata packets sent to non-controllers.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(
                this, ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_METADATA) {
            // Entry index 0 is taken as the entity flags byte. Worked example: flags 0x61 & ~0x40
            // gives 0x21, and the entry is replaced; if the bit was already clear the packet is
            // left as it is. This applies to every entity's metadata, not only controllers', so
            // non-controllers never see the glow bit while controllers still do. The loop stops at
            // the first index-0 entry.
            @Override public void onPacketSending(PacketEvent evt) {
                if (isController(evt.getPlayer())) return; // controllers keep the glow
                try {
                    List<WrappedDataValue> values = evt.getPacket().getDataValueCollectionModifier().read(0);
                    if (values == null) return;
                    boolean modified = false;
                    for (int i = 0; i < values.size(); i++) {
                        WrappedDataValue v = values.get(i);
                        if (v.getIndex() == 0 && v.getValue() instanceof Byte flags) {
                            byte newFlags = (byte)(flags & ~0x40); // clears the "glowing" bit
                            if (newFlags != flags) {
                                values.set(i, new WrappedDataValue(0, v.getSerializer(), newFlags));
                                modified = true;
                            }
                            break;
                        }
                    }
                    if (modified) evt.getPacket().getDataValueCollectionModifier().write(0, values);
                } catch (Exception ignored) {}
            }
        });

        // Cancels tab removals registered in suppressTabRemoveFor (see addToTabOnly).
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(
                this, ListenerPriority.HIGHEST, PacketType.Play.Server.PLAYER_INFO_REMOVE) {
            // Registered at HIGHEST priority. It returns at once when no suppression key exists,
            // which is the usual case. Otherwise it builds "recipientUUID:" and cancels the whole
            // packet if any UUID in its list forms a registered key with that prefix. Keys are
            // present only while addToTabOnly is running.
            @Override public void onPacketSending(PacketEvent evt) {
                if (suppressTabRemoveFor.isEmpty()) return;
                try {
                    @SuppressWarnings("unchecked")
                    List<UUID> uuids = (List<UUID>) evt.getPacket().getModifier().read(0);
                    if (uuids == null) return;
                    String prefix = evt.getPlayer().getUniqueId() + ":";
                    if (uuids.stream().anyMatch(u -> suppressTabRemoveFor.containsKey(prefix + u)))
                        evt.setCancelled(true);
                } catch (Exception ignored) {}
            }
        });

        // Hides particles near a controller for viewers it hides particles from. The spawn point
        // is read from double fields 0 to 2 and compared with a point one block above the
        // controller's feet, using a 1.5-block margin on each axis. Example: a controller at y=64
        // and a particle at y=66.4 gives |66.4-64-1| = 1.4, so it is cancelled; at y=66.6 it
        // passes. Controllers in another world than the viewer are skipped.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(
                this, ListenerPriority.NORMAL, PacketType.Play.Server.WORLD_PARTICLES) {
            @Override public void onPacketSending(PacketEvent evt) {
                if (controllers.isEmpty()) return;
                boolean observerIsCtrl = isController(evt.getPlayer());
                try {
                    double px = evt.getPacket().getDoubles().read(0);
                    double py = evt.getPacket().getDoubles().read(1);
                    double pz = evt.getPacket().getDoubles().read(2);
                    for (UUID uuid : controllers) {
                        Player ctrl = Bukkit.getPlayer(uuid);
                        if (ctrl == null) continue;
                        ControllerConfig cfg = getPlayerConfig(uuid);
                        boolean hide = observerIsCtrl ? cfg.isControllersHideParticles() : cfg.isPlayersHideParticles();
                        if (!hide || ctrl.getWorld() != evt.getPlayer().getWorld()) continue;
                        Location loc = ctrl.getLocation();
                        if (Math.abs(px - loc.getX()) < 1.5 &&
                            Math.abs(py - loc.getY() - 1.0) < 1.5 &&
                            Math.abs(pz - loc.getZ()) < 1.5) {
                            evt.setCancelled(true);
                            return;
                        }
                    }
                } catch (Exception ignored) {}
            }
        });

        // Loaded only after all listeners exist, so the controllers read from disk are covered by
        // the packet rules at once.
        loadControllers();
    }

    /**
     * saveControllers runs before superMobs.onDisable because it reads the glow flag and mob-mode
     * set from superMobs. The time task and block disease are stopped first so no scheduled change
     * runs during shutdown.
     */
    public void onDisable() {
        if (entityHolderTask != null) entityHolderTask.cancel();
        stopTimeChange();
        blockDisease.stop();
        saveControllers();
        superMobs.onDisable();
        instance = null;
    }

    /**
     * Dispatch order: permission check, then the config subcommand (players only, any argument
     * count), then add/remove, which need exactly two arguments with the second equal to the
     * sender's own name. Returning false lets Bukkit also print the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(!command.getName().equalsIgnoreCase("controller"))
            return false;

        if(!sender.hasPermission("worldcontroller.use")) {
            sender.sendMessage(Lang.get("cmd.no_permission"));
            return false;
        }

        if(args.length == 0) {
            sendInvalid(sender);
            return false;
        }

        // ── Per-player config ──────────────────────────────────────────────
        if(args[0].equalsIgnoreCase("config")) {
            if (!(sender instanceof Player p)) { sender.sendMessage(Lang.get("cmd.players_only")); return false; }
            ControllerConfig cfg = getPlayerConfig(p.getUniqueId());

            // "/controller config" with no further arguments only shows the current settings.
            if(args.length == 1) {
                displayConfig(sender, cfg);
                return true;
            }

            // Lower-cased once, so the category names that follow match in any case.
            String category = args[1].toLowerCase();
            if(!category.equals("general") && !category.equals("players") && !category.equals("controllers")) {
                sendInvalid(sender);
                return false;
            }

            // Set the entire category to true/false/personalize
            if(args.length == 3 &&
               (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false") || args[2].equalsIgnoreCase("personalize"))) {
                ControllerConfig.MasterState m = switch (args[2].toLowerCase()) {
                    case "true"  -> ControllerConfig.MasterState.TRUE;
                    case "false" -> ControllerConfig.MasterState.FALSE;
                    default      -> ControllerConfig.MasterState.PERSONALIZE;
                };
                switch(category) {
                    case "general" -> {
                        cfg.general = m;
                        // The general master also switches the glow held in superMobs, which is a
                        // single flag for all players rather than part of this config. PERSONALIZE
                        // leaves the glow as it is.
                        if (m == ControllerConfig.MasterState.TRUE)  { superMobs.setGlow(true);  refreshGlow(); }
                        if (m == ControllerConfig.MasterState.FALSE) { superMobs.setGlow(false); refreshGlow(); }
                    }
                    case "players" -> {
                        cfg.visibilityPlayers = m;
                        // break only leaves this switch arm: for a non-controller the value is
                        // stored and saved, and the hide/show work is done later by /controller
                        // add.
                        if (!isController(p)) break; // applied when the player becomes a controller
                        // Visibility is re-applied for every ordinary viewer using the resolved
                        // value, so switching the master to FALSE shows the controller again even
                        // if playersInvisible is true.
                        for (Player other : Bukkit.getOnlinePlayers()) {
                            if (other.equals(p) || isController(other)) continue;
                            if (cfg.isPlayersInvisible()) other.hidePlayer(this, p);
                            else                          other.showPlayer(this, p);
                        }
                        // sendTabRemove checks the config again for each recipient. sendTabAdd
                        // keeps the entity hidden where it is invisible, so only the tab entry
                        // comes back.
                        List<? extends Player> nonCtrl = Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p) && !isController(o)).toList();
                        if (cfg.isPlayersHideTab()) sendTabRemove(p, nonCtrl);
                        else                        sendTabAdd(p, nonCtrl);
                    }
                    case "controllers" -> {
                        cfg.visibilityControllers = m;
                        // Same steps as the players category, but applied to viewers who are
                        // controllers themselves.
                        if (!isController(p)) break;
                        for (Player other : Bukkit.getOnlinePlayers()) {
                            if (other.equals(p) || !isController(other)) continue;
                            if (cfg.isControllersInvisible()) other.hidePlayer(this, p);
                            else                              other.showPlayer(this, p);
                        }
                        List<? extends Player> ctrlList = Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p) && isController(o)).toList();
                        if (cfg.isControllersHideTab()) sendTabRemove(p, ctrlList);
                        else                            sendTabAdd(p, ctrlList);
                    }
                }
                // Every successful change is written to disk straight away, so a crash after the
                // command does not lose it.
                saveControllers();
                sender.sendMessage(Lang.get("cmd.config.category_set", category, args[2].toLowerCase()));
                displayConfig(sender, cfg);
                return true;
            }

            // Set sub-option (requires category = personalize)
            if(args.length == 4) {
                // Only the words true and false are accepted, in any case. Boolean.parseBoolean
                // then reads them without regard to case as well.
                if(!args[3].equalsIgnoreCase("true") && !args[3].equalsIgnoreCase("false")) {
                    sender.sendMessage(Lang.get("cmd.config.invalid_value"));
                    return false;
                }
                boolean val = Boolean.parseBoolean(args[3]);
                String option = args[2].toLowerCase();

                // The default arm stands for "controllers", since the category was already checked
                // to be one of the three names.
                ControllerConfig.MasterState catMaster = switch(category) {
                    case "general"     -> cfg.general;
                    case "players"     -> cfg.visibilityPlayers;
                    default            -> cfg.visibilityControllers;
                };
                // Single options can only be changed while their category is PERSONALIZE.
                // Otherwise the stored value would have no effect and would be shown greyed out.
                if(catMaster != ControllerConfig.MasterState.PERSONALIZE) {
                    sender.sendMessage(Lang.get("cmd.config.set_personalize_first", category));
                    return false;
                }

                switch(category) {
                    case "general" -> {
                        switch(option) {
                            // toggle_glow changes the global glow in superMobs instead of a field
                            // of this config, so it affects all non-controllers for every
                            // controller.
                            case "toggle_glow"    -> { superMobs.setGlow(val); refreshGlow(); }
                            case "allow_pickups"  -> cfg.allowPickups = val;
                            default -> { sender.sendMessage(Lang.get("cmd.config.unknown_option", option)); return false; }
                        }
                    }
                    case "players" -> {
                        switch(option) {
                            // Because the master is PERSONALIZE at this point, the raw value val
                            // is also the effective value, and it is applied directly to ordinary
                            // viewers.
                            case "invisible" -> {
                                cfg.playersInvisible = val;
                                if (!isController(p)) break;
                                for (Player other : Bukkit.getOnlinePlayers()) {
                                    if (other.equals(p) || isController(other)) continue;
                                    if (val) other.hidePlayer(this, p);
                                    else     other.showPlayer(this, p);
                                }
                            }
                            case "hide_tab" -> {
                                cfg.playersHideTab = val;
                                if (!isController(p)) break;
                                List<? extends Player> nonCtrl = Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p) && !isController(o)).toList();
                                if (val) sendTabRemove(p, nonCtrl);
                                else     sendTabAdd(p, nonCtrl);
                            }
                            // These three flags have no immediate effect. The fake messages are
                            // read by add/remove, and the mute and particle flags are read by the
                            // packet listeners whenever a packet is sent.
                            case "fake_connect_disconnect" -> cfg.playersFakeMsg        = val;
                            case "mute_sounds"    -> cfg.playersMuteSounds     = val;
                            case "hide_particles" -> cfg.playersHideParticles  = val;
                            default -> { sender.sendMessage(Lang.get("cmd.config.unknown_option", option)); return false; }
                        }
                    }
                    case "controllers" -> {
                        switch(option) {
                            case "invisible" -> {
                                cfg.controllersInvisible = val;
                                if (!isController(p)) break;
                                for (Player other : Bukkit.getOnlinePlayers()) {
                                    if (other.equals(p) || !isController(other)) continue;
                                    if (val) other.hidePlayer(this, p);
                                    else     other.showPlayer(this, p);
                                }
                            }
                            case "hide_tab" -> {
                                cfg.controllersHideTab = val;
                                if (!isController(p)) break;
                                List<? extends Player> ctrlList = Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p) && isController(o)).toList();
                                if (val) sendTabRemove(p, ctrlList);
                                else     sendTabAdd(p, ctrlList);
                            }
                            case "fake_connect_disconnect" -> cfg.controllersFakeMsg        = val;
                            case "mute_sounds"    -> cfg.controllersMuteSounds     = val;
                            case "hide_particles" -> cfg.controllersHideParticles  = val;
                            default -> { sender.sendMessage(Lang.get("cmd.config.unknown_option", option)); return false; }
                        }
                    }
                }
                saveControllers();
                displayConfig(sender, cfg);
                return true;
            }

            sendInvalid(sender);
            return false;
        }

        if(sender instanceof Player) {
            Player player = (Player) sender;

            // add and remove both take exactly one name, and it must be the sender's own (compared
            // without case), so a player can only change their own status.
            if(args.length != 2) {
                sendInvalid(sender);
                return false;
            }

            if(!player.getName().equalsIgnoreCase(args[1])) {
                sender.sendMessage(Lang.get("cmd.self_only"));
                return false;
            }

            // Order matters. The inventory is copied before giveHotbar clears it, the game mode is
            // recorded before creative is set, and the UUID joins controllers before the
            // visibility loops so that other controllers treat the new one as a controller.
            if(args[0].equalsIgnoreCase("add")) {
                if(controllers.contains(player.getUniqueId())) {
                    sender.sendMessage(Lang.get("cmd.add.already_controller"));
                    return true;
                }

                // Saves the current inventory before clearing the hotbar
                ItemStack[] invSnapshot = player.getInventory().getContents().clone();
                // Kept in memory and on disk, so /controller remove can still return the items
                // after a restart has emptied the in-memory map.
                savedInventories.put(player.getUniqueId(), invSnapshot);
                savePendingInventory(player.getUniqueId(), invSnapshot); // persists it to disk

                preControllerGameModes.put(player.getUniqueId(), player.getGameMode());
                controllers.add(player.getUniqueId());
                ControllerConfig cfg = getPlayerConfig(player.getUniqueId());
                player.setGameMode(GameMode.CREATIVE);
                giveHotbar(player);
                // Controllers never glow themselves; refreshGlow only sets glow on
                // non-controllers.
                player.setGlowing(false);

                // Apply invisible with correct filter (controller vs non-controller)
                for (Player other : Bukkit.getOnlinePlayers()) {
                    if (other.equals(player)) continue;
                    boolean recipIsCtrl = isController(other);
                    boolean shouldHide  = recipIsCtrl ? cfg.isControllersInvisible() : cfg.isPlayersInvisible();
                    if (shouldHide) other.hidePlayer(this, player);
                    else            other.showPlayer(this, player);
                }

                // Shows other controllers according to their own invisible setting
                for (UUID uuid : controllers) {
                    if (uuid.equals(player.getUniqueId())) continue;
                    Player existingCtrl = Bukkit.getPlayer(uuid);
                    if (existingCtrl != null) {
                        ControllerConfig existingCfg = getPlayerConfig(uuid);
                        if (!existingCfg.isControllersInvisible()) {
                            player.showPlayer(this, existingCtrl);
                        } else {
                            player.hidePlayer(this, existingCtrl);
                        }
                    }
                }

                // Removes the new controller from the tab of recipients according to hide_tab
                sendTabRemove(player, Bukkit.getOnlinePlayers());
                saveControllers();

                // Fake leave message respecting filters (controllers receive if controllersFakeMsg,
                // non-controllers if playersFakeMsg). The controller does not receive a message for their own leave.
                if (cfg.isPlayersFakeMsg() || cfg.isControllersFakeMsg()) {
                    Component leaveMsg = Component.translatable("multiplayer.player.left",
                            player.displayName()).color(NamedTextColor.YELLOW);
                    for (Player recip : Bukkit.getOnlinePlayers()) {
                        if (recip.equals(player)) continue;
                        boolean recipIsCtrl = isController(recip);
                        if (recipIsCtrl ? cfg.isControllersFakeMsg() : cfg.isPlayersFakeMsg())
                            recip.sendMessage(leaveMsg);
                    }
                }

                // Re-applied when the global glow is on, so the remaining non-controllers get
                // their glow state set again after the change of status.
                if (superMobs.isGlow()) refreshGlow();
                sender.sendMessage(Lang.get("cmd.add.success"));
                return true;
            }

            if(args[0].equalsIgnoreCase("remove")) {
                if(!controllers.contains(player.getUniqueId())) {
                    sender.sendMessage(Lang.get("cmd.remove.not_controller"));
                    return true;
                }

                // Read flags before removal
                ControllerConfig cfg = getPlayerConfig(player.getUniqueId());
                boolean playersFakeMsg     = cfg.isPlayersFakeMsg();
                boolean controllersFakeMsg = cfg.isControllersFakeMsg();

                // Clears the inventory and releases any held entity. Mob mode is switched off
                // before the game mode and saved items are restored below.
                removeController(player, true);
                superMobs.setMobMode(player, false);

                // Restores the original GameMode
                GameMode restoredGM = preControllerGameModes.remove(player.getUniqueId());
                saveControllers();
                sender.sendMessage(Lang.get("cmd.remove.success"));

                superMobs.undisguise(player, false, true, false);
                superMobs.invisStatus(player, false);

                // Restores the saved inventory in the same tick as undisguise
                player.getInventory().clear();
                ItemStack[] savedInv = savedInventories.remove(player.getUniqueId());
                if (savedInv == null) savedInv = popPendingInventory(player.getUniqueId());
                else                  popPendingInventory(player.getUniqueId()); // clears the duplicate on disk
                if (savedInv != null) player.getInventory().setContents(savedInv);
                player.setGameMode(restoredGM != null ? restoredGM : GameMode.SURVIVAL);

                // Everyone sees the former controller again, with a tab entry, whether it was hidden
                // or only taken out of the tab. From now on it sees the other controllers as a
                // player does.
                for (Player other : Bukkit.getOnlinePlayers()) {
                    if (other.equals(player)) continue;
                    other.hidePlayer(this, player);
                    other.showPlayer(this, player);
                }
                // The player has already left controllers, so this covers only the remaining ones.
                // For each, the former controller first gets a hide, then sendTabAdd and
                // sendTabRemove with that controller's config for a non-controller viewer. Example
                // with players=TRUE: invisible leads to addToTabOnly (hidden but listed), then
                // hide_tab removes the listing, which is what an ordinary player sees.
                for (UUID uuid : controllers) {
                    Player ctrl = Bukkit.getPlayer(uuid);
                    if (ctrl == null) continue;
                    player.hidePlayer(this, ctrl);
                    sendTabAdd(ctrl, Collections.singleton(player));
                    sendTabRemove(ctrl, Collections.singleton(player));
                }

                if (superMobs.isGlow()) refreshGlow();

                // Fake join message, filtered like the leave message
                if (playersFakeMsg || controllersFakeMsg) {
                    Component joinMsg = Component.translatable("multiplayer.player.joined",
                            player.displayName()).color(NamedTextColor.YELLOW);
                    for (Player recip : Bukkit.getOnlinePlayers()) {
                        if (recip.equals(player)) continue;
                        boolean recipIsCtrl = isController(recip);
                        if (recipIsCtrl ? controllersFakeMsg : playersFakeMsg)
                            recip.sendMessage(joinMsg);
                    }
                }
                return true;
            }

            // Any first argument other than add or remove reaches this point.
            sendInvalid(sender);
            return false;
        }

        // Console and other non-player senders cannot add or remove themselves.
        sender.sendMessage(Lang.get("cmd.players_only"));
        return false;
    }

    /**
     * fromSet is false when the player quits, so they stay a controller and are set up again when
     * they join. The inventory is cleared in both cases, while the snapshot taken at add time
     * stays in savedInventories and on disk.
     */
    private void removeController(Player player, boolean fromSet) {
        if(fromSet) controllers.remove(player.getUniqueId());

        player.getInventory().clear();
        heldEntities.remove(player.getUniqueId());
    }

    /**
     * Only fall and suffocation damage to an entity currently held is cancelled. containsValue
     * scans every held entity for each such damage event.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageEvent(EntityDamageEvent event) {
        if(event.getCause() == EntityDamageEvent.DamageCause.FALL ||
           event.getCause() == EntityDamageEvent.DamageCause.SUFFOCATION) {
            if(heldEntities.containsValue(event.getEntity()))
                event.setCancelled(true);
        }
    }

    /**
     * Controller status and config stay in place while offline. Only the inventory and held entity
     * are dropped, and the vanilla quit line is removed.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        if(isController(event.getPlayer())) {
            removeController(event.getPlayer(), false);
            // Controllers leave silently
            event.quitMessage(null);
        }
    }

    /**
     * Controllers get creative mode and the hotbar that fits their mode again at once; the hide
     * and tab work runs in a task on the next tick. Ordinary players who join get, on that next
     * tick, each online controller's players rules applied to them as a viewer.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        Player joined = event.getPlayer();

        if (isController(joined)) {
            event.joinMessage(null);
            joined.removePotionEffect(PotionEffectType.INVISIBILITY);
            joined.setGameMode(GameMode.CREATIVE);
            if (superMobs.isMobMode(joined)) superMobs.giveHotbar(joined);
            else giveHotbar(joined);

            // Adjusts invisible/tab for all already-online players
            Bukkit.getScheduler().runTask(this, () -> {
                ControllerConfig joinedCfg = getPlayerConfig(joined.getUniqueId());
                for (Player recip : Bukkit.getOnlinePlayers()) {
                    if (recip.equals(joined)) continue;
                    boolean recipIsCtrl = isController(recip);
                    boolean shouldHide  = recipIsCtrl ? joinedCfg.isControllersInvisible() : joinedCfg.isPlayersInvisible();
                    // Where the joining controller should be hidden, addToTabOnly hides it while
                    // keeping its tab entry. Viewers for whom shouldHide is false are not touched
                    // here.
                    if (shouldHide) addToTabOnly(joined, recip);
                }
                // Then the tab entry is removed for each recipient whose matching hide_tab flag is
                // on.
                sendTabRemove(joined, Bukkit.getOnlinePlayers());
                // Syncs the visible state of the other controllers → the new one
                for (UUID uuid : controllers) {
                    if (uuid.equals(joined.getUniqueId())) continue;
                    Player ctrl = Bukkit.getPlayer(uuid);
                    if (ctrl == null) continue;
                    ControllerConfig ctrlCfg = getPlayerConfig(uuid);
                    if (!ctrlCfg.isControllersInvisible()) joined.showPlayer(this, ctrl);
                    else                                   joined.hidePlayer(this, ctrl);
                    // Reciprocity: the new controller is not invisible → ctrl sees it
                    if (!joinedCfg.isControllersInvisible()) ctrl.showPlayer(this, joined);
                }
            });
        } else {
            // Deferred by one tick
            Bukkit.getScheduler().runTask(this, () -> {
                // Hides online controllers from the newly joined player according to their config
                for (UUID uuid : controllers) {
                    Player ctrl = Bukkit.getPlayer(uuid);
                    if (ctrl == null) continue; // offline controller, ignores
                    ControllerConfig ctrlCfg = getPlayerConfig(uuid);
                    // For a controller invisible to players, the new player gets a hidden entity
                    // but a tab listing, and sendTabRemove then removes that listing if
                    // playersHideTab is on. Controllers that are visible to players are not hidden
                    // from the newcomer.
                    if (ctrlCfg.isPlayersInvisible()) addToTabOnly(ctrl, joined);
                    sendTabRemove(ctrl, Collections.singleton(joined));
                }
            });
        }
    }

    /**
     * Right-clicking an entity: with the game-mode tool it switches the game mode, and with the
     * entity holder it grabs any non-player entity, replacing one already held. The item is read
     * from the held slot, so clicks from the off hand still use the main-hand tool.
     */
    @EventHandler
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        if(!isController(player)) return;

        ItemStack mainHand = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if(ItemUtils.isSimilar(mainHand, Items.getGamemodeItem())) {
            event.setCancelled(true);
            toggleGamemode(player);
        } else if(ItemUtils.isSimilar(mainHand, Items.getEntityHolder())) {
            Entity entity = event.getRightClicked();
            if(!(entity instanceof Player))
                heldEntities.put(player.getUniqueId(), entity);
        }
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if(isController(player)) {
            EquipmentSlot hand = event.getHand();
            // Off-hand interactions are ignored. A null hand, as with physical actions, still goes
            // on.
            if(hand != null && hand != EquipmentSlot.HAND) return;

            // A spawner right-clicked without a spawn egg spawns one creature of the spawner's
            // type nearby instead of the normal action.
            if(event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null &&
               event.getClickedBlock().getType() == Material.SPAWNER) {
                if(event.getItem() == null || !event.getItem().getType().name().endsWith("_SPAWN_EGG")) {
                    CreatureSpawner spawner = (CreatureSpawner) event.getClickedBlock().getState();
                    EntityType entityType = spawner.getSpawnedType();
                    // A spawner with no type returns before the event is cancelled, so the click
                    // then works as usual.
                    if (entityType == null) return;

                    event.setCancelled(true);

                    // Up to 250 random tries. The x and z offsets fall in -4..4 and y in -1..1,
                    // with 0 twice as likely on each axis because both branches can give it. The
                    // first spot that is not solid and has a solid block under it gets the entity,
                    // centred with +0.5. If all tries fail nothing spawns, though the click stays
                    // cancelled.
                    for(int i = 0; i < 250; i++) {
                        Location spot = spawner.getLocation().clone().add(
                                       random.nextBoolean() ? random.nextInt(5) : -(random.nextInt(5)),
                                       random.nextBoolean() ? random.nextInt(2) : -(random.nextInt(2)),
                                       random.nextBoolean() ? random.nextInt(5) : -(random.nextInt(5)));

                        if(!spot.getBlock().getType().isSolid()) {
                            Location below = spot.clone().add(0, -1, 0);
                            if(below.getBlock().getType().isSolid()) {
                                spot.getWorld().spawnEntity(spot.add(0.5, 0, 0.5), entityType);
                                break;
                            }
                        }
                    }
                }
            } else {
                // event.getItem() can be null or air, for example on some clicks, so the item in
                // the held slot is used instead.
                ItemStack item = event.getItem();
                if (item == null || item.getType().isAir())
                    item = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
                if (item == null || item.getType().isAir()) return;

                // Works only in overworld-type worlds. While a time task is running, any
                // non-physical click stops it. Otherwise right-click runs time forward and
                // left-click backwards. There is one time task for the whole server, not one per
                // controller.
                if (ItemUtils.isSimilar(item, Items.getTimeItem())) {
                    if (player.getWorld().getEnvironment() != World.Environment.NORMAL) return;
                    if (event.getAction() == Action.PHYSICAL) return;

                    if (timeTask != null) {
                        stopTimeChange();
                        player.sendMessage(Lang.get("cmd.time.stopped"));
                    } else {
                        boolean forward = (event.getAction() == Action.RIGHT_CLICK_BLOCK ||
                                           event.getAction() == Action.RIGHT_CLICK_AIR);
                        player.sendMessage(Lang.get("cmd.time.enabled", Lang.get(forward ? "cmd.time.forward" : "cmd.time.backwards")));
                        moveTime(player.getWorld(), forward);
                        event.setCancelled(true);
                    }

                } else if (ItemUtils.isSimilar(item, Items.getGamemodeItem())) {
                    event.setCancelled(true);
                    // The game-mode tool only switches on left-click. A right-click is still
                    // cancelled but does nothing else.
                    if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR)
                        toggleGamemode(player);

                } else if (ItemUtils.isSimilar(item, Items.getWorldSwitcher())) {
                    // The two switcher items swap between the world-tool hotbar and the mob hotbar
                    // from superMobs, and turn mob mode off or on to match.
                    event.setCancelled(true);
                    superMobs.setMobMode(player, false);
                    giveHotbar(player);

                } else if (ItemUtils.isSimilar(item, Items.getMobSwitcher())) {
                    event.setCancelled(true);
                    superMobs.setMobMode(player, true);
                    superMobs.giveHotbar(player);

                } else if (ItemUtils.isSimilar(item, Items.getSnow())) {
                    event.setCancelled(true);
                    Action action = event.getAction();
                    World world   = player.getWorld();
                    // Sneaking with the snow tool toggles block disease whatever the click.
                    // Otherwise left-click lays a 10x10 patch of snow (offsets -5..4) around the
                    // target, and right-click starts Snow Big.
                    if (player.isSneaking()) {
                        if (blockDisease.isStarted()) blockDisease.stop();
                        else                          blockDisease.start();
                        player.sendMessage(Lang.get(blockDisease.isStarted() ? "cmd.snow.disease_on" : "cmd.snow.disease_off"));
                    } else if (action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR) {
                        // Defers by 1 tick and skips if a Snow Big was started in the meantime
                        UUID uuid = player.getUniqueId();
                        Bukkit.getScheduler().runTaskLater(this, () -> {
                            if (snowBigActive.contains(uuid)) return; // Snow Big started: ignores
                            // Looks up to 50 blocks ahead and also stops at fluids. If nothing is
                            // hit, the patch is centred on the player.
                            Block target = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
                            Location center = target != null ? target.getLocation() : player.getLocation();
                            for (int x = -5; x < 5; x++) {
                                for (int z = -5; z < 5; z++) {
                                    int wx = center.getBlockX() + x, wz = center.getBlockZ() + z;
                                    // Snow is placed only on top of each column's highest block,
                                    // and only when that block is solid and the block above it is
                                    // plain AIR.
                                    int highY = world.getHighestBlockYAt(wx, wz);
                                    Block b = world.getBlockAt(wx, highY, wz);
                                    if (b.getType().isSolid()) { // ignores water/lava
                                        Block above = b.getRelative(BlockFace.UP);
                                        if (above.getType() == Material.AIR) above.setType(Material.SNOW);
                                    }
                                }
                            }
                        }, 1L);
                    } else if (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR) {
                        // Marks Snow Big as active for 2 ticks so the deferred left-click snow is skipped
                        snowBigActive.add(player.getUniqueId());
                        Bukkit.getScheduler().runTaskLater(this, () -> snowBigActive.remove(player.getUniqueId()), 2L);
                        // Snow Big: 200 falling snow blocks appear 120 to 130 blocks above the
                        // player across an 80x80 area, each pushed down at 2.5 blocks per tick.
                        Location sky = player.getLocation().clone().add(0, 120, 0);
                        for (int i = 0; i < 200; i++) {
                            Location spawn = sky.clone().add(
                                (random.nextDouble() - 0.5) * 80.0,
                                random.nextDouble() * 10.0,
                                (random.nextDouble() - 0.5) * 80.0);
                            FallingBlock fb = world.spawnFallingBlock(spawn, Material.SNOW_BLOCK.createBlockData());
                            fb.setVelocity(new Vector(0, -2.5, 0));
                        }
                        int cx = player.getLocation().getBlockX(), cz = player.getLocation().getBlockZ();
                        // Covers 100x100 = 10000 columns, offsets -50..49, in shuffled order, so
                        // the snow spreads across the whole area at once instead of sweeping it
                        // row by row.
                        List<int[]> positions = new ArrayList<>();
                        for (int x = -50; x < 50; x++)
                            for (int z = -50; z < 50; z++)
                                positions.add(new int[]{cx + x, cz + z});
                        Collections.shuffle(positions, random);
                        // A one-element array so the repeating task can advance its index. The
                        // task starts after 5 ticks, covers 200 columns per tick and cancels
                        // itself after 10000/200 = 50 runs.
                        int[] idx = {0};
                        Bukkit.getScheduler().runTaskTimer(this, task -> {
                            if (idx[0] >= positions.size()) { task.cancel(); return; }
                            int end = Math.min(idx[0] + 200, positions.size());
                            for (int i = idx[0]; i < end; i++) {
                                int wx = positions.get(i)[0], wz = positions.get(i)[1];
                                int highY = world.getHighestBlockYAt(wx, wz);
                                Block b = world.getBlockAt(wx, highY, wz);
                                if (b.getType().isSolid()) {
                                    Block above = b.getRelative(BlockFace.UP);
                                    if (above.getType() == Material.AIR) above.setType(Material.SNOW);
                                }
                            }
                            idx[0] = end;
                        }, 5L, 1L);
                    }

                } else if (ItemUtils.isSimilar(item, Items.getEntityHolder())) {
                    event.setCancelled(true);
                    // Left-click releases the held entity. Its fall distance is set to -10, so the
                    // fall after release starts counting from below zero, and from then on
                    // onEntityDamageEvent no longer protects it.
                    if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR) {
                        if (heldEntities.containsKey(player.getUniqueId())) {
                            Entity e = heldEntities.get(player.getUniqueId());
                            e.setFallDistance(-10f);
                        }
                        heldEntities.remove(player.getUniqueId());
                    } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
                        // Right-click grabs whatever non-player living entity getLookingAt finds
                        // along the line of sight. Finding none leaves any held entity as it is.
                        Entity lookingAt = getLookingAt(player);
                        if (lookingAt != null) heldEntities.put(player.getUniqueId(), lookingAt);
                    }

                } else if (ItemUtils.isSimilar(item, Items.getDrainer())) {
                    event.setCancelled(true);
                    // A sphere of radius 5, or 20 when sneaking, around the player's feet.
                    // Waterlogged blocks are only dried. Water, lava, seagrass, tall seagrass and
                    // kelp plants become air, and other blocks are left alone.
                    int radius = player.isSneaking() ? 20 : 5;
                    for (Location location : generateCircle(player.getLocation(), radius, radius, false, true)) {
                        Block block = location.getBlock();
                        BlockData blockData = block.getBlockData();
                        if (blockData instanceof Waterlogged wl) {
                            wl.setWaterlogged(false);
                            block.setBlockData(wl);
                        } else {
                            Material t = block.getType();
                            if (t == Material.WATER || t == Material.LAVA ||
                                t == Material.SEAGRASS || t == Material.TALL_SEAGRASS ||
                                t == Material.KELP_PLANT)
                                block.setType(Material.AIR);
                        }
                    }

                } else if (ItemUtils.isSimilar(item, Items.getBlockGravity())) {
                    event.setCancelled(true);
                    // The area is a cylinder of radius 7 and 29 layers, from 14 below the target
                    // block to 14 above it. Sorting by Y handles the lowest blocks first, so when
                    // an unsupported block turns into a falling block, the block above it then has
                    // air below and falls as well. Example: a stone pillar over a cave drops
                    // whole. Obsidian and bedrock never fall.
                    Block targetBlock = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
                    if (targetBlock != null) {
                        for (Location l : generateCircle(targetBlock.getLocation().clone().add(0, -14, 0), 7, 29, false, false).stream().sorted(Comparator.comparingInt(Location::getBlockY)).toList()) {
                            Block block = l.getBlock();
                            if (block.getType().isSolid()
                                    && block.getType() != Material.OBSIDIAN
                                    && block.getType() != Material.BEDROCK
                                    && !block.getRelative(BlockFace.DOWN).getType().isSolid()) {
                                Location bl = block.getLocation().clone().add(0.5, 0, 0.5);
                                BlockData data = block.getBlockData();
                                block.setType(Material.AIR);
                                block.getWorld().spawnFallingBlock(bl, data);
                            }
                        }
                    }

                } else if (ItemUtils.isSimilar(item, Items.getLightningRod())) {
                    event.setCancelled(true);
                    if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
                        // Right-click strikes lightning on top of the target block only while the
                        // world has a storm. Left-click toggles the storm, and the message reports
                        // the new state.
                        if (!player.getWorld().hasStorm()) return;
                        Block targetBlock = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
                        if (targetBlock != null)
                            player.getWorld().strikeLightning(targetBlock.getRelative(BlockFace.UP).getLocation());
                    } else if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR) {
                        player.getWorld().setStorm(!player.getWorld().hasStorm());
                        player.sendMessage(Lang.get(player.getWorld().hasStorm() ? "cmd.rain.on" : "cmd.rain.off"));
                    }

                } else if (ItemUtils.isSimilar(item, Items.getTsunamiWater())) {
                    event.setCancelled(true);
                    // Sneaking picks the big wave; see createTsunami for the sizes.
                    createTsunami(player, Material.WATER, player.isSneaking());

                } else if (ItemUtils.isSimilar(item, Items.getTsunamiLava())) {
                    event.setCancelled(true);
                    createTsunami(player, Material.LAVA, player.isSneaking());

                } else if (ItemUtils.isSimilar(item, Items.getFireSpreader())) {
                    event.setCancelled(true);
                    Block targetBlock = player.getTargetBlockExact(50, FluidCollisionMode.ALWAYS);
                    if (targetBlock != null) {
                        // If the target is not solid, the block under it is used, so the 5x5 ring
                        // of fire sits one block above the ground. Only air blocks are set on
                        // fire.
                        if (!targetBlock.getType().isSolid()) targetBlock = targetBlock.getRelative(BlockFace.DOWN);
                        for (int x = -2; x <= 2; x++) {
                            for (int z = -2; z <= 2; z++) {
                                Block above = targetBlock.getRelative(x, 1, z);
                                if (above.getType() == Material.AIR) above.setType(Material.FIRE);
                            }
                        }
                    }

                } else if (ItemUtils.isSimilar(item, Items.getGrower())) {
                    // Right-clicking a block: on grass or dirt it grows the biome's tree on top;
                    // on a sapling it grows the matching tree in its place; on any other ageable
                    // block it sets the age to its maximum. Right-clicking air is not handled and
                    // not cancelled.
                    if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
                        event.setCancelled(true);
                        Block clickedBlock = event.getClickedBlock();
                        Material type = clickedBlock.getType();
                        if (type == Material.GRASS_BLOCK || type == Material.DIRT || type == Material.COARSE_DIRT) {
                            TreeType treeType = BiomeUtils.getTreeType(clickedBlock.getBiome());
                            // BiomeUtils returns null for biomes without a tree, and the player is
                            // told so.
                            if (treeType == null) { player.sendMessage(Lang.get("cmd.grower.no_tree_biome")); return; }
                            clickedBlock.getWorld().generateTree(clickedBlock.getRelative(BlockFace.UP).getLocation(), treeType);
                        } else if (Tag.SAPLINGS.isTagged(type) || type == Material.MANGROVE_PROPAGULE) {
                            TreeType treeType = getSaplingTreeType(type);
                            if (treeType == null) return;
                            // The sapling is removed so the tree can grow in its place, and it is
                            // put back if generateTree reports failure.
                            clickedBlock.setType(Material.AIR);
                            if (!clickedBlock.getWorld().generateTree(clickedBlock.getLocation(), treeType))
                                clickedBlock.setType(type);
                        } else {
                            BlockData blockData = clickedBlock.getBlockData();
                            if (blockData instanceof Ageable ageable) {
                                ageable.setAge(ageable.getMaximumAge());
                                clickedBlock.setBlockData(ageable);
                            }
                        }
                    } else if (event.getAction() == Action.LEFT_CLICK_BLOCK && event.getClickedBlock() != null) {
                        // Checks that it really is a log before proceeding
                        Block block = event.getClickedBlock();
                        // Left-clicking something that is not a log resets an ageable block to age
                        // 0; other blocks are unchanged.
                        if (!Tag.LOGS.isTagged(block.getType())) {
                            // Not a log: resets the block's age (e.g., crops)
                            BlockData blockData = block.getBlockData();
                            if (blockData instanceof Ageable ageable) {
                                ageable.setAge(0);
                                block.setBlockData(ageable);
                            }
                            return;
                        }

                        // Log confirmed: recursively collects all connected logs (26 neighbours)
                        Set<Block> blocks = new HashSet<>();
                        getTreeBlocks(block, blocks);
                        if (blocks.isEmpty()) return;

                        // Sorting by Y makes element 0 the lowest log, which is treated as the
                        // base where the sapling is replanted.
                        List<Block> logBlocks = blocks.stream()
                            .sorted(Comparator.comparingInt(Block::getY))
                            .collect(Collectors.toList());

                        Block baseLog = logBlocks.remove(0);
                        Material sapling = getLogSapling(baseLog.getType());
                        Material leaves  = getLogLeaves(baseLog.getType());
                        // Read before the base is cleared, so a sapling is only replanted where it
                        // would have support.
                        boolean belowSolid = baseLog.getRelative(BlockFace.DOWN).getType().isSolid();

                        // Clears the base log and replants a sapling there one tick later
                        baseLog.setType(Material.AIR);
                        if (sapling != null && belowSolid) {
                            // Replanted one tick later, and only if the spot is still air at that
                            // time.
                            Bukkit.getScheduler().runTaskLater(this, () -> {
                                if (baseLog.getType() == Material.AIR) baseLog.setType(sapling);
                            }, 1L);
                        }

                        // Removes only leaves within the 7x7xheight box around the trunk
                        if (!logBlocks.isEmpty() && leaves != null) {
                            for (int lx = -3; lx <= 3; lx++) {
                                // The box runs 3 blocks out on x and z, and from the base up to 3
                                // above the top log, with the top end excluded. Example: base y=64
                                // and top log y=70 give ly 0..8, so y 64..72. baseLog still gives
                                // its position after being set to air.
                                for (int ly = 0; ly < logBlocks.get(logBlocks.size() - 1).getY() + 3 - baseLog.getY(); ly++) {
                                    for (int lz = -3; lz <= 3; lz++) {
                                        Block leafBlock = baseLog.getLocation().clone().add(lx, ly, lz).getBlock();
                                        if (leafBlock.getType() == leaves) {
                                            // does not break if it is adjacent to another still-standing tree
                                            boolean notGoodLog = false;
                                            // A leaf is kept when any log that is not part of this
                                            // tree lies in its surrounding 3x3x3 cube, so a
                                            // neighbouring tree keeps the leaves it shares. The
                                            // base log is not in logBlocks but is already air, so
                                            // it does not count.
                                            for (int lx2 = -1; lx2 <= 1 && !notGoodLog; lx2++)
                                                for (int ly2 = -1; ly2 <= 1 && !notGoodLog; ly2++)
                                                    for (int lz2 = -1; lz2 <= 1; lz2++)
                                                        if (Tag.LOGS.isTagged(leafBlock.getLocation().add(lx2, ly2, lz2).getBlock().getType())
                                                            && !logBlocks.contains(leafBlock.getLocation().add(lx2, ly2, lz2).getBlock())) {
                                                            notGoodLog = true; break;
                                                        }
                                            if (!notGoodLog) leafBlock.setType(Material.AIR);
                                        }
                                    }
                                }
                            }
                        }

                        // Removes the remaining connected logs
                        for (Block log : logBlocks) log.setType(Material.AIR);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlayerAdvancementDoneEvent(PlayerAdvancementDoneEvent event) {
        // For controllers the chat announcement is dropped and every awarded criterion is revoked,
        // so the advancement no longer counts as done for them.
        if (!isController(event.getPlayer())) return;
        event.message(null); // suppress the chat announcement for this player

        AdvancementProgress progress =
                event.getPlayer().getAdvancementProgress(event.getAdvancement());

        // Iterates over a snapshot to avoid ConcurrentModificationException
        for (String criterion : new HashSet<>(progress.getAwardedCriteria())) {
            progress.revokeCriteria(criterion);
        }
    }

    // Prevents controllers from dropping items.
    @EventHandler
    public void onPlayerDropItemEvent(PlayerDropItemEvent event) {
        // Controllers can never drop items, which keeps the tool items in their inventory.
        if (controllers.contains(event.getPlayer().getUniqueId()))
            event.setCancelled(true);
    }

    // Controllers pick items up only when allow_pickups is on.
    @EventHandler
    public void onEntityPickupItemEvent(EntityPickupItemEvent event) {
        // Uses the resolved allow_pickups value, so general TRUE allows pickups and general FALSE
        // blocks them whatever the raw flag says.
        if (event.getEntity() instanceof Player player && isController(player)
                && !getPlayerConfig(player.getUniqueId()).isAllowPickups())
            event.setCancelled(true);
    }

    // Cancels block breaking for controllers holding a plugin item.
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (!isController(player)) return;
        ItemStack held = player.getInventory().getItemInMainHand();
        // Breaking is only blocked while a controller holds a plugin item. With an empty hand or
        // an ordinary item, controllers break blocks as usual.
        if (!isPluginItem(held)) return;
        event.setCancelled(true);
    }

    /**
     * A compass, or any item with a custom display name, counts, so a renamed ordinary item also
     * blocks breaking.
     */
    private static boolean isPluginItem(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        if (item.getType() == Material.COMPASS) return true;
        // Other tools are recognised by a custom display name
        return item.hasItemMeta() && item.getItemMeta().hasDisplayName();
    }

    @EventHandler
    public void onPlayerChangedWorldEvent(PlayerChangedWorldEvent event) {
        // Changing world releases the held entity.
        heldEntities.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Recursive flood fill over all 26 neighbours. Set.add returning false stops revisits, and the
     * 0,0,0 call returns at once for the same reason. Any log touching the tree, even at a corner,
     * joins the set, and the recursion gets as deep as the number of connected logs.
     */
    private void getTreeBlocks(Block startBlock, Set<Block> blocks) {
        if (Tag.LOGS.isTagged(startBlock.getType()) && blocks.add(startBlock)) {
            for (int x = -1; x <= 1; x++)
                for (int y = -1; y <= 1; y++)
                    for (int z = -1; z <= 1; z++)
                        getTreeBlocks(startBlock.getLocation().clone().add(x, y, z).getBlock(), blocks);
        }
    }

    /**
     * The single running time-change task, or null; shared by all controllers and worlds.
     */
    private BukkitTask timeTask;

    private void stopTimeChange() {
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
    }

    /**
     * Any earlier task is stopped first, so only one runs. It adds or subtracts 200 ticks of world
     * time every server tick, so a full 24000-tick day passes in 120 server ticks.
     */
    private void moveTime(World world, boolean forward) {
        stopTimeChange();
        timeTask = Bukkit.getScheduler().runTaskTimer(this, () ->
                world.setTime(world.getTime() + (forward ? 200 : -200)), 0, 1);
    }

    /**
     * Switches only between spectator and creative; any other game mode is left as it is.
     */
    private void toggleGamemode(Player player) {
        if (player.getGameMode() == GameMode.SPECTATOR)
            player.setGameMode(GameMode.CREATIVE);
        else if (player.getGameMode() == GameMode.CREATIVE)
            player.setGameMode(GameMode.SPECTATOR);
    }

    private void sendInvalid(CommandSender sender) {
        sender.sendMessage(Lang.get("cmd.usage.header"));
        sender.sendMessage(Lang.get("cmd.usage.add"));
        sender.sendMessage(Lang.get("cmd.usage.remove"));
        sender.sendMessage(Lang.get("cmd.usage.config"));
    }

    // Toggles show/hide for the recipient while PLAYER_INFO_REMOVE for this pair is suppressed,
    // so the controller ends up hidden but still listed in the recipient's tab.
    private void addToTabOnly(Player controller, Player recipient) {
        String key = recipient.getUniqueId() + ":" + controller.getUniqueId();
        suppressTabRemoveFor.put(key, Boolean.TRUE);
        try {
            recipient.showPlayer(this, controller);
            recipient.hidePlayer(this, controller);
        } finally {
            suppressTabRemoveFor.remove(key);
        }
    }

    // Adds the controller to the tab of the recipients, keeping it hidden where it is invisible.
    private void sendTabAdd(Player controller, Iterable<? extends Player> recipients) {
        // Runs in the same way for viewers who are controllers and for those who are not, reading
        // the side of the config that fits each recipient.
        ControllerConfig cfg = getPlayerConfig(controller.getUniqueId());
        for (Player recip : recipients) {
            if (recip.equals(controller)) continue;
            boolean recipIsCtrl  = isController(recip);
            boolean entityHidden = recipIsCtrl ? cfg.isControllersInvisible() : cfg.isPlayersInvisible();
            if (!entityHidden) {
                recip.showPlayer(this, controller);
            } else {
                addToTabOnly(controller, recip);
            }
        }
    }

    // Sends PLAYER_INFO_REMOVE manually to hide a controller from the tab of recipients per hide_tab.
    private void sendTabRemove(Player controller, Iterable<? extends Player> recipients) {
        // One packet is built with the controller's UUID in field 0 and sent to every recipient
        // whose hide_tab flag is on for its side; the controller itself is skipped. A failed send
        // to one recipient does not stop the rest; a failure while building the packet is logged.
        ControllerConfig cfg = getPlayerConfig(controller.getUniqueId());
        try {
            ProtocolManager pm = ProtocolLibrary.getProtocolManager();
            PacketContainer packet = pm.createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            packet.getModifier().write(0, Collections.singletonList(controller.getUniqueId()));
            for (Player recip : recipients) {
                if (recip.equals(controller)) continue;
                boolean recipIsCtrl = isController(recip);
                boolean shouldRemove = recipIsCtrl ? cfg.isControllersHideTab() : cfg.isPlayersHideTab();
                if (!shouldRemove) continue;
                try { pm.sendServerPacket(recip, packet); } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            getLogger().warning("sendTabRemove: " + e.getMessage());
        }
    }

    // Persists status and GameMode so they survive server restarts
    // Format: uuid[:mob][:MODE][:cfg=<14 flag chars>] (MODE = ADVENTURE, CREATIVE, etc.)
    private void saveControllers() {
        try {
            getDataFolder().mkdirs();
            File file = new File(getDataFolder(), "controllers.txt");

            // When superMobs is null, the file records glow=false and no mob modes.
            Set<UUID> mobModes = superMobs != null ? superMobs.getMobModeControllers() : Collections.emptySet();

            List<String> lines = new ArrayList<>();
            lines.add("glow=" + (superMobs != null && superMobs.isGlow()));
            for (UUID uuid : controllers) {
                StringBuilder sb = new StringBuilder(uuid.toString());
                if (mobModes.contains(uuid)) sb.append(":mob");
                GameMode preGM = preControllerGameModes.get(uuid);
                // The UUID text has hyphens but no colons, so loadControllers can split each line
                // on ":".
                if (preGM != null) sb.append(":").append(preGM.name());
                ControllerConfig cfg = playerConfigs.get(uuid);
                if (cfg != null) sb.append(":cfg=")
                    .append(masterChar(cfg.general)).append(cfg.allowPickups ? '1' : '0')
                    .append(masterChar(cfg.visibilityPlayers)).append(cfg.playersInvisible ? '1' : '0')
                      .append(cfg.playersHideTab ? '1' : '0').append(cfg.playersFakeMsg ? '1' : '0')
                      .append(cfg.playersMuteSounds ? '1' : '0').append(cfg.playersHideParticles ? '1' : '0')
                    .append(masterChar(cfg.visibilityControllers)).append(cfg.controllersInvisible ? '1' : '0')
                      .append(cfg.controllersHideTab ? '1' : '0').append(cfg.controllersFakeMsg ? '1' : '0')
                      .append(cfg.controllersMuteSounds ? '1' : '0').append(cfg.controllersHideParticles ? '1' : '0');
                lines.add(sb.toString());
            }
            // Persists configs of non-controllers for when they are promoted
            for (Map.Entry<UUID, ControllerConfig> entry : playerConfigs.entrySet()) {
                if (controllers.contains(entry.getKey())) continue;
                ControllerConfig nc = entry.getValue();
                lines.add("pref=" + entry.getKey() + ":cfg="
                    + masterChar(nc.general) + (nc.allowPickups ? '1' : '0')
                    + masterChar(nc.visibilityPlayers) + (nc.playersInvisible ? '1' : '0') + (nc.playersHideTab ? '1' : '0') + (nc.playersFakeMsg ? '1' : '0') + (nc.playersMuteSounds ? '1' : '0') + (nc.playersHideParticles ? '1' : '0')
                    + masterChar(nc.visibilityControllers) + (nc.controllersInvisible ? '1' : '0') + (nc.controllersHideTab ? '1' : '0') + (nc.controllersFakeMsg ? '1' : '0') + (nc.controllersMuteSounds ? '1' : '0') + (nc.controllersHideParticles ? '1' : '0')
                );
            }
            Files.write(file.toPath(), lines);
        } catch (Exception e) {
            getLogger().warning("Could not save controllers: " + e.getMessage());
        }
    }

    // Restores status and GameMode registered between sessions
    private void loadControllers() {
        File file = new File(getDataFolder(), "controllers.txt");
        if (!file.exists()) return;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                line = line.trim();
                if (line.isEmpty()) continue;

                if (line.startsWith("glow=")) {
                    // Only the exact text "true" turns the glow on; any other value turns it off.
                    if (superMobs != null) superMobs.setGlow(line.substring(5).equals("true"));
                    continue;
                }

                if (line.startsWith("pref=")) {
                    // Non-controller config: pref=uuid:cfg=XXX
                    String[] prefParts = line.substring(5).split(":");
                    // A pref= line with a malformed UUID is skipped on its own, without stopping
                    // the load.
                    try {
                        UUID prefUuid = UUID.fromString(prefParts[0]);
                        for (int j = 1; j < prefParts.length; j++) {
                            if (prefParts[j].startsWith("cfg=")) {
                                String flags = prefParts[j].substring(4);
                                ControllerConfig nc = getPlayerConfig(prefUuid);
                                if (flags.length() >= 14) {
                                    nc.general                = parseMaster(flags.charAt(0));
                                    nc.allowPickups           = flags.charAt(1) == '1';
                                    nc.visibilityPlayers      = parseMaster(flags.charAt(2));
                                    nc.playersInvisible       = flags.charAt(3) == '1';
                                    nc.playersHideTab         = flags.charAt(4) == '1';
                                    nc.playersFakeMsg         = flags.charAt(5) == '1';
                                    nc.playersMuteSounds      = flags.charAt(6) == '1';
                                    nc.playersHideParticles   = flags.charAt(7) == '1';
                                    nc.visibilityControllers      = parseMaster(flags.charAt(8));
                                    nc.controllersInvisible       = flags.charAt(9) == '1';
                                    nc.controllersHideTab         = flags.charAt(10) == '1';
                                    nc.controllersFakeMsg         = flags.charAt(11) == '1';
                                    nc.controllersMuteSounds      = flags.charAt(12) == '1';
                                    nc.controllersHideParticles   = flags.charAt(13) == '1';
                                }
                            }
                        }
                    } catch (IllegalArgumentException ignored) {}
                    continue;
                }

                String[] parts = line.split(":");
                // Every plain line is taken as a controller, whether or not the player is online.
                UUID uuid = UUID.fromString(parts[0]);
                controllers.add(uuid);
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].equals("mob")) {
                        if (superMobs != null) superMobs.setMobModeByUUID(uuid, true);
                    } else if (parts[i].startsWith("cfg=")) {
                        String flags = parts[i].substring(4);
                        ControllerConfig cfg = getPlayerConfig(uuid);
                        if (flags.length() >= 14) {
                            cfg.general               = parseMaster(flags.charAt(0));
                            cfg.allowPickups          = flags.charAt(1) == '1';
                            cfg.visibilityPlayers     = parseMaster(flags.charAt(2));
                            cfg.playersInvisible      = flags.charAt(3) == '1';
                            cfg.playersHideTab        = flags.charAt(4) == '1';
                            cfg.playersFakeMsg        = flags.charAt(5) == '1';
                            cfg.playersMuteSounds     = flags.charAt(6) == '1';
                            cfg.playersHideParticles  = flags.charAt(7) == '1';
                            cfg.visibilityControllers     = parseMaster(flags.charAt(8));
                            cfg.controllersInvisible      = flags.charAt(9) == '1';
                            cfg.controllersHideTab        = flags.charAt(10) == '1';
                            cfg.controllersFakeMsg        = flags.charAt(11) == '1';
                            cfg.controllersMuteSounds     = flags.charAt(12) == '1';
                            cfg.controllersHideParticles  = flags.charAt(13) == '1';
                        }
                    } else {
                        // Every field other than mob and cfg= is tried as a GameMode name. For
                        // example, "CREATIVE" is stored as the mode to restore on remove.
                        try { preControllerGameModes.put(uuid, GameMode.valueOf(parts[i])); } catch (IllegalArgumentException ignored) {}
                    }
                }
            }
        } catch (Exception e) {
            getLogger().warning("Could not load controllers: " + e.getMessage());
        }
    }

    // ── Persistence of pending inventories (survives restarts) ──
    // Slots: 0-35 main inventory, 36=boots, 37=legs, 38=chest, 39=helmet, 40=offhand

    private void savePendingInventory(UUID uuid, ItemStack[] contents) {
        try {
            getDataFolder().mkdirs();
            File file = new File(getDataFolder(), "pending_inventories.yml");
            YamlConfiguration y =
                    YamlConfiguration.loadConfiguration(file);
            y.set(uuid.toString(), null); // clears the existing key
            for (int i = 0; i < contents.length; i++)
                if (contents[i] != null && contents[i].getType() != Material.AIR)
                    y.set(uuid + ".s" + i, contents[i]);
            y.save(file);
        } catch (Exception e) {
            getLogger().warning("Could not save pending inventory for " + uuid + ": " + e.getMessage());
        }
    }

    /**
     * Returns a 41-slot array with null where no key was stored, deletes the player's section and
     * saves the file. Returns null when the file or the entry is missing, or on any error.
     */
    private ItemStack[] popPendingInventory(UUID uuid) {
        try {
            File file = new File(getDataFolder(), "pending_inventories.yml");
            if (!file.exists()) return null;
            YamlConfiguration y =
                    YamlConfiguration.loadConfiguration(file);
            if (!y.contains(uuid.toString())) return null;
            ItemStack[] contents = new ItemStack[41];
            for (int i = 0; i < contents.length; i++)
                contents[i] = y.getItemStack(uuid + ".s" + i);
            y.set(uuid.toString(), null);
            y.save(file);
            return contents;
        } catch (Exception e) {
            getLogger().warning("Could not load pending inventory for " + uuid + ": " + e.getMessage());
            return null;
        }
    }

    private static char masterChar(ControllerConfig.MasterState m) {
        // Each master state is stored as one letter: T, F or P.
        return switch (m) { case TRUE -> 'T'; case FALSE -> 'F'; default -> 'P'; };
    }

    private static ControllerConfig.MasterState parseMaster(char c) {
        // Any character other than T or F reads back as PERSONALIZE.
        return switch (c) { case 'T' -> ControllerConfig.MasterState.TRUE; case 'F' -> ControllerConfig.MasterState.FALSE; default -> ControllerConfig.MasterState.PERSONALIZE; };
    }

    // Players who just triggered Snow Big; the deferred left-click snow skips them
    private final Set<UUID> snowBigActive = new HashSet<>();

    private BukkitTask entityHolderTask;

    /**
     * Clears the glow of all non-controllers, then applies the global glow setting one tick later.
     */
    private void refreshGlow() {
        // Clear glow directly for all non-controllers
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!isController(p)) p.setGlowing(false);
        }
        Bukkit.getScheduler().runTask(this, () -> {
            boolean glowOn = superMobs.isGlow();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!isController(p)) p.setGlowing(glowOn);
            }
        });
    }

    // ── Config display ────────────────────────────────────────────────────────

    private void displayConfig(CommandSender sender, ControllerConfig cfg) {
        sender.sendMessage(Lang.get("cmd.config.header"));

        // general
        sender.sendMessage(masterLine(Lang.get("cmd.config.section.general"), cfg.general, "general"));
        boolean gP = cfg.general == ControllerConfig.MasterState.PERSONALIZE;
        boolean glowOn = superMobs.isGlow();
        // The glow shown is TRUE forced on, FALSE forced off, or for PERSONALIZE the current
        // global glow, which is also what the raw toggle_glow value shows.
        boolean glowEffective = cfg.general == ControllerConfig.MasterState.TRUE ? true : cfg.general == ControllerConfig.MasterState.FALSE ? false : glowOn;
        sender.sendMessage(subLine("toggle_glow",   glowEffective,        gP, glowOn,               "/controller config general toggle_glow "));
        sender.sendMessage(subLine("allow_pickups", cfg.isAllowPickups(), gP, cfg.allowPickups,      "/controller config general allow_pickups "));

        // players
        sender.sendMessage(masterLine(Lang.get("cmd.config.section.players"), cfg.visibilityPlayers, "players"));
        boolean pP = cfg.visibilityPlayers == ControllerConfig.MasterState.PERSONALIZE;
        sender.sendMessage(subLine("invisible",              cfg.isPlayersInvisible(),     pP, cfg.playersInvisible,      "/controller config players invisible "));
        sender.sendMessage(subLine("hide_tab",               cfg.isPlayersHideTab(),       pP, cfg.playersHideTab,        "/controller config players hide_tab "));
        sender.sendMessage(subLine("fake_connect_disconnect",   cfg.isPlayersFakeMsg(),       pP, cfg.playersFakeMsg,        "/controller config players fake_connect_disconnect "));
        sender.sendMessage(subLine("mute_sounds",            cfg.isPlayersMuteSounds(),    pP, cfg.playersMuteSounds,     "/controller config players mute_sounds "));
        sender.sendMessage(subLine("hide_particles",         cfg.isPlayersHideParticles(), pP, cfg.playersHideParticles,  "/controller config players hide_particles "));

        // controllers
        sender.sendMessage(masterLine(Lang.get("cmd.config.section.controllers"), cfg.visibilityControllers, "controllers"));
        boolean cP = cfg.visibilityControllers == ControllerConfig.MasterState.PERSONALIZE;
        sender.sendMessage(subLine("invisible",              cfg.isControllersInvisible(),   cP, cfg.controllersInvisible,   "/controller config controllers invisible "));
        sender.sendMessage(subLine("hide_tab",               cfg.isControllersHideTab(),     cP, cfg.controllersHideTab,     "/controller config controllers hide_tab "));
        sender.sendMessage(subLine("fake_connect_disconnect",   cfg.isControllersFakeMsg(),     cP, cfg.controllersFakeMsg,     "/controller config controllers fake_connect_disconnect "));
        sender.sendMessage(subLine("mute_sounds",            cfg.isControllersMuteSounds(),  cP, cfg.controllersMuteSounds,  "/controller config controllers mute_sounds "));
        sender.sendMessage(subLine("hide_particles",         cfg.isControllersHideParticles(), cP, cfg.controllersHideParticles, "/controller config controllers hide_particles "));
    }

    // Category: clickable buttons to change the master
    private static Component masterLine(String title, ControllerConfig.MasterState current, String category) {
        return Component.text("[" + title + "] ").color(NamedTextColor.YELLOW)
            .append(masterBtn("true",       current == ControllerConfig.MasterState.TRUE,        "/controller config " + category + " true"))
            .append(Component.text("  "))
            .append(masterBtn("false",      current == ControllerConfig.MasterState.FALSE,       "/controller config " + category + " false"))
            .append(Component.text("  "))
            .append(masterBtn("personalize", current == ControllerConfig.MasterState.PERSONALIZE, "/controller config " + category + " personalize"));
    }

    // Active = coloured and bold; inactive = dark grey and clickable
    private static Component masterBtn(String label, boolean active, String cmd) {
        NamedTextColor col = switch (label) {
            case "true"  -> NamedTextColor.GREEN;
            case "false" -> NamedTextColor.RED;
            default      -> NamedTextColor.YELLOW; // personalize
        };
        // The active state is drawn bold in its own colour and has no click action, since picking
        // it again would change nothing.
        if (active) return Component.text("[" + label + "]").color(col).decorate(TextDecoration.BOLD);
        return Component.text("[" + label + "]").color(NamedTextColor.DARK_GRAY)
            .clickEvent(ClickEvent.runCommand(cmd))
            .hoverEvent(HoverEvent.showText(Component.text(Lang.get("cmd.config.click_to_select")).color(NamedTextColor.GRAY)));
    }

    // ✔/✗ clickable when the master is personalize; dark grey and not clickable otherwise
    private static Component subLine(String name, boolean effective, boolean clickable, boolean rawValue, String cmdPrefix) {
        Component icon;
        if (clickable) {
            icon = Component.text(rawValue ? "✔" : "✗")
                .color(rawValue ? NamedTextColor.GREEN : NamedTextColor.RED)
                .clickEvent(ClickEvent.runCommand(cmdPrefix + (!rawValue)))
                .hoverEvent(HoverEvent.showText(Component.text(Lang.get(rawValue ? "cmd.config.click_to_disable" : "cmd.config.click_to_enable")).color(NamedTextColor.GRAY)));
        } else {
            icon = Component.text(effective ? "✔" : "✗")
                .color(NamedTextColor.DARK_GRAY)
                .hoverEvent(HoverEvent.showText(Component.text(Lang.get("cmd.config.set_personalize_to_edit")).color(NamedTextColor.GRAY)));
        }
        return Component.text("  → " + name + ": ").color(NamedTextColor.GRAY).append(icon);
    }

    private boolean isController(Player player) {
        // Only checks membership in controllers, so offline controllers loaded from disk count as
        // well.
        return controllers.contains(player.getUniqueId());
    }

    /**
     * Clears the whole inventory first, which is why /controller add copies the inventory before
     * calling this. Slots 0 to 8 are the hotbar.
     */
    private void giveHotbar(Player player) {
        player.getInventory().clear();

        player.getInventory().setItem(0, Items.getTimeItem());
        player.getInventory().setItem(1, Items.getBlockGravity());
        player.getInventory().setItem(2, Items.getGrower());
        player.getInventory().setItem(3, Items.getFireSpreader());
        player.getInventory().setItem(4, Items.getLightningRod());
        player.getInventory().setItem(5, Items.getDrainer());
        player.getInventory().setItem(6, Items.getTsunamiWater());
        player.getInventory().setItem(7, Items.getTsunamiLava());
        player.getInventory().setItem(8, Items.getMobSwitcher());

        // Slots 27, 31 and 35 are outside the hotbar, at the ends and middle of the main inventory
        // row, so these three tools do not take hotbar positions.
        player.getInventory().setItem(27, Items.getGamemodeItem());
        player.getInventory().setItem(31, Items.getEntityHolder());
        player.getInventory().setItem(35, Items.getSnow());
    }

    /**
     * The wall stands across the player's horizontal view direction: 5 wide, 4 high and aimed 30
     * blocks ahead, or 19 wide, 12 high and 60 ahead when big. Every fluid block placed in the
     * wall then travels toward the same target point, one block per step, so the wave narrows as
     * it moves. Lava steps every 3 ticks and water every tick.
     */
    private void createTsunami(Player player, Material fluid, boolean big) {
        Vector lookDir = player.getLocation().getDirection().setY(0);
        // Looking straight up or down leaves almost no horizontal part, so the direction falls
        // back to +Z.
        if (lookDir.lengthSquared() < 0.001) lookDir = new Vector(0, 0, 1);
        lookDir.normalize();
        // Rotates the view direction 90 degrees around the vertical axis. Example: a view
        // direction of (0,0,1) gives right = (-1,0,0).
        Vector right = new Vector(-lookDir.getZ(), 0, lookDir.getX());

        Location center = player.getLocation();
        int halfWidth = big ? 9 : 2;
        int height    = big ? 12 : 4;
        int distance  = big ? 60 : 30;

        Location target = center.clone().add(lookDir.clone().multiply(distance));
        Vector targetVec = target.toVector();

        List<Block> sourceBlocks = new ArrayList<>();
        for (int w = -halfWidth; w <= halfWidth; w++) {
            for (int h = 0; h < height; h++) {
                Block b = center.clone().add(right.clone().multiply(w)).add(0, h, 0).getBlock();
                // builds the fluid wall across the look direction
                if (!b.getType().isSolid()) {
                    b.setType(fluid);
                    sourceBlocks.add(b);
                }
            }
        }

        long delay = fluid == Material.LAVA ? 3L : 1L;

        // traces the block path between source and target block
        for (Block srcBlock : sourceBlocks) {
            Vector blockVec = srcBlock.getLocation().toVector();
            Vector direction = targetVec.clone().subtract(blockVec).normalize();
            // Rounded up, so the iterator reaches the target block rather than stopping one short.
            int dist = (int) Math.ceil(blockVec.distance(targetVec));

            BlockIterator iterator = new BlockIterator(player.getWorld(), blockVec, direction, 0, dist);
            // If the path has no blocks, the fluid placed in the wall is removed.
            if (!iterator.hasNext()) {
                if (srcBlock.getType() == fluid) srcBlock.setType(Material.AIR);
                continue;
            }

            // Held in an array so the repeating task can replace the current block. The first step
            // is filled at once, before the task starts.
            Block[] next = {iterator.next()};
            if (!next[0].getType().isSolid()) next[0].setType(fluid);

            Bukkit.getScheduler().runTaskTimer(this, task -> {
                // The previous cell is emptied only if it still holds this fluid, so blocks
                // changed in the meantime are left alone.
                if (next[0].getType() == fluid) next[0].setType(Material.AIR);

                if (iterator.hasNext()) {
                    next[0] = iterator.next();
                    if (!next[0].getType().isSolid()) next[0].setType(fluid);

                    // Pushes living entities in the tsunami's path — players only when in survival
                    for (Entity entity : next[0].getChunk().getEntities()) {
                        if (!(entity instanceof LivingEntity)) continue;
                        if (entity instanceof Player p && p.getGameMode() != GameMode.SURVIVAL) continue;
                        if (!entity.getLocation().getBlock().equals(next[0])) continue;
                        entity.setVelocity(entity.getVelocity().add(direction.clone().multiply(0.6)));
                    }
                } else {
                    task.cancel();
                }
            }, delay, delay);
        }
    }

    /**
     * Any sapling without a case here returns null, and the grower then does nothing with it.
     */
    private static TreeType getSaplingTreeType(Material sapling) {
        return switch (sapling) {
            case OAK_SAPLING       -> TreeType.TREE;
            case SPRUCE_SAPLING    -> TreeType.REDWOOD;
            case BIRCH_SAPLING     -> TreeType.BIRCH;
            case JUNGLE_SAPLING    -> TreeType.JUNGLE;
            case ACACIA_SAPLING    -> TreeType.ACACIA;
            case DARK_OAK_SAPLING  -> TreeType.DARK_OAK;
            case MANGROVE_PROPAGULE -> TreeType.MANGROVE;
            case CHERRY_SAPLING    -> TreeType.CHERRY;
            default                -> null;
        };
    }

    /**
     * Log types without a case, such as stripped logs, give null, so no sapling is replanted.
     */
    private static Material getLogSapling(Material log) {
        return switch (log) {
            case OAK_LOG              -> Material.OAK_SAPLING;
            case SPRUCE_LOG           -> Material.SPRUCE_SAPLING;
            case BIRCH_LOG            -> Material.BIRCH_SAPLING;
            case JUNGLE_LOG           -> Material.JUNGLE_SAPLING;
            case ACACIA_LOG           -> Material.ACACIA_SAPLING;
            case DARK_OAK_LOG         -> Material.DARK_OAK_SAPLING;
            case MANGROVE_LOG         -> Material.MANGROVE_PROPAGULE;
            case CHERRY_LOG           -> Material.CHERRY_SAPLING;
            case PALE_OAK_LOG         -> Material.PALE_OAK_SAPLING;
            default                   -> null;
        };
    }

    /**
     * Log types without a case give null, so felling such a tree leaves its leaves standing.
     */
    private static Material getLogLeaves(Material log) {
        return switch (log) {
            case OAK_LOG              -> Material.OAK_LEAVES;
            case SPRUCE_LOG           -> Material.SPRUCE_LEAVES;
            case BIRCH_LOG            -> Material.BIRCH_LEAVES;
            case JUNGLE_LOG           -> Material.JUNGLE_LEAVES;
            case ACACIA_LOG           -> Material.ACACIA_LEAVES;
            case DARK_OAK_LOG         -> Material.DARK_OAK_LEAVES;
            case MANGROVE_LOG         -> Material.MANGROVE_LEAVES;
            case CHERRY_LOG           -> Material.CHERRY_LEAVES;
            case PALE_OAK_LOG         -> Material.PALE_OAK_LEAVES;
            default                   -> null;
        };
    }

    /**
     * Collects block positions whose squared distance from the centre is strictly less than radius
     * squared. A sphere covers y from cy-radius to cy+radius-1; otherwise y runs from cy to
     * cy+height-1, and only x and z count toward the distance. Example with radius 5: offset (4,2)
     * gives 16+4 = 20 < 25 and is kept, while (5,0) gives 25 and is left out. hollow keeps only
     * the shell where the distance is at least (radius-1) squared.
     */
    private List<Location> generateCircle(Location centre, int radius, int height, boolean hollow, boolean sphere) {
        List<Location> blocks = new ArrayList<>();
        int cx = centre.getBlockX(), cy = centre.getBlockY(), cz = centre.getBlockZ();
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) {
                for (int y = (sphere ? cy - radius : cy); y < (sphere ? cy + radius : cy + height); y++) {
                    double dist = (cx - x) * (cx - x) + (cz - z) * (cz - z) + (sphere ? (cy - y) * (cy - y) : 0);
                    if (dist < radius * radius && (!hollow || dist >= (radius - 1) * (radius - 1))) {
                        blocks.add(new Location(centre.getWorld(), x, y, z));
                    }
                }
            }
        }
        return blocks;
    }

    /**
     * Walks up to 60 blocks from the eyes, passing through solid blocks. At each block it checks
     * every living entity in the world and returns the first non-player whose location is within
     * squared distance 1.25 of the block's corner. The cost therefore grows with the path length
     * times the number of entities.
     */
    private Entity getLookingAt(Player player) {
        BlockIterator iterator = new BlockIterator(player.getEyeLocation(), 0, 60);
        while (iterator.hasNext()) {
            Block block = iterator.next();
            for (Entity entity : player.getWorld().getEntitiesByClass(LivingEntity.class)) {
                if (entity instanceof Player) continue;
                if (entity.getLocation().distanceSquared(block.getLocation()) < 1.25)
                    return entity;
            }
        }
        return null;
    }
}
