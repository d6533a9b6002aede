// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read and written through SnakeYAML; a dotted path walks nested sections. */
public class YamlConfiguration {
    /**
     * null
     */
    private final Map<String, Object> root = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> map) config.root.putAll((Map<String, Object>) map);
            } catch (IOException e) {
                // A read failure throws here, whereas Bukkit logs it and returns the configuration
                // empty.
                throw new IllegalArgumentException("Cannot load " + file, e);
            }
        }
        return config;
    }

    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(part);
        }
        return node;
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) { return get(path) instanceof Map ? null : get(path) == null ? null : String.valueOf(get(path)); }

    public String getString(String path, String def) { return contains(path) ? getString(path) : def; }

    /**
     * Any map at the path goes to ItemStack.deserialize here, whereas Bukkit returns null unless
     * the stored value is an ItemStack.
     */
    public ItemStack getItemStack(String path) { return get(path) instanceof Map<?, ?> map ? ItemStack.deserialize(map) : null; }

    /** A null value removes the path, with all below it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++)
            section = (Map<String, Object>) section.compute(parts[i], (k, v) -> v instanceof Map ? v : new LinkedHashMap<>());
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], value instanceof ItemStack item ? item.serialize() : value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Parent folders are not made here, unlike Bukkit's save, which creates them before
        // writing.
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
