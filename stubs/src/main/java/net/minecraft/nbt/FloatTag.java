// Stand-in for Minecraft's FloatTag: a 32-bit float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    public static final FloatTag ZERO = new FloatTag(0);

    public static FloatTag valueOf(float value) {
        return value == 0 ? ZERO : new FloatTag(value);
    }

    private FloatTag(float data) {
        this.data = data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(data);
    }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public FloatTag copy() { return this; }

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
    public float getAsFloat() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FloatTag other && data == other.data;
    }

    @Override
    public int hashCode() { return Float.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data) + "f"; }
}
