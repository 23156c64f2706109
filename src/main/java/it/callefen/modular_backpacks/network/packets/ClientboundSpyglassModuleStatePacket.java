/*
 * Pushes one player's spyglass active flag from server to client, paired with that player's UUID
 * so the client can tell whose state it is. handle passes both values to setRemoteSpyglassActive
 * inside enqueueWork, so the change happens on the client's main thread.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundSpyglassModuleStatePacket(UUID playerId, boolean active) implements CustomPacketPayload {
    public static final Type<ClientboundSpyglassModuleStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "clientbound_spyglass_module_state"));

    /**
     * The UUID is written as two longs and the flag as one byte; the reader must consume them in
     * the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSpyglassModuleStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeUUID(packet.playerId());
                        buf.writeBoolean(packet.active());
                    },
                    buf -> new ClientboundSpyglassModuleStatePacket(buf.readUUID(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundSpyglassModuleStatePacket packet, IPayloadContext context) {
        // Queued rather than run inline, because packet handlers are invoked off the main thread.
        context.enqueueWork(() -> ModularBackpacksClient.ForgeEvents.setRemoteSpyglassActive(packet.playerId(), packet.active()));
    }
}
