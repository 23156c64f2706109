// Stand-in for Minecraft's ServerLevel: the server's side of a world, with its saved data and particle broadcasts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage();
    }

    @Override public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) out.add(player);
        return out;
    }

    /** Sends particles to the players in this world (recorded here); returns how many players it went to. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        recordParticle(new SpawnedParticle(options));
        return players().size();
    }
}
