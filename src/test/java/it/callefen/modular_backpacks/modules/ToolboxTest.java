/*
 * Drives ServerboundCycleToolboxPacket through its server handler against toolboxes worn as
 * backpack modules. wearToolboxes() equips a backpack whose chosen module slots each hold a
 * toolbox with an iron pickaxe in toolbox slot 2. The packet carries a flat slot index. After each
 * send, toolboxSlot() reads a toolbox slot back from the worn chest item.
 */
package it.callefen.modular_backpacks.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.items.ToolboxItem;
import it.callefen.modular_backpacks.network.packets.ServerboundCycleToolboxPacket;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Toolbox swaps: the client's ServerboundCycleToolboxPacket swaps the main hand with a toolbox slot. */
class ToolboxTest {
    /** A fresh player wears a backpack holding a toolbox with an iron pickaxe in slot 2 in each given module slot. */
    private static ServerPlayer wearToolboxes(int... moduleSlots) {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess());
        for (int slot : moduleSlots) {
            ItemStack toolbox = new ItemStack(ItemRegistry.TOOLBOX.get());
            // The pickaxe is written through the toolbox's inventory before the toolbox goes into
            // the backpack, so it travels inside the stored stack.
            ToolboxItem.createInventory(toolbox, player.registryAccess()).setStackInSlot(2, new ItemStack(Items.IRON_PICKAXE));
            handler.setStackInSlot(slot, toolbox);
        }
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    private static ItemStack toolboxSlot(ServerPlayer player, int moduleSlot, int slot) {
        ItemStack backpack = player.getItemBySlot(EquipmentSlot.CHEST);
        // The toolbox is fetched from the worn backpack, not from the stack built earlier, so the
        // result shows what the handler stored.
        ItemStack toolbox = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false).getStackInSlot(moduleSlot);
        return ToolboxItem.createInventory(toolbox, player.registryAccess()).getStackInSlot(slot);
    }

    @Test
    void cyclePacketSwapsTheHeldItemWithTheToolboxSlot() {
        ServerPlayer player = wearToolboxes(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));

        // Index 2 is slot 2 of the only toolbox, where the pickaxe sits.
        PacketDistributor.sendToServer(new ServerboundCycleToolboxPacket(2));

        assertTrue(player.getMainHandItem().is(Items.IRON_PICKAXE));
        assertTrue(toolboxSlot(player, 0, 2).is(Items.STICK));
    }

    @Test
    void slotsCountAcrossToolboxesInModuleOrder() {
        ServerPlayer player = wearToolboxes(1, 3);

        // Indices run across toolboxes in module-slot order, nine per toolbox: 9 + 2 = 11 skips
        // the toolbox in module slot 1 and lands on slot 2 of the one in module slot 3.
        PacketDistributor.sendToServer(new ServerboundCycleToolboxPacket(9 + 2));

        assertTrue(player.getMainHandItem().is(Items.IRON_PICKAXE));
        // The first toolbox keeps its pickaxe, while the second's slot 2 takes the empty main
        // hand.
        assertTrue(toolboxSlot(player, 1, 2).is(Items.IRON_PICKAXE));
        assertTrue(toolboxSlot(player, 3, 2).isEmpty());
    }

    @Test
    void swapIsRefusedForABackpackOrWhileAContainerIsOpen() {
        ServerPlayer player = wearToolboxes(0);
        // A backpack in the main hand must not be swapped into a toolbox, so the hand keeps it.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.BACKPACK.get()));
        PacketDistributor.sendToServer(new ServerboundCycleToolboxPacket(2));
        assertTrue(player.getMainHandItem().is(ItemRegistry.BACKPACK.get()));

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Opening the backpack menu first makes the next swap arrive while a container is open,
        // and it must leave both the hand and the toolbox as they were.
        PacketDistributor.sendToServer(new ToggleBackpackPacket(true));
        PacketDistributor.sendToServer(new ServerboundCycleToolboxPacket(2));
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(Items.IRON_PICKAXE, toolboxSlot(player, 0, 2).getItem());
    }
}
