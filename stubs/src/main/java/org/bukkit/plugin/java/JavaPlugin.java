// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plug-in as the server loads it from its plugin.yml; its data folder is plugins/<name>. */
public class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public void onEnable() {}

    public void onDisable() {}

    /** Called by the server before onEnable, with what plugin.yml says. */
    public void init(Server server, Map<?, ?> description) {
        this.server = server;
        this.name = (String) description.get("name");
        this.dataFolder = new File(server.getFolder(), "plugins/" + name);
        this.logger = new Logger(name, null) {
            @Override public void log(LogRecord record) { server.print("[" + name + "] " + record.getMessage()); }
        };
        if (description.get("commands") instanceof Map<?, ?> declared)
            declared.forEach((command, info) -> commands.put((String) command,
                    new PluginCommand((String) command, (String) ((Map<?, ?>) info).get("usage"))));
    }

    public Server getServer() { return server; }

    public String getName() { return name; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public YamlConfiguration getConfig() {
        // No defaults come from the jar's config.yml here, unlike Bukkit, which sets them when
        // loading.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }

    /** Copies a file of the plug-in's jar into its data folder, keeping one already there unless told to replace it. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // Silent here; Bukkit logs a warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.warning("Could not save " + path + ": " + e.getMessage());
        }
    }
}
