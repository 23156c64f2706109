/*
 * Defines the general-purpose pouch module, whose three registered variants share one class and
 * differ by the slot count passed at construction. That count only selects a config entry, and the
 * entry sets the size of the item handler built from the stack's custom data. The handler accepts
 * anything not on the storage blacklist. When built with real registries it saves each change back
 * under the "Inventory" key; built with EMPTY_LOOKUP it keeps changes in memory only.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.utils.BackpackStorageBlacklist;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class PouchItem extends Item implements IModuleItem {

    /**
     * Compared against 12 and 18 to choose a config entry; it is never used directly as a size.
     */
    private final int slots;
    private final String modelId;

    public PouchItem(Properties properties, int slots, String modelId) {
        super(properties);
        this.slots = slots;
        this.modelId = modelId;
    }

    /**
     * Capability handlers are built with the running server's registries so their changes are
     * written back; without a server they fall back to EMPTY_LOOKUP, which turns off write-back
     * in onContentsChanged.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, context) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
                ItemRegistry.POUCH.get(),
                ItemRegistry.LATCHED_POUCH.get(),
                ItemRegistry.STUDDED_POUCH.get()
        );
    }


    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {
        PouchItem item = (PouchItem) stack.getItem();

        ItemStackHandler inventory = new ItemStackHandler(item.getConfiguredSlots()) {
            @Override
            protected void onContentsChanged(int slot) {

                if (lookup == EMPTY_LOOKUP) {
                    return;
                }

                PouchItem.saveInventory(stack, this, lookup);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return !BackpackStorageBlacklist.isBlacklisted(stack);
            }
        };

        CompoundTag tag = getTag(stack);
        if (tag.contains("Inventory")) {
            // deserializeNBT can resize the handler to the slot count stored in the tag, so a
            // pouch with saved contents may keep its saved size instead of the configured one.
            inventory.deserializeNBT(lookup, tag.getCompound("Inventory"));
        }

        return inventory;
    }

    private static CompoundTag getTag(ItemStack stack) {
        // copyTag returns a copy, so callers can edit the result without touching the component
        // still on the stack.
        return stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        // Replacing the component, rather than editing the copied tag, is what makes the change
        // visible on the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Deprecated
    public static void saveInventory(ItemStack stack, ItemStackHandler inventory) {

    }


    public static void saveInventory(ItemStack stack, ItemStackHandler inventory, HolderLookup.Provider lookup) {
        CompoundTag tag = getTag(stack);
        tag.put("Inventory", inventory.serializeNBT(lookup));
        // Flipping the flag guarantees the new tag differs from the stored one, even when the
        // contents serialize the same.
        tag.putBoolean("DirtyFlag", !tag.getBoolean("DirtyFlag"));
        saveTag(stack, tag);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));
        if(!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, context, tooltip, flag);
            return;
        }

        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.pouch.1").withStyle(ChatFormatting.DARK_GRAY));

        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    /**
     * onContentsChanged checks identity with this instance, not its contents, to decide whether to
     * skip saving.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP =
            HolderLookup.Provider.create(Stream.empty());

    private int getConfiguredSlots() {
        // Thresholds are checked from the largest down: a count of 18 or more reads the studded
        // setting, 12 to 17 the latched setting, and anything lower the basic pouch setting; for
        // example, 12 reads latchedPouchSlots.
        if (slots >= 18) {
            return ModConfig.COMMON.studdedPouchSlots.get();
        }

        if (slots >= 12) {
            return ModConfig.COMMON.latchedPouchSlots.get();
        }

        return ModConfig.COMMON.pouchSlots.get();
    }

    @Override
    public int getTotalSlots() {
        return getConfiguredSlots();
    }

}
