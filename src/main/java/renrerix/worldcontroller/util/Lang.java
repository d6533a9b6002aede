package renrerix.worldcontroller.util;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class Lang {

    /**
     * Starts empty, so get returns the keys themselves until load runs.
     */
    private static YamlConfiguration messages = new YamlConfiguration();

    private Lang() {}

    /**
     * Copies lang/<language>.yml out of the jar when the data folder lacks it, then reads it. A
     * language with no file in either place falls back to en.
     */
    public static void load(JavaPlugin plugin, String language) {
        String path = "lang/" + language + ".yml";
        // Both the jar and the data folder are checked, so a language file added only to the data
        // folder is still used.
        if (plugin.getResource(path) == null && !new File(plugin.getDataFolder(), path).exists()) {
            plugin.getLogger().warning("Unknown language '" + language + "', using en.");
            path = "lang/en.yml";
        }
        // Copies only when the file is absent, so edits made in the data folder survive restarts.
        if (!new File(plugin.getDataFolder(), path).exists()) plugin.saveResource(path, false);
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), path));
    }

    /**
     * The text under the key with the arguments formatted in, or the key itself when the file
     * lacks it.
     */
    public static String get(String key, Object... args) {
        String text = messages.getString(key);
        if (text == null) return key;
        // Without arguments the text is not formatted, so a lone % prints as is. With arguments, a
        // specifier that does not fit them throws.
        return args.length == 0 ? text : String.format(text, args);
    }

}
