// Stand-in for Minecraft's NbtAccounterException: NBT input larger or deeper than allowed.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}
