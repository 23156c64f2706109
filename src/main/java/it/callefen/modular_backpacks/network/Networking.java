/*
 * Registers, with NeoForge, every custom payload the mod sends between client and server, and
 * offers two small helpers for sending them. The static register handler runs when NeoForge posts
 * RegisterPayloadHandlersEvent. It gets a registrar for one protocol version and binds each
 * payload's TYPE, STREAM_CODEC and handle method to one direction. Elsewhere, code builds a
 * payload instance and passes it to sendToServer on the client or to sendToPlayer on the server. A
 * payload can only travel in the direction it was registered for here.
 */
package it.callefen.modular_backpacks.network;

import it.callefen.modular_backpacks.compat.cobblemon.ClientboundPartyBallStatePacket;
import it.callefen.modular_backpacks.compat.cobblemon.ClientboundPokedexModuleStatePacket;
import it.callefen.modular_backpacks.compat.cobblemon.SyncPokedexModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ClientboundAncientSieveModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ClientboundGliderModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ClientboundSpyglassModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ClientboundSyncLanternModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ClientboundSyncSelectedModuleSlotPacket;
import it.callefen.modular_backpacks.network.packets.JukeboxModuleButtonPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundClearTankPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundCycleCraftingStationRecipePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundCycleToolboxPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundEtchedJukeboxEndedPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundResetAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSetGliderActivePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSetSelectedModuleSlotPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSyncLanternModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseObsidianTankPacket;
import it.callefen.modular_backpacks.network.packets.SyncAncientSieveModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.SyncGliderModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.SyncJukeboxModulePlaybackPacket;
import it.callefen.modular_backpacks.network.packets.SyncRationingReservePacket;
import it.callefen.modular_backpacks.network.packets.SyncSpyglassModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.network.packets.TryClimbingHopPacket;
import it.callefen.modular_backpacks.network.packets.UpdateBagOWindInputPacket;
import it.callefen.modular_backpacks.network.packets.UpdateClimbingInputPacket;
import it.callefen.modular_backpacks.network.packets.UpdateClimbingRefreshPacket;
import it.callefen.modular_backpacks.network.packets.UpdateGliderInputPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static members. The private constructor stops anyone from creating an instance, so
 * the class is used only through its static event handler and send helpers.
 */
public final class Networking {
    /**
     * NeoForge compares this version string between client and server for this registrar's
     * payloads. If a codec or the set of payloads below changes, this value is what tells older
     * installs that they no longer match.
     */
    private static final String PROTOCOL_VERSION = "1";

    private Networking() {
    }

    /**
     * NeoForge fires this event during startup. Because the method is static, the class itself has
     * to be registered on the bus that posts the event (the mod event bus), or no payload below
     * gets registered.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every registration below goes through this one registrar, so all payloads share the
        // single protocol version.
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // Only playToServer or playToClient sets a payload's direction, never its name. Here the
        // client sends, the codec encodes the payload into bytes, and the server decodes it and
        // calls handle with the payload and its context.
        registrar.playToServer(
                ToggleBackpackPacket.TYPE,
                ToggleBackpackPacket.STREAM_CODEC,
                ToggleBackpackPacket::handle
        );
        registrar.playToServer(
                ToggleModuleTabPacket.TYPE,
                ToggleModuleTabPacket.STREAM_CODEC,
                ToggleModuleTabPacket::handle
        );
        // A playToClient registration works the other way round: the server sends and handle runs
        // on the client. This payload sends the selected module slot back to the client; the next
        // registration receives the client's change.
        registrar.playToClient(
                ClientboundSyncSelectedModuleSlotPacket.TYPE,
                ClientboundSyncSelectedModuleSlotPacket.STREAM_CODEC,
                ClientboundSyncSelectedModuleSlotPacket::handle
        );
        registrar.playToServer(
                ServerboundSetSelectedModuleSlotPacket.TYPE,
                ServerboundSetSelectedModuleSlotPacket.STREAM_CODEC,
                ServerboundSetSelectedModuleSlotPacket::handle
        );
        // Climbing uses three payloads: two go from the client to the server, and
        // UpdateClimbingRefreshPacket goes from the server to the client.
        registrar.playToServer(
                TryClimbingHopPacket.TYPE,
                TryClimbingHopPacket.STREAM_CODEC,
                TryClimbingHopPacket::handle
        );
        registrar.playToServer(
                UpdateClimbingInputPacket.TYPE,
                UpdateClimbingInputPacket.STREAM_CODEC,
                UpdateClimbingInputPacket::handle
        );
        registrar.playToClient(
                UpdateClimbingRefreshPacket.TYPE,
                UpdateClimbingRefreshPacket.STREAM_CODEC,
                UpdateClimbingRefreshPacket::handle
        );
        // The name starts with Sync, yet this payload is registered as server to client. The Sync
        // prefix here says nothing about direction: SyncSpyglassModuleStatePacket further down
        // goes to the server.
        registrar.playToClient(
                SyncRationingReservePacket.TYPE,
                SyncRationingReservePacket.STREAM_CODEC,
                SyncRationingReservePacket::handle
        );
        // The jukebox module has a client-to-server button payload and a server-to-client playback
        // payload. There is also a separate client-to-server payload registered at the end of this
        // method.
        registrar.playToServer(
                JukeboxModuleButtonPacket.TYPE,
                JukeboxModuleButtonPacket.STREAM_CODEC,
                JukeboxModuleButtonPacket::handle
        );
        registrar.playToClient(
                SyncJukeboxModulePlaybackPacket.TYPE,
                SyncJukeboxModulePlaybackPacket.STREAM_CODEC,
                SyncJukeboxModulePlaybackPacket::handle
        );
        // Spyglass state is registered as two separate payload types, one for each direction. The
        // client-to-server type is the Sync one and the server-to-client type is the Clientbound
        // one. The lantern, ancient sieve and glider module states below follow the same pairing.
        registrar.playToServer(
                SyncSpyglassModuleStatePacket.TYPE,
                SyncSpyglassModuleStatePacket.STREAM_CODEC,
                SyncSpyglassModuleStatePacket::handle
        );
        registrar.playToClient(
                ClientboundSpyglassModuleStatePacket.TYPE,
                ClientboundSpyglassModuleStatePacket.STREAM_CODEC,
                ClientboundSpyglassModuleStatePacket::handle
        );
        // These three payloads come from the compat package but are registered here without any
        // condition, just like the rest. Two of them go from server to client and one goes from
        // client to server.
        registrar.playToServer(
                SyncPokedexModuleStatePacket.TYPE,
                SyncPokedexModuleStatePacket.STREAM_CODEC,
                SyncPokedexModuleStatePacket::handle
        );
        registrar.playToClient(
                ClientboundPokedexModuleStatePacket.TYPE,
                ClientboundPokedexModuleStatePacket.STREAM_CODEC,
                ClientboundPokedexModuleStatePacket::handle
        );
        registrar.playToClient(
                ClientboundPartyBallStatePacket.TYPE,
                ClientboundPartyBallStatePacket.STREAM_CODEC,
                ClientboundPartyBallStatePacket::handle
        );
        registrar.playToServer(
                ServerboundCycleToolboxPacket.TYPE,
                ServerboundCycleToolboxPacket.STREAM_CODEC,
                ServerboundCycleToolboxPacket::handle
        );
        registrar.playToServer(
                ServerboundSyncLanternModuleStatePacket.TYPE,
                ServerboundSyncLanternModuleStatePacket.STREAM_CODEC,
                ServerboundSyncLanternModuleStatePacket::handle
        );
        registrar.playToClient(
                ClientboundSyncLanternModuleStatePacket.TYPE,
                ClientboundSyncLanternModuleStatePacket.STREAM_CODEC,
                ClientboundSyncLanternModuleStatePacket::handle
        );
        // The name is used as it stands. This payload goes from client to server and has no
        // server-to-client partner in this method.
        registrar.playToServer(
                UpdateBagOWindInputPacket.TYPE,
                UpdateBagOWindInputPacket.STREAM_CODEC,
                UpdateBagOWindInputPacket::handle
        );
        // The ancient sieve has four payloads: use, reset and state sync go to the server, and one
        // state payload comes back to the client.
        registrar.playToServer(
                ServerboundUseAncientSievePacket.TYPE,
                ServerboundUseAncientSievePacket.STREAM_CODEC,
                ServerboundUseAncientSievePacket::handle
        );
        registrar.playToServer(
                ServerboundResetAncientSievePacket.TYPE,
                ServerboundResetAncientSievePacket.STREAM_CODEC,
                ServerboundResetAncientSievePacket::handle
        );
        registrar.playToServer(
                SyncAncientSieveModuleStatePacket.TYPE,
                SyncAncientSieveModuleStatePacket.STREAM_CODEC,
                SyncAncientSieveModuleStatePacket::handle
        );
        registrar.playToClient(
                ClientboundAncientSieveModuleStatePacket.TYPE,
                ClientboundAncientSieveModuleStatePacket.STREAM_CODEC,
                ClientboundAncientSieveModuleStatePacket::handle
        );
        // The two tank payloads go only from client to server. Nothing in this method sends tank
        // state back to the client.
        registrar.playToServer(
                ServerboundClearTankPacket.TYPE,
                ServerboundClearTankPacket.STREAM_CODEC,
                ServerboundClearTankPacket::handle
        );
        registrar.playToServer(
                ServerboundUseObsidianTankPacket.TYPE,
                ServerboundUseObsidianTankPacket.STREAM_CODEC,
                ServerboundUseObsidianTankPacket::handle
        );
        // The glider has four payloads. Setting it active, input and state sync go to the server,
        // and state goes back to the client.
        registrar.playToServer(
                ServerboundSetGliderActivePacket.TYPE,
                ServerboundSetGliderActivePacket.STREAM_CODEC,
                ServerboundSetGliderActivePacket::handle
        );
        registrar.playToServer(
                UpdateGliderInputPacket.TYPE,
                UpdateGliderInputPacket.STREAM_CODEC,
                UpdateGliderInputPacket::handle
        );
        registrar.playToServer(
                SyncGliderModuleStatePacket.TYPE,
                SyncGliderModuleStatePacket.STREAM_CODEC,
                SyncGliderModuleStatePacket::handle
        );
        registrar.playToClient(
                ClientboundGliderModuleStatePacket.TYPE,
                ClientboundGliderModuleStatePacket.STREAM_CODEC,
                ClientboundGliderModuleStatePacket::handle
        );
        registrar.playToServer(
                ServerboundCycleCraftingStationRecipePacket.TYPE,
                ServerboundCycleCraftingStationRecipePacket.STREAM_CODEC,
                ServerboundCycleCraftingStationRecipePacket::handle
        );
        registrar.playToServer(
                ServerboundEtchedJukeboxEndedPacket.TYPE,
                ServerboundEtchedJukeboxEndedPacket.STREAM_CODEC,
                ServerboundEtchedJukeboxEndedPacket::handle
        );
    }

    /**
     * Call this only from client-side code. Any payload passed here must have been registered
     * above with playToServer.
     */
    public static void sendToServer(final CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }

    /**
     * The parameters come in the order packet, player, which is the reverse of
     * PacketDistributor.sendToPlayer. This sends to one player only, and the payload must have
     * been registered above with playToClient.
     */
    public static void sendToPlayer(final CustomPacketPayload packet, final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
    }
}
