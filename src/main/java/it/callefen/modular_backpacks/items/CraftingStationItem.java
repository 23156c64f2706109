/*
 * Backpack module that renders a 3x3 crafting grid plus a result slot and keeps the nine grid
 * items in the stack's custom data under "Inventory". createInventory rebuilds an item handler
 * from that tag and writes every slot change back through saveInventory; registerCapabilities
 * exposes the same view as the item's item-handler capability. Slot layout, placement rules and
 * slot roles are reported to the backpack through IModuleItem, with index 9 as the result.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CraftingStationItem extends Item implements IModuleItem {
    private final String modelId;

    public CraftingStationItem(Properties properties, String modelId) {
        super(properties.stacksTo(1));
        this.modelId = modelId;
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public int getTotalSlots() {
        return 10; // 9 Griglia + 1 Risultato
    }

    @Override
    public int[] getSlotPosition(int slotIndex) {
        // Grid index maps row-major: index 5 gives row 1, col 2, so it sits two spacings right and
        // one spacing down from the module base position.
        if (slotIndex < 9) {
            // Posizione per la griglia 3x3
            int row = slotIndex / 3;
            int col = slotIndex % 3;
            return new int[]{MODULE_SLOT_BASE_X + col * MODULE_SLOT_SPACING, MODULE_SLOT_BASE_Y + row * MODULE_SLOT_SPACING};
        } else if (slotIndex == 9) {
            // Posizione per lo slot risultato
            return new int[]{-41, 57 + 58};
        }
        // Indices beyond the result slot are placed far off-screen.
        return new int[]{-2000, -2000};
    }

    @Override
    public boolean mayPlaceInSlot(ItemStack backpackStack, int slot, ItemStack stackToInsert) {
        // Blocca l'inserimento nello slot del risultato (indice 9)
        return slot != 9;
    }

    @Override
    public ModuleSlotRole getSlotRole(ItemStack backpackStack, int slot) {
        // Lo slot 9 è quello del risultato
        return slot == 9 ? ModuleSlotRole.RESULT : ModuleSlotRole.NORMAL;
    }

    // --- Logica Inventario ---
    public static ItemStackHandler createInventory(ItemStack stack, RegistryAccess registryAccess) {
        // getTotalSlots counts ten slots, but only the nine grid slots are stored here, so index 9
        // has no backing storage in this handler.
        ItemStackHandler inv = new ItemStackHandler(9) { // Solo 9 slot per la griglia
            @Override
            protected void onContentsChanged(int slot) {
                // Saves on every change, including in the capability view built with
                // the current server's registry access.
                saveInventory(stack, this, registryAccess);
            }
        };

        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing key, or one not holding a compound, leaves the grid empty.
        if (tag.contains("Inventory", Tag.TAG_COMPOUND)) {
            inv.deserializeNBT(registryAccess, tag.getCompound("Inventory"));
        }
        return inv;
    }

    public static void saveInventory(ItemStack stack, ItemStackHandler inv, RegistryAccess registryAccess) {
        // Starts from the current custom data so other keys on the stack survive the write.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put("Inventory", inv.serializeNBT(registryAccess));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // --- Registrazione Capabilities ---
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The lambda builds a new handler from the stack's tag on each query, so every view
        // reflects the latest saved contents.
        event.registerItem(Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(RegistryAccess.EMPTY)),
                ItemRegistry.CRAFTING_STATION.get()
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));

        if (!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, context, tooltip, flag);
            return;
        }
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.crafting_station.1").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.crafting_station.2").withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
