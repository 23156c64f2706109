/*
 * Tells the client which module slot the server holds as selected: the server writes one varint,
 * and the client hands it to ModuleSelectionHandler.setSelectedModuleSlotFromServer on its main
 * thread. The value is passed on as decoded, with no range check in this class.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModuleSelectionHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundSyncSelectedModuleSlotPacket(int slot) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClientboundSyncSelectedModuleSlotPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_selected_module_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSyncSelectedModuleSlotPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> encode(buf, pkt),
            buf -> decode(buf)
    );

    private static void encode(RegistryFriendlyByteBuf buf, ClientboundSyncSelectedModuleSlotPacket pkt) {
        // A varint uses one byte for 0 to 127, so a slot such as 3 costs one byte instead of four;
        // a negative value would take the full five bytes.
        buf.writeVarInt(pkt.slot());
    }

    private static ClientboundSyncSelectedModuleSlotPacket decode(RegistryFriendlyByteBuf buf) {
        return new ClientboundSyncSelectedModuleSlotPacket(buf.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundSyncSelectedModuleSlotPacket pkt, IPayloadContext ctx) {
        // Deferred so the selection changes on the client's main thread, not the network thread.
        ctx.enqueueWork(() -> ModuleSelectionHandler.setSelectedModuleSlotFromServer(pkt.slot()));
    }
}
