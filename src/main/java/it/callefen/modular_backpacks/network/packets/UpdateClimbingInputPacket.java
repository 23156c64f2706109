package it.callefen.modular_backpacks.network.packets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries whether the client holds the forward key. The server cannot see raw key state, and
 * ClimbingHelper needs it to tell pushing into a wall from merely touching it.
 */
public record UpdateClimbingInputPacket(boolean holdingForward) implements CustomPacketPayload {
    public static final Type<UpdateClimbingInputPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "update_climbing_input"));

    public static final StreamCodec<FriendlyByteBuf, UpdateClimbingInputPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.holdingForward),
            buf -> new UpdateClimbingInputPacket(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateClimbingInputPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The client sends only changes, so the stored value stays until the next one.
            if (context.player() instanceof ServerPlayer player) {
                player.getPersistentData().putBoolean("mb_holding_forward", packet.holdingForward());
            }
        });
    }
}
