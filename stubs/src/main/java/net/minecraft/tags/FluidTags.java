// Stand-in for Minecraft's FluidTags: vanilla fluid tag keys.
package net.minecraft.tags;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water");
    public static final TagKey<Fluid> LAVA = create("lava");

    static {
        // Vanilla's data files fill these tags; the stand-in has no data pack, so bind them here.
        BuiltInRegistries.FLUID.bindTag(WATER, List.of(Fluids.WATER));
        BuiltInRegistries.FLUID.bindTag(LAVA, List.of(Fluids.LAVA));
    }

    private FluidTags() {}

    public static TagKey<Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
    }
}
