/*
 * Defines a single-stack module item whose inventory accepts any mix of items except backpacks and
 * blacklisted ones. Like the sack, its contents live under "Inventory" in the stack's custom data.
 * registerCapabilities exposes them through createInventory, which builds a new handler on each
 * query. Changes are written back via saveInventory only when a real registry lookup was supplied.
 * Every slot reports the NORMAL role.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ToolboxItem extends Item implements IModuleItem {

    /**
     * An empty provider compared by identity in onContentsChanged. Handlers built with it do not
     * persist their changes.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(java.util.stream.Stream.empty());

    /**
     * The count reported by getTotalSlots, fixed at construction.
     */
    private final int slots;
    private final String modelId;

    public ToolboxItem(Properties properties, int slots, String modelId) {

        // stacksTo(1) overrides any stack size in the given properties, so each toolbox stack
        // carries its own stored inventory.
        super(properties.stacksTo(1));
        this.slots = slots;
        this.modelId = modelId;
    }


    @Override
    public String getModelId() {

        return modelId;
    }


    @Override
    public int getTotalSlots() {

        return slots;
    }


    /**
     * Returns NORMAL for every index, so placing and taking items are allowed in all slots.
     */
    @Override
    public ModuleSlotRole getSlotRole(ItemStack moduleStack, int index) {

        return ModuleSlotRole.NORMAL;
    }


    public static void registerCapabilities(RegisterCapabilitiesEvent event) {

        // Capability handlers use the server registry lookup, so changes made through them are
        // written back to the stack. Without a running server they fall back to EMPTY_LOOKUP.
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, context) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
                ItemRegistry.TOOLBOX.get()
        );
    }


    /**
     * The handler keeps this stack and lookup so that later changes can be saved onto the same
     * stack.
     */
    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {

        // The handler starts with nine slots, independent of the slots field.
        ItemStackHandler inventory = new ItemStackHandler(9) {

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

                // There is no single-kind rule here: any item passes unless it is a backpack or
                // carries the blacklist tag.
                return !(insertedStack.getItem() instanceof BackpackItem)
                        && !insertedStack.is(ModTags.Items.BACKPACK_BLACKLIST);
            }
        };


        // copyTag returns a copy, so reading does not alter the stack. A missing "Inventory" key
        // leaves all slots empty.
        CompoundTag tag = stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY
        ).copyTag();

        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(lookup, tag.getCompound("Inventory"));
        }

        return inventory;
    }


    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {

        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module")
                .withStyle(ChatFormatting.GRAY));

        // Holding shift adds the right-click, module-selection and toolbox description lines.
        // Without it, only the module line and the hint appear.
        if (!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift")
                    .withStyle(ChatFormatting.DARK_GRAY));

            super.appendHoverText(stack, context, tooltip, flag);

            return;
        }

        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_moduleselection")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.toolbox1.1")
                .withStyle(ChatFormatting.DARK_GRAY));

        super.appendHoverText(stack, context, tooltip, flag);
    }


    /**
     * Keeps any other custom-data keys, replaces "Inventory", and flips DirtyFlag so the stored
     * tag changes on each save even when the contents are identical.
     */
    public static void saveInventory(ItemStack stack, ItemStackHandler handler, HolderLookup.Provider lookup) {

        CompoundTag tag = stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY
        ).copyTag();

        tag.put("Inventory", handler.serializeNBT(lookup));
        final boolean dirtyFlag = tag.getBoolean("DirtyFlag");
        tag.putBoolean("DirtyFlag",!dirtyFlag);

        stack.set(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(tag)
        );
    }
}
