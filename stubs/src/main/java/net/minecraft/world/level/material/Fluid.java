// Stand-in for Minecraft's Fluid: a kind of fluid, registered by id, with NeoForge's FluidType.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private final FluidType fluidType;

    public Fluid(FluidType fluidType) {
        this.fluidType = fluidType;
    }

    public FluidType getFluidType() { return fluidType; }

    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }

    public FluidState defaultFluidState() { return new FluidState(this); }

    /**
     * Identity only; Minecraft's water and lava also count their flowing form as the same fluid.
     */
    public boolean isSame(Fluid other) { return this == other; }

    @Override public String toString() {
        Object id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? "Fluid" : id.toString();
    }
}
