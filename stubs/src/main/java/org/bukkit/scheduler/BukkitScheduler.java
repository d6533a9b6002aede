// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks by ticks: a delay of 0 or 1 means the next tick; a repeating task runs every period ticks. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    private BukkitTask schedule(JavaPlugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, body, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), 1, 0); }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return schedule(plugin, t -> task.run(), delay, 0); }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    public void runTaskTimer(JavaPlugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task::accept, delay, Math.max(1, period));
    }

    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.due > tick) continue;
            if (task.period > 0) task.due += task.period;
            else task.cancel();
            // A throwing task ends this tick here; Bukkit logs it and runs the rest.
            task.body.accept(task);
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    public void cancelTasks(JavaPlugin plugin) { tasks.stream().filter(t -> t.plugin == plugin).forEach(BukkitTask::cancel); }
}
