/*
 * Carries a player's UUID and an on/off flag from server to client, and on arrival hands both to
 * the client-side setRemoteAncientSieveActive hook. The codec writes and reads the two fields in
 * one fixed order, and handle defers the update to the client's main thread.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundAncientSieveModuleStatePacket(UUID playerId, boolean active) implements CustomPacketPayload {
    public static final Type<ClientboundAncientSieveModuleStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "clientbound_ancient_sieve_module_state"));

    /**
     * Writer and reader must keep the same order: the UUID goes as two longs (16 bytes), then the
     * flag as one byte, 17 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundAncientSieveModuleStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeUUID(packet.playerId());
                        buf.writeBoolean(packet.active());
                    },
                    buf -> new ClientboundAncientSieveModuleStatePacket(buf.readUUID(), buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundAncientSieveModuleStatePacket packet, IPayloadContext context) {
        // enqueueWork moves the call off the network thread that decoded the packet.
        context.enqueueWork(() -> ModularBackpacksClient.ForgeEvents.setRemoteAncientSieveActive(packet.playerId(), packet.active()));
    }
}
