/*
 * Carries a jukebox-module button press, with an elapsed tick count, to the server, where it is
 * forwarded to the player's open BackpackMenu through handleJukeboxButton. The codec writes the
 * action as an enum and then the ticks as a long, and reads them back in that order; handle does
 * nothing unless the sender is a ServerPlayer whose open menu is a BackpackMenu.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.menu.BackpackMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record JukeboxModuleButtonPacket(Action action, long elapsedTicks) implements CustomPacketPayload {
    /**
     * writeEnum sends each constant's ordinal as a varint, so the order of these constants is part
     * of the wire format: LOOP goes out as 3, and reordering the list on one side would change
     * which button the other side sees.
     */
    public enum Action {
        PREVIOUS,
        PLAY,
        NEXT,
        LOOP,
        STOP,
        SHUFFLE
    }

    public static final Type<JukeboxModuleButtonPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "jukebox_module_button"));

    public static final StreamCodec<RegistryFriendlyByteBuf, JukeboxModuleButtonPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf)
    );

    /**
     * Convenience form for callers with no timing to report; elapsedTicks is sent as 0.
     */
    public JukeboxModuleButtonPacket(Action action) {
        this(action, 0L);
    }

    public static JukeboxModuleButtonPacket decode(RegistryFriendlyByteBuf buf) {
        return new JukeboxModuleButtonPacket(buf.readEnum(Action.class), buf.readLong());
    }

    public static void encode(RegistryFriendlyByteBuf buf, JukeboxModuleButtonPacket msg) {
        buf.writeEnum(msg.action());
        buf.writeLong(msg.elapsedTicks());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(JukeboxModuleButtonPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) {
                AbstractContainerMenu container = player.containerMenu;

                // If the player has closed the backpack or opened another container, the press is
                // dropped silently.
                if (container instanceof BackpackMenu menu) {
                    menu.handleJukeboxButton(msg.action(), msg.elapsedTicks());
                }
            }
        });
    }
}
