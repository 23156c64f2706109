// Stand-in for Minecraft's VarInt: ints written 7 bits per byte, small values in fewer bytes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    public static final int MAX_VARINT_SIZE = 5;

    private VarInt() {
    }

    public static boolean hasContinuationBit(byte b) {
        return (b & 0x80) == 0x80;
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        int size = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << size++ * 7;
            if (size > MAX_VARINT_SIZE) {
                // An over-long VarInt throws IllegalStateException here, where Minecraft throws a
                // plain RuntimeException.
                throw new IllegalStateException("VarInt too big");
            }
        } while (hasContinuationBit(b));
        return value;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
