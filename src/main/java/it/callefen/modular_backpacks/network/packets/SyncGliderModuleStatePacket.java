/*
 * Relays a player's glider module on/off state. The client reports only the flag. The server pairs
 * it with the sender's UUID and passes it to all players tracking the sender and to the sender
 * itself through ClientboundGliderModuleStatePacket.
 */
package it.callefen.modular_backpacks.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncGliderModuleStatePacket(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncGliderModuleStatePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_glider_module_state"));

    /**
     * Encoded as a single boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncGliderModuleStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.active),
            buf -> new SyncGliderModuleStatePacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncGliderModuleStatePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Ignored unless received on the server. The player identity is taken from the
            // connection, never from the payload.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ClientboundGliderModuleStatePacket syncPacket = new ClientboundGliderModuleStatePacket(serverPlayer.getUUID(), packet.active());
                // Tracking players and the sender itself all receive the same state.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, syncPacket);
            }
        });
    }
}
