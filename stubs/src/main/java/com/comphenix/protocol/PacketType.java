// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;

    private PacketType(String name) { this.name = name; }

    public String name() { return name; }

    @Override public String toString() { return name; }

    public static final class Play {
        public static final class Server {
            public static final PacketType ENTITY_SOUND = new PacketType("ENTITY_SOUND");
            public static final PacketType ENTITY_EQUIPMENT = new PacketType("ENTITY_EQUIPMENT");
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA");
            public static final PacketType PLAYER_INFO_REMOVE = new PacketType("PLAYER_INFO_REMOVE");
            public static final PacketType WORLD_PARTICLES = new PacketType("WORLD_PARTICLES");
        }
    }
}
