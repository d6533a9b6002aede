// Stand-in for the Paper server API: the server's state, with no Minecraft server behind it.
package org.bukkit;

import com.comphenix.protocol.ProtocolLibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;
import net.kyori.adventure.translation.TranslationRegistry;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Worlds "world" and "world_nether", the online players, one plug-in loaded from plugin.yml on
 * the class path, its listeners and tasks. What happens is printed and kept as lines of output.
 */
public class Server {
    static {
        // Only these two keys get English text, so plain() renders any other translatable
        // component as its bare key, where a real client would show its own translation.
        TranslationRegistry registry = TranslationRegistry.create(Key.key("standin", "messages"));
        registry.register("multiplayer.player.joined", Locale.US, new MessageFormat("{0} joined the game"));
        registry.register("multiplayer.player.left", Locale.US, new MessageFormat("{0} left the game"));
        GlobalTranslator.translator().addSource(registry);
    }

    private final File folder;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;

    public final CommandSender console = new CommandSender() {
        @Override public String getName() { return "console"; }

        @Override public void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }

        @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }

        @Override public boolean hasPermission(String permission) { return true; }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        Bukkit.setServer(this);
    }

    /** A component as the client would show it, translations filled in. */
    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(component, Locale.US));
    }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    public List<String> getOutput() { return output; }

    public File getFolder() { return folder; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public JavaPlugin getPlugin() { return plugin; }

    public World getWorld(String name) { return worlds.get(name); }

    public Collection<World> getWorlds() { return worlds.values(); }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    public Player getPlayer(UUID uuid) { return players.get(uuid); }

    /**
     * Names must match case for case here, while Paper's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public Entity getEntity(int id) {
        return worlds.values().stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getEntityId() == id).findFirst().orElse(null);
    }

    /** Creates the main class named in plugin.yml and enables it. */
    public void enablePlugin() {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml")) {
            Map<?, ?> description = new Yaml().load(in);
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, description);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in from plugin.yml", e);
        }
        plugin.onEnable();
    }

    /** Disables the plug-in and drops its listeners, packet listeners and tasks. */
    public void disablePlugin() {
        if (plugin == null) return;
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
        ProtocolLibrary.getProtocolManager().removePacketListeners(plugin);
        plugin = null;
    }

    public void op(String name) {
        ops.add(name);
        if (getPlayerExact(name) != null) getPlayerExact(name).setOp(true);
    }

    /** The player appears at the world's spawn, in everyone's tab and view; the join message goes to all. */
    public Player join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is online already");
        Player player = new Player(name);
        player.setOp(ops.contains(name));
        // Every join puts a new player at 0.5, 64, 0.5 in world, while Paper puts a returning
        // player back at the saved position.
        getWorld("world").addEntity(player, new Location(getWorld("world"), 0.5, 64, 0.5));
        for (Player other : getOnlinePlayers()) {
            if (other.canSee(player)) other.track(player);
            player.track(other);
        }
        players.put(player.getUniqueId(), player);
        PlayerJoinEvent event = pluginManager.callEvent(new PlayerJoinEvent(player,
                Component.translatable("multiplayer.player.joined", player.displayName()).color(NamedTextColor.YELLOW)));
        if (event.joinMessage() != null) broadcast(event.joinMessage());
        return player;
    }

    public void quit(Player player) {
        PlayerQuitEvent event = pluginManager.callEvent(new PlayerQuitEvent(player,
                Component.translatable("multiplayer.player.left", player.displayName()).color(NamedTextColor.YELLOW)));
        players.remove(player.getUniqueId());
        player.remove();
        for (Player other : getOnlinePlayers()) other.untrack(player);
        if (event.quitMessage() != null) broadcast(event.quitMessage());
    }

    /**
     * Only online players get the message; Paper's broadcast also shows it on the console.
     */
    public void broadcast(Component message) { getOnlinePlayers().forEach(p -> p.sendMessage(message)); }

    /**
     * One tick here runs the due scheduler tasks and then calls tickEffects on each living entity.
     * No block, mob or weather updates happen, as they would on a real server.
     */
    public void tick() {
        scheduler.tick();
        for (World world : worlds.values()) world.getEntitiesByClass(LivingEntity.class).forEach(LivingEntity::tickEffects);
    }

    /** Runs a command line (without the slash) as the sender; a false answer shows the usage. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && command.getUsage() != null)
            for (String line : command.getUsage().replace("<command>", words[0]).split("\n")) sender.sendMessage(line);
    }
}
