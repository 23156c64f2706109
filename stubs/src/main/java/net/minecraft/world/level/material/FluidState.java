// Stand-in for Minecraft's FluidState: the fluid in a block; the stand-in keeps source states only.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return !isEmpty(); }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean is(TagKey<Fluid> tag) { return holder().is(tag); }

    public Holder<Fluid> holder() { return fluid.builtInRegistryHolder(); }

    /** The block that holds this fluid: the registered liquid block of the same fluid, or air. */
    public BlockState createLegacyBlock() {
        if (!isEmpty()) {
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof LiquidBlock liquid && liquid.getFluid().isSame(fluid)) return block.defaultBlockState();
            }
        }
        return Blocks.AIR.defaultBlockState();
    }

    @Override public boolean equals(Object o) { return o instanceof FluidState other && other.fluid == fluid; }

    @Override public int hashCode() { return System.identityHashCode(fluid); }

    @Override public String toString() { return "FluidState{" + fluid + "}"; }
}
