// Stand-in for Minecraft's ShortTag: a 16-bit integer.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    /**
     * This stub always allocates a new tag, unlike Minecraft, which returns cached shared
     * instances for values from -128 to 1024.
     */
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    private ShortTag(short data) {
        this.data = data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeShort(data);
    }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public ShortTag copy() { return this; }

    @Override
    public long getAsLong() { return (long) data; }

    @Override
    public int getAsInt() { return (int) data; }

    @Override
    public short getAsShort() { return data; }

    @Override
    public byte getAsByte() { return (byte) data; }

    @Override
    public double getAsDouble() { return data; }

    @Override
    public float getAsFloat() { return (float) data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ShortTag other && data == other.data;
    }

    @Override
    public int hashCode() { return Short.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data) + "s"; }
}
