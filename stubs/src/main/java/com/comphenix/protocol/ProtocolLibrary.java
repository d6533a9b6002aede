// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static final ProtocolManager MANAGER = new ProtocolManager();

    private ProtocolLibrary() {}

    public static ProtocolManager getProtocolManager() { return MANAGER; }
}
