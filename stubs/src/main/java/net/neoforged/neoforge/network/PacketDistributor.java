// Stand-in for NeoForge's PacketDistributor: sends payloads; here through the in-process LoopbackNetwork.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client to the server; the server handler runs as LoopbackNetwork's current server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = LoopbackNetwork.serverPlayer();
        if (player == null) {
            throw new IllegalStateException("sendToServer: no server player connected (host must call LoopbackNetwork.setServerPlayer)");
        }
        for (CustomPacketPayload p : all(payload, payloads)) {
            // The server handler runs before this call returns, with LoopbackNetwork's player as
            // context; NeoForge instead writes the payload to the connection and the handler runs
            // later on the server.
            LoopbackNetwork.deliver(PacketFlow.SERVERBOUND, player, p);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : all(payload, payloads)) {
            LoopbackNetwork.deliver(PacketFlow.CLIENTBOUND, player, p);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> targets = new ArrayList<>();
        if (entity instanceof ServerPlayer self) {
            targets.add(self);
        }
        targets.addAll(LoopbackNetwork.trackers(entity));
        toEach(targets, payload, payloads);
    }

    private static void toEach(List<ServerPlayer> players, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : players) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>(1 + payloads.length);
        list.add(payload);
        list.addAll(List.of(payloads));
        return list;
    }
}
