// Stand-in for NeoForge's IFluidHandlerItem: a fluid handler of an item; the item may change (bucket -> water bucket).
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
