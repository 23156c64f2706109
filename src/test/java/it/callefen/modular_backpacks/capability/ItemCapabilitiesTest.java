/*
 * Tests what the mod's items expose through NeoForge's capability lookup: the item handler of a
 * worn backpack, a pouch and a quiver, and the fluid handler of copper and obsidian tanks. Each
 * check goes through getCapability on an ItemStack. Items inserted and fluid filled must therefore
 * be written back to that stack for a later lookup to see them. Config values changed for a check
 * are restored in finally blocks, because the config is shared with other tests.
 */
package it.callefen.modular_backpacks.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.DataComponentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemCapabilitiesTest {
    @BeforeAll
    static void start() {
        TestGame.game();
    }

    /**
     * Each call builds a new empty tank stack, so a fill through one returned handler never
     * carries into the next call.
     */
    private static IFluidHandlerItem tank(boolean obsidian) {
        return new ItemStack(obsidian ? ItemRegistry.OBSIDIAN_TANK.get() : ItemRegistry.COPPER_TANK.get())
                .getCapability(Capabilities.FluidHandler.ITEM);
    }

    @Test
    void anotherModSeesTheItemsInAWornBackpack() {
        ServerPlayer player = TestGame.newPlayer();
        // The sixth stack, index 5, is the second storage slot after the four module slots.
        TestGame.wear(player, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.EMERALD, 7));
        // A fresh lookup on the worn chest stack, as any other code would make it.
        IItemHandler seen = player.getItemBySlot(EquipmentSlot.CHEST).getCapability(Capabilities.ItemHandler.ITEM);
        assertEquals(4 + ModConfig.COMMON.baseBackpackSlots.get(), seen.getSlots());
        // ItemStack.matches compares item, count and components, so the emeralds must come through
        // unchanged.
        assertTrue(ItemStack.matches(new ItemStack(Items.EMERALD, 7), seen.getStackInSlot(5)));
    }

    @Test
    void whatAnotherModPutsInThroughTheCapabilityStaysInTheStack() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = TestGame.wear(player);
        ItemStack pouch = new ItemStack(ItemRegistry.POUCH.get());
        for (ItemStack stack : new ItemStack[]{backpack, pouch}) {
            // Insert returns the remainder, so 0 means all seven emeralds were taken.
            assertEquals(0, stack.getCapability(Capabilities.ItemHandler.ITEM).insertItem(5, new ItemStack(Items.EMERALD, 7), false).getCount());
            // A second lookup reads the seven emeralds, so the insert was saved on the stack; the
            // item name tells which stack failed.
            assertEquals(7, stack.getCapability(Capabilities.ItemHandler.ITEM).getStackInSlot(5).getCount(), stack.getItem().toString());
        }
        ItemStack quiver = new ItemStack(ItemRegistry.QUIVER.get());
        // All sixteen arrows go into quiver slot 3 at once.
        assertEquals(0, quiver.getCapability(Capabilities.ItemHandler.ITEM).insertItem(3, new ItemStack(Items.ARROW, 16), false).getCount());
        assertEquals(16, quiver.getCapability(Capabilities.ItemHandler.ITEM).getStackInSlot(3).getCount(), "quiver");
    }

    @Test
    void copperTankRefusesLavaObsidianTakesItUpToTheConfiguredCapacity() {
        // Fill returns the amount accepted: the copper tank takes no lava.
        assertEquals(0, tank(false).fill(new FluidStack(Fluids.LAVA, 1000), FluidAction.EXECUTE));
        IFluidHandlerItem copper = tank(false);
        assertEquals(1000, copper.fill(new FluidStack(Fluids.WATER, 1000), FluidAction.EXECUTE));
        // The accepted water is stored in the COPPER_TANK_FLUID component of the tank's stack.
        assertEquals(1000, copper.getContainer().get(DataComponentRegistry.COPPER_TANK_FLUID.get()).getAmount());

        int capacity = ModConfig.COMMON.obsidianTankCapacity.get();
        ModConfig.COMMON.obsidianTankCapacity.set(3000);
        try {
            // Offered 5000 mB with a capacity of 3000, the tank accepts only 3000.
            assertEquals(3000, tank(true).fill(new FluidStack(Fluids.LAVA, 5000), FluidAction.EXECUTE));
        } finally {
            ModConfig.COMMON.obsidianTankCapacity.set(capacity);
        }
    }
}
