/*
 * Tests the glider module in backpack slot 0. The helper places a fresh player at y 120, falling
 * at -0.6 with a fall distance of 10. The tests switch gliding on with
 * ServerboundSetGliderActivePacket, which carries a module slot and an active flag. They then
 * check GliderServerState, the vertical speed after ticks, and whether causeFallDamage is
 * cancelled.
 */
package it.callefen.modular_backpacks.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.GliderServerState;
import it.callefen.modular_backpacks.network.packets.ServerboundSetGliderActivePacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class GliderEventsTest {
    /** A new player high in the air, falling, wearing a backpack with a glider in module slot 0. */
    private static ServerPlayer fallingGliderPlayer() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess()).setStackInSlot(0, new ItemStack(ItemRegistry.GLIDER.get()));
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        player.moveTo(0.5D, 120.0D, 0.5D);
        player.setOnGround(false);
        player.setDeltaMovement(0.0D, -0.6D, 0.0D);
        player.fallDistance = 10.0F;
        return player;
    }

    @Test
    void gliderSlowsTheFallAndCancelsLightFallDamage() {
        ServerPlayer plain = fallingGliderPlayer();
        TestGame.tick(1);
        // Without gliding, one tick applies the standard gravity and drag: (-0.6 - 0.08) × 0.98 =
        // -0.6664.
        assertEquals((-0.6D - 0.08D) * 0.98D, plain.getDeltaMovement().y, 1.0e-6, "not gliding: gravity alone");

        ServerPlayer player = fallingGliderPlayer();
        // Activation is handled on the packet itself: the state is set, the fall turns upward and
        // the fall distance resets to 0 before any tick.
        Networking.sendToServer(new ServerboundSetGliderActivePacket(0, true));
        assertTrue(GliderServerState.isActive(player));
        assertTrue(player.getDeltaMovement().y > 0.0D, "the launch catches the fall");
        assertEquals(0.0F, player.fallDistance);

        // Six ticks pass before the fall speed is forced back to -0.6. One more tick must leave it
        // above -0.5, against -0.6664 without the glider.
        TestGame.tick(6);
        player.setDeltaMovement(0.0D, -0.6D, 0.0D);
        TestGame.tick(1);
        assertTrue(player.getDeltaMovement().y > -0.5D, "a quarter off the fall with gravity, -0.666; slowed to " + player.getDeltaMovement().y);

        float health = player.getHealth();
        // With the usual three safe blocks, a fall distance of 7 means 4 damage, which the glider
        // cancels, so causeFallDamage returns false. A distance of 8 means 5 damage, which is
        // applied.
        assertFalse(player.causeFallDamage(7.0F, 1.0F, player.damageSources().fall()), "4 damage is cancelled");
        assertTrue(player.causeFallDamage(8.0F, 1.0F, player.damageSources().fall()));
        assertTrue(player.getHealth() < health);
    }

    @Test
    void glideNeedsTheGliderSlotAndEndsOnLanding() {
        ServerPlayer player = fallingGliderPlayer();
        // Slot 1 of the backpack is empty, so the request is refused.
        Networking.sendToServer(new ServerboundSetGliderActivePacket(1, true));
        assertFalse(GliderServerState.isActive(player), "slot 1 holds no glider");

        Networking.sendToServer(new ServerboundSetGliderActivePacket(0, true));
        BlockPos floor = player.blockPosition().below();
        // A stone floor under the player and one tick of falling make the player land. The floor
        // is removed again before the check, and the glide must stay off.
        TestGame.game().level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        player.setDeltaMovement(0.0D, -0.6D, 0.0D);
        TestGame.tick(1);
        TestGame.game().level.removeBlock(floor, false);
        assertFalse(GliderServerState.isActive(player), "landing ends the glide");
    }
}
