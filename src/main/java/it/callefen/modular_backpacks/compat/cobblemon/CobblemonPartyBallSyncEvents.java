/*
 * Sends each player's party ball ids to that player and to everyone tracking them. Every fifth
 * tick the six ids are rebuilt from the Cobblemon party and sent only if they differ from the copy
 * cached in LAST_SENT_BALLS for that UUID. When tracking starts or a player logs in, the current
 * state is pushed directly, bypassing the cache. Logging out drops the player's cache entry, so
 * the next login's first poll sends again.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.GAME)
public final class CobblemonPartyBallSyncEvents {

    private CobblemonPartyBallSyncEvents() {
    }

    private static final Map<UUID, String[]> LAST_SENT_BALLS = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!ModList.get().isLoaded("cobblemon")) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Polling on every fifth tick, about four times a second at 20 ticks per second, limits
        // how often the party is rebuilt and compared.
        if (player.tickCount % 5 != 0) {
            return;
        }

        String[] balls = getPartyBalls(player);
        String[] lastBalls = LAST_SENT_BALLS.get(player.getUUID());
        if (Arrays.equals(lastBalls, balls)) {
            return;
        }

        // The cache stores a clone so that it holds an array separate from the one handed to the
        // packet.
        LAST_SENT_BALLS.put(player.getUUID(), balls.clone());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new ClientboundPartyBallStatePacket(player.getUUID(), balls)
        );
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!ModList.get().isLoaded("cobblemon")) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }

        if (event.getTarget() instanceof ServerPlayer target) {
            sendPartyBallsTo(viewer, target);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!ModList.get().isLoaded("cobblemon")) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer joining)) {
            return;
        }

        // The player list includes the joining player, so they get their own state once. The other
        // != joining check prevents a second send to themselves.
        for (ServerPlayer other : joining.server.getPlayerList().getPlayers()) {
            sendPartyBallsTo(joining, other);
            if (other != joining) {
                sendPartyBallsTo(other, joining);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SENT_BALLS.remove(event.getEntity().getUUID());
    }

    private static void sendPartyBallsTo(ServerPlayer viewer, ServerPlayer target) {
        String[] balls = getPartyBalls(target);
        PacketDistributor.sendToPlayer(viewer, new ClientboundPartyBallStatePacket(target.getUUID(), balls));
    }

    private static String[] getPartyBalls(ServerPlayer player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player.getUUID(), player.registryAccess());
        String[] balls = new String[6];
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            // A slot shows its caught ball only when the Pokémon exists and has no entity in the
            // world. Empty slots and slots whose Pokémon has an entity become empty strings.
            // getPath drops the namespace, and the renderer adds cobblemon back.
            balls[i] = pokemon != null && pokemon.getEntity() == null
                    ? pokemon.getCaughtBall().getName().getPath()
                    : "";
        }
        return balls;
    }
}
