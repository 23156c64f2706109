/*
 * Defines a module item whose inventory holds only one kind of item at a time, stored as an
 * "Inventory" compound inside the stack's custom data. registerCapabilities exposes that inventory
 * as an item-handler capability for both sack items. Each query builds a fresh ItemStackHandler
 * through createInventory, which reads the stored contents and, when given a real registry lookup,
 * writes every change back through saveInventory. The phantom flag picks which config value sets
 * the slot count, and slots are laid out in a three-column grid.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModTags;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SackItem extends Item implements IModuleItem {

    /**
     * Selects between the phantomSackSlots and sackSlots config values in getTotalSlots.
     */
    private final boolean isPhantom;
    private final String modelId;

    /**
     * A provider with no registries that serves as a sentinel: onContentsChanged compares the
     * lookup to it by identity, and handlers built with it never save.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(java.util.stream.Stream.empty());

    public SackItem(Properties properties, boolean isPhantom, String modelId) {
        super(properties);
        this.isPhantom = isPhantom;
        this.modelId = modelId;
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {

        // Handlers given out through the capability use the server's registry access, so changes
        // made through them are persisted to the stack. Without a running server they use
        // EMPTY_LOOKUP and are not persisted.
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, context) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
                ItemRegistry.SACK.get(),
                ItemRegistry.PHANTOM_STITCH_SACK.get()
        );
    }


    /**
     * The stack's item must be a SackItem, or the cast throws ClassCastException. The returned
     * handler keeps a reference to this stack and lookup so it can save changes to the stack
     * later.
     */
    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {
        SackItem sackItem = (SackItem) stack.getItem();

        // The size is read from config when the handler is built, so a config change only affects
        // handlers created afterwards.
        ItemStackHandler inventory = new ItemStackHandler(sackItem.getTotalSlots()) {

            @Override
            protected void onContentsChanged(int slot) {
                // Inventories built without a real lookup are not written back to the stack
                if (lookup == EMPTY_LOOKUP) {
                    return;
                }
                saveInventory(stack, this, lookup);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack insertedStack) {


                // Backpacks and blacklisted items are refused in every slot, before the
                // single-kind check runs.
                if (insertedStack.getItem() instanceof BackpackItem || insertedStack.is(ModTags.Items.BACKPACK_BLACKLIST)) {
                    return false;
                }

                // The first non-empty slot decides what may enter any slot. For example, with slot
                // 0 empty and slot 2 holding wheat, only wheat is accepted anywhere. The target
                // slot itself is not skipped, so a lone stack still limits its own slot.
                ItemStack existing = ItemStack.EMPTY;
                for (int i = 0; i < getSlots(); i++) {
                    if (!getStackInSlot(i).isEmpty()) {
                        existing = getStackInSlot(i);
                        break;
                    }
                }

                if (existing.isEmpty()) {
                    return true;
                }

                return existing.is(insertedStack.getItem());
            }
        };


        // Because copyTag returns a copy, reading here leaves the stack's component unchanged.
        CompoundTag tag = getTag(stack);

        // A stack with no "Inventory" key yields a handler with every slot empty.
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(lookup, tag.getCompound("Inventory"));
        }

        return inventory;
    }


    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag();
    }


    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                CustomData.of(tag)
        );
    }


    public static void saveInventory(ItemStack stack, ItemStackHandler handler) {}


    /**
     * Reads a copy of the current custom data, replaces only the "Inventory" entry and writes the
     * whole tag back, so other keys on the stack are kept.
     */
    public static void saveInventory(ItemStack stack, ItemStackHandler handler, HolderLookup.Provider lookup) {

        CompoundTag tag = getTag(stack);
        tag.put("Inventory", handler.serializeNBT(lookup));
        // DirtyFlag flips on each save, from false to true and back. The stored tag therefore
        // differs from the previous one even when the serialized inventory is identical.
        final boolean dirtyFlag = tag.getBoolean("DirtyFlag");
        tag.putBoolean("DirtyFlag",!dirtyFlag);

        saveTag(stack, tag);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {

        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module")
                .withStyle(ChatFormatting.GRAY));

        // Without shift, only the module line and the hold-shift hint are shown before the base
        // tooltip.
        if (!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift")
                    .withStyle(ChatFormatting.DARK_GRAY));

            super.appendHoverText(stack, context, tooltip, flag);

            return;
        }

        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.sack.1")
                .withStyle(ChatFormatting.DARK_GRAY));

        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public String getModelId() {

        return modelId;
    }


    @Override
    public int getTotalSlots() {

        // Both values come from the common config and are read on each call.
        return isPhantom ? ModConfig.COMMON.phantomSackSlots.get() : ModConfig.COMMON.sackSlots.get();
    }

    @Override
    public int[] getSlotPosition(int index) {

        // Index 4 gives col 1 and row 1, so the position is (-59 + 18, 46 + 18) = (-41, 64).
        final int col = index % 3;
        final int row = index / 3;

        return new int[]{
                MODULE_SLOT_BASE_X + col * MODULE_SLOT_SPACING,
                MODULE_SLOT_BASE_Y + row * MODULE_SLOT_SPACING
        };
    }


    public boolean isPhantom() {

        return isPhantom;
    }
}
