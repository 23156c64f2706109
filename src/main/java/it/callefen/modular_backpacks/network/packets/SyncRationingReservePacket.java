/*
 * Pushes the player's rationing reserve value to the client. The client stores it in the local
 * player's persistent data under "mb_rationing_reserve" and shakes the rationing HUD whenever the
 * new value is lower than the stored one. Each packet replaces the stored value outright.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.RationingHudOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncRationingReservePacket(float reserve) implements CustomPacketPayload {
    public static final Type<SyncRationingReservePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_rationing_reserve"));

    /**
     * The wire format is a single float in both directions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRationingReservePacket> STREAM_CODEC = StreamCodec.of(
            SyncRationingReservePacket::encode,
            SyncRationingReservePacket::decode
    );

    public static SyncRationingReservePacket decode(RegistryFriendlyByteBuf buf) {
        return new SyncRationingReservePacket(buf.readFloat());
    }

    public static void encode(RegistryFriendlyByteBuf buf, SyncRationingReservePacket packet) {
        buf.writeFloat(packet.reserve());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncRationingReservePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Without a local player, such as before joining a world, the packet is dropped and
            // nothing is stored.
            if (Minecraft.getInstance().player != null) {
                LocalPlayer player = Minecraft.getInstance().player;
                // A missing key reads as 0, so the first value received only shakes if it is
                // negative.
                float oldReserve = player.getPersistentData().getFloat("mb_rationing_reserve");
                player.getPersistentData().putFloat("mb_rationing_reserve", packet.reserve());
                
                // Only a strict drop shakes, e.g. 5.0 then 3.5 shakes; 3.5 then 3.5 or 4.0 does
                // not.
                if (packet.reserve() < oldReserve) {
                    RationingHudOverlay.triggerShake();
                }
            }
        });
    }
}
