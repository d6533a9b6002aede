/*
 * Tests the controller and its world tools through the console. Each test makes a player a
 * controller, runs tool clicks and server commands, and then checks blocks, entities, game modes,
 * inventories, what other players see or hear, and the plugin's data files. The helpers read the
 * data folder, block ages, and whether a fall-damage event gets cancelled.
 */
package renrerix.worldcontroller;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.libraryaddict.disguise.DisguiseAPI;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Jobs 1-20 of the controller and its world tools. */
class WorldJobsTest extends ConsoleTest {

    /**
     * The plugin's data folder inside the temporary server folder.
     */
    private Path data(String file) { return folder.resolve("plugins/WorldController").resolve(file); }

    private UUID uuid(String name) { return player(name).getUniqueId(); }

    /**
     * Growth stage of an ageable block such as wheat.
     */
    private int age(int x, int y, int z) { return ((Ageable) world().getBlockAt(x, y, z).getBlockData()).getAge(); }

    /**
     * Fires a 4-point fall-damage event at the entity and reports whether a listener cancelled it.
     */
    private boolean fallDamageCancelled(Entity entity) {
        return server.getPluginManager().callEvent(new EntityDamageEvent(entity, EntityDamageEvent.DamageCause.FALL, 4)).isCancelled();
    }

    @Test
    void startAndStop() throws IOException {
        // The first start writes the config with English selected and copies the English language
        // file out.
        assertTrue(Files.readString(data("config.yml")).contains("language: en"));
        assertTrue(Files.readString(data("lang/en.yml")).contains("add:"));
        controller("Alice");
        assertHas(run("Alice /controller"), "/controller add <player>");
        // The file is deleted first, so its contents after stop show that stopping writes it
        // afresh.
        Files.delete(data("controllers.txt"));
        run("stop");
        assertTrue(Files.readString(data("controllers.txt")).contains(uuid("Alice").toString()));
    }

    @Test
    void becomeAController() throws IOException {
        run("op Alice", "join Alice", "join Bob", "Alice pickup STONE");
        // Adding herself while Bob is online should hide her and send Bob a leave message.
        List<String> out = run("Alice /controller add Alice", "tick");
        Player alice = player("Alice");
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        Material[] hotbar = {CLOCK, GRAVEL, BONE_MEAL, BLAZE_POWDER, BLAZE_ROD, BUCKET, WATER_BUCKET, LAVA_BUCKET, GOLD_INGOT};
        // The controller hotbar, slots 0 to 8, in this order.
        for (int i = 0; i < hotbar.length; i++) assertEquals(hotbar[i], alice.getInventory().getItem(i).getType());
        assertEquals(NETHER_STAR, alice.getInventory().getItem(27).getType());
        assertEquals(SNOWBALL, alice.getInventory().getItem(35).getType());
        assertFalse(player("Bob").getPlayersInView().contains(alice.getUniqueId()));
        assertFalse(player("Bob").getTabList().contains(alice.getUniqueId()));
        // Only Bob gets the leave message; Alice does not see her own.
        assertHas(out, "[Bob] Alice left the game");
        assertLacks(out, "[Alice] Alice left the game");
        // The stone she held before the change is saved to the pending inventories file.
        assertTrue(Files.readString(data("pending_inventories.yml")).contains("STONE"));
    }

    @Test
    void stopBeingAController() {
        run("op Alice", "join Alice", "join Bob", "Alice pickup STONE", "Alice /controller add Alice", "tick");
        spawn("ZOMBIE", 3.5, 64, 3.5);
        // Switches to mob mode and takes the zombie, so removal has a disguise to end.
        run("Alice slot 8", "Alice right", "Alice slot 2", "Alice right");
        assertNotNull(DisguiseAPI.getDisguise(player("Alice")));
        List<String> out = run("Alice /controller remove Alice");
        Player alice = player("Alice");
        // Removal puts her back in survival with her stone in slot 0 and nothing in slot 1.
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertEquals(STONE, alice.getInventory().getItem(0).getType());
        assertNull(alice.getInventory().getItem(1));
        // Removal also ends the disguise and the invisibility.
        assertNull(DisguiseAPI.getDisguise(alice));
        assertFalse(alice.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // Bob is told that Alice joined, matching the leave message he got earlier.
        assertHas(out, "[Bob] Alice joined the game");
    }

    @Test
    void settings() throws IOException {
        controller("Alice");
        run("join Bob", "tick");
        assertHas(run("Alice /controller config"), "Controller settings");
        // With the players category set to false, Bob sees and lists Alice.
        assertHas(run("Alice /controller config players false"), "Category players set to false");
        assertTrue(player("Bob").getPlayersInView().contains(uuid("Alice")));
        assertTrue(player("Bob").getTabList().contains(uuid("Alice")));
        // The new setting is saved to the controllers file on her line.
        assertTrue(Files.readString(data("controllers.txt")).contains(uuid("Alice") + ":SURVIVAL:cfg=F0F11111F00000"));
        run("Alice /controller config players true");
        // Setting it back to true hides her again.
        assertFalse(player("Bob").getPlayersInView().contains(uuid("Alice")));
        assertFalse(player("Bob").getTabList().contains(uuid("Alice")));
    }

    @Test
    void persistence() {
        run("op Alice", "join Alice", "Alice pickup STONE", "Alice /controller add Alice",
                "Alice /controller config players false", "Alice /controller config general true", "Alice slot 8", "Alice right");
        run("restart", "quit Alice", "join Alice", "join Bob", "tick");
        // After a restart and rejoin she is still in mob mode, with the compass in slot 0.
        assertEquals(COMPASS, player("Alice").getInventory().getItem(0).getType());
        // Her players setting of false survives, so Bob sees her.
        assertTrue(player("Bob").getPlayersInView().contains(uuid("Alice")));
        assertHas(run("Alice /controller add Alice"), "already a controller");
        run("Alice /controller remove Alice", "tick");
        assertEquals(STONE, player("Alice").getInventory().getItem(0).getType());
        // After removal the test expects Bob to be glowing.
        assertTrue(player("Bob").isGlowing());
    }

    @Test
    void joiningAndLeaving() {
        controller("Alice");
        run("join Bob", "tick");
        // A controller's quit and rejoin produce no leave or join message.
        List<String> out = run("quit Alice", "join Alice", "tick");
        assertLacks(out, "Alice left the game");
        assertLacks(out, "Alice joined the game");
        // On rejoin she keeps her controller hotbar and creative mode.
        assertEquals(CLOCK, player("Alice").getInventory().getItem(0).getType());
        assertEquals(GameMode.CREATIVE, player("Alice").getGameMode());
        assertFalse(player("Bob").getPlayersInView().contains(uuid("Alice")));
        // Bob's own rejoin does not make Alice visible to him.
        run("quit Bob", "join Bob", "tick");
        assertFalse(player("Bob").getPlayersInView().contains(uuid("Alice")));
        assertFalse(player("Bob").getTabList().contains(uuid("Alice")));
    }

    @Test
    void timeTool() {
        controller("Alice");
        run("Alice right", "tick 5");
        // From time 0, five ticks reach 1000, so the clock moves 200 per tick.
        assertEquals(1000, world().getTime());
        assertHas(run("Alice left"), "Time change stopped");
        run("tick 5");
        // The first left click stops the change, so five more ticks leave it at 1000.
        assertEquals(1000, world().getTime());
        run("Alice left", "tick 2");
        // A second left click runs it back: two ticks take it from 1000 to 600.
        assertEquals(600, world().getTime());
    }

    @Test
    void blockGravity() {
        controller("Alice");
        // The stone and the obsidian sit in the air, and a left click is made with the gravity
        // tool on slot 1.
        run("set 3 70 3 STONE", "set 4 70 3 OBSIDIAN", "Alice slot 1", "Alice left 2 63 2");
        // The stone has turned into a falling block, while the obsidian stays and the ground below
        // is untouched.
        assertEquals(AIR, type(3, 70, 3));
        assertEquals(OBSIDIAN, type(4, 70, 3));
        assertEquals(GRASS_BLOCK, type(3, 63, 3));
        assertTrue(world().getEntitiesByClass(FallingBlock.class).stream().anyMatch(f -> f.getBlockData().getMaterial() == STONE));
    }

    @Test
    void grower() {
        controller("Alice");
        // Bone meal on grass grows an oak tree, with a log at 0 64 6 and leaves up at 1 68 6.
        run("Alice slot 2", "Alice right 0 63 6");
        assertEquals(OAK_LOG, type(0, 64, 6));
        assertEquals(OAK_LEAVES, type(1, 68, 6));
        // A sapling grows into a tree.
        run("set 6 64 0 OAK_SAPLING", "Alice right 6 64 0");
        assertEquals(OAK_LOG, type(6, 65, 0));
        run("set -5 64 0 WHEAT", "Alice right -5 64 0");
        // Wheat is pushed to age 7.
        assertEquals(7, age(-5, 64, 0));
        // A left click turns wheat back to age 0.
        run("Alice left -5 64 0");
        assertEquals(0, age(-5, 64, 0));
        // A left click on the first tree turns it back into a sapling and clears its logs and
        // leaves. The other tree stays.
        run("Alice left 0 64 6", "tick");
        assertEquals(OAK_SAPLING, type(0, 64, 6));
        assertEquals(AIR, type(0, 66, 6));
        assertEquals(AIR, type(1, 68, 6));
        assertEquals(OAK_LOG, type(6, 65, 0));
    }

    @Test
    void fireSpreader() {
        controller("Alice");
        run("Alice slot 3", "Alice right 3 63 3");
        for (int x = 1; x <= 5; x++)
            for (int z = 1; z <= 5; z++) assertEquals(FIRE, type(x, 64, z));
        // One block past that area stays air.
        assertEquals(AIR, type(6, 64, 3));
    }

    @Test
    void lightningRod() {
        controller("Alice");
        // A left click with the lightning tool starts a storm.
        assertHas(run("Alice slot 4", "Alice left"), "Storm started");
        assertTrue(world().hasStorm());
        // A right click then strikes on top of the clicked block.
        assertHas(run("Alice right 3 63 3"), "lightning strikes world 3.0 64.0 3.0");
        assertHas(run("Alice left"), "Storm stopped");
    }

    @Test
    void drainer() {
        controller("Alice");
        // Water, lava, kelp and a waterlogged slab lie close by, and more water lies at x 10.
        run("set 2 64 2 WATER", "set 3 64 3 LAVA", "set 1 64 0 KELP_PLANT", "set 2 63 3 OAK_SLAB waterlogged", "set 10 64 0 WATER",
                "Alice slot 5", "Alice right");
        // A right click clears the nearby fluids, the kelp and the slab's water.
        assertEquals(AIR, type(2, 64, 2));
        assertEquals(AIR, type(3, 64, 3));
        assertEquals(AIR, type(1, 64, 0));
        assertFalse(((Waterlogged) world().getBlockAt(2, 63, 3).getBlockData()).isWaterlogged());
        // The water at x 10 is out of reach for a plain click.
        assertEquals(WATER, type(10, 64, 0));
        // While sneaking, the same click also reaches x 10.
        run("Alice sneak on", "Alice right");
        assertEquals(AIR, type(10, 64, 0));
    }

    @Test
    void tsunami() {
        controller("Alice");
        Entity zombie = spawn("ZOMBIE", 0.5, 64, 4.5);
        // Alice faces +z with the zombie 4 blocks ahead and uses the tool on slot 6.
        run("Alice tp 0.5 64 0.5 0 0", "Alice slot 6", "Alice right");
        // Water appears at her spot first.
        assertEquals(WATER, type(0, 64, 0));
        run("tick 5");
        // After five ticks the water has moved on to z 5, and the zombie is pushed along +z.
        assertEquals(AIR, type(0, 64, 0));
        assertEquals(WATER, type(0, 64, 5));
        assertTrue(zombie.getVelocity().getZ() > 0.5);
    }

    @Test
    void snow() {
        controller("Alice");
        // Puts the item from slot 35 into hotbar slot 1 and holds it.
        hold("Alice", 35, 1);
        run("Alice left", "tick");
        // After a left click and one tick, snow lies at -5 64 -5 but not at 5 64 5.
        assertEquals(SNOW, type(-5, 64, -5));
        assertEquals(AIR, type(5, 64, 5));
        // A right click and 60 ticks spread snow out to 40 64 -40 and leave at least 200 falling
        // blocks.
        run("Alice right", "tick 60");
        assertEquals(SNOW, type(40, 64, -40));
        assertTrue(world().getEntitiesByClass(FallingBlock.class).size() >= 200);
        run("join Bob", "Bob tp 0.5 310 0.5");
        // Sneaking with a left click switches to snow falling around every player.
        assertHas(run("Alice sneak on", "Alice left"), "Snow blocks now fall around every player");
        run("tick");
        // With Bob at y 310, blocks start falling at y 319 above him.
        assertTrue(world().getEntitiesByClass(FallingBlock.class).stream().anyMatch(f -> f.getLocation().getY() == 319));
        // Another left click stops the snow.
        assertHas(run("Alice left"), "Snow blocks stopped falling");
        int falling = world().getEntitiesByClass(FallingBlock.class).size();
        run("tick 80");
        // Eighty ticks later the count of falling blocks is unchanged, so no new ones were made.
        assertEquals(falling, world().getEntitiesByClass(FallingBlock.class).size());
    }

    @Test
    void entityHolder() {
        controller("Alice");
        Entity zombie = spawn("ZOMBIE", 5.5, 64, 5.5);
        hold("Alice", 31, 0);
        // Facing yaw -90, which points along +x, she uses the holder on the zombie.
        run("Alice tp 0.5 64 0.5 -90 0", "Alice use " + zombie.getEntityId(), "tick");
        // The zombie is carried to 3 blocks in front of her, at x 3.5 and z 0.5.
        assertEquals(3.5, zombie.getLocation().getX(), 0.001);
        assertEquals(0.5, zombie.getLocation().getZ(), 0.001);
        // While held, its fall damage is cancelled.
        assertTrue(fallDamageCancelled(zombie));
        // A left click lets go, and she then turns to face +z.
        run("Alice left", "Alice tp 0.5 64 0.5 0 0", "tick");
        // On release the zombie's fall distance is set to -10, and it stays at x 3.5 even though
        // she turned.
        assertEquals(-10f, zombie.getFallDistance());
        assertEquals(3.5, zombie.getLocation().getX(), 0.001);
        // Once released, its fall damage is no longer cancelled.
        assertFalse(fallDamageCancelled(zombie));
    }

    @Test
    void gameModeTool() {
        controller("Alice");
        hold("Alice", 27, 0);
        run("Alice left");
        // A left click with the game-mode tool on slot 0 makes her a spectator.
        assertEquals(GameMode.SPECTATOR, player("Alice").getGameMode());
        run("Alice right");
        // A right click leaves her a spectator.
        assertEquals(GameMode.SPECTATOR, player("Alice").getGameMode());
        run("Alice use " + spawn("ZOMBIE", 2, 64, 2).getEntityId());
        // Using the tool on an entity puts her back in creative.
        assertEquals(GameMode.CREATIVE, player("Alice").getGameMode());
    }

    @Test
    void spawners() {
        controller("Alice");
        // A right click on a zombie spawner spawns one zombie.
        run("set 5 64 5 SPAWNER ZOMBIE", "Alice right 5 64 5");
        List<LivingEntity> zombies = world().getEntitiesByClass(LivingEntity.class).stream().filter(e -> e.getType() == EntityType.ZOMBIE).toList();
        assertEquals(1, zombies.size());
        // Up to 4 blocks off on each horizontal axis and 1 vertically, then centred on the block.
        assertTrue(zombies.get(0).getLocation().distance(world().getBlockAt(5, 64, 5).getLocation()) <= Math.sqrt(4.5 * 4.5 * 2 + 1));
    }

    @Test
    void controllerProtections() {
        controller("Alice");
        // A controller cannot drop items or break blocks.
        assertHas(run("Alice drop"), "drop is cancelled");
        assertHas(run("Alice break 3 63 3"), "break is cancelled");
        List<String> out = run("join Bob", "Alice advance");
        // Advancements are blocked: Bob gets no announcement and her criteria stay empty.
        assertLacks(out, "has made the advancement");
        assertHas(out, "criteria of story/mine_stone: []");
        // Pick-ups are refused until the allow_pickups option under general is turned on.
        assertHas(run("Alice pickup STONE"), "pick-up is cancelled");
        run("Alice /controller config general personalize", "Alice /controller config general allow_pickups true");
        assertHas(run("Alice pickup STONE"), "Alice picks up STONE");
    }

    @Test
    void packetFilters() {
        controller("Alice");
        controller("Carol");
        // Until the next tick Bob still sees Alice: the filters hold back what her settings hide.
        List<String> out = run("join Bob", "Alice sound", "Alice equip", "particle 0.5 65 0.5");
        // Bob gets no sound, equipment or nearby particle from Alice, while Carol, a controller,
        // gets all three.
        assertLacks(out, "[Bob] hears Alice");
        assertLacks(out, "[Bob] sees Alice's equipment");
        assertLacks(out, "[Bob] sees a particle");
        assertHas(out, "[Carol] hears Alice");
        assertHas(out, "[Carol] sees Alice's equipment");
        assertHas(out, "[Carol] sees a particle");
        // A particle far from Alice still reaches Bob.
        assertHas(run("particle 9 65 9"), "[Bob] sees a particle at 9.0 65.0 9.0");
        run("tick", "Alice /controller config players personalize", "Alice /controller config players hide_tab false");
        // With hide_tab false Bob lists Alice, but she stays out of his view.
        assertTrue(player("Bob").getTabList().contains(uuid("Alice")));
        assertFalse(player("Bob").getPlayersInView().contains(uuid("Alice")));
    }

    @Test
    void glow() {
        controller("Alice");
        // Setting the general category to true makes other players glow.
        run("join Bob", "join Dave", "tick", "Alice /controller config general true", "tick");
        int bob = player("Bob").getEntityId();
        // Bob glows for Alice but not for Dave.
        assertTrue(player("Alice").getSeenGlowing().contains(bob));
        assertFalse(player("Dave").getSeenGlowing().contains(bob));
        run("Alice /controller config general false", "tick");
        // Setting the category to false removes the glow.
        assertFalse(player("Alice").getSeenGlowing().contains(bob));
        run("Alice /controller config general personalize", "Alice /controller config general toggle_glow true", "tick");
        // In personalize mode, toggle_glow true brings the glow back.
        assertTrue(player("Alice").getSeenGlowing().contains(bob));
    }
}
