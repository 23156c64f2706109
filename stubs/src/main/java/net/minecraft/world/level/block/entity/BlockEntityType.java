// Stand-in for Minecraft's BlockEntityType: a kind of block entity, the blocks it sits in and how to make one.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<BrushableBlockEntity> BRUSHABLE_BLOCK =
            new BlockEntityType<>();

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
