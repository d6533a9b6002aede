// Stand-in for LibsDisguises: only what the plug-in calls; a disguise is kept per entity.
package me.libraryaddict.disguise.disguisetypes;

public class MobDisguise extends Disguise {
    public MobDisguise(DisguiseType type) { super(type); }
}
