// Stand-in for Minecraft's LongTag: a 64-bit integer.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    /**
     * This stub always allocates a new tag, unlike Minecraft, which returns cached shared
     * instances for values from -128 to 1024.
     */
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    private LongTag(long data) {
        this.data = data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(data);
    }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public LongTag copy() { return this; }

    @Override
    public long getAsLong() { return data; }

    @Override
    public int getAsInt() { return (int) data; }

    @Override
    public short getAsShort() { return (short) data; }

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
        return this == o || o instanceof LongTag other && data == other.data;
    }

    @Override
    public int hashCode() { return Long.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data) + "L"; }
}
