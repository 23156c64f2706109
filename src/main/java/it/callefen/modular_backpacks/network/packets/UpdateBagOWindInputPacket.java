/*
 * Carries a client's forward and strafe movement input for the bag o' wind. On the server thread,
 * the handler passes the two floats with the sending player to CommonEvents.setBagOWindInput.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.events.CommonEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateBagOWindInputPacket(float forward, float strafe) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateBagOWindInputPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "update_bag_o_wind_input"));

    /**
     * Forward is written before strafe, and the decoder reads them in that same order.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateBagOWindInputPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeFloat(packet.forward);
                buf.writeFloat(packet.strafe);
            },
            buf -> new UpdateBagOWindInputPacket(buf.readFloat(), buf.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final UpdateBagOWindInputPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side receipt is handled; the input is applied to the connection's own
            // player.
            if (!(context.player() instanceof ServerPlayer player)) return;
            CommonEvents.setBagOWindInput(player, packet.forward(), packet.strafe());
        });
    }
}
