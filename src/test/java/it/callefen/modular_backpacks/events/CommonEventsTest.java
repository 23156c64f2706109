/*
 * Drives the bag o' wind and climbing gear modules through server ticks and serverbound packets.
 * The wearing helper puts the module in backpack slot 0 on a fresh player's chest slot. Each test
 * then sets position, motion and sneak state directly, ticks, and reads back the stored charge and
 * delta movement. The tests build their walls and floors at separate x coordinates (100, 200, 300,
 * 400) in the shared level.
 */
package it.callefen.modular_backpacks.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.TryClimbingHopPacket;
import it.callefen.modular_backpacks.network.packets.UpdateBagOWindInputPacket;
import it.callefen.modular_backpacks.network.packets.UpdateClimbingInputPacket;
import it.callefen.modular_backpacks.network.packets.UpdateClimbingRefreshPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.LoopbackNetwork;

import org.junit.jupiter.api.Test;

class CommonEventsTest {
    /** A new player wearing a backpack with the module in slot 0. */
    private static ServerPlayer wearing(Item module) {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess()).setStackInSlot(0, new ItemStack(module));
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    /**
     * The charge is read from the chest item, so it is stored on the backpack stack rather than on
     * the player.
     */
    private static int charge(ServerPlayer player) {
        return BackpackItem.getBagOWindCharge(player.getItemBySlot(EquipmentSlot.CHEST));
    }

    /** Puts the player falling in the air against a two-block stone wall on its east (+1) or west (-1) side, looking at it. */
    private static void fallAgainstWall(ServerPlayer player, int x, int side) {
        // Two stone blocks at x+side, y 64 and 65, form the wall. For x 100 and side +1, the wall
        // is at x 101 and the player stands at 100.7.
        TestGame.game().level.setBlockAndUpdate(new BlockPos(x + side, 64, 0), Blocks.STONE.defaultBlockState());
        TestGame.game().level.setBlockAndUpdate(new BlockPos(x + side, 65, 0), Blocks.STONE.defaultBlockState());
        // Yaw side × -90 turns the player to face the wall: -90 faces +X (east), and 90 faces -X
        // (west).
        player.moveTo(x + 0.5D + side * 0.2D, 64.0D, 0.5D, side * -90.0F, 0.0F);
        player.setOnGround(false);
        player.setDeltaMovement(0.0D, -0.5D, 0.0D);
    }

    @Test
    void bagOWindChargesWhileSneakingOnTheGroundAndDashesOnRelease() {
        ServerPlayer player = wearing(ItemRegistry.BAG_O_WIND.get());
        // A stone block under y 64 gives the player ground to stand on for the ground rule.
        TestGame.game().level.setBlockAndUpdate(new BlockPos(400, 63, 0), Blocks.STONE.defaultBlockState());
        player.moveTo(400.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        // One tick first lets the player settle on the ground before sneaking starts.
        TestGame.tick(1);
        player.setShiftKeyDown(true);
        TestGame.tick(10);
        // Ten ticks of sneaking on the ground give a charge of 10, one per tick.
        assertEquals(10, charge(player));

        // One input packet is sent before sneak is released and another after it; the dash is only
        // measured after the next tick.
        Networking.sendToServer(new UpdateBagOWindInputPacket(0.0F, 1.0F));
        player.setShiftKeyDown(false);
        Networking.sendToServer(new UpdateBagOWindInputPacket(0.0F, 0.0F));
        TestGame.tick(1);
        Vec3 motion = player.getDeltaMovement();
        // The dash gives x -0.35 and y 0.1125, and the charge is spent back to 0.
        assertEquals(-0.35D, motion.x, 1.0e-6, "a quarter charge pushes right (-X at yaw 0)");
        assertEquals(0.1125D, motion.y, 1.0e-6);
        assertEquals(0, charge(player));

        // At y 100 there is no ground, so under the default ground rule five sneaking ticks add
        // nothing.
        player.moveTo(400.5D, 100.0D, 0.5D);
        player.setShiftKeyDown(true);
        TestGame.tick(5);
        assertEquals(0, charge(player), "no charging in midair under the ground rule");
    }

    @Test
    void bagOWindChargesInMidairWithoutTheGroundRuleAndDropsAChargeWithoutTheModule() {
        ServerPlayer player = wearing(ItemRegistry.BAG_O_WIND.get());
        player.setShiftKeyDown(true);
        // The ground rule is off only for these three ticks and is restored in finally even if
        // ticking throws; three ticks in midair give a charge of 3.
        ModConfig.COMMON.bagOWindChargeRequiresGround.set(false);
        try {
            TestGame.tick(3);
        } finally {
            ModConfig.COMMON.bagOWindChargeRequiresGround.set(true);
        }
        assertEquals(3, charge(player));

        // Removing the module before releasing sneak still clears the charge to 0, and no
        // horizontal push is applied.
        BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess()).setStackInSlot(0, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        TestGame.tick(1);
        assertEquals(0, charge(player));
        assertEquals(0.0D, player.getDeltaMovement().horizontalDistanceSqr(), "no dash without the module");
    }

    @Test
    void climbingGearHoldsTheWallAndHopsOffIt() {
        ServerPlayer player = wearing(ItemRegistry.CLIMBING_GEAR.get());
        fallAgainstWall(player, 100, 1);
        TestGame.tick(1);
        // Holding the wall turns the -0.5 fall into a slide of exactly -0.02 after one tick.
        assertEquals(-0.02D, player.getDeltaMovement().y, 1.0e-9);

        // The hop takes effect as soon as its packet is handled, with no tick: 0.52 up and 0.22
        // away from the east wall.
        Networking.sendToServer(new UpdateClimbingInputPacket(true));
        Networking.sendToServer(new TryClimbingHopPacket());
        assertEquals(0.52D, player.getDeltaMovement().y, 1.0e-9);
        assertEquals(-0.22D, player.getDeltaMovement().x, 1.0e-9, "pushed away from the east wall");
        TestGame.tick(1);
        // After one tick, x is -0.22 × 0.91 + 0.04 = -0.1602.
        assertEquals(-0.22D * 0.91D + 0.04D, player.getDeltaMovement().x, 1.0e-6, "the air's drag, and holding forward steers back towards the wall");
    }

    @Test
    void hopsSpendChargesThatANewWallRefunds() {
        ServerPlayer player = wearing(ItemRegistry.CLIMBING_GEAR.get());
        fallAgainstWall(player, 200, 1);
        // On the ground the hop is refused, so the fall speed of -0.5 set by fallAgainstWall is
        // left unchanged.
        player.setOnGround(true);
        Networking.sendToServer(new TryClimbingHopPacket());
        assertEquals(-0.5D, player.getDeltaMovement().y, "no hop from the ground");

        player.setOnGround(false);
        TestGame.tick(1);
        // Three hops against the same wall, each after resetting the fall: 0.52, then 0.58, then
        // -0.5, which means no hop, because both charges are spent.
        for (double expected : new double[]{0.52D, 0.58D, -0.5D}) {
            fallAgainstWall(player, 200, 1);
            Networking.sendToServer(new TryClimbingHopPacket());
            assertEquals(expected, player.getDeltaMovement().y, 1.0e-9, "two charges, then none");
            TestGame.tick(3);
        }

        // The log is cleared so that only packets sent after reaching the new wall are searched.
        LoopbackNetwork.clearLog();
        // A wall on the west side at x 299, a different wall from the last one, triggers a refresh
        // packet; the next hop gives 0.58, the value of the second charge.
        fallAgainstWall(player, 300, -1);
        TestGame.tick(1);
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(sent -> sent.payload() instanceof UpdateClimbingRefreshPacket));
        Networking.sendToServer(new TryClimbingHopPacket());
        assertEquals(0.58D, player.getDeltaMovement().y, 1.0e-9, "one charge refunded on the west wall");
    }
}
