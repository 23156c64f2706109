// Stand-in for Minecraft's EntityType: a kind of entity, registered by id.
package net.minecraft.world.entity;

public class EntityType<T> {
}
