/*
 * Drops snow as falling blocks around every online player while started. start schedules a
 * repeating task that, for each player, visits the loaded chunks in a 9 by 9 grid around them. It
 * passes each of those chunks to startChunk with the player's block height. stop cancels the task;
 * the started flag and the task handle are the only shared state.
 */
package renrerix.worldcontroller;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class BlockDisease {

    private static final Random random =  new Random();

    private final Material type = Material.SNOW_BLOCK;
    private boolean started;
    private BukkitTask task;

    /**
     * Returns a value in the inclusive range min..max; for (0, 15) nextInt gets 16 and yields 0 to
     * 15.
     */
    private static int getRandomNumberBetween(int min, int max) {
        if (min == max) return min;
        return random.nextInt((max - min) + 1) + min;
    }

    public void start() {
        this.started = true;
        // Runs right away and then every 40 ticks; a chunk near two players is visited once per
        // player.
        task = Bukkit.getScheduler().runTaskTimer(WorldContoller.getInstance(), () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                int baseY = p.getLocation().getBlockY();
                for (int x = -4; x <= 4; x++) {
                    for (int z = -4; z <= 4; z++) {
                        Location loc = p.getLocation().clone().add(x * 16, 0, z * 16);
                        Chunk c = loc.getChunk();
                        if (c.isLoaded()) startChunk(c, baseY);
                    }
                }
            }
        }, 0, 40);
    }

    public void stop() {
        this.started = false;
        // Clearing the handle makes a second stop do nothing.
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    public boolean isStarted() {
        return started;
    }

    private void startChunk(Chunk chunk, int baseY) {
        // Tries 25 random columns, but only air spots spawn a block, so one pass drops 0 to 25
        // blocks.
        for (int i = 0; i < 25; i++) {
            // Aims 15 to 40 blocks above the player's feet, clamped to 319 so a player near the
            // build limit still gets a valid height.
            final int height = Math.min(319, baseY + getRandomNumberBetween(15, 40));
            Block block = chunk.getBlock(getRandomNumberBetween(0, 15), height, getRandomNumberBetween(0, 15));

            if (block.getType() == Material.AIR) {
                // The half-block offset centres the falling block on its column.
                block.getWorld().spawnFallingBlock(block.getLocation().clone().add(.5, 0, .5), type.createBlockData());
            }
        }
    }

}
