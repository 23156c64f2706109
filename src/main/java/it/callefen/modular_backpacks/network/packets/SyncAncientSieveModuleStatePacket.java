/*
 * Relays whether a player's ancient sieve module is active. The client sends only the flag. The
 * server attaches the sender's own UUID and sends the state to every player tracking that player
 * and to the player themself, so all of them can show the same state.
 */
package it.callefen.modular_backpacks.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncAncientSieveModuleStatePacket(boolean active) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncAncientSieveModuleStatePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_ancient_sieve_module_state"));

    /**
     * The wire format is one boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAncientSieveModuleStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.active),
            buf -> new SyncAncientSieveModuleStatePacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncAncientSieveModuleStatePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Acts only when received on the server. The UUID comes from the connection's player,
            // not from the payload, so a client can only report its own state.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                ClientboundAncientSieveModuleStatePacket syncPacket = new ClientboundAncientSieveModuleStatePacket(serverPlayer.getUUID(), packet.active());
                // The sender is included, so its own client also gets the clientbound copy.
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, syncPacket);
            }
        });
    }
}
