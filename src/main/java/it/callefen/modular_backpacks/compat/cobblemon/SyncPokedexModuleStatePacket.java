/*
 * Client-to-server payload carrying one on/off flag for the Pokédex module; the server handler
 * relays it as a ClientboundPokedexModuleStatePacket keyed by the sender's UUID to everyone
 * tracking that player.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncPokedexModuleStatePacket(boolean active) implements CustomPacketPayload {

    /**
     * This id must match the one the payload is registered under on both sides, or the packet
     * cannot be routed.
     */
    public static final Type<SyncPokedexModuleStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_pokedex_module_state"));

    /**
     * The wire format is exactly one boolean, so the encoder and decoder must stay symmetric.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPokedexModuleStatePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> buf.writeBoolean(packet.active()),
                    buf -> new SyncPokedexModuleStatePacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Server-side handler: when a player writes the active flag, immediately broadcast the new
     * state to all players tracking their entity (including themselves).
     */
    public static void handle(SyncPokedexModuleStatePacket msg, IPayloadContext ctx) {
        // The work is queued onto the main game thread rather than run on the network thread,
        // because it reads entity tracking state.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // Anything other than a ServerPlayer, such as a client-side receipt, is ignored.
            if (!(player instanceof ServerPlayer serverPlayer)) return;

            // The sender's UUID is attached so each receiver can tell which player the flag
            // belongs to.
            ClientboundPokedexModuleStatePacket packet =
                    new ClientboundPokedexModuleStatePacket(serverPlayer.getUUID(), msg.active());

            PacketDistributor.sendToPlayersTrackingEntityAndSelf(serverPlayer, packet);
        });
    }
}
