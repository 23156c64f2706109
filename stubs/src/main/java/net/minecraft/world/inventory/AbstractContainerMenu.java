// Stand-in for Minecraft's AbstractContainerMenu: a list of slots plus the carried stack, with the
// vanilla click rules (pickup, quick move, swap, clone, throw, drag, pickup-all) and the changes sent to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public static final int QUICKCRAFT_TYPE_CHARITABLE = 0;
    public static final int QUICKCRAFT_TYPE_GREEDY = 1;
    public static final int QUICKCRAFT_TYPE_CLONE = 2;
    public static final int QUICKCRAFT_HEADER_START = 0;
    public static final int QUICKCRAFT_HEADER_CONTINUE = 1;
    public static final int QUICKCRAFT_HEADER_END = 2;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private final NonNullList<ItemStack> remoteSlots = NonNullList.create();
    private final List<Integer> remoteDataSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    private final MenuType<?> menuType;
    public final int containerId;
    private int quickcraftType = -1;
    private int quickcraftStatus;
    private final Set<Slot> quickcraftSlots = new LinkedHashSet<>();
    private ContainerSynchronizer synchronizer;
    private boolean suppressRemoteUpdates;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        remoteDataSlots.add(0);
        return dataSlot;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = getCarried().copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < dataSlots.size(); i++) {
            data[i] = dataSlots.get(i).get();
            remoteDataSlots.set(i, data[i]);
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, remoteSlots, remoteCarried, data);
    }

    /** Compares every slot, the carried stack and every data slot with what the client was last sent, and sends changes. */
    public void broadcastChanges() {
        // The game also tells each registered container listener of changed slots and data; here
        // only the synchronizer hears of changes.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!suppressRemoteUpdates && !ItemStack.matches(remoteSlots.get(i), now)) {
                remoteSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        if (!suppressRemoteUpdates && !ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, remoteCarried);
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (!suppressRemoteUpdates && remoteDataSlots.get(i) != value) {
                remoteDataSlots.set(i, value);
                if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
            }
        }
    }

    public Slot getSlot(int slotId) { return slots.get(slotId); }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * The game wraps this call so that any exception becomes a crash report on the container
     * click; here exceptions pass straight up to the caller.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if (clickType == ClickType.QUICK_CRAFT) {
            quickCraft(slotId, button, player);
        } else if (quickcraftStatus != 0) {
            resetQuickCraft();
        } else if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!getCarried().isEmpty()) {
                    if (action == ClickAction.PRIMARY) {
                        player.drop(getCarried(), true);
                        setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(getCarried().split(1), true);
                    }
                }
            } else if (clickType == ClickType.QUICK_MOVE) {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                // Repeats while the slot still shows the item that was just moved.
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            } else {
                if (slotId < 0) return;
                pickupClick(slots.get(slotId), action, player);
            }
        } else if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
            swapClick(slots.get(slotId), inventory, button, player);
        } else if (clickType == ClickType.CLONE && player.hasInfiniteMaterials() && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) {
                ItemStack stack = slot.getItem();
                setCarried(stack.copyWithCount(stack.getMaxStackSize()));
            }
        } else if (clickType == ClickType.THROW && getCarried().isEmpty() && slotId >= 0) {
            Slot slot = slots.get(slotId);
            int count = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack dropped = slot.safeTake(count, Integer.MAX_VALUE, player);
            if (!dropped.isEmpty()) player.drop(dropped, true);
        } else if (clickType == ClickType.PICKUP_ALL && slotId >= 0) {
            pickupAll(slots.get(slotId), button, player);
        }
    }

    private void pickupClick(Slot slot, ClickAction action, Player player) {
        ItemStack slotStack = slot.getItem();
        ItemStack carriedStack = getCarried();
        if (tryItemClickBehaviourOverride(player, action, slot, slotStack, carriedStack)) {
            slot.setChanged();
            return;
        }
        if (slotStack.isEmpty()) {
            if (!carriedStack.isEmpty()) {
                int amount = action == ClickAction.PRIMARY ? carriedStack.getCount() : 1;
                setCarried(slot.safeInsert(carriedStack, amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carriedStack.isEmpty()) {
                int amount = action == ClickAction.PRIMARY ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(carriedStack)) {
                if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                    int amount = action == ClickAction.PRIMARY ? carriedStack.getCount() : 1;
                    setCarried(slot.safeInsert(carriedStack, amount));
                } else if (carriedStack.getCount() <= slot.getMaxStackSize(carriedStack)) {
                    setCarried(slotStack);
                    slot.setByPlayer(carriedStack);
                }
            } else if (ItemStack.isSameItemSameComponents(slotStack, carriedStack)) {
                Optional<ItemStack> taken = slot.tryRemove(slotStack.getCount(), carriedStack.getMaxStackSize() - carriedStack.getCount(), player);
                taken.ifPresent(stack -> {
                    carriedStack.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    /** Items such as bundles may handle a click themselves (the carried item first, then the clicked one). */
    private boolean tryItemClickBehaviourOverride(Player player, ClickAction action, Slot slot, ItemStack clicked, ItemStack carriedStack) {
        if (!carriedStack.isEmpty() && carriedStack.getItem().overrideStackedOnOther(carriedStack, slot, action, player)) return true;
        return !clicked.isEmpty() && clicked.getItem().overrideOtherStackedOnMe(clicked, carriedStack, slot, action, player, createCarriedSlotAccess());
    }

    private SlotAccess createCarriedSlotAccess() {
        // In the game this access reads and sets the menu's carried stack; here it is a bare
        // SlotAccess that overrides none of its methods.
        return new SlotAccess() {};
    }

    private void swapClick(Slot slot, Inventory inventory, int button, Player player) {
        ItemStack invStack = inventory.getItem(button);
        ItemStack slotStack = slot.getItem();
        if (invStack.isEmpty() && slotStack.isEmpty()) return;
        if (invStack.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, slotStack);
                slot.onSwapCraft(slotStack.getCount());
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, slotStack);
            }
        } else if (slotStack.isEmpty()) {
            if (slot.mayPlace(invStack)) {
                int max = slot.getMaxStackSize(invStack);
                if (invStack.getCount() > max) {
                    slot.setByPlayer(invStack.split(max));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(invStack);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(invStack)) {
            int max = slot.getMaxStackSize(invStack);
            if (invStack.getCount() > max) {
                slot.setByPlayer(invStack.split(max));
                slot.onTake(player, slotStack);
                if (!inventory.add(slotStack)) player.drop(slotStack, true);
            } else {
                inventory.setItem(button, slotStack);
                slot.setByPlayer(invStack);
                slot.onTake(player, slotStack);
            }
        }
    }

    private void pickupAll(Slot clicked, int button, Player player) {
        ItemStack carriedStack = getCarried();
        if (carriedStack.isEmpty() || clicked.hasItem() && clicked.mayPickup(player)) return;
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        // First pass skips full stacks, second pass takes from them too.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carriedStack.getCount() < carriedStack.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                if (slot.hasItem() && canItemQuickReplace(slot, carriedStack, true) && slot.mayPickup(player)
                        && canTakeItemForPickAll(carriedStack, slot)) {
                    ItemStack here = slot.getItem();
                    if (pass != 0 || here.getCount() != here.getMaxStackSize()) {
                        ItemStack taken = slot.safeTake(here.getCount(), carriedStack.getMaxStackSize() - carriedStack.getCount(), player);
                        carriedStack.grow(taken.getCount());
                    }
                }
            }
        }
    }

    /** Drag splitting: a start click, one click per slot dragged over, and an end click. */
    private void quickCraft(int slotId, int button, Player player) {
        int previous = quickcraftStatus;
        quickcraftStatus = getQuickcraftHeader(button);
        if ((previous != QUICKCRAFT_HEADER_CONTINUE || quickcraftStatus != QUICKCRAFT_HEADER_END) && previous != quickcraftStatus) {
            resetQuickCraft();
        } else if (getCarried().isEmpty()) {
            resetQuickCraft();
        } else if (quickcraftStatus == QUICKCRAFT_HEADER_START) {
            quickcraftType = getQuickcraftType(button);
            if (isValidQuickcraftType(quickcraftType, player)) {
                quickcraftStatus = QUICKCRAFT_HEADER_CONTINUE;
                quickcraftSlots.clear();
            } else {
                resetQuickCraft();
            }
        } else if (quickcraftStatus == QUICKCRAFT_HEADER_CONTINUE) {
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            ItemStack carriedStack = getCarried();
            if (canItemQuickReplace(slot, carriedStack, true) && slot.mayPlace(carriedStack)
                    && (quickcraftType == QUICKCRAFT_TYPE_CLONE || carriedStack.getCount() > quickcraftSlots.size())
                    && canDragTo(slot)) {
                quickcraftSlots.add(slot);
            }
        } else if (quickcraftStatus == QUICKCRAFT_HEADER_END) {
            if (!quickcraftSlots.isEmpty()) {
                if (quickcraftSlots.size() == 1) {
                    int only = quickcraftSlots.iterator().next().index;
                    resetQuickCraft();
                    doClick(only, quickcraftType, ClickType.PICKUP, player);
                    return;
                }
                ItemStack source = getCarried().copy();
                if (source.isEmpty()) {
                    resetQuickCraft();
                    return;
                }
                int left = getCarried().getCount();
                for (Slot slot : quickcraftSlots) {
                    ItemStack carriedStack = getCarried();
                    if (slot != null && canItemQuickReplace(slot, carriedStack, true) && slot.mayPlace(carriedStack)
                            && (quickcraftType == QUICKCRAFT_TYPE_CLONE || carriedStack.getCount() >= quickcraftSlots.size())
                            && canDragTo(slot)) {
                        int already = slot.hasItem() ? slot.getItem().getCount() : 0;
                        int limit = Math.min(source.getMaxStackSize(), slot.getMaxStackSize(source));
                        int target = Math.min(getQuickCraftPlaceCount(quickcraftSlots, quickcraftType, source) + already, limit);
                        left -= target - already;
                        slot.setByPlayer(source.copyWithCount(target));
                    }
                }
                source.setCount(left);
                setCarried(source);
            }
            resetQuickCraft();
        } else {
            resetQuickCraft();
        }
    }

    public static int getQuickcraftType(int eventData) { return eventData >> 2 & 3; }

    public static int getQuickcraftHeader(int clickedButton) { return clickedButton & 3; }

    public static boolean isValidQuickcraftType(int dragMode, Player player) {
        return dragMode == QUICKCRAFT_TYPE_CHARITABLE || dragMode == QUICKCRAFT_TYPE_GREEDY
                || dragMode == QUICKCRAFT_TYPE_CLONE && player.hasInfiniteMaterials();
    }

    protected void resetQuickCraft() {
        quickcraftStatus = 0;
        quickcraftSlots.clear();
    }

    public static boolean canItemQuickReplace(Slot slot, ItemStack stack, boolean stackSizeMatters) {
        boolean empty = slot == null || !slot.hasItem();
        if (!empty && ItemStack.isSameItemSameComponents(stack, slot.getItem())) {
            return slot.getItem().getCount() + (stackSizeMatters ? 0 : stack.getCount()) <= stack.getMaxStackSize();
        }
        return empty;
    }

    public static int getQuickCraftPlaceCount(Set<Slot> slots, int type, ItemStack stack) {
        return switch (type) {
            case QUICKCRAFT_TYPE_CHARITABLE -> stack.getCount() / slots.size();
            case QUICKCRAFT_TYPE_GREEDY -> 1;
            case QUICKCRAFT_TYPE_CLONE -> stack.getMaxStackSize();
            default -> stack.getCount();
        };
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    public boolean canDragTo(Slot slot) { return true; }

    /** On the server, anything still on the cursor goes back to the player's inventory when the menu closes. */
    public void removed(Player player) {
        if (!player.level().isClientSide) {
            ItemStack stack = getCarried();
            if (!stack.isEmpty()) {
                dropOrPlaceInInventory(player, stack);
                setCarried(ItemStack.EMPTY);
            }
        }
    }

    private static void dropOrPlaceInInventory(Player player, ItemStack stack) {
        // The game drops the stack when the player was removed other than by changing dimension,
        // or has disconnected, and otherwise puts it back in the inventory; here only isAlive
        // decides.
        if (player.isAlive()) player.getInventory().placeItemBackInInventory(stack);
        else player.drop(stack, false);
    }

    /** On the server, hands every stack of the container back to the player (or drops it). */
    protected void clearContainer(Player player, Container container) {
        if (player.level().isClientSide) return;
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropOrPlaceInInventory(player, container.removeItemNoUpdate(i));
        }
    }

    public void slotsChanged(Container container) { broadcastChanges(); }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) getSlot(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int data) { dataSlots.get(id).set(data); }

    public abstract boolean stillValid(Player player);

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        // First merge into stacks of the same item, then put the rest into the first empty slot that takes it.
        if (stack.isStackable()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int total = here.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(here);
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }

    public void setCarried(ItemStack stack) { this.carried = stack; }

    public ItemStack getCarried() { return carried; }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }
}
