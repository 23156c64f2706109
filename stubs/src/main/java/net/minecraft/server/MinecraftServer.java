// Stand-in for Minecraft's MinecraftServer: the integrated server, holding registries, worlds, players, recipes and loot tables, ticked by hand.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final RecipeManager recipeManager;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    /** A server with the given registries and one world, the overworld. */
    public MinecraftServer(RegistryAccess.Frozen registryAccess) {
        this.registryAccess = registryAccess;
        this.recipeManager = new RecipeManager(registryAccess);
        this.levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    /** Stops the server: every player leaves, and it is no longer the current server. */
    public void stopServer() {
        for (var player : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(player);
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public int getTickCount() { return tickCount; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    /** Adds a world for the dimension (the host's way to have the Nether or the End), or returns the existing one. */
    public ServerLevel createLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }

    /** An operator's level from the server's operator list; every other player has level 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.getOps().getOrDefault(profile.getId(), 0); }

    public boolean isDedicatedServer() { return false; }
    public boolean isSingleplayer() { return true; }
    public boolean isSameThread() { return true; }

    /** Work handed to the server thread runs at once (there is only one thread here). */
    public void execute(Runnable task) { task.run(); }
    public void executeIfPossible(Runnable task) { task.run(); }

    /** One server tick: every world's clock advances and every entity in it ticks once. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickTime();
            for (Entity entity : level.getAllEntities()) {
                if (!entity.isRemoved()) entity.tick();
            }
        }
    }

    public void tickServer() { tickServer(() -> true); }
}
