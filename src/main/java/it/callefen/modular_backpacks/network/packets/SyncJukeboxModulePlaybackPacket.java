/*
 * Carries one jukebox-module playback command, play, pause or stop, with the sound id, the paused
 * offset in ticks, the selected disc index and the id of the entity playing it. Encode and decode
 * use a fixed field order. On arrival, the handler only acts on a physical client, where all five
 * fields go unchanged to the client playback handler.
 */
package it.callefen.modular_backpacks.network.packets;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction action, ResourceLocation soundId, long pausedOffsetTicks, int selectedDisc, int sourceEntityId) implements CustomPacketPayload {
    /**
     * Fallback id so a null sound id is never written to the buffer.
     */
    private static final ResourceLocation EMPTY_SOUND = ResourceLocation.fromNamespaceAndPath("minecraft", "empty");

    /**
     * writeEnum sends the constant's position, so reordering these values changes what both sides
     * decode.
     */
    public enum PlaybackAction {
        PLAY,
        PAUSE,
        STOP
    }

    public static final CustomPacketPayload.Type<SyncJukeboxModulePlaybackPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sync_jukebox_module_playback"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncJukeboxModulePlaybackPacket> STREAM_CODEC = StreamCodec.of(
            SyncJukeboxModulePlaybackPacket::encode,
            SyncJukeboxModulePlaybackPacket::decode
    );

    /**
     * Must read in exactly the order encode writes: action, sound id, offset long, disc int,
     * entity id int.
     */
    public static SyncJukeboxModulePlaybackPacket decode(RegistryFriendlyByteBuf buf) {
        PlaybackAction action = buf.readEnum(PlaybackAction.class);
        ResourceLocation soundId = buf.readResourceLocation();
        // Keeps soundId non-null in every decoded packet.
        if (soundId == null) {
            soundId = EMPTY_SOUND;
        }
        return new SyncJukeboxModulePlaybackPacket(
                action,
                soundId,
            buf.readLong(),
            buf.readInt(),
            buf.readInt()
        );
    }

    public static void encode(RegistryFriendlyByteBuf buf, SyncJukeboxModulePlaybackPacket packet) {
        buf.writeEnum(packet.action());
        // A null id is sent as EMPTY_SOUND, so a STOP with no sound still encodes.
        buf.writeResourceLocation(packet.soundId() == null ? EMPTY_SOUND : packet.soundId());
        buf.writeLong(packet.pausedOffsetTicks());
        buf.writeInt(packet.selectedDisc());
        buf.writeInt(packet.sourceEntityId());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final SyncJukeboxModulePlaybackPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // On a dedicated server this does nothing.
            if (FMLEnvironment.dist.isClient()) {
                ClientHandler.handle(packet);
            }
        });
    }

    /**
     * ModularBackpacksClient is only named inside this nested class, which the JVM loads only on
     * first use, so the client dist check above decides whether it is ever loaded.
     */
    private static final class ClientHandler {
        private static void handle(SyncJukeboxModulePlaybackPacket packet) {
            ModularBackpacksClient.ForgeEvents.handleJukeboxPlayback(
                    packet.action(),
                    packet.soundId(),
                    packet.pausedOffsetTicks(),
                    packet.selectedDisc(),
                    packet.sourceEntityId()
            );
        }
    }
}
