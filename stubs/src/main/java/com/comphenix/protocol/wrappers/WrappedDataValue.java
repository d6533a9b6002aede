// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol.wrappers;

/** One entry of an entity's metadata: its index, how it is encoded, and its value. */
public class WrappedDataValue {
    private final int index;
    private final Object serializer;
    private final Object value;

    public WrappedDataValue(int index, Object serializer, Object value) {
        this.index = index;
        this.serializer = serializer;
        this.value = value;
    }

    public int getIndex() { return index; }

    public Object getSerializer() { return serializer; }

    public Object getValue() { return value; }
}
