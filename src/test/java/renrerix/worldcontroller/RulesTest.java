/*
 * Checks the refusals of the controller command and the visibility rules the other tests rest on.
 * sees and lists read what one player's client shows of another, in the world and in the tab list.
 * The tests cover category settings and their personalize mode, settings given before a player
 * becomes a controller, former controllers, rejoins, reading saved files after a restart, and the
 * conditions under which tools refuse to act.
 */
package renrerix.worldcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** The rules and refusals the jobs rest on. */
class RulesTest extends ConsoleTest {

    /**
     * True when the observer's client has the other player's entity in view.
     */
    private boolean sees(String observer, String name) {
        return player(observer).getPlayersInView().contains(player(name).getUniqueId());
    }

    /**
     * True when the other player appears in the observer's tab list.
     */
    private boolean lists(String observer, String name) {
        return player(observer).getTabList().contains(player(name).getUniqueId());
    }

    @Test
    void commandRefusals() {
        // Bob joins without op, so he lacks the permission.
        run("join Bob", "op Alice", "join Alice", "tick");
        assertHas(run("Bob /controller add Bob"), "[Bob] You don't have permission");
        // The console is not a player, so it is refused both for add and for config.
        assertHas(run("console /controller add Alice"), "[console] Only players can use this command");
        assertHas(run("console /controller config"), "[console] Only players can use this command");
        assertHas(run("Alice /controller add Bob"), "You can only add or remove yourself");
        assertHas(run("Alice /controller remove Alice"), "You are not a controller");
        run("Alice /controller add Alice");
        assertHas(run("Alice /controller add Alice"), "You are already a controller");
        assertHas(run("Alice /controller config players invisible maybe"), "The value must be true or false");
        // A single option can be set only once the category is in personalize mode. Until then
        // Alice keeps her default and stays hidden from Bob.
        assertHas(run("Alice /controller config players invisible false"), "Set players to personalize first");
        assertFalse(sees("Bob", "Alice"));
        run("Alice /controller config players personalize");
        assertHas(run("Alice /controller config players wings true"), "Unknown option: wings");
        assertHas(run("Alice /controller config weather true"), "[Alice] Usage:");
        assertHas(run("Alice /controller fly Alice"), "/controller add|remove <your name>");
    }

    @Test
    void masterSettingsAsObserversSeeThem() {
        controller("Alice");
        run("join Bob", "tick", "Alice /controller config players personalize", "Alice /controller config players invisible false");
        assertTrue(sees("Bob", "Alice"));
        // Setting the whole category to true hides her again.
        run("Alice /controller config players true");
        assertFalse(sees("Bob", "Alice"));
        // Going back to personalize restores her single option, invisible false, so Bob sees her
        // again.
        run("Alice /controller config players personalize");
        assertTrue(sees("Bob", "Alice"));
        controller("Carol");
        assertTrue(sees("Carol", "Alice"));
        // The controllers category hides her from the other controller, Carol, while Bob, a plain
        // player, still sees her.
        run("Alice /controller config controllers true");
        assertFalse(sees("Carol", "Alice"));
        assertTrue(sees("Bob", "Alice"));
    }

    @Test
    void settingsOfNonControllersWaitForAdd() {
        controller("Carol");
        // Bob sets his categories while he is not yet a controller, and nothing takes effect.
        run("op Bob", "join Bob", "join Dave", "tick", "Bob /controller config players true", "Bob /controller config controllers true");
        for (String name : List.of("Dave", "Carol")) {
            assertTrue(sees(name, "Bob"));
            assertTrue(lists(name, "Bob"));
        }
        // The stored settings apply once he is added: Dave no longer sees him, and Carol no longer
        // lists him.
        run("Bob /controller add Bob");
        assertFalse(sees("Dave", "Bob"));
        assertFalse(lists("Carol", "Bob"));
    }

    @Test
    void formerControllersSeenAsPlayers() {
        controller("Carol");
        controller("Frank");
        controller("Alice");
        run("join Dave", "tick", "Alice /controller config players personalize", "Alice /controller config players invisible false");
        // Alice and Carol are removed, so Dave sees and lists them again.
        run("Carol /controller remove Carol", "Alice /controller remove Alice", "tick");
        for (String name : List.of("Carol", "Alice")) {
            assertTrue(sees("Dave", name));
            assertTrue(lists("Dave", name));
        }
        // Carol, now a plain player, is treated as one: Frank's settings hide him from her.
        assertFalse(sees("Carol", "Frank"));
        assertFalse(lists("Carol", "Frank"));
    }

    @Test
    void hideTabFalseKeptOnJoins() {
        controller("Frank");
        run("join Dave", "tick", "Frank /controller config players personalize", "Frank /controller config players hide_tab false");
        // Frank rejoins and Erin joins new; both should still list him but not see him.
        run("quit Frank", "join Frank", "join Erin", "tick");
        for (String name : List.of("Dave", "Erin")) {
            assertTrue(lists(name, "Frank"));
            assertFalse(sees(name, "Frank"));
        }
    }

    @Test
    void savedFilesReadAfterRestart() throws IOException {
        run("op Alice", "op Carol", "join Alice", "join Carol", "tick");
        UUID alice = player("Alice").getUniqueId();
        Path data = folder.resolve("plugins/WorldController");
        // Stopping the server frees the data files so the test can rewrite them.
        run("stop");
        // A flag string too short to read leaves the defaults; a bad UUID ends the reading there.
        Files.writeString(data.resolve("controllers.txt"),
                "glow=false\n" + alice + ":CREATIVE:cfg=F0F1111\nnot-a-uuid:mob\n" + player("Carol").getUniqueId() + "\n");
        Files.writeString(data.resolve("pending_inventories.yml"), alice + ":\n  s4:\n    type: DIAMOND\n    amount: 3\n");
        // Starting again reads the rewritten files.
        server.enablePlugin();
        run("join Bob", "tick");
        // Alice's settings could not be read, so her default keeps her hidden.
        assertFalse(sees("Bob", "Alice"));
        // Carol's entry comes after the bad line, so it was never read.
        assertHas(run("Carol /controller remove Carol"), "You are not a controller");
        run("Alice /controller remove Alice");
        // Saved slot s4 returns to inventory slot 4 with its amount of 3 when she is removed.
        assertEquals(Material.DIAMOND, player("Alice").getInventory().getItem(4).getType());
        assertEquals(3, player("Alice").getInventory().getItem(4).getAmount());
        // On removal the game mode saved in the file is restored.
        assertEquals(GameMode.CREATIVE, player("Alice").getGameMode());
        // Once returned, her saved inventory entry is deleted from the file.
        assertFalse(Files.readString(data.resolve("pending_inventories.yml")).contains(alice.toString()));
    }

    @Test
    void toolConditions() {
        controller("Alice");
        // In a birch forest the grower on slot 2 grows a birch tree on the clicked block.
        run("biome 4 4 BIRCH_FOREST", "Alice slot 2", "Alice right 4 63 4");
        assertEquals(Material.BIRCH_LOG, type(4, 64, 4));
        run("biome 8 8 SNOWY_PLAINS");
        // A biome where no tree grows is refused, and nothing is placed.
        assertHas(run("Alice right 8 63 8"), "No tree grows in this biome");
        assertEquals(Material.AIR, type(8, 64, 8));
        // Without a storm, the lightning tool on slot 4 strikes nothing.
        assertLacks(run("Alice slot 4", "Alice right 3 63 3"), "lightning");
        run("Alice world world_nether", "Alice slot 0");
        // In the nether the time tool does nothing, and time stays at 0.
        assertLacks(run("Alice right", "tick 3"), "Time is now running");
        assertEquals(0, server.getWorld("world_nether").getTime());
    }
}
