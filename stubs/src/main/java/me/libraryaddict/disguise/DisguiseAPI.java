// Stand-in for LibsDisguises: only what the plug-in calls; a disguise is kept per entity.
package me.libraryaddict.disguise;

import java.util.Map;
import java.util.WeakHashMap;

import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.entity.Entity;

/** A player who leaves comes back as a new entity, so the disguise does not survive leaving. */
public final class DisguiseAPI {
    private static final Map<Entity, Disguise> DISGUISES = new WeakHashMap<>();

    private DisguiseAPI() {}

    public static Disguise getDisguise(Entity entity) { return DISGUISES.get(entity); }

    /**
     * This only records the disguise; LibsDisguises also shows it to viewers.
     */
    public static void disguiseToAll(Entity entity, Disguise disguise) { DISGUISES.put(entity, disguise); }

    public static void undisguiseToAll(Entity entity) { DISGUISES.remove(entity); }
}
