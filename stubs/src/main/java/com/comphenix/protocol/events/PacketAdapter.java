// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class PacketAdapter {
    private final JavaPlugin plugin;
    private final ListenerPriority priority;
    private final List<PacketType> types;

    public PacketAdapter(JavaPlugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = List.of(types);
    }

    public void onPacketSending(PacketEvent event) {}

    public JavaPlugin getPlugin() { return plugin; }

    public ListenerPriority getPriority() { return priority; }

    public List<PacketType> getTypes() { return types; }
}
