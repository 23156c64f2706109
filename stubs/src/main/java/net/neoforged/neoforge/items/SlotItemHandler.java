// Stand-in for NeoForge's SlotItemHandler: a menu slot backed by one slot of an item handler.
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private static final Container EMPTY_INVENTORY = new SimpleContainer(0);
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(EMPTY_INVENTORY, index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return itemHandler.isItemValid(index, stack);
    }

    @Override public ItemStack getItem() { return itemHandler.getStackInSlot(index); }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack);
        setChanged();
    }

    @Override public void onQuickCraft(ItemStack oldStack, ItemStack newStack) {}

    @Override public int getMaxStackSize() { return itemHandler.getSlotLimit(index); }

    /** How many of this item the slot could hold: a simulated insert of a full stack into the emptied slot. */
    @Override
    public int getMaxStackSize(ItemStack stack) {
        ItemStack fullStack = stack.copyWithCount(stack.getMaxStackSize());
        ItemStack current = itemHandler.getStackInSlot(index);
        if (itemHandler instanceof IItemHandlerModifiable modifiable) {
            modifiable.setStackInSlot(index, ItemStack.EMPTY);
            ItemStack rest = modifiable.insertItem(index, fullStack, true);
            modifiable.setStackInSlot(index, current);
            return fullStack.getCount() - rest.getCount();
        }
        ItemStack rest = itemHandler.insertItem(index, fullStack, true);
        return current.getCount() + fullStack.getCount() - rest.getCount();
    }

    @Override public boolean mayPickup(Player player) { return !itemHandler.extractItem(index, 1, true).isEmpty(); }

    @Override public ItemStack remove(int amount) { return itemHandler.extractItem(index, amount, false); }
}
