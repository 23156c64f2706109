/*
 * Carries one player's six party ball ids from the server to clients. The codec writes the UUID
 * and then exactly six UTF strings, turning null entries and missing slots into empty strings, and
 * the decoder reads six strings back. The handler passes the result to
 * CobblemonPartyBallClientState on the main thread.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundPartyBallStatePacket(UUID playerUuid, String[] ballIds) implements CustomPacketPayload {

    public static final Type<ClientboundPartyBallStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "clientbound_party_ball_state")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundPartyBallStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeUUID(packet.playerUuid);
                // The count is always six because the decoder reads a fixed six strings with no
                // length prefix. An array of eight loses its last two entries, and an array of
                // three is padded with three empty strings.
                for (int i = 0; i < 6; i++) {
                    String value = i < packet.ballIds.length && packet.ballIds[i] != null ? packet.ballIds[i] : "";
                    buf.writeUtf(value);
                }
            },
            buf -> {
                UUID playerUuid = buf.readUUID();
                String[] ballIds = new String[6];
                for (int i = 0; i < 6; i++) {
                    ballIds[i] = buf.readUtf();
                }
                return new ClientboundPartyBallStatePacket(playerUuid, ballIds);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundPartyBallStatePacket packet, IPayloadContext context) {
        // enqueueWork runs the state update on the client main thread instead of the network
        // thread, where the render-side map is read.
        context.enqueueWork(() -> CobblemonPartyBallClientState.setPartyBalls(packet.playerUuid(), packet.ballIds()));
    }
}
