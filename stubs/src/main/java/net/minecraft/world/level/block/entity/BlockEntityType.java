// Stand-in for Minecraft's BlockEntityType: a kind of block entity, the blocks it sits in and how to make one.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
