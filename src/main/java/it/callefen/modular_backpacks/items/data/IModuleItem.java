/*
 * Sets the contract for items that act as backpack modules: a model id, a slot count, a
 * three-column slot layout and per-slot roles. mayPlaceInSlot and mayPickupFromSlot derive their
 * answers from getSlotRole.
 */
package it.callefen.modular_backpacks.items.data;

import net.minecraft.world.item.ItemStack;

public interface IModuleItem {

    /**
     * Pixel offset of the first slot and the step between neighbouring slots in the grid.
     */
    int MODULE_SLOT_BASE_X = -59;
    int MODULE_SLOT_BASE_Y = 46;
    int MODULE_SLOT_SPACING = 18;


    String getModelId();


    int getTotalSlots();


    /**
     * Index 5 gives col 2 and row 1, so the position is (-23, 64).
     */
    default int[] getSlotPosition(int index) {

        final int col = index % 3;
        final int row = index / 3;

        return new int[]{
                MODULE_SLOT_BASE_X + col * MODULE_SLOT_SPACING,
                MODULE_SLOT_BASE_Y + row * MODULE_SLOT_SPACING
        };
    }


    default ModuleSlotRole getSlotRole(ItemStack moduleStack, int index) {

        return ModuleSlotRole.NORMAL;
    }


    /**
     * RESULT and DISABLED refuse placement. The switch expression must cover every role, so adding
     * a constant requires a case here.
     */
    default boolean mayPlaceInSlot(ItemStack moduleStack, int index, ItemStack stack) {

        return switch (getSlotRole(moduleStack, index)) {

            case NORMAL, ECHO, SEED, SOIL, BOTTLE, INPUT, COOKING, ARROW, STEW, POTION -> true;
            case RESULT, DISABLED -> false;
        };
    }


    /**
     * Only DISABLED blocks taking items out, so RESULT slots can be emptied but not filled.
     */
    default boolean mayPickupFromSlot(ItemStack moduleStack, int index) {

        return getSlotRole(moduleStack, index) != ModuleSlotRole.DISABLED;
    }
}
