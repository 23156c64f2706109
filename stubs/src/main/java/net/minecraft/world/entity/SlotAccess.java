// Stand-in for Minecraft's SlotAccess: a handle on one stack slot, handed to item click overrides (none here reads or writes through it).
package net.minecraft.world.entity;

public interface SlotAccess {
}
