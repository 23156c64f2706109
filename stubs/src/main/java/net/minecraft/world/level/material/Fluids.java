// Stand-in for Minecraft's Fluids: the vanilla fluids, registered by id.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Minecraft also registers flowing water and flowing lava; only these three exist here.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(FluidType.EMPTY));
    public static final Fluid WATER = register("water", new Fluid(FluidType.WATER));
    public static final Fluid LAVA = register("lava", new Fluid(FluidType.LAVA));

    private Fluids() {}

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, name, fluid);
    }
}
