// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin plugin;
    final Consumer<BukkitTask> body;
    final long period;
    long due;
    private boolean cancelled;

    BukkitTask(JavaPlugin plugin, Consumer<BukkitTask> body, long due, long period) {
        this.plugin = plugin;
        this.body = body;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
