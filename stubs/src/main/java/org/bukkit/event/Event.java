// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.event;

/** Every event here can be cancelled; listeners with ignoreCancelled skip a cancelled one. */
public abstract class Event {
    /**
     * In Bukkit only events that implement Cancellable can be cancelled.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
