// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand, seen as one 41-slot container.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container, Nameable {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int index) { return index >= 0 && index < SELECTION_SIZE; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    // ---- the 41 slots as one container: items 0-35, armour 36-39, offhand 40 ----

    private NonNullList<ItemStack> listFor(int slot) {
        int index = slot;
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) return list;
            index -= list.size();
        }
        return null;
    }

    private static int offsetOf(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < INVENTORY_SIZE + 4) return slot - INVENTORY_SIZE;
        return slot - INVENTORY_SIZE - 4;
    }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override public ItemStack getItem(int slot) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(offsetOf(slot));
    }

    @Override public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        if (list != null) list.set(offsetOf(slot), stack);
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        if (list == null || list.get(offsetOf(slot)).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = list.get(offsetOf(slot)).split(amount);
        if (list.get(offsetOf(slot)).isEmpty()) list.set(offsetOf(slot), ItemStack.EMPTY);
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        NonNullList<ItemStack> list = slot < 0 ? null : listFor(slot);
        if (list == null) return ItemStack.EMPTY;
        ItemStack old = list.get(offsetOf(slot));
        list.set(offsetOf(slot), ItemStack.EMPTY);
        return old;
    }

    @Override public void setChanged() { timesChanged++; }
    @Override public void clearContent() { for (NonNullList<ItemStack> list : compartments) list.clear(); }

    @Override public Component getName() { return Component.translatable("container.inventory"); }

    // ---- finding room ----

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable()
                && dest.getCount() < getMaxStackSize(dest);
    }

    /** The first main slot that is empty, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return NOT_FOUND_INDEX;
    }

    /** A slot whose stack can take more of this item: the selected slot first, then the offhand (40), then the main slots in order. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return NOT_FOUND_INDEX;
    }

    // ---- adding ----

    public boolean add(ItemStack stack) { return add(NOT_FOUND_INDEX, stack); }

    /**
     * Puts the stack in: merged into stacks of the same item first, then into empty main slots
     * (or into the given slot). The stack passed in shrinks by what went in. True when all of it
     * went in; a creative player's leftover is simply used up.
     */
    public boolean add(int slot, ItemStack stack) {
        // This returns true only when the whole stack went in; Minecraft's add returns true once
        // any of it moved, and it puts a damaged item straight into a free slot. No pop-time
        // animation is set here.
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int target = slot >= 0 ? slot : getSlotWithRemainingSpace(stack);
            if (target < 0) target = getFreeSlot();
            if (target < 0) break;
            ItemStack dest = getItem(target);
            if (dest.isEmpty()) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
                setItem(target, stack.split(moved));
            } else if (hasRemainingSpaceForItem(dest, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(dest) - dest.getCount());
                dest.grow(moved);
                stack.shrink(moved);
            } else {
                break;
            }
            if (slot >= 0) break;
        }
        // Here a creative player's leftover is cleared whenever some remains; Minecraft clears it
        // only when nothing could go in.
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) stack.setCount(0);
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, true); }

    /** Puts the stack back (merging first, then empty slots); what does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack, boolean sendPacket) {
        // sendPacket is ignored here; in Minecraft, for a server player, it sends each changed
        // slot to the client.
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) target = getFreeSlot();
            if (target < 0) {
                player.drop(stack, false);
                return;
            }
            ItemStack dest = getItem(target);
            int room = getMaxStackSize(stack) - dest.getCount();
            int moved = Math.min(stack.getCount(), room);
            if (moved <= 0) {
                player.drop(stack, false);
                return;
            }
            if (dest.isEmpty()) setItem(target, stack.split(moved));
            else {
                dest.grow(moved);
                stack.shrink(moved);
            }
        }
    }

    /** Drops every stack at the player and empties the slots (what dying without keepInventory does). */
    public void dropAll() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** Each stack's inventoryTick, as the player's tick runs it. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isEmpty()) list.get(i).inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }

    // ---- saving: main slots as 0-35, armour as 100-103, offhand as 150 ----

    public ListTag save(ListTag out) {
        HolderLookup.Provider registries = player.registryAccess();
        saveList(out, items, 0, registries);
        saveList(out, armor, 100, registries);
        saveList(out, offhand, 150, registries);
        return out;
    }

    private static void saveList(ListTag out, NonNullList<ItemStack> list, int base, HolderLookup.Provider registries) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEmpty()) continue;
            CompoundTag slotTag = new CompoundTag();
            slotTag.putByte("Slot", (byte) (base + i));
            out.add(list.get(i).save(registries, slotTag));
        }
    }

    public void load(ListTag in) {
        clearContent();
        HolderLookup.Provider registries = player.registryAccess();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag tag = in.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(registries, tag);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }
}
