// Stand-in for Minecraft's ClientLevel: the client's copy of the world (a client-side Level).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Single player: the blocks, block entities and other entities the server sends to this client are
 * read from the integrated server's world of the same dimension. The client's own entities (its
 * player) and the synced clock are held here.
 */
public class ClientLevel extends Level {
    private long gameTime;

    public ClientLevel(RegistryAccess registryAccess, ResourceKey<Level> dimension) { super(true, dimension, registryAccess); }
    public void addEntity(Entity entity) { addFreshEntity(entity); }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    /** Single player: the client sees the recipes of the integrated server it runs beside. */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getRecipeManager();
    }

    private Level serverLevel() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getLevel(dimension());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        Level synced = serverLevel();
        return synced == null ? super.getBlockState(pos) : synced.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        Level synced = serverLevel();
        return synced == null ? super.getBlockEntity(pos) : synced.getBlockEntity(pos);
    }

    /** The client's own entities, then the server's others (players are only seen through their client copies). */
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>(super.getAllEntities());
        Level synced = serverLevel();
        if (synced != null) for (Entity entity : synced.getAllEntities()) if (!(entity instanceof Player)) out.add(entity);
        return out;
    }

    /** The client ticks its own entities. */
    public void tickEntities() {
        for (Entity entity : super.getAllEntities()) if (!entity.isRemoved()) entity.tick();
    }

    @Override public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    /** A sound only this client hears goes to its sound manager. */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    /** A sound played by this client's own player is heard here; the server plays it for the others. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except == Minecraft.getInstance().player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }
}
