/*
 * Defines a single-stack backpack module that holds only potions, splash potions and lingering
 * potions, one per slot. Its slot count is read from the common config on each call, picking the
 * bag or the pouch setting from the base slot count given at construction. createInventory turns
 * the stack's custom data into an item handler, and every change to that handler is written
 * straight back through saveInventory under the "Inventory" key. registerCapabilities exposes that
 * handler as the item capability for both registered potion items.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.registry.ItemRegistry;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class PotionPouchItem extends Item implements IModuleItem {

    /**
     * Only compared against 9 to choose which config entry supplies the slot count; it is never
     * used as the count itself.
     */
    private final int baseSlots;
    private final String modelId;

    public PotionPouchItem(Properties properties, int slots, String modelId) {
        super(properties.stacksTo(1));
        this.baseSlots = slots;
        this.modelId = modelId;
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public int getTotalSlots() {
        return getConfiguredSlots();
    }

    /**
     * A base of 9 or more reads the bag setting and anything lower reads the pouch setting; for
     * example, a base of 6 reads potionPouchSlots.
     */
    private int getConfiguredSlots() {
        if (baseSlots >= 9) {
            return ModConfig.COMMON.potionBagSlots.get();
        }
        return ModConfig.COMMON.potionPouchSlots.get();
    }

    public static boolean isAllowedPotion(ItemStack stack) {
        return stack.is(Items.POTION)
                || stack.is(Items.SPLASH_POTION)
                || stack.is(Items.LINGERING_POTION);
    }

    @Override
    public ModuleSlotRole getSlotRole(ItemStack moduleStack, int slotIndex) {
        return ModuleSlotRole.POTION;
    }

    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {
        // The cast throws ClassCastException for any stack whose item is not a PotionPouchItem.
        PotionPouchItem item = (PotionPouchItem) stack.getItem();
        int configuredSlots = item.getTotalSlots();

        ItemStackHandler inventory = new ItemStackHandler(configuredSlots) {
            @Override
            protected void onContentsChanged(int slot) {
                // Every slot change rewrites the whole inventory into the stack, so the stack's
                // data stays current without an explicit save call.
                saveInventory(stack, this, lookup);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack insertStack) {
                return isAllowedPotion(insertStack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }
        };

        CompoundTag tag = stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag();

        // Saved contents are first loaded into a temporary handler, which deserializeNBT sizes
        // from the stored data, and are then copied into the handler sized by the current config.
        if (tag.contains("Inventory")) {
            ItemStackHandler oldInventory = new ItemStackHandler();
            oldInventory.deserializeNBT(lookup, tag.getCompound("Inventory"));

            // Only the overlap is copied: if the saved inventory had 9 slots and the config now
            // gives 6, slots 6 to 8 are not carried over, and if the config grows the extra slots
            // start empty.
            int copySlots = Math.min(oldInventory.getSlots(), inventory.getSlots());
            for (int i = 0; i < copySlots; i++) {
                // setStackInSlot fires onContentsChanged, so each copied slot also triggers a
                // save.
                inventory.setStackInSlot(i, oldInventory.getStackInSlot(i).copy());
            }

            // The final save rewrites the stored inventory at the configured size, so later loads
            // see the resized layout.
            saveInventory(stack, inventory, lookup);
        }

        return inventory;
    }

    public static void saveInventory(ItemStack stack, ItemStackHandler inventory, HolderLookup.Provider lookup) {
        CompoundTag tag = stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag();

        tag.put("Inventory", inventory.serializeNBT(lookup));
        // Toggling this flag makes every saved tag differ from the one before it, even when the
        // serialized contents are identical.
        tag.putBoolean("DirtyFlag", !tag.getBoolean("DirtyFlag"));
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));
        if(!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, context, tooltip, flag);
            return;
        }

        // The extra shift lines are chosen by identity with the registered item instances, so only
        // those two items add them.
        if(stack.getItem() == ItemRegistry.POTION_POUCH.get()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.potion_pouch.1").withStyle(ChatFormatting.DARK_GRAY));
        }

        if(stack.getItem() == ItemRegistry.POTION_BAG.get()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.potion_bag.1").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.potion_bag.2").withStyle(ChatFormatting.DARK_GRAY));
        }

        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(Stream.empty());

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, context) -> {
                    // Handlers built here always use the empty lookup, and because
                    // onContentsChanged has no lookup check, they still write their changes back
                    // to the stack.
                    return createInventory(stack, EMPTY_LOOKUP);
                },
                ItemRegistry.POTION_POUCH.get(),
                ItemRegistry.POTION_BAG.get()
        );
    }
}
