/*
 * Checks the chat output of the backpackcache command and its clear form against a worn backpack
 * whose packed cache is written straight into its custom data. playerWithPackedStone builds one
 * PackedItems entry holding a saved stone stack and a stored count of 70. The tests compare the
 * exact lines the command returns for a full cache, a cleared one, an empty list and an empty
 * chest slot.
 */
package it.callefen.modular_backpacks.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** /backpackcache and /backpackcache clear, run as the chat commands of a player who is no operator. */
class BackpackCacheCommandTest {
    /** A worn backpack whose Packing cache holds 70 stone. */
    private static ServerPlayer playerWithPackedStone() {
        ServerPlayer player = TestGame.newPlayer();
        CompoundTag entry = new CompoundTag();
        // Each entry pairs the saved stack, which holds one stone, with a separate StoredCount, so
        // the command reports x70 although the stack itself holds 1.
        entry.put("Stack", new ItemStack(Items.STONE).save(player.registryAccess()));
        entry.putInt("StoredCount", 70);
        ListTag packed = new ListTag();
        packed.add(entry);
        CompoundTag tag = new CompoundTag();
        tag.put("PackedItems", packed);
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        backpack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    @Test
    void backpackcacheListsThePackedItemsOfTheChestItem() {
        playerWithPackedStone();
        // The expected name is taken from the stack's own hover name rather than written out, so
        // the line matches whatever name the game shows.
        String stone = new ItemStack(Items.STONE).getHoverName().getString();
        assertEquals(List.of("Packed cache entries: 1", "[0] " + stone + " x70"), TestGame.game().runCommand("backpackcache"));
    }

    @Test
    void clearDeletesThePackedItems() {
        ServerPlayer player = playerWithPackedStone();
        assertEquals(List.of("Backpack cache cleared."), TestGame.game().runCommand("backpackcache clear"));
        CompoundTag tag = player.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.CUSTOM_DATA).copyTag();
        // Clear removes the PackedItems key itself, so the next listing reports it as missing and
        // a second clear finds nothing to clear.
        assertFalse(tag.contains("PackedItems"));
        assertEquals(List.of("No PackedItems found on chest item."), TestGame.game().runCommand("backpackcache"));
        assertEquals(List.of("No cache to clear."), TestGame.game().runCommand("backpackcache clear"));
    }

    @Test
    void emptyChestSlotOrEmptyCacheIsReported() {
        TestGame.newPlayer();
        assertEquals(List.of("No item in chest slot."), TestGame.game().runCommand("backpackcache"));
        assertEquals(List.of("No item in chest slot."), TestGame.game().runCommand("backpackcache clear"));

        ServerPlayer player = playerWithPackedStone();
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // An empty PackedItems list is still a present key, which the listing reports differently
        // from a missing one.
        CustomData.update(DataComponents.CUSTOM_DATA, chest, tag -> tag.put("PackedItems", new ListTag()));
        assertEquals(List.of("PackedItems is empty."), TestGame.game().runCommand("backpackcache"));
    }
}
