/*
 * Records which of the four backpack module slots the player has selected, in the
 * SELECTED_MODULE_SLOT attachment on the server. The client sends the slot as a var-int. The
 * handler runs on the main thread through enqueueWork, ignores senders that are not server
 * players, and silently drops any slot outside 0 to 3. As a result, this path only ever stores
 * values in that range.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.capability.ModAttachments;
import it.callefen.modular_backpacks.capability.SelectedModuleSlotData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ServerboundSetSelectedModuleSlotPacket(int slot) implements CustomPacketPayload {
    public static final Type<ServerboundSetSelectedModuleSlotPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "set_selected_module_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundSetSelectedModuleSlotPacket> STREAM_CODEC = StreamCodec.of(
            ServerboundSetSelectedModuleSlotPacket::encode,
            ServerboundSetSelectedModuleSlotPacket::decode
    );

    private static void encode(RegistryFriendlyByteBuf buf, ServerboundSetSelectedModuleSlotPacket packet) {
        // A var-int holds values 0 to 127 in a single byte, so each valid slot costs one byte on
        // the wire.
        buf.writeVarInt(packet.slot());
    }

    private static ServerboundSetSelectedModuleSlotPacket decode(RegistryFriendlyByteBuf buf) {
        return new ServerboundSetSelectedModuleSlotPacket(buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundSetSelectedModuleSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            int slot = packet.slot();
            // Negative and too-large slots are ignored rather than clamped, so a bad value leaves
            // the earlier selection in place.
            if (slot < 0 || slot > 3) {
                return;
            }

            SelectedModuleSlotData data = player.getData(ModAttachments.SELECTED_MODULE_SLOT);
            data.setSelectedSlot(slot);
        });
    }
}
