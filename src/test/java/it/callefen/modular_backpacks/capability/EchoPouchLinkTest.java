/*
 * Tests linking echo pouches to sculk sensors. Using a pouch on a sensor links it, and pouches
 * linked to the same sensor position share one store. Pouches on different sensors have separate
 * stores, and an unlinked pouch uses the player's own store. The useOn helper places the block in
 * the shared test level and simulates a use on its top face with the pouch in the main hand.
 */
package it.callefen.modular_backpacks.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.items.EchoPouchItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EchoPouchLinkTest {
    /** The player uses the pouch in its main hand on a block of the given kind placed at pos. */
    private static InteractionResult useOn(ServerPlayer player, ItemStack pouch, BlockPos pos, Block block) {
        // Replaces whatever stood at pos; the tests in this class use a different position for
        // each sensor.
        TestGame.game().level.setBlockAndUpdate(pos, block.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, pouch);
        // Calls useOn on the stack directly with a hit at the block's center, so only the item's
        // handling runs and the block's own interaction does not.
        return pouch.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    @Test
    void pouchesLinkedToOneSensorShareItems() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack first = new ItemStack(ItemRegistry.ECHO_POUCH.get());
        ItemStack second = new ItemStack(ItemRegistry.ECHO_POUCH.get());
        BlockPos sensor = new BlockPos(40, 64, 40);
        // Both pouches are used on the same position, so both link to the same sensor.
        useOn(player, first, sensor, Blocks.SCULK_SENSOR);
        useOn(player, second, sensor, Blocks.SCULK_SENSOR);

        // Three diamonds put in through the first pouch must appear through the second.
        EchoPouchCapability.getStackHandler(player, first).insertItem(0, new ItemStack(Items.DIAMOND, 3), false);
        assertEquals(3, EchoPouchCapability.getStackHandler(player, second).getStackInSlot(0).getCount());
    }

    @Test
    void onlyASensorLinksAndEachStoreKeepsItsOwnItems() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack pouch = new ItemStack(ItemRegistry.ECHO_POUCH.get());
        // Stone is not a sensor: the use passes and no link id is stored.
        assertEquals(InteractionResult.PASS, useOn(player, pouch, new BlockPos(41, 64, 40), Blocks.STONE));
        assertNull(EchoPouchItem.getLinkedSensorId(pouch));
        // Still unlinked, so the emerald lands in the player's own store, read through the
        // player-only getStackHandler.
        EchoPouchCapability.getStackHandler(player, pouch).insertItem(0, new ItemStack(Items.EMERALD), false);
        assertTrue(EchoPouchCapability.getStackHandler(player).getStackInSlot(0).is(Items.EMERALD), "unlinked: the player's own store");

        ItemStack other = new ItemStack(ItemRegistry.ECHO_POUCH.get());
        // A calibrated sculk sensor also links, and the use consumes the action.
        assertTrue(useOn(player, pouch, new BlockPos(42, 64, 40), Blocks.CALIBRATED_SCULK_SENSOR).consumesAction());
        // other is linked to a different position, so it gets a separate store.
        useOn(player, other, new BlockPos(43, 64, 40), Blocks.SCULK_SENSOR);
        // The emerald is still in the player's store, but the now-linked pouch no longer shows it.
        assertTrue(EchoPouchCapability.getStackHandler(player, pouch).getStackInSlot(0).isEmpty(), "linked: no longer the player's store");
        EchoPouchCapability.getStackHandler(player, pouch).insertItem(0, new ItemStack(Items.GOLD_INGOT), false);
        assertTrue(EchoPouchCapability.getStackHandler(player, other).getStackInSlot(0).isEmpty(), "another sensor: another store");
    }
}
