// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType type;
    private final UUID uuid;
    private Location location;
    private Vector velocity = new Vector();
    private float fallDistance;
    private boolean valid, glowing;

    public Entity(EntityType type) { this(type, UUID.randomUUID()); }

    protected Entity(EntityType type, UUID uuid) { this.type = type; this.uuid = uuid; }

    /** Called by World.addEntity. */
    public void place(Location at) { location = at.clone(); valid = true; }

    public int getEntityId() { return id; }

    public UUID getUniqueId() { return uuid; }

    public EntityType getType() { return type; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location.clone(); }

    public boolean teleport(Location to) {
        if (to.getWorld() == getWorld()) location = to.clone();
        else to.getWorld().addEntity(this, to);
        return true;
    }

    public boolean isValid() { return valid; }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    public Vector getVelocity() { return velocity.clone(); }

    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    public float getFallDistance() { return fallDistance; }

    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }

    public boolean isGlowing() { return glowing; }

    /** Sends the new entity flags to every other player who can see this entity. */
    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
        for (Player viewer : Bukkit.getOnlinePlayers())
            if (viewer != this && viewer.getWorld() == getWorld() && (!(this instanceof Player p) || viewer.canSee(p)))
                sendFlags(viewer);
    }

    /** An ENTITY_METADATA packet with the entity-flags byte at index 0 (glow bit 0x40). */
    void sendFlags(Player viewer) {
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_METADATA);
        packet.getIntegers().write(0, id);
        // The flags byte carries only the glow bit here, so sneaking and other flags read as off;
        // the server sends every flag bit in this byte.
        packet.getDataValueCollectionModifier().write(0, new ArrayList<>(List.of(
                new WrappedDataValue(0, Byte.class, (byte) (glowing ? 0x40 : 0)))));
        ProtocolLibrary.getProtocolManager().sendServerPacket(viewer, packet);
    }

    @Override public String toString() { return type.name().toLowerCase() + "#" + id; }
}
