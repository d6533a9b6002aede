// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit;

import java.util.function.Predicate;

public final class Tag<T> {
    public static final Tag<Material> LOGS = new Tag<>(m -> m.name().endsWith("_LOG"));
    /**
     * MANGROVE_PROPAGULE is left out, though Paper's tag holds it.
     */
    public static final Tag<Material> SAPLINGS = new Tag<>(m -> m.name().endsWith("_SAPLING"));

    private final Predicate<T> members;

    private Tag(Predicate<T> members) { this.members = members; }

    public boolean isTagged(T item) { return members.test(item); }
}
