// Stand-in for Minecraft's IntTag: a 32-bit integer.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    /**
     * This stub always makes a new instance; Minecraft's IntTag hands out shared cached instances
     * for a range of small values, so identity (==) can differ between the two, though equals does
     * not.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    private IntTag(int data) {
        this.data = data;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(data);
    }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public IntTag copy() { return this; }

    @Override
    public long getAsLong() { return (long) data; }

    @Override
    public int getAsInt() { return data; }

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
        return this == o || o instanceof IntTag other && data == other.data;
    }

    @Override
    public int hashCode() { return Integer.hashCode(data); }

    @Override
    public String toString() { return String.valueOf(data); }
}
