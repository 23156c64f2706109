/*
 * Asks the server to run BackpackItem.swapToolboxSlot for the sending player with the slot number
 * in the packet. The slot is written as a fixed 4-byte int and read back the same way; handle acts
 * only when a player is present and no container other than the player's own inventory menu is
 * open.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundCycleToolboxPacket(int slot) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ServerboundCycleToolboxPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "cycle_toolbox"));

    public static final StreamCodec<FriendlyByteBuf, ServerboundCycleToolboxPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, packet) -> encode(buffer, packet),
                    buffer -> decode(buffer)
            );

    private static void encode(FriendlyByteBuf buffer, ServerboundCycleToolboxPacket packet) {
        // A plain int always costs four bytes, unlike a varint.
        buffer.writeInt(packet.slot);
    }

    private static ServerboundCycleToolboxPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundCycleToolboxPacket(buffer.readInt());
    }

    public static void handle(ServerboundCycleToolboxPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() == null) return;
            // containerMenu equals inventoryMenu only when no other container screen is open, so a
            // swap requested while any other menu is open is ignored.
            if (context.player().containerMenu != context.player().inventoryMenu) return;
            // Runs inside enqueueWork, so the swap happens on the server thread alongside the game
            // tick.
            BackpackItem.swapToolboxSlot(context.player(), packet.slot);
        });
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
