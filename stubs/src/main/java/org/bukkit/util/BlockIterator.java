// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/** The blocks a ray passes through, in order, from the block it starts in up to maxDistance. */
public class BlockIterator implements Iterator<Block> {
    /**
     * Collects every block up front; a maxDistance of 0 is taken as a distance here, while Paper
     * reads it as no limit.
     */
    private final List<Block> blocks = new ArrayList<>();
    private int next;

    public BlockIterator(Location start, double yOffset, int maxDistance) {
        this(start.getWorld(), start.toVector(), start.getDirection(), yOffset, maxDistance);
    }

    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
        Vector d = direction.clone().normalize();
        double[] pos = {start.getX(), start.getY() + yOffset, start.getZ()};
        double[] dir = {d.getX(), d.getY(), d.getZ()};
        int[] cell = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(pos[i]);
            step[i] = dir[i] > 0 ? 1 : -1;
            tDelta[i] = dir[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[i]);
            double edge = dir[i] > 0 ? cell[i] + 1 - pos[i] : pos[i] - cell[i];
            tMax[i] = dir[i] == 0 ? Double.POSITIVE_INFINITY : edge * tDelta[i];
        }
        blocks.add(world.getBlockAt(cell[0], cell[1], cell[2]));
        while (true) {
            int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            if (tMax[axis] > maxDistance) break;
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
            blocks.add(world.getBlockAt(cell[0], cell[1], cell[2]));
        }
    }

    @Override public boolean hasNext() { return next < blocks.size(); }

    /**
     * Past the end this throws IndexOutOfBoundsException, not NoSuchElementException.
     */
    @Override public Block next() { return blocks.get(next++); }
}
