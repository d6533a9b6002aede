// Stand-in for LibsDisguises: only what the plug-in calls; a disguise is kept per entity.
package me.libraryaddict.disguise.disguisetypes;

public abstract class Disguise {
    private final DisguiseType type;

    protected Disguise(DisguiseType type) { this.type = type; }

    public DisguiseType getType() { return type; }
}
