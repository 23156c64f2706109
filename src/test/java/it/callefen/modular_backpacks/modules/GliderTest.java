/*
 * Deploys a glider held in a worn backpack's first module slot, then sends steering input packets
 * and ticks the server so the player tick applies them. The test measures horizontal speed after
 * each phase: forward input adds 0.03 per tick up to a cap, strafing alone settles at the 0.28
 * base speed, and no input applies air drag and then glider drag. The heading is compared with the
 * player's horizontal look direction.
 */
package it.callefen.modular_backpacks.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.network.packets.ServerboundSetGliderActivePacket;
import it.callefen.modular_backpacks.network.packets.UpdateGliderInputPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Steering a deployed glider: the client's input packets, applied by the server's player tick. */
class GliderTest {
    private static Vec3 horizontal(ServerPlayer player) {
        // Drops the vertical part of the motion, since the glider's speed rules tested here
        // concern horizontal movement only.
        Vec3 motion = player.getDeltaMovement();
        return new Vec3(motion.x, 0.0D, motion.z);
    }

    @Test
    void forwardInputAcceleratesToTopSpeedAndStrafingOrNoInputSlowsDown() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess()).setStackInSlot(0, new ItemStack(ItemRegistry.GLIDER.get()));
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        // Placed high above the ground and marked airborne so the glider can deploy and the ticks
        // below run while still gliding.
        player.moveTo(0.5D, 120.0D, 0.5D, 0.0F, 0.0F);
        player.setOnGround(false);
        // Deploys the glider from module slot 0 of the worn backpack.
        PacketDistributor.sendToServer(new ServerboundSetGliderActivePacket(0, true));

        PacketDistributor.sendToServer(new UpdateGliderInputPacket(1.0F, 0.0F));
        TestGame.tick(1);
        assertEquals(0.31D, horizontal(player).length(), 1.0e-6, "0.28 plus one step of 0.03");
        TestGame.tick(7);
        // After 8 ticks, steady acceleration would give 0.28 + 8 * 0.03 = 0.52, so the 0.48
        // reading shows the speed is capped there.
        assertEquals(0.48D, horizontal(player).length(), 1.0e-6);
        Vec3 look = player.getLookAngle();
        // The horizontal motion points along the horizontal look direction, so forward input
        // steers where the player faces.
        assertEquals(0.0D, horizontal(player).normalize().distanceTo(new Vec3(look.x, 0.0D, look.z).normalize()), 1.0e-6);

        PacketDistributor.sendToServer(new UpdateGliderInputPacket(0.0F, 1.0F));
        TestGame.tick(4);
        assertEquals(0.28D, horizontal(player).length(), 1.0e-6, "strafing alone glides at the base speed");

        PacketDistributor.sendToServer(new UpdateGliderInputPacket(0.0F, 0.0F));
        TestGame.tick(1);
        // Worked number: 0.28 * 0.91 * 0.8 = 0.20384, the air's drag factor followed by the
        // glider's.
        assertEquals(0.28D * 0.91D * 0.8D, horizontal(player).length(), 1.0e-6, "the air's drag, then the glider's");
    }
}
