/*
 * Relays a player's lantern-module disabled mask to every client tracking that player, and to the
 * sender as well, so all of them show the same lantern state. The server neither stores nor checks
 * the mask. It copies the int unchanged into a clientbound packet tagged with the sender's UUID,
 * and receivers use that UUID to tell whose state it is.
 */
package it.callefen.modular_backpacks.network.packets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundSyncLanternModuleStatePacket(int disabledMask) implements CustomPacketPayload {
    public static final Type<ServerboundSyncLanternModuleStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_lantern_module_state_to_server")
    );

    public static final StreamCodec<FriendlyByteBuf, ServerboundSyncLanternModuleStatePacket> STREAM_CODEC = StreamCodec.of(
            ServerboundSyncLanternModuleStatePacket::encode,
            ServerboundSyncLanternModuleStatePacket::decode
    );

    private static void encode(FriendlyByteBuf buffer, ServerboundSyncLanternModuleStatePacket packet) {
        // The mask goes as a full four-byte int, so every bit pattern, negative values included,
        // arrives unchanged.
        buffer.writeInt(packet.disabledMask);
    }

    private static ServerboundSyncLanternModuleStatePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundSyncLanternModuleStatePacket(buffer.readInt());
    }

    public static void handle(ServerboundSyncLanternModuleStatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // The UUID comes from the connection's own player, not from the payload, so a client
            // can only relay state for itself.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player,
                    new ClientboundSyncLanternModuleStatePacket(player.getUUID(), packet.disabledMask)
            );
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
