/*
 * Switches the glider on or off for the sending player, but only after checking that the chosen
 * module slot of the equipped backpack's handler holds a GliderItem. The active flag itself is
 * kept by GliderServerState. An off-to-on change plays a flap sound and marks the player's motion
 * for sending. If the air-boost flag in persistent data is not yet set, it also gives a one-time
 * upward launch: the vertical speed is adjusted at once, and a launch strength and a six-tick
 * counter are recorded in persistent data. Each early return leaves every state unchanged.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.GliderItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundSetGliderActivePacket(int moduleSlot, boolean active) implements CustomPacketPayload {
    public static final Type<ServerboundSetGliderActivePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "set_glider_active"));

    /**
     * The slot goes as a fixed four-byte int followed by the flag, and decode reads them in the
     * same order; both sides must keep that order.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerboundSetGliderActivePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.moduleSlot);
                buf.writeBoolean(packet.active);
            },
            buf -> new ServerboundSetGliderActivePacket(buf.readInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundSetGliderActivePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // Only module slots 0 to 3 are accepted; any other value is dropped before a handler
            // is built for the backpack.
            if (packet.moduleSlot < 0 || packet.moduleSlot >= 4) {
                return;
            }

            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (backpack.isEmpty()) {
                return;
            }

            IItemHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
            if (handler == null) {
                return;
            }

            ItemStack moduleStack = handler.getStackInSlot(packet.moduleSlot);
            if (!(moduleStack.getItem() instanceof GliderItem)) {
                return;
            }

            // Reading the old flag before storing the new one means the sound and boost fire only
            // on an off-to-on change, not on every repeated "on" packet.
            boolean wasActive = GliderServerState.isActive(player);
            GliderServerState.setActive(player, packet.active);
            if (packet.active && !wasActive) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.PHANTOM_FLAP, player.getSoundSource(), 1.0F, 0.9F);

                // Glider instant boost: a single upward launch unless the air boost was already used.
                if (!player.getPersistentData().getBoolean("mb_glider_air_boost_used")) {
                    // Clearing fallDistance discards the fall height built up so far, so the
                    // launch is not followed by damage for that earlier drop.
                    player.fallDistance = 0.0F;

                    // Keep only a quarter of the current downward speed and lift at least slightly.
                    Vec3 motion = player.getDeltaMovement();
                    // Worked numbers: falling at -1.0 gives fallSpeed 1.0, strength 0.45 + 0.45 =
                    // 0.9, and a new vertical speed of max(-0.25, 0.12) = 0.12. Falling at -2.0
                    // gives 1.35, clamped to 1.05. Standing still gives strength 0.45 and a
                    // vertical speed of 0.12. Rising at 0.3 keeps 0.3.
                    double fallSpeed = Math.max(0.0D, -motion.y);
                    double launchStrength = Mth.clamp(0.45D + fallSpeed * 0.45D, 0.45D, 1.05D);
                    double softenedFall = motion.y < 0.0D ? motion.y * 0.25D : motion.y;
                    player.setDeltaMovement(motion.x, Math.max(softenedFall, 0.12D), motion.z);

                    player.getPersistentData().putDouble("mb_glider_launch_strength", launchStrength);
                    player.getPersistentData().putInt("mb_glider_launch_ticks", 6);
                    player.getPersistentData().putBoolean("mb_glider_air_boost_used", true);
                }
                // Setting hurtMarked makes the server send the changed motion to the client.
                // Without it, the client would keep its own velocity, and the set speed would not
                // take effect on that side.
                player.hurtMarked = true;
            }
        });
    }
}
