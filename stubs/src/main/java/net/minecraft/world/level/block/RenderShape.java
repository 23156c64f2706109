// Stand-in for Minecraft's RenderShape: how a block is drawn (not at all, as a model, or by its block entity).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
