// Stand-in for Minecraft's DoubleTag: a 64-bit float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    public static final DoubleTag ZERO = new DoubleTag(0);

    public static DoubleTag valueOf(double value) {
        return value == 0 ? ZERO : new DoubleTag(value);
    }

    private DoubleTag(double data) {
        this.data = data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(data);
    }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public DoubleTag copy() { return this; }

    @Override
    public long getAsLong() { return (long) Math.floor(data); }

    @Override
    public int getAsInt() { return (int) Math.floor(data); }

    @Override
    public short getAsShort() { return (short) ((int) Math.floor(data) & 0xFFFF); }

    @Override
    public byte getAsByte() { return (byte) ((int) Math.floor(data) & 0xFF); }

    @Override
    public double getAsDouble() { return data; }

    @Override
    public float getAsFloat() { return (float) data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof DoubleTag other && data == other.data;
    }

    @Override
    public int hashCode() { return Double.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data) + "d"; }
}
