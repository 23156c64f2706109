package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.menu.BackpackMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server copy of a module tab switch the client has already made in its own menu, so
 * the server menu shows the same module slots. -1 closes the tab.
 */
public record ToggleModuleTabPacket(int moduleIndex) implements CustomPacketPayload {
    public static final Type<ToggleModuleTabPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "toggle_module_tab"));

    public static final StreamCodec<FriendlyByteBuf, ToggleModuleTabPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeInt(packet.moduleIndex),
            buf -> new ToggleModuleTabPacket(buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleModuleTabPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A packet that arrives after the menu closed has nothing to switch. Out-of-range
            // indices need no check here: setActiveModule turns any tab that cannot open into -1.
            if (context.player() instanceof ServerPlayer player && player.containerMenu instanceof BackpackMenu menu) {
                menu.setActiveModule(packet.moduleIndex());
            }
        });
    }
}
