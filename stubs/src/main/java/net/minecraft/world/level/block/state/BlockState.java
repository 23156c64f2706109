// Stand-in for Minecraft's BlockState: a block in the world; the stand-in keeps one state per block, no properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public Holder<Block> getBlockHolder() { return block.builtInRegistryHolder(); }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return getBlockHolder().is(tag); }

    public boolean isAir() { return block.properties().isAir(); }

    public boolean canBeReplaced() { return block.properties().isReplaceable(); }

    public FluidState getFluidState() { return block.getFluidState(this); }

    // No block here has properties (see the header), so setting one fails as it does for a state without it.
    public boolean hasProperty(Property<?> property) { return false; }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
    }

    public RenderShape getRenderShape() { return block.properties().getRenderShape(); }

    // Every block with collision is a full cube here.
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision() ? Shapes.block() : Shapes.empty();
    }

    // The outline: liquids have none (rays pick them only as fluids).
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return isAir() || block instanceof LiquidBlock ? Shapes.empty() : Shapes.block();
    }

    @Override public String toString() { return block.toString(); }
}
