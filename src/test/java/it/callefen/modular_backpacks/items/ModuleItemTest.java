/*
 * Checks that a module's per-slot roles decide what may be placed in or taken from its slots,
 * using a small module subclass declared here.
 */
package it.callefen.modular_backpacks.items;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.items.data.ModuleSlotRole;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ModuleItemTest {
    /** A module another mod could add: slot 0 is a result slot, slot 1 is disabled. */
    static class ResultModule extends ModuleItem {
        ResultModule() {
            super(new Item.Properties(), "test", 3);
        }

        @Override
        public ModuleSlotRole getSlotRole(ItemStack moduleStack, int index) {
            // Slot 0 is RESULT, slot 1 is DISABLED, and every other slot is NORMAL.
            return index == 0 ? ModuleSlotRole.RESULT : index == 1 ? ModuleSlotRole.DISABLED : ModuleSlotRole.NORMAL;
        }
    }

    @Test
    void slotRolesDecidePlacingAndTaking() {
        ResultModule module = new ResultModule();
        ItemStack self = new ItemStack(module);
        ItemStack dirt = new ItemStack(Items.DIRT);

        assertEquals(1, self.getMaxStackSize(), "a module never stacks");
        // Nothing may be placed in a result slot or a disabled slot; slot 2 is NORMAL and accepts
        // dirt.
        assertFalse(module.mayPlaceInSlot(self, 0, dirt));
        assertFalse(module.mayPlaceInSlot(self, 1, dirt));
        assertTrue(module.mayPlaceInSlot(self, 2, dirt));
        // Taking is allowed from the result slot but not from the disabled one.
        assertTrue(module.mayPickupFromSlot(self, 0));
        assertFalse(module.mayPickupFromSlot(self, 1));
        assertArrayEquals(new int[]{-59 + 18, 46 + 18}, module.getSlotPosition(4));
    }
}
