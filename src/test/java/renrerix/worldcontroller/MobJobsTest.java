/*
 * Tests mob mode through the console, one step at a time. Before each test Alice becomes a
 * controller and switches into mob mode. The become helper then teleports her, spawns a mob at the
 * same spot and takes it with the nearest-mob item. Because each takeover releases the previous
 * mob where Alice stands, mobs pile up in the world, so the tests spread their spots along x. The
 * checks cover the hotbar, the menu, takeovers, every ability, release, melee damage by difficulty
 * and the refusals.
 */
package renrerix.worldcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.DisguiseType;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.WindCharge;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 21-25: the mob mode. */
class MobJobsTest extends ConsoleTest {

    /**
     * Runs after ConsoleTest has started the server, so every test begins with Alice already in
     * mob mode.
     */
    @BeforeEach
    void controllerInMobMode() {
        controller("Alice");
        // Slot 8 holds the world switcher, and right-clicking it swaps the world tools for the mob
        // hotbar checked in mobAndWorldSwitchers.
        run("Alice slot 8", "Alice right");
    }

    private Player alice() { return player("Alice"); }

    /**
     * Null when Alice has no disguise, otherwise the disguise's type.
     */
    private DisguiseType disguise() { return DisguiseAPI.getDisguise(alice()) == null ? null : DisguiseAPI.getDisguise(alice()).getType(); }

    /** Alice goes to X, takes the mob spawned there with the nearest-mob item, and holds its ability item. */
    private Entity become(String type, double x) {
        // Yaw 0 and pitch 0 face +z, so every ability's look vector is (0, 0, 1).
        run("Alice tp " + x + " 64 0.5 0 0");
        Entity mob = spawn(type, x, 64, 0.5);
        // The new mob sits at distance 0, so the nearest-mob item in slot 2 picks it. Slot 4 is
        // then selected to hold its ability item.
        run("Alice slot 2", "Alice right", "Alice slot 4");
        return mob;
    }

    private long count(Class<? extends Entity> type) { return world().getEntitiesByClass(type).size(); }

    @Test
    void mobAndWorldSwitchers() {
        // The mob-mode hotbar: menu, random, nearest and release in slots 0 to 3.
        Material[] hotbar = {Material.COMPASS, Material.ECHO_SHARD, Material.DIAMOND, Material.BARRIER};
        for (int i = 0; i < hotbar.length; i++) assertEquals(hotbar[i], alice().getInventory().getItem(i).getType());
        assertEquals(Material.IRON_INGOT, alice().getInventory().getItem(8).getType());
        // Still on slot 8, a second right-click goes back to the world tools.
        run("Alice right");
        assertEquals(Material.CLOCK, alice().getInventory().getItem(0).getType());
        assertEquals(Material.GOLD_INGOT, alice().getInventory().getItem(8).getType());
    }

    @Test
    void takingControlOfAMob() {
        Entity zombie = spawn("ZOMBIE", 8.5, 64, 0.5);
        run("Alice slot 0", "Alice right");
        Inventory menu = alice().getOpenInventory();
        int slot = 0;
        while (menu.getItem(slot).getType() != Material.ZOMBIE_SPAWN_EGG) slot++;
        assertHas(run("Alice click " + slot), "You are now controlling: zombie");
        // The click was cancelled, so the egg is still in the menu.
        assertEquals(Material.ZOMBIE_SPAWN_EGG, menu.getItem(slot).getType());
        assertEquals(DisguiseType.ZOMBIE, disguise());
        assertFalse(zombie.isValid());
        // The takeover teleported Alice onto the zombie at x 8.5.
        assertEquals(8.5, alice().getLocation().getX());
        assertTrue(alice().hasPotionEffect(PotionEffectType.INVISIBILITY));

        Entity creeper = spawn("CREEPER", 12.5, 64, 0.5);
        run("Alice slot 2", "Alice right");
        assertEquals(DisguiseType.CREEPER, disguise());
        assertFalse(creeper.isValid());
        // Slot 4 now holds the creeper's ability item.
        assertEquals(Material.TNT, alice().getInventory().getItem(4).getType());
        // The zombie went back to the world where Alice stood; it is the only mob left.
        run("Alice slot 1", "Alice right");
        assertEquals(DisguiseType.ZOMBIE, disguise());
    }

    @Test
    void mobAbilities() {
        become("CREEPER", 0.5);
        // The console prints the explosion with its power, and the creeper disguise ends.
        assertHas(run("Alice right"), "explosion of power 3.0");
        assertNull(disguise());
        // The creeper is used up, so none was spawned back.
        assertEquals(0, world().getEntitiesByClass(LivingEntity.class).stream().filter(e -> e.getType() == EntityType.CREEPER).count());

        String[] shooters = {"GHAST", "BLAZE", "ENDER_DRAGON", "BREEZE", "BOGGED"};
        for (int i = 0; i < shooters.length; i++) {
            // Each shooter is taken and fired once, so each projectile class should appear exactly
            // once.
            become(shooters[i], 20.5 + 20 * i);
            run("Alice right");
        }
        for (Class<? extends Entity> type : List.of(LargeFireball.class, SmallFireball.class, DragonFireball.class, WindCharge.class))
            assertEquals(1, count(type), type.getSimpleName());
        assertTrue(world().getEntitiesByClass(Arrow.class).iterator().next().getCustomEffects().stream()
                .anyMatch(e -> e.getType() == PotionEffectType.POISON));

        become("ENDERMAN", 300.5);
        // Right-clicking at block 305 63 0 should land her on its top centre.
        run("Alice right 305 63 0");
        assertEquals(305.5, alice().getLocation().getX());
        assertEquals(64, alice().getLocation().getY());

        // Each looks at a zombie of its own, stepping out of the mob it released, which stands where it was.
        String[] strikers = {"WARDEN", "BEE", "GOAT"};
        LivingEntity[] targets = new LivingEntity[strikers.length];
        for (int i = 0; i < strikers.length; i++) {
            double x = 320.5 + 20 * i;
            // The zombie stands at z 3.5, in line with Alice's later spot at z 1.5.
            targets[i] = (LivingEntity) spawn("ZOMBIE", x, 64, 3.5);
            become(strikers[i], x);
            // From z 1.5 the zombie is 2 blocks ahead, inside the 4-block reach of the bee and
            // goat and the 20-block reach of the warden.
            run("Alice tp " + x + " 64 1.5 0 0", "Alice right");
        }
        // The warden's fixed 10 damage takes the zombie from 20 health to 10.
        assertEquals(10, targets[0].getHealth());
        assertTrue(targets[1].hasPotionEffect(PotionEffectType.POISON));
        // The goat's knock gives a z speed of 2.5.
        assertTrue(targets[2].getVelocity().getZ() > 1);

        become("DOLPHIN", 400.5);
        run("Alice right");
        // Dolphin dash along +z at 1.5.
        assertTrue(alice().getVelocity().getZ() > 1);
        become("FROG", 420.5);
        run("Alice right");
        // The frog's leap adds a fixed 1.2 upward.
        assertTrue(alice().getVelocity().getY() > 1);
        become("AXOLOTL", 440.5);
        run("Alice right");
        // The axolotl's level dash runs at 2.5 along +z.
        assertTrue(alice().getVelocity().getZ() > 2);

        become("CREAKING", 460.5);
        // Stone at z 1 and z 2, at both heights, blocks the first steps. Step 2 lands at z 2.5 in
        // stone, and step 3 at z 3.5 is clear.
        run("set 460 64 1 STONE", "set 460 65 1 STONE", "set 460 64 2 STONE", "set 460 65 2 STONE", "Alice right");
        assertEquals(3.5, alice().getLocation().getZ(), 0.001);
    }

    @Test
    void undisguise() {
        become("ZOMBIE", 5.5);
        // Walking to 9.5 first shows that the zombie is released where Alice stands, not where it
        // was taken.
        run("Alice tp 9.5 64 0.5");
        assertHas(run("Alice slot 3", "Alice right"), "You stopped controlling the mob");
        assertNull(disguise());
        assertFalse(alice().hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(world().getEntitiesByClass(LivingEntity.class).stream()
                .anyMatch(e -> e.getType() == EntityType.ZOMBIE && e.getLocation().getX() == 9.5));
        // Releasing also rebuilds the mob-mode hotbar.
        assertEquals(Material.COMPASS, alice().getInventory().getItem(0).getType());
    }

    @Test
    void mobMelee() {
        become("BLAZE", 0.5);
        LivingEntity target = (LivingEntity) spawn("ZOMBIE", 2, 64, 2);
        run("difficulty HARD", "Alice hit " + target.getEntityId());
        // A blaze's hit on HARD takes the 20-health zombie down to 11.
        assertEquals(11, target.getHealth());
    }

    @Test
    void meleeTiersAndDifficulties() {
        // One distant target takes all three hits, so the health values below accumulate.
        LivingEntity target = (LivingEntity) spawn("ZOMBIE", 30, 64, 30);
        become("ZOMBIE", 0.5);
        run("difficulty PEACEFUL", "Alice hit " + target.getEntityId());
        // Zombie on PEACEFUL: 20 down to 18.
        assertEquals(18, target.getHealth());
        become("CREEPER", 20.5);
        run("difficulty HARD", "Alice hit " + target.getEntityId());
        // Creeper on HARD: 18 down to 17.
        assertEquals(17, target.getHealth());
        become("CREAKING", 40.5);
        run("difficulty EASY", "Alice hit " + target.getEntityId());
        // Creaking on EASY: 17 down to 14.
        assertEquals(14, target.getHealth());
    }

    @Test
    void nothingToTakeControlOf() {
        // With no mobs in the world, both the nearest and the random search come up empty.
        assertHas(run("Alice slot 2", "Alice right"), "No living mob found");
        assertHas(run("Alice slot 1", "Alice right"), "No living mob found");
        run("Alice slot 0", "Alice right");
        // A menu click on a type with no mob in the world sends the same message.
        assertHas(run("Alice click 3"), "No living mob found");
        Entity stand = spawn("ARMOR_STAND", 2, 64, 2);
        // The armor stand passes the living non-player filter, but it has no disguise type, so it
        // stays and Alice stays undisguised.
        assertHas(run("Alice slot 2", "Alice right"), "Cannot disguise as armor stand");
        assertNull(disguise());
        assertTrue(stand.isValid());
    }
}
