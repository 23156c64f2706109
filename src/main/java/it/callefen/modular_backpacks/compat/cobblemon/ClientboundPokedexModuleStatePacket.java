/*
 * Tells clients whether a given player is scanning with the backpack Pokedex module. The UUID and
 * then the flag are written and read in that order. The handler, running on the main thread,
 * updates the set that CobblemonPokedexScanClient checks before the held Pokedex is drawn for that
 * player.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundPokedexModuleStatePacket(UUID playerUuid, boolean active) implements CustomPacketPayload {

    public static final Type<ClientboundPokedexModuleStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "clientbound_pokedex_module_state")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundPokedexModuleStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeUUID(packet.playerUuid);
                // The decoder reads the UUID before the boolean, so the two writes must stay in
                // this order or every later field is misread.
                buf.writeBoolean(packet.active);
            },
            buf -> new ClientboundPokedexModuleStatePacket(buf.readUUID(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundPokedexModuleStatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> CobblemonPokedexScanClient.setSyncedScanning(packet.playerUuid(), packet.active()));
    }
}
