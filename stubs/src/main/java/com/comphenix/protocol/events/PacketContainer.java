// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedDataValue;

/** A packet's fields, kept apart by kind and read or written by index. */
public class PacketContainer {
    private final PacketType type;
    /**
     * Fields start empty, so an unwritten one reads null here, not the packet's default value as
     * in ProtocolLib.
     */
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<Double> doubles = new StructureModifier<>();
    private final StructureModifier<Object> modifier = new StructureModifier<>();
    private final StructureModifier<List<WrappedDataValue>> dataValues = new StructureModifier<>();

    public PacketContainer(PacketType type) { this.type = type; }

    public PacketType getType() { return type; }

    public StructureModifier<Integer> getIntegers() { return integers; }

    public StructureModifier<Double> getDoubles() { return doubles; }

    public StructureModifier<Object> getModifier() { return modifier; }

    public StructureModifier<List<WrappedDataValue>> getDataValueCollectionModifier() { return dataValues; }
}
