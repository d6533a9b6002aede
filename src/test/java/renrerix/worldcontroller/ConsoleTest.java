package renrerix.worldcontroller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Console;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server's console, line by line, as a user would. */
abstract class ConsoleTest {
    /**
     * Each test gets a fresh folder, so no saved file carries over between tests.
     */
    @TempDir Path folder;
    Console console;
    Server server;

    @BeforeEach
    void start() {
        // Console echo is discarded; output is read from server.getOutput().
        console = new Console(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        server = console.server;
    }

    @AfterEach
    void stop() {
        // Disabling runs the plug-in's shutdown, including saving, after every test.
        server.disablePlugin();
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        // Only lines printed by these commands are returned. They are copied so later runs do not
        // change the list.
        int from = server.getOutput().size();
        for (String line : lines) console.run(line);
        return new ArrayList<>(server.getOutput().subList(from, server.getOutput().size()));
    }

    /** An op who joins and becomes a controller. */
    void controller(String name) {
        // The ticks let changes that apply on the next tick land before the test goes on.
        run("op " + name, "join " + name, "tick", name + " /controller add " + name, "tick");
    }

    Player player(String name) { return server.getPlayerExact(name); }

    World world() { return server.getWorld("world"); }

    Material type(int x, int y, int z) { return world().getBlockAt(x, y, z).getType(); }

    Entity spawn(String type, double x, double y, double z) {
        run("spawn " + type + " " + x + " " + y + " " + z);
        List<Entity> entities = world().getEntities();
        // The last entity in the world list is taken to be the one just spawned.
        return entities.get(entities.size() - 1);
    }

    /** Moves the item in an inventory slot to a hotbar slot and holds it. */
    void hold(String name, int from, int hotbar) {
        // The first click picks the item up and the second puts it down in the hotbar slot.
        run(name + " click " + from, name + " click " + hotbar, name + " slot " + hotbar);
    }

    static void assertHas(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), () -> "no line with '" + text + "' in " + out);
    }

    static void assertLacks(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(l -> l.contains(text)), () -> "a line with '" + text + "' in " + out);
    }
}
