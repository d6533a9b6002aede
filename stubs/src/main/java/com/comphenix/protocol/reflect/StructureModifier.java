// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

public class StructureModifier<T> {
    private final Map<Integer, T> fields = new HashMap<>();

    /**
     * Any index works here; ProtocolLib throws past the packet's fields.
     */
    public T read(int index) { return fields.get(index); }

    public StructureModifier<T> write(int index, T value) {
        fields.put(index, value);
        return this;
    }
}
