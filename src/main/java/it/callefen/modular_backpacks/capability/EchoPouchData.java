/*
 * Holds the per-player echo pouch inventory in an attachment and serializes it to NBT under an
 * "Inventory" key. The slot count follows the config value. Every read through getInventory, and
 * every save and load, first rebuilds the handler if the config size changed. Every slot refuses
 * backpack items.
 */
package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

public class EchoPouchData implements IEchoPouchData, INBTSerializable<CompoundTag> {
    /**
     * Sized from the config at construction; later config changes are applied lazily by
     * resizeIfNeeded.
     */
    private ItemStackHandler inventory = createInventory(getConfiguredSlots());

    private static int getConfiguredSlots() {
        return ModConfig.COMMON.echoPouchSlots.get();
    }

    private static ItemStackHandler createInventory(int slots) {
        return new ItemStackHandler(slots) {
            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                return !(stack.getItem() instanceof BackpackItem);
            }
        };
    }

    /**
     * Example: 27 stored slots with the config now at 18 copies slots 0-17 and drops stacks in
     * 18-26; going from 18 to 27 copies all 18 and leaves 9 empty.
     */
    private void resizeIfNeeded() {
        int expectedSlots = getConfiguredSlots();
        if (inventory.getSlots() == expectedSlots) {
            return;
        }

        ItemStackHandler resized = createInventory(expectedSlots);
        int copySlots = Math.min(inventory.getSlots(), resized.getSlots());
        for (int i = 0; i < copySlots; i++) {
            // Copying keeps the new handler from sharing stack instances with the discarded one.
            resized.setStackInSlot(i, inventory.getStackInSlot(i).copy());
        }
        inventory = resized;
    }

    @Override
    public ItemStackHandler getInventory() {
        resizeIfNeeded();
        return inventory;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        resizeIfNeeded();
        CompoundTag tag = new CompoundTag();
        tag.put("Inventory", inventory.serializeNBT(registries));
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag nbt) {
        // deserializeNBT can resize the handler to the size stored in the tag, so resizeIfNeeded
        // runs afterwards to restore the configured size.
        ItemStackHandler loaded = createInventory(getConfiguredSlots());
        // A tag without the key leaves an empty inventory of the configured size.
        if (nbt.contains("Inventory")) {
            loaded.deserializeNBT(registries, nbt.getCompound("Inventory"));
        }
        inventory = loaded;
        resizeIfNeeded();
    }
}
