/*
 * Carries the client's glider steering input, a forward and a strafe value, to the server.
 * STREAM_CODEC writes the packet with encode and reads it back with decode. handle then stores
 * both values in the player's persistent data on the server's main thread.
 */
package it.callefen.modular_backpacks.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UpdateGliderInputPacket(float forward, float strafe) implements CustomPacketPayload {
    public static final Type<UpdateGliderInputPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "update_glider_input")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateGliderInputPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> encode(buf, packet),
                    buf -> decode(buf)
            );

    /**
     * Reads forward and then strafe, the same order encode writes them. The floats go untagged, so
     * swapping the order would silently swap the two axes.
     */
    public static UpdateGliderInputPacket decode(RegistryFriendlyByteBuf buf) {
        return new UpdateGliderInputPacket(buf.readFloat(), buf.readFloat());
    }

    public static void encode(RegistryFriendlyByteBuf buf, UpdateGliderInputPacket packet) {
        buf.writeFloat(packet.forward());
        buf.writeFloat(packet.strafe());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateGliderInputPacket packet, IPayloadContext context) {
        // enqueueWork defers the write to the main thread, so persistent data is not touched from
        // the network thread.
        context.enqueueWork(() -> {
            // If the context has no server-side player, the input is dropped.
            if (context.player() instanceof ServerPlayer player) {
                // Each packet overwrites the stored pair, so only the most recent input is kept.
                player.getPersistentData().putFloat("mb_glider_forward", packet.forward());
                player.getPersistentData().putFloat("mb_glider_strafe", packet.strafe());
            }
        });
    }
}
