package it.callefen.modular_backpacks.utils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.joml.Vector3f;

/**
 * NBT helpers for the geometry data. Vanilla's NbtUtils has no JOML vector support, so a vector is
 * written as a compound of its three components.
 */
public final class NbtUtils {
    private NbtUtils() {
    }

    public static Tag writeVector3f(Vector3f vector) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("x", vector.x());
        tag.putFloat("y", vector.y());
        tag.putFloat("z", vector.z());
        return tag;
    }

    /**
     * Missing components read as 0, so an empty compound gives the zero vector.
     */
    public static Vector3f readVector3f(CompoundTag tag) {
        return new Vector3f(tag.getFloat("x"), tag.getFloat("y"), tag.getFloat("z"));
    }
}
