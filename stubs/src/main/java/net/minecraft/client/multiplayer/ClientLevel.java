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
}
