// Stand-in for Minecraft's ClientLevel: the client's copy of the world (a client-side Level).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess, ResourceKey<Level> dimension) { super(true, dimension, registryAccess); }
    public void addEntity(Entity entity) { addFreshEntity(entity); }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    /** Single player: the client sees the recipes of the integrated server it runs beside. */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getRecipeManager();
    }
}
