/*
 * Declares one data component type that holds fluid contents on an item stack, registered under
 * modular_backpacks through a deferred register.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod-scoped data component types.
 */
public final class DataComponentRegistry {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "modular_backpacks");

    /**
     * persistent saves the fluid with the stack using SimpleFluidContent.CODEC, and
     * networkSynchronized sends it to clients with the stream codec so both sides see the same
     * contents.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SimpleFluidContent>>
            COPPER_TANK_FLUID = DATA_COMPONENTS.register("copper_tank_fluid",
            () -> DataComponentType.<SimpleFluidContent>builder()
                    .persistent(SimpleFluidContent.CODEC)
                    .networkSynchronized(SimpleFluidContent.STREAM_CODEC)
                    .build());

    private DataComponentRegistry() {
    }
}
