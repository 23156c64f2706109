// Stand-in helper (host-facing, no NeoForge counterpart): the in-process network behind PacketDistributor.
// Client and server run in one process (single player): a payload is encoded with its registered
// StreamCodec, decoded again and handed to the registered handler of the receiving side.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class LoopbackNetwork {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            Set<PacketFlow> flows) {
    }

    /** One delivered payload: its direction, the player whose connection carried it and the decoded copy. */
    public record Sent(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTRY = new LinkedHashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();
    private static final List<ServerPlayer> PLAYERS = new ArrayList<>();
    private static ServerPlayer serverPlayer;
    private static Function<Entity, List<ServerPlayer>> trackers = LoopbackNetwork::sameLevelPlayers;

    private LoopbackNetwork() {
    }

    // ---- host side ----

    /** The local (single-player) player: sendToServer handlers run with it as context player. */
    public static void setServerPlayer(ServerPlayer player) {
        serverPlayer = player;
        if (player != null && !PLAYERS.contains(player)) PLAYERS.add(0, player);
    }

    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Another connected player (receives sendToAllPlayers and, by default, tracking sends in its level). */
    public static void addPlayer(ServerPlayer player) {
        if (!PLAYERS.contains(player)) PLAYERS.add(player);
    }

    public static void removePlayer(ServerPlayer player) {
        PLAYERS.remove(player);
        if (serverPlayer == player) serverPlayer = null;
    }

    public static List<ServerPlayer> trackers(Entity entity) {
        return trackers.apply(entity);
    }

    private static List<ServerPlayer> sameLevelPlayers(Entity entity) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : PLAYERS) {
            if (p != entity && p.level() == entity.level()) list.add(p);
        }
        return list;
    }

    public static List<Sent> sent() {
        return Collections.unmodifiableList(SENT);
    }

    public static void clearLog() {
        SENT.clear();
    }

    // ---- used by PayloadRegistrar / RegisterPayloadHandlersEvent / PacketDistributor ----

    public static void clearRegistrations() {
        REGISTRY.clear();
    }

    public static void register(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTRY.containsKey(id)) {
            throw new IllegalStateException("Payload type " + id + " is already registered");
        }
        REGISTRY.put(id, registration);
    }

    /** Encodes, decodes and runs the handler of the side the payload travels to; player is the connection's player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(PacketFlow flow, ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration<T> reg = (Registration<T>) REGISTRY.get(id);
        if (reg == null) {
            throw new IllegalStateException("Payload " + id + " is not registered");
        }
        if (!reg.flows().contains(flow)) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent to the "
                    + (flow == PacketFlow.SERVERBOUND ? "server" : "client"));
        }
        if (player == null) {
            throw new IllegalStateException("Payload " + id + " has no player connection to travel on");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected: " + buf.readableBytes() + " bytes left after decoding");
        }
        SENT.add(new Sent(flow, player, copy));
        // Only the local player's client runs in this process; what another player's client is sent is only recorded.
        if (flow == PacketFlow.CLIENTBOUND && (serverPlayer == null || !serverPlayer.getUUID().equals(player.getUUID()))) return;
        reg.handler().handle(copy, new Context(player));
    }

    private static final class Context implements IPayloadContext {
        private final ServerPlayer player;

        Context(ServerPlayer player) {
            this.player = player;
        }

        // The work runs at once (this is already the right "thread"); its exceptions reach the sender.
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public Player player() {
            return player;
        }
    }
}
