// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs handlers in registration order and returns the event; Paper runs them by priority, and its
 * callEvent returns nothing.
 */
public class PluginManager {
    private record Handler(Listener listener, Method method, JavaPlugin plugin, boolean ignoreCancelled) {}

    private final List<Handler> handlers = new ArrayList<>();

    /** Every public method marked @EventHandler with one event parameter. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Public methods only; Paper also takes the listener's own non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                handlers.add(new Handler(listener, method, plugin, annotation.ignoreCancelled()));
        }
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event) || (handler.ignoreCancelled && event.isCancelled())) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().print("* could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    public void unregisterEvents(JavaPlugin plugin) { handlers.removeIf(h -> h.plugin == plugin); }
}
