package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client notice that ClimbingHelper refunded a hop charge when a slide began on a new
 * wall side, so the client's own hop counter and grace window restart in step with the server.
 */
public record UpdateClimbingRefreshPacket() implements CustomPacketPayload {
    public static final Type<UpdateClimbingRefreshPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "update_climbing_refresh"));

    public static final StreamCodec<FriendlyByteBuf, UpdateClimbingRefreshPacket> STREAM_CODEC = StreamCodec.unit(
            new UpdateClimbingRefreshPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateClimbingRefreshPacket packet, IPayloadContext context) {
        // Client state is touched only on the client main thread.
        context.enqueueWork(() -> ModularBackpacksClient.ForgeEvents.onClimbingRefresh());
    }
}
