/*
 * Defines the quiver module, which splits its slots into a block of suspicious stew slots followed
 * by a block of ammo slots: three of each, or six of each when gilded. Two rule sets decide what
 * may go where. The item handler built by createInventory checks the slot index against
 * getStewSlots, while mayPlaceInSlot goes through getSlotRole. Contents live in the stack's custom
 * data under "Inventory" and are saved on each change when real registries are available.
 * getSlotPosition gives screen offsets for each slot, laid out three per row.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModTags;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

public class QuiverItem extends Item implements IModuleItem {

    /**
     * Decides both the slot counts and which layout getSlotRole and getSlotPosition use.
     */
    private final boolean isGilded;
    private final String modelId;
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(Stream.empty());

    public QuiverItem(Properties properties, boolean isGilded, String modelId) {
        super(properties);
        this.isGilded = isGilded;
        this.modelId = modelId;
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerItem(
                Capabilities.ItemHandler.ITEM,
                (stack, context) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
                ItemRegistry.QUIVER.get(),
                ItemRegistry.GILDED_QUIVER.get()
        );
    }

    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider lookup) {
        QuiverItem item = (QuiverItem) stack.getItem();
        // Sized from getTotalSlots, so 6 slots for a plain quiver and 12 for a gilded one;
        // deserializeNBT below can resize it to the count stored in the tag.
        ItemStackHandler inventory = new ItemStackHandler(item.getTotalSlots()) {
            @Override
            protected void onContentsChanged(int slot) {
                // Handlers built with EMPTY_LOOKUP for the capability, where no server runs, never
                // write back to the stack.
                if(lookup == EMPTY_LOOKUP)
                    return;

                saveInventory(stack, this, lookup);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack itemStack) {
                if (itemStack.getItem() instanceof BackpackItem || itemStack.is(ModTags.Items.BACKPACK_BLACKLIST)) return false;
                // Stew slots come first: on a plain quiver, slots 0 to 2 take only suspicious stew
                // and slots 3 to 5 take arrows or fireworks; a gilded quiver splits at 6 instead.
                if (slot < item.getStewSlots()) {
                    return itemStack.is(Items.SUSPICIOUS_STEW);
                } else {
                    // Any ArrowItem or FireworkRocketItem instance passes here, which is broader
                    // than the firework check in mayPlaceInSlot, since that one matches only the
                    // vanilla rocket item.
                    return itemStack.getItem() instanceof ArrowItem || itemStack.getItem() instanceof FireworkRocketItem;
                }
            }
        };


        CompoundTag tag = getTag(stack);
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(lookup, tag.getCompound("Inventory"));
        }

        return inventory;
    }
    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(
                DataComponents.CUSTOM_DATA,
                CustomData.EMPTY
        ).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void saveInventory(ItemStack stack, ItemStackHandler inventory) {

    }

    public static void saveInventory(ItemStack stack, ItemStackHandler inventory, HolderLookup.Provider lookup) {
        CompoundTag tag = getTag(stack);
        tag.put("Inventory", inventory.serializeNBT(lookup));
        // Flipping the flag makes each saved tag differ from the previous one, even when the
        // contents serialize identically.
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
        tooltip.add(Component.translatable("tooltip.modular_backpacks.quiver.1").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.quiver.2").withStyle(ChatFormatting.DARK_GRAY));

        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    public boolean isGilded() {
        return isGilded;
    }

    public int getStewSlots() {
        // getSlotRole and getSlotPosition hard-code these same counts of 3 and 6, so changing them
        // here also requires changing those methods.
        return isGilded ? 6 : 3;
    }

    public int getAmmoSlots() {
        return isGilded ? 6 : 3;
    }

    @Override
    public int getTotalSlots() {
        return getStewSlots() + getAmmoSlots();
    }

    @Override
    public ModuleSlotRole getSlotRole(ItemStack moduleStack, int slotIndex) {

        // Roles follow the same order as isItemValid: a plain quiver maps 0-2 to STEW, 3-5 to
        // ARROW and everything from 6 up to DISABLED; a gilded one maps 0-5, 6-11 and 12 up the
        // same way.
        if (!isGilded()) {
            if (slotIndex < 3) {
                return ModuleSlotRole.STEW;
            }

            if (slotIndex < 6) {
                return ModuleSlotRole.ARROW;
            }

            return ModuleSlotRole.DISABLED;
        }

        if (slotIndex < 6) {
            return ModuleSlotRole.STEW;
        }

        if (slotIndex < 12) {
            return ModuleSlotRole.ARROW;
        }

        return ModuleSlotRole.DISABLED;
    }

    @Override
    public boolean mayPlaceInSlot(ItemStack moduleStack, int slotIndex, ItemStack stack) {
        // Empty stacks are refused before the role lookup, so a request to place nothing always
        // fails.
        if (stack.isEmpty()) {
            return false;
        }

        // Anti-backpack rule
        if (stack.getItem() instanceof BackpackItem || stack.getItem() instanceof IModuleItem) {
            return false;
        }

        // Only STEW, ARROW and DISABLED come out of getSlotRole here; DISABLED falls to the
        // default branch and refuses everything.
        return switch (getSlotRole(moduleStack, slotIndex)) {
            case STEW -> stack.is(Items.SUSPICIOUS_STEW);
            case ARROW -> stack.getItem() instanceof ArrowItem || stack.is(Items.FIREWORK_ROCKET);
            case POTION -> PotionPouchItem.isAllowedPotion(stack);
            case NORMAL, ECHO -> true;
            default -> false;
        };
    }

    @Override
    public int[] getSlotPosition(int slotIndex) {
        // Columns and rows are each spaced 18 apart.
        final int x0 = -59;
        final int x1 = -41;
        final int x2 = -23;
        final int y0 = 46;
        final int y1 = 64;
        final int y2 = 82;
        final int y3 = 100;
        final int BUFFER = 3;

        // IMPORTANTE: Se è NON ingentilita, compattiamo i vani 3,4,5 in alto.
        if (!isGilded()) {
            if (slotIndex < 3) {
                // STRAMEZZO (Slot 0-2) -> 1 Riga
                int x = (slotIndex == 0) ? x0 : (slotIndex == 1) ? x1 : x2;
                return new int[]{x, y0};
            }
            if (slotIndex < 6) {
                // FRECCE (Slot 3-5)
                // Diventano l'equivalente visivo della seconda riga
                int i = slotIndex - 3;
                // Example: slot 4 gives i = 1, so its position is (-41, 67), which puts the ammo
                // row 21 below the stew row.
                int x = (i == 0) ? x0 : (i == 1) ? x1 : x2;
                return new int[]{x, y0 + 21};
            }
        } else {
            // PARALLELOGRAMMA COMPLETO (GILDED) -> 4 Righe
            if (slotIndex < 6) {
                // STRAMEZZO (Slot 0-5)
                int i = slotIndex;
                // Slots fill three per row by i % 3; for example, slot 4 lands at (-41, 64) in the
                // second stew row.
                int x = (i % 3 == 0) ? x0 : (i % 3 == 1) ? x1 : x2;
                int y = (i < 3) ? y0 : y1;
                return new int[]{x, y};
            }
            if (slotIndex < 12) {
                // FRECCE (Slot 6-11)
                int i = slotIndex - 6;
                int x = (i % 3 == 0) ? x0 : (i % 3 == 1) ? x1 : x2;
                // Ammo rows use fixed y values of 85 and 103, so slot 7 (i = 1) is at (-41, 85),
                // 21 below the last stew row.
                int y = (i < 3) ? 85 : 103;
                return new int[]{x, y};
            }
        }

        // Every index that getSlotRole marks DISABLED reaches this line, such as 6 on a plain
        // quiver or 12 on a gilded one.
        return new int[]{-2000, -2000}; // Fuori dallo schermo
    }
}
