/*
 * Exercises the server handler of ServerboundUseObsidianTankPacket against tank modules worn in a
 * chest-slot backpack. Each test builds tank stacks with tank() and installs them with wear(). It
 * then sends the packet with a module slot index and reads the tank back with worn(), checking its
 * fluid and its input and output slots through slots(). The assertions straight after each send
 * rely on the packet having been handled by the time sendToServer returns.
 */
package it.callefen.modular_backpacks.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.network.packets.ServerboundUseObsidianTankPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Copper and obsidian tank modules: their fluid capability and the use packet that processes the input slot. */
class TankTest {
    /** A fresh player wears a backpack with these tanks in module slots 0, 1, ... */
    private static ServerPlayer wear(ItemStack... tanks) {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess());
        // Tank i goes into module slot i, so the index later sent in the packet is the position in
        // this argument list.
        for (int i = 0; i < tanks.length; i++) handler.setStackInSlot(i, tanks[i]);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    /** A tank holding the fluid, with the input and output slots filled. */
    private static ItemStack tank(Item item, FluidStack fluid, ItemStack input, ItemStack output) {
        ItemStack tank = new ItemStack(item);
        // EXECUTE commits the fill to the tank stack itself; the input and output slots are
        // written only after the fluid is in place.
        tank.getCapability(Capabilities.FluidHandler.ITEM).fill(fluid, IFluidHandler.FluidAction.EXECUTE);
        // Copper and obsidian tanks both get their input and output slots through CopperTankItem's
        // inventory helper and slot constants.
        ItemStackHandler slots = CopperTankItem.createInventory(tank, TestGame.game().level.registryAccess());
        slots.setStackInSlot(CopperTankItem.INPUT_SLOT, input);
        slots.setStackInSlot(CopperTankItem.OUTPUT_SLOT, output);
        return tank;
    }

    private static ItemStack worn(ServerPlayer player, int moduleSlot) {
        // Reads the module back from the worn backpack rather than reusing the stack built in
        // tank(), so assertions see whatever the packet handler wrote into the chest item.
        ItemStack backpack = player.getItemBySlot(EquipmentSlot.CHEST);
        return BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false).getStackInSlot(moduleSlot);
    }

    private static ItemStackHandler slots(ItemStack tank) {
        return CopperTankItem.createInventory(tank, TestGame.game().level.registryAccess());
    }

    @Test
    void usingTheObsidianTankEmptiesALavaBucketIntoIt() {
        ServerPlayer player = wear(tank(ItemRegistry.OBSIDIAN_TANK.get(), FluidStack.EMPTY, new ItemStack(Items.LAVA_BUCKET), ItemStack.EMPTY));

        PacketDistributor.sendToServer(new ServerboundUseObsidianTankPacket(0));

        ItemStack tank = worn(player, 0);
        FluidStack stored = tank.getCapability(Capabilities.FluidHandler.ITEM).getFluidInTank(0);
        assertTrue(stored.is(Fluids.LAVA));
        // One lava bucket moves 1000 mB into the empty tank, the input slot clears, and the
        // emptied bucket lands in the output slot.
        assertEquals(1000, stored.getAmount());
        assertTrue(slots(tank).getStackInSlot(CopperTankItem.INPUT_SLOT).isEmpty());
        assertTrue(slots(tank).getStackInSlot(CopperTankItem.OUTPUT_SLOT).is(Items.BUCKET));
    }

    @Test
    void useIsRefusedForCopperTanksWrongFluidsAndFullOutputs() {
        // Three refusals, one per module: slot 0 is a copper tank, slot 1 already holds water when
        // a lava bucket is offered, and slot 2 has its output slot occupied by a water bucket.
        ServerPlayer player = wear(
                tank(ItemRegistry.COPPER_TANK.get(), FluidStack.EMPTY, new ItemStack(Items.WATER_BUCKET), ItemStack.EMPTY),
                tank(ItemRegistry.OBSIDIAN_TANK.get(), new FluidStack(Fluids.WATER, 1000), new ItemStack(Items.LAVA_BUCKET), ItemStack.EMPTY),
                tank(ItemRegistry.OBSIDIAN_TANK.get(), FluidStack.EMPTY, new ItemStack(Items.LAVA_BUCKET), new ItemStack(Items.WATER_BUCKET)));

        for (int i = 0; i < 3; i++) {
            PacketDistributor.sendToServer(new ServerboundUseObsidianTankPacket(i));
            // An input count still at 1 means the bucket was not consumed.
            assertTrue(slots(worn(player, i)).getStackInSlot(CopperTankItem.INPUT_SLOT).getCount() == 1, "module " + i);
        }
        // Module 1's water stays at 1000 and module 2 stays empty, so a refusal moves no fluid
        // either.
        assertEquals(1000, worn(player, 1).getCapability(Capabilities.FluidHandler.ITEM).getFluidInTank(0).getAmount());
        assertTrue(worn(player, 2).getCapability(Capabilities.FluidHandler.ITEM).getFluidInTank(0).isEmpty());

        // A potion that is not water, and a full bucket where less than a bucket fits.
        ServerPlayer other = wear(
                tank(ItemRegistry.OBSIDIAN_TANK.get(), FluidStack.EMPTY, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD), ItemStack.EMPTY),
                tank(ItemRegistry.OBSIDIAN_TANK.get(), new FluidStack(Fluids.WATER, ModConfig.COMMON.obsidianTankCapacity.get() - 500), new ItemStack(Items.WATER_BUCKET), ItemStack.EMPTY));
        // Here refusal shows as the output slot staying empty: module 1 has only 500 mB of room,
        // less than the 1000 of a bucket, so nothing is poured and no empty bucket appears.
        for (int i = 0; i < 2; i++) {
            PacketDistributor.sendToServer(new ServerboundUseObsidianTankPacket(i));
            assertTrue(slots(worn(other, i)).getStackInSlot(CopperTankItem.OUTPUT_SLOT).isEmpty(), "module " + i);
        }
        // The awkward potion must not count as water, so the empty tank stays empty.
        assertTrue(worn(other, 0).getCapability(Capabilities.FluidHandler.ITEM).getFluidInTank(0).isEmpty());
    }
}
