// Stand-in for Minecraft's StringRepresentable: a value with a stable name for data files.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
