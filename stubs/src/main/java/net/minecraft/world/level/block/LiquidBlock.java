// Stand-in for Minecraft's LiquidBlock: the block form of a fluid (water, lava), holding its source state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public Fluid getFluid() { return fluid; }

    @Override public FluidState getFluidState(BlockState state) { return fluid.defaultFluidState(); }
}
