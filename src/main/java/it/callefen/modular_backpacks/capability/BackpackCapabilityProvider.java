/*
 * Builds item handlers over the custom data of a backpack stack. Slots 0 to 3 hold modules, and
 * the slots from 4 onward hold storage sized by the baseBackpackSlots config. createHandlerFor
 * reads the saved Inventory tag. When the saved size differs from the current layout,
 * loadInventorySafely remaps each saved slot and sends items that no longer fit to the PackedItems
 * list through insertPackedEntrySafely. The handler writes every change back into custom data,
 * unless it is still loading or was built without autoSave, and its validity rules call the static
 * item checks further down.
 */
package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ModTags;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Builds and manages the inventory handler used by a backpack item stack.
 *
 * <p>Items that no longer fit after the storage size changes are moved into
 * the PackedItems list.</p>
 */
public class BackpackCapabilityProvider {

    /**
     * Module slots are 0 to 3 inclusive and storage starts right after them at 4; with
     * baseBackpackSlots at 27, storage covers 4 to 30 and the handler has 31 slots.
     */
    private static final int MODULE_SLOT_START = 0;
    private static final int MODULE_SLOT_END = 3;
    private static final int NORMAL_STORAGE_START = 4;
    /**
     * Each PackedItems entry keeps a one-item template under Stack and the real amount under
     * StoredCount, so one entry can count past the item's max stack size.
     */
    private static final String PACKED_ITEMS_KEY = "PackedItems";
    private static final String PACKED_ENTRY_STACK_KEY = "Stack";
    private static final String PACKED_ENTRY_COUNT_KEY = "StoredCount";

    /**
     * Builds a handler from the built-in registries with autoSave off, so edits made through it
     * are not written back to the stack; the Void parameter is never read.
     */
    public static IItemHandler create(ItemStack backpackStack, Void unused) {
        return createHandlerFor(backpackStack, RegistryAccess.fromRegistryOfRegistries(net.minecraft.core.registries.BuiltInRegistries.REGISTRY), false);
    }

    public static ItemStackHandler createHandlerFor(ItemStack backpackStack, RegistryAccess registryAccess) {
        return createHandlerFor(backpackStack, registryAccess, true);
    }

    /**
     * loading is a one-element array so that createHandlerFor can switch the flag after
     * construction and the anonymous class sees the new value; a handler and any resized copy made
     * during the same load share it.
     */
    private static ItemStackHandler createHandler(ItemStack backpackStack, int slots, boolean[] loading, RegistryAccess registryAccess, boolean autoSave) {
        return new ItemStackHandler(slots) {
            @Override
            protected void onContentsChanged(int slot) {
                // While loading, the slot writes made by deserializing or remapping must not
                // rewrite the Inventory tag that is still being read.
                if (loading[0]) {
                    return;
                }

                if (!autoSave) {
                    return;
                }

                // The tag is a copy, so it has to be stored again through setCustomData before the
                // change reaches the stack.
                CompoundTag tag = getOrCreateCustomData(backpackStack);
                tag.put("Inventory", this.serializeNBT(registryAccess));
                tag.putBoolean("DirtyFlag", true);
                tag.putBoolean("SyncFlag", true);
                setCustomData(backpackStack, tag);
            }

            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                // Empty stacks and any backpack are refused in every slot, so a backpack can never
                // hold another backpack.
                if (stack.isEmpty()) {
                    return false;
                }

                if (stack.getItem() instanceof BackpackItem) {
                    return false;
                }

                // Module slots take only module-like items, while storage slots take anything
                // outside the blacklist tag.
                if (slot >= MODULE_SLOT_START && slot <= MODULE_SLOT_END) {
                    return stack.getItem() instanceof IModuleItem ||
                            BackpackCapabilityProvider.isAllowedElytraForSlot(stack) ||
                            BackpackCapabilityProvider.isCreateGoggles(stack) ||
                            BackpackCapabilityProvider.canInsertCreateBacktank(this, slot, stack) ||
                            BackpackCapabilityProvider.isVanillaVisualModule(stack);
                }

                return !stack.is(ModTags.Items.BACKPACK_BLACKLIST);
            }

            @Override
            public int getSlotLimit(int slot) {
                // A module slot holds at most one item, so inserting a stack of two into slot 0
                // leaves one behind.
                if (slot >= MODULE_SLOT_START && slot <= MODULE_SLOT_END) {
                    return 1;
                }

                return super.getSlotLimit(slot);
            }

            @Override
            public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }

                // Returning the stack unchanged tells the caller that nothing was inserted.
                if (!isItemValid(slot, stack)) {
                    return stack;
                }

                // Module slots skip the packing check below, so modules can still be fitted when
                // the backpack has packing.
                if (slot >= MODULE_SLOT_START && slot <= MODULE_SLOT_END) {
                    return super.insertItem(slot, stack, simulate);
                }

                // Guards slots past the current storage end, which exist when the configured slot
                // count shrank after this handler was sized.
                if (!BackpackCapabilityProvider.isNormalStorageSlot(slot)) {
                    return stack;
                }

                // With packing, storage slots accept nothing through insertion and the whole stack
                // is returned.
                if (BackpackItem.hasPacking(backpackStack)) {
                    return stack;
                }

                return super.insertItem(slot, stack, simulate);
            }
        };
    }

    /**
     * Serializes the handler inventory and carries over components from the previously
     * saved inventory that the fresh snapshot lacks for the same item in the same slot, when
     * this game cannot read them (loading dropped them). A component it can read and the
     * snapshot lacks was removed, by a repair or a swap for a plainer item, and stays removed.
     */
    public static CompoundTag serializeInventorySafely(ItemStack backpackStack,
                                                       ItemStackHandler inventory,
                                                       RegistryAccess registryAccess) {
        // The fresh snapshot is the result; the old save only supplies components that are missing
        // and unreadable.
        CompoundTag freshInventory = inventory.serializeNBT(registryAccess);

        CompoundTag backpackTag = getOrCreateCustomData(backpackStack);
        // Tag type 10 is a compound; with no earlier save there is nothing to carry over.
        if (!backpackTag.contains("Inventory", 10)) {
            return freshInventory;
        }

        CompoundTag oldInventory = backpackTag.getCompound("Inventory");
        // Tag type 9 is a list; if either side lacks Items, the fresh snapshot is returned
        // unchanged.
        if (!oldInventory.contains("Items", 9) || !freshInventory.contains("Items", 9)) {
            return freshInventory;
        }

        ListTag oldItems = oldInventory.getList("Items", 10);
        ListTag freshItems = freshInventory.getList("Items", 10);

        for (int i = 0; i < freshItems.size(); i++) {
            CompoundTag freshItem = freshItems.getCompound(i);
            // Slot may be saved as a byte (type 1) or an int (type 3); entries with neither are
            // left as they are.
            if (!freshItem.contains("Slot", 1) && !freshItem.contains("Slot", 3)) {
                continue;
            }

            int slot = freshItem.getByte("Slot");
            CompoundTag oldItem = findOldItemBySlot(oldItems, slot);
            // Components are carried over only when the old save had the same item id in the same
            // slot and that old entry had components.
            if (oldItem == null || !sameSavedItem(oldItem, freshItem) || !oldItem.contains("components", 10)) {
                continue;
            }

            CompoundTag oldComponents = oldItem.getCompound("components");
            if (!freshItem.contains("components", 10)) {
                // With no fresh components, all the old ones are copied and then the readable keys
                // are stripped, so only the unreadable ones remain; for example, old keys
                // minecraft:damage and an unknown othermod:charge leave just othermod:charge.
                freshItem.put("components", oldComponents.copy());
                freshItem.getCompound("components").getAllKeys().removeIf(BackpackCapabilityProvider::isReadableComponent);
            } else {
                CompoundTag freshComponents = freshItem.getCompound("components");
                // Keys already present in the fresh snapshot win. Only unreadable keys it lacks
                // are copied from the old save.
                for (String key : oldComponents.getAllKeys()) {
                    // The copper tank fluid is never taken from the old save; the fresh state is kept.
                    if ("modular_backpacks:copper_tank_fluid".equals(key) || freshComponents.contains(key) || isReadableComponent(key)) {
                        continue;
                    }
                    freshComponents.put(key, oldComponents.get(key).copy());
                }
                freshItem.put("components", freshComponents);
            }

            // Writes the edited entry back into the list at the same index.
            freshItems.set(i, freshItem);
        }

        freshInventory.put("Items", freshItems);
        return freshInventory;
    }

    /**
     * Returns the first old entry whose Slot equals the given slot, or null when none does.
     */
    private static CompoundTag findOldItemBySlot(ListTag oldItems, int slot) {
        for (int i = 0; i < oldItems.size(); i++) {
            CompoundTag oldItem = oldItems.getCompound(i);
            if ((!oldItem.contains("Slot", 1) && !oldItem.contains("Slot", 3)) || oldItem.getByte("Slot") != slot) {
                continue;
            }
            return oldItem;
        }
        return null;
    }

    /**
     * A saved component key ("!" marks a removed one) whose type this game knows, so loading
     * reads it back.
     */
    private static boolean isReadableComponent(String key) {
        // A key that does not parse as an id counts as unreadable, so it gets carried over.
        ResourceLocation id = ResourceLocation.tryParse(key.startsWith("!") ? key.substring(1) : key);
        return id != null && BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(id);
    }

    private static boolean sameSavedItem(CompoundTag oldItem, CompoundTag freshItem) {
        // Type 8 is a string; an entry missing its id never matches.
        if (!oldItem.contains("id", 8) || !freshItem.contains("id", 8)) {
            return false;
        }
        return oldItem.getString("id").equals(freshItem.getString("id"));
    }

    public static ItemStackHandler createHandlerFor(ItemStack backpackStack, RegistryAccess registryAccess, boolean autoSave) {
        // Starts in the loading state so the slot writes below do not trigger saves.
        final boolean[] loading = {true};

        ItemStackHandler handler = createHandler(backpackStack, getTotalSlots(), loading, registryAccess, autoSave);

        // Without registries the saved items cannot be parsed, so the handler is returned empty.
        if (registryAccess == RegistryAccess.EMPTY) {
            loading[0] = false;
            return handler;
        }

        CompoundTag tag = getOrCreateCustomData(backpackStack);
        if (tag.contains("Inventory", 10)) {
            CompoundTag inventoryTag = tag.getCompound("Inventory");
            // A saved Size equal to the current slot count loads directly, and any other size goes
            // through per-slot remapping.
            if (inventoryTag.getInt("Size") == handler.getSlots()) {
                handler.deserializeNBT(registryAccess, inventoryTag);
            } else {
                // Example: a save with Size 44 (40 storage slots) loaded under a 27-slot config
                // keeps slots 0 to 30 and packs the items from slots 31 to 43.
                loadInventorySafely(backpackStack, inventoryTag, handler, registryAccess);
                // Returns the same handler unless the configured slot count no longer matches its
                // size.
                handler = resizeHandlerIfNeeded(backpackStack, handler, loading, registryAccess, autoSave);
                // The remapped inventory is saved at the new size.
                tag = getOrCreateCustomData(backpackStack);
                // The tag is read again because packing has already rewritten custom data, and
                // this save happens even when autoSave is off.
                tag.put("Inventory", handler.serializeNBT(registryAccess));
                setCustomData(backpackStack, tag);
            }
        }

        // From here on, content changes start saving.
        loading[0] = false;
        return handler;
    }

    public static boolean hasPacking(ItemStack backpackStack) {
        if (backpackStack.isEmpty()) {
            return false;
        }

        // Reads the enchantments component, defaulting to none, and reports whether any entry is
        // the PACKING enchantment.
        ItemEnchantments enchantments = backpackStack.getOrDefault(
                net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        return enchantments.keySet().stream().anyMatch(holder -> holder.is(EnchantmentRegistry.PACKING));
    }

    private static int getNormalStorageCount() {
        // Read from the config on every call, so handlers built after a config change use the new
        // size.
        return ModConfig.COMMON.baseBackpackSlots.get();
    }

    private static int getNormalStorageEnd() {
        // This is the last storage index, inclusive: 4 + 27 - 1 = 30 with 27 storage slots.
        return NORMAL_STORAGE_START + getNormalStorageCount() - 1;
    }

    private static int getTotalSlots() {
        return getNormalStorageEnd() + 1;
    }

    private static boolean isNormalStorageSlot(int slot) {
        return slot >= NORMAL_STORAGE_START && slot <= getNormalStorageEnd();
    }

    private static void loadInventorySafely(ItemStack backpackStack, CompoundTag inventoryTag, ItemStackHandler targetHandler, RegistryAccess registryAccess) {
        // Saved entries are placed into targetHandler one at a time, and anything that cannot be
        // placed goes to PackedItems.
        if (!inventoryTag.contains("Items", 9)) {
            return;
        }

        ListTag items = inventoryTag.getList("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag itemTag = items.getCompound(i);
            // Only Slot values saved as an int are read here.
            if (!itemTag.contains("Slot", 3)) {
                continue;
            }

            int oldSlot = itemTag.getInt("Slot");
            // Entries that parse to an empty stack are skipped.
            ItemStack stack = ItemStack.parseOptional(registryAccess, itemTag);
            if (stack.isEmpty()) {
                continue;
            }

            int newSlot = remapOldSlot(oldSlot);
            // A slot with no place in the current layout sends the whole stack to PackedItems.
            if (newSlot < 0 || newSlot >= targetHandler.getSlots()) {
                insertPackedEntrySafely(backpackStack, stack, registryAccess);
                continue;
            }

            ItemStack existing = targetHandler.getStackInSlot(newSlot);
            if (existing.isEmpty()) {
                targetHandler.setStackInSlot(newSlot, stack);
                continue;
            }

            // For the same item and components with room left, the slot is filled up to the max
            // stack size and the rest is packed; 50 more onto a stack of 40 with a max of 64 moves
            // 24 and packs 26.
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                ItemStack merged = existing.copy();
                int move = Math.min(stack.getCount(), merged.getMaxStackSize() - merged.getCount());
                if (move > 0) {
                    merged.grow(move);
                    stack.shrink(move);
                    targetHandler.setStackInSlot(newSlot, merged);
                }
                if (!stack.isEmpty()) {
                    insertPackedEntrySafely(backpackStack, stack, registryAccess);
                }
                continue;
            }

            // When a different item already sits in the slot, the newcomer is packed.
            insertPackedEntrySafely(backpackStack, stack, registryAccess);
        }
    }

    private static int remapOldSlot(int oldSlot) {
        // Module slots keep their index, and a storage slot keeps its index while it is within the
        // configured count; anything else, negative slots included, maps to -1.
        if (oldSlot >= MODULE_SLOT_START && oldSlot <= MODULE_SLOT_END) {
            return oldSlot;
        }

        if (oldSlot >= NORMAL_STORAGE_START) {
            int offset = oldSlot - NORMAL_STORAGE_START;
            if (offset < getNormalStorageCount()) {
                return NORMAL_STORAGE_START + offset;
            }
        }

        return -1;
    }

    private static ItemStackHandler resizeHandlerIfNeeded(ItemStack backpackStack, ItemStackHandler oldHandler, boolean[] loading, RegistryAccess registryAccess, boolean autoSave) {
        // Copies slots from 0 up to the smaller of the two sizes into a fresh handler that shares
        // the same loading flag; slots past the new size are not copied.
        int expectedSlots = getTotalSlots();
        if (oldHandler.getSlots() == expectedSlots) {
            return oldHandler;
        }

        ItemStackHandler resized = createHandler(backpackStack, expectedSlots, loading, registryAccess, autoSave);
        int copySlots = Math.min(oldHandler.getSlots(), resized.getSlots());

        for (int i = 0; i < copySlots; i++) {
            resized.setStackInSlot(i, oldHandler.getStackInSlot(i).copy());
        }

        return resized;
    }

    private static void insertPackedEntrySafely(ItemStack backpackStack, ItemStack stack, RegistryAccess registryAccess) {
        if (stack.isEmpty()) {
            return;
        }

        CompoundTag tag = getOrCreateCustomData(backpackStack);
        // getList returns an empty list when PackedItems is absent, so the first call starts a new
        // list.
        ListTag packedItems = tag.getList(PACKED_ITEMS_KEY, 10);

        for (int i = 0; i < packedItems.size(); i++) {
            CompoundTag entryTag = packedItems.getCompound(i);
            if (!entryTag.contains(PACKED_ENTRY_STACK_KEY, 10)) {
                continue;
            }

            // Each entry's template is parsed and compared by item and components, and a match
            // adds to its count, so packing 30 onto an entry holding 100 leaves 130.
            ItemStack existing = ItemStack.parseOptional(registryAccess, entryTag.getCompound(PACKED_ENTRY_STACK_KEY));
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int count = entryTag.getInt(PACKED_ENTRY_COUNT_KEY);
                entryTag.putInt(PACKED_ENTRY_COUNT_KEY, count + stack.getCount());
                packedItems.set(i, entryTag);
                tag.put(PACKED_ITEMS_KEY, packedItems);
                setCustomData(backpackStack, tag);
                // The stack is always emptied, whether merged or added, so callers must not reuse
                // it.
                stack.setCount(0);
                return;
            }
        }

        CompoundTag entryTag = new CompoundTag();
        // A new entry stores a one-count template plus the full count.
        ItemStack base = stack.copy();
        base.setCount(1);
        entryTag.put(PACKED_ENTRY_STACK_KEY, base.save(registryAccess, new CompoundTag()));
        entryTag.putInt(PACKED_ENTRY_COUNT_KEY, stack.getCount());
        packedItems.add(entryTag);
        tag.put(PACKED_ITEMS_KEY, packedItems);
        setCustomData(backpackStack, tag);
        stack.setCount(0);
    }

    public static boolean isAllowedElytraForSlot(ItemStack stack) {
        // When the config disables elytra modules, no elytra is accepted; otherwise any
        // ElytraItem, or any item whose registry path contains elytra, passes.
        if (!ModConfig.COMMON.enableElytraModules.get()) {
            return false;
        }

        if (stack.isEmpty()) {
            return false;
        }

        if (stack.getItem() instanceof ElytraItem) {
            return true;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id.getPath().toLowerCase();
        return path.contains("elytra");
    }

    private static boolean isCreateGoggles(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Matches two fixed item ids by namespace and path.
        return (id.getNamespace().equals("create") && id.getPath().equals("goggles"))
                || (id.getNamespace().equals("aeronautics") && id.getPath().equals("aviators_goggles"));
    }

    private static boolean isCreateBacktank(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("create") &&
                (id.getPath().equals("copper_backtank") || id.getPath().equals("netherite_backtank"));
    }

    /**
     * Controls how many Create Backtanks can sit in the module slots of a backpack.
     *
     * The limit is configurable; the target slot itself is not counted.
     */
    private static boolean canInsertCreateBacktank(ItemStackHandler handler, int slot, ItemStack stack) {
        // Example with a limit of 1: a backtank in slot 0 blocks another in slot 2, but putting
        // one back into slot 0 counts zero others and is allowed.
        if (!isCreateBacktank(stack)) return false;

        int maxAllowed = ModConfig.COMMON.maxBacktanksInBackpack.get();
        // A limit of zero or less refuses every backtank.
        if (maxAllowed <= 0) return false;

        int count = 0;
        for (int i = 0; i <= MODULE_SLOT_END; i++) {
            if (i == slot) continue;
            ItemStack existing = handler.getStackInSlot(i);
            if (isCreateBacktank(existing)) {
                count++;
            }
        }

        return count < maxAllowed;
    }

    private static boolean isVanillaVisualModule(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Besides these four items, it accepts whatever isCobblemonPokedex matches: any item in
        // that namespace whose path contains pokedex.
        return stack.is(Items.JUKEBOX)
                || stack.is(Items.SPYGLASS)
                || stack.is(Items.LANTERN)
                || stack.is(Items.SOUL_LANTERN)
                || isCobblemonPokedex(stack);
    }

    public static boolean isCobblemonPokedex(ItemStack stack) {
        // Null and empty stacks fail before the registry lookup.
        if (stack == null || stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("cobblemon") && id.getPath().contains("pokedex");
    }

    private static CompoundTag getOrCreateCustomData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy of the stored tag, or a new empty one; changes reach the stack only
        // through setCustomData.
        return customData != null ? customData.copyTag() : new CompoundTag();
    }

    private static void setCustomData(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

}
