// Stand-in for NeoForge's IClientFluidTypeExtensions: a fluid type's client look (textures, tint), registered per fluid type.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};
    /** Registered extensions per fluid type (vanilla water and lava are filled in below; the host may add more). */
    Map<FluidType, IClientFluidTypeExtensions> REGISTERED = new HashMap<>(Map.of(
            FluidType.WATER, new IClientFluidTypeExtensions() {
                @Override public ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/water_still"); }
                @Override public int getTintColor() { return 0xFF3F76E4; }
            },
            FluidType.LAVA, new IClientFluidTypeExtensions() {
                @Override public ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/lava_still"); }
            }));

    static IClientFluidTypeExtensions of(FluidType type) { return REGISTERED.getOrDefault(type, DEFAULT); }
    static IClientFluidTypeExtensions of(Fluid fluid) { return of(fluid.getFluidType()); }

    default int getTintColor() { return 0xFFFFFFFF; }
    default ResourceLocation getStillTexture() { return null; }
    default int getTintColor(FluidStack stack) { return getTintColor(); }
    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
}
