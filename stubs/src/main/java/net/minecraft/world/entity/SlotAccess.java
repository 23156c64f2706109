// Stand-in for Minecraft's SlotAccess: read and write access to one stack slot (used by item click overrides).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    ItemStack get();

    boolean set(ItemStack stack);
}
