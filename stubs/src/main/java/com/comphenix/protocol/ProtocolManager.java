// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
        // Lowest priority first, so the highest decides last; equal ones keep their order.
        listeners.sort(Comparator.comparing(PacketAdapter::getPriority));
    }

    public void removePacketListeners(JavaPlugin plugin) { listeners.removeIf(l -> l.getPlugin() == plugin); }

    public PacketContainer createPacket(PacketType type) { return new PacketContainer(type); }

    /** Runs the listeners of the packet's type; a packet none cancelled reaches the player. */
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        PacketEvent event = new PacketEvent(receiver, packet);
        for (PacketAdapter listener : new ArrayList<>(listeners))
            if (listener.getTypes().contains(packet.getType())) listener.onPacketSending(event);
        if (!event.isCancelled()) receiver.deliver(packet);
    }
}
