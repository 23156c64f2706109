package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.utils.ClimbingHelper;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server request for a wall hop, sent when the client sees a jump press on a wall. It
 * carries nothing: the server checks the gear, the wall and the charges itself.
 */
public record TryClimbingHopPacket() implements CustomPacketPayload {
    public static final Type<TryClimbingHopPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "try_climbing_hop"));

    public static final StreamCodec<FriendlyByteBuf, TryClimbingHopPacket> STREAM_CODEC = StreamCodec.unit(
            new TryClimbingHopPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TryClimbingHopPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ClimbingHelper.tryWallHop(player);
            }
        });
    }
}
