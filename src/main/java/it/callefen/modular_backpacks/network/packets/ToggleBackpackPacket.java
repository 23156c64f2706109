package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server request to open the worn backpack, sent by the open key and the inventory
 * button. The menu must be opened by the server, which owns the backpack's contents.
 */
public record ToggleBackpackPacket(boolean open) implements CustomPacketPayload {
    public static final Type<ToggleBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "toggle_backpack"));

    public static final StreamCodec<FriendlyByteBuf, ToggleBackpackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.open),
            buf -> new ToggleBackpackPacket(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Clients only ever send true; false asks for nothing, so it is ignored.
            if (packet.open() && context.player() instanceof ServerPlayer player) {
                BackpackItem.openEquippedBackpack(player);
            }
        });
    }
}
