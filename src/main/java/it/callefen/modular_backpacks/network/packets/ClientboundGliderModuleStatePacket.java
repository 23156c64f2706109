/*
 * Sends one player's UUID and an active flag from server to client; on receipt, handle queues a
 * call to setRemoteGliderActive with both values. Encoding and decoding share a fixed field order,
 * so the two lambdas in STREAM_CODEC must change together.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundGliderModuleStatePacket(UUID playerId, boolean active) implements CustomPacketPayload {

    public static final Type<ClientboundGliderModuleStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "clientbound_glider_module_state"));

    /**
     * Field order is the wire format: UUID first (16 bytes), boolean second (1 byte); changing
     * only one side would misread every packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundGliderModuleStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeUUID(packet.playerId());
                        buf.writeBoolean(packet.active());
                    },
                    buf -> new ClientboundGliderModuleStatePacket(buf.readUUID(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundGliderModuleStatePacket packet, IPayloadContext context) {
        // Runs the update on the client main thread rather than the network thread.
        context.enqueueWork(() -> ModularBackpacksClient.ForgeEvents.setRemoteGliderActive(packet.playerId(), packet.active()));
    }
}
