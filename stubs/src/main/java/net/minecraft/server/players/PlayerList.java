// Stand-in for Minecraft's PlayerList: the players on the server; joining, leaving and respawning post NeoForge's player events.
package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Map<UUID, net.minecraft.nbt.CompoundTag> savedPlayers = new java.util.HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    /** The operator list is read as the game keeps it: ops.json in the game folder, each entry a player's uuid and level. */
    public PlayerList(MinecraftServer server) {
        this.server = server;
        Path file = FMLPaths.GAMEDIR.get().resolve("ops.json");
        try {
            if (Files.exists(file)) for (JsonElement op : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                ops.put(UUID.fromString(op.getAsJsonObject().get("uuid").getAsString()), op.getAsJsonObject().get("level").getAsInt());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A player's advancement progress, kept by player id across respawns and rejoins. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements());
    }

    /** The operators' permission levels, by player id. */
    public Map<UUID, Integer> getOps() { return ops; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** The player joins: its data saved when it last left is loaded, it enters its world and the list, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        if (savedPlayers.containsKey(player.getUUID())) player.load(savedPlayers.get(player.getUUID()));
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The player leaves: PlayerLoggedOutEvent, its data is saved, then it leaves its world and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayers.put(player.getUUID(), player.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * A new player object replaces the old one (after death, or leaving the End when
     * keepAllPlayerData): same id and profile, state carried over by restoreFrom (which posts
     * PlayerEvent.Clone), placed in the same world; then PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(old);
        old.remove(reason);
        ServerLevel level = old.serverLevel();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile(), old.clientInformation());
        fresh.setId(old.getId());
        fresh.restoreFrom(old, keepAllPlayerData);
        if (keepAllPlayerData) fresh.moveTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        level.addFreshEntity(fresh);
        players.add(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        return respawn(old, keepAllPlayerData, Entity.RemovalReason.DISCARDED);
    }
}
