/*
 * Sends serverbound packets through Networking.sendToServer and checks what each server handler
 * did to the player. For the module-slot packet, it checks what the client received at login.
 * playerWith() equips a backpack with one module in module slot 0. Menus are compared against
 * inventoryMenu, sifted loot against the ancient sieve's three water tables, and the selected slot
 * through ModuleSelectionHandler.
 */
package it.callefen.modular_backpacks.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.ModuleSelectionHandler;
import it.callefen.modular_backpacks.network.packets.ServerboundSetSelectedModuleSlotPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModLootTables;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;

class PacketJobsTest {
    private static ServerPlayer playerWith(ItemStack module) {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess()).setStackInSlot(0, module);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    @Test
    void packetsWithNothingToActOnChangeNothing() {
        ServerPlayer player = TestGame.newPlayer();
        Networking.sendToServer(new ToggleModuleTabPacket(0));
        Networking.sendToServer(new ToggleBackpackPacket(true));
        // While no other menu is open, containerMenu is the very inventoryMenu object, so
        // assertSame shows that neither packet opened anything.
        assertSame(player.inventoryMenu, player.containerMenu, "no backpack worn: no menu");

        player = playerWith(new ItemStack(ItemRegistry.POUCH.get()));
        // The pouch gives the backpack something to open, so only the false flag explains the menu
        // staying closed.
        Networking.sendToServer(new ToggleBackpackPacket(false));
        assertSame(player.inventoryMenu, player.containerMenu, "false asks for nothing");
    }

    @Test
    void ancientSieveInWaterRollsOneOfTheShippedWaterTables() {
        ServerPlayer player = playerWith(new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()));
        BlockPos water = player.blockPosition().north();
        // The sieve is aimed at this water block, which is what selects the water tables.
        player.level().setBlock(water, Blocks.WATER.defaultBlockState(), 3);

        // A roll needs 25 to 35 strokes; a stroke on the sweet spot counts 3.
        for (int i = 0; i < 12; i++) Networking.sendToServer(new ServerboundUseAncientSievePacket(water, Direction.UP, true));

        // Twelve sweet-spot strokes count 36, above the largest threshold of 35. Even if the
        // remainder were kept, at most 11 would be left, below the smallest threshold of 25, so
        // exactly one roll happens. Every item entry of the three tables is gathered into one set.
        Set<Item> waterLoot = new HashSet<>();
        for (ResourceKey<LootTable> table : List.of(ModLootTables.ANCIENT_SIEVE_WATER_COMMON, ModLootTables.ANCIENT_SIEVE_WATER_UNCOMMON, ModLootTables.ANCIENT_SIEVE_WATER_RARE)) {
            TestGame.game().server.reloadableRegistries().getLootTable(table).getPools().forEach(pool -> pool.getEntries().forEach(e -> e.item().ifPresent(waterLoot::add)));
        }
        // The fresh player's main inventory starts empty, so the single non-empty stack must be
        // the sifted item.
        List<Item> sifted = player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toList();
        assertEquals(1, sifted.size());
        assertTrue(waterLoot.contains(sifted.get(0)), sifted + " in " + waterLoot);
    }

    @Test
    void selectedModuleSlotComesBackAfterLoggingIn() {
        ServerPlayer player = TestGame.newPlayer();
        Networking.sendToServer(new ServerboundSetSelectedModuleSlotPacket(2));

        TestGame.newPlayer();
        assertEquals(0, ModuleSelectionHandler.getSelectedModuleSlot(), "another player's login sends its own slot");

        // Rejoining under the first player's name must send slot 2 back, so the choice outlives
        // the login of a different player in between.
        TestGame.game().joinPlayer(player.getGameProfile().getName());
        assertEquals(2, ModuleSelectionHandler.getSelectedModuleSlot());
    }
}
