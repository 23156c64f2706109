// Stand-in for NeoForge's ItemHandlerHelper: inserting into any slot of a handler, and giving items to a player.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) return stack;
        for (int i = 0; i < dest.getSlots() && !stack.isEmpty(); i++) stack = dest.insertItem(i, stack, simulate);
        return stack;
    }

    /** Fills matching stacks first (when stackable), then empty slots. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) return stack;
        if (!stack.isStackable()) return insertItem(inventory, stack, simulate);
        for (int i = 0; i < inventory.getSlots() && !stack.isEmpty(); i++) {
            ItemStack here = inventory.getStackInSlot(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) stack = inventory.insertItem(i, stack, simulate);
        }
        for (int i = 0; i < inventory.getSlots() && !stack.isEmpty(); i++) {
            if (inventory.getStackInSlot(i).isEmpty()) stack = inventory.insertItem(i, stack, simulate);
        }
        return stack;
    }

    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    public static int calcRedstoneFromInventory(IItemHandler inv) {
        if (inv == null) return 0;
        float fill = 0;
        boolean any = false;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (stack.isEmpty()) continue;
            fill += (float) stack.getCount() / Math.min(inv.getSlotLimit(i), stack.getMaxStackSize());
            any = true;
        }
        fill /= inv.getSlots();
        return (int) Math.floor(fill * 14.0F) + (any ? 1 : 0);
    }
}
