// Stand-in for Minecraft's DataSlot: one int a menu syncs.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);
}
