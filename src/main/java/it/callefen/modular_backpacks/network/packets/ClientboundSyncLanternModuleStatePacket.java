/*
 * Syncs one player's lantern disabled mask from server to client: the server encodes a UUID and an
 * int, and the client handler passes both to setRemoteLanternDisabledMask on its main thread.
 * encode and decode are private helpers that STREAM_CODEC wraps, so the codec is the only path in
 * or out.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundSyncLanternModuleStatePacket(UUID playerId, int disabledMask) implements CustomPacketPayload {

    public static final Type<ClientboundSyncLanternModuleStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_lantern_module_state"));

    /**
     * The mask travels as a fixed 4-byte int rather than a varint, so all 32 bits, including the
     * sign bit, arrive unchanged; for example -1 decodes as -1.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundSyncLanternModuleStatePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> encode(buffer, packet),
            buffer -> decode(buffer)
    );

    private static void encode(FriendlyByteBuf buffer, ClientboundSyncLanternModuleStatePacket packet) {
        buffer.writeUUID(packet.playerId);
        // Written after the UUID; decode reads the UUID first for the same reason.
        buffer.writeInt(packet.disabledMask);
    }

    private static ClientboundSyncLanternModuleStatePacket decode(FriendlyByteBuf buffer) {
        return new ClientboundSyncLanternModuleStatePacket(buffer.readUUID(), buffer.readInt());
    }

    public static void handle(ClientboundSyncLanternModuleStatePacket packet, IPayloadContext context) {
        // Reads the record fields directly; the work is queued so client state changes on the main
        // thread.
        context.enqueueWork(() -> ModularBackpacksClient.ForgeEvents.setRemoteLanternDisabledMask(packet.playerId, packet.disabledMask));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
