/*
 * Relays whether a player's spyglass module is in use. The client sends the flag. The server
 * builds a ClientboundSpyglassModuleStatePacket with the sender's UUID and delivers it to the
 * sender and everyone tracking the sender.
 */
package it.callefen.modular_backpacks.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncSpyglassModuleStatePacket(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncSpyglassModuleStatePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_spyglass_module_state"));

    /**
     * One boolean on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSpyglassModuleStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.active),
            buf -> new SyncSpyglassModuleStatePacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncSpyglassModuleStatePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side receipt does anything; the UUID used is the connection's own
            // player.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ClientboundSpyglassModuleStatePacket syncPacket = new ClientboundSpyglassModuleStatePacket(serverPlayer.getUUID(), packet.active());
                // Tracking players and the sender all get the clientbound state.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, syncPacket);
            }
        });
    }
}
