/*
 * Holds this mod's deferred register of advancement criterion triggers, which the entry point
 * attaches to the mod bus; DYED_BACKPACK registers one DyedBackpackTrigger under dyed_backpack,
 * and its supplier resolves once registration has run.
 */
package it.callefen.modular_backpacks.advancements;

import it.callefen.modular_backpacks.ModularBackpacks;

import java.util.function.Supplier;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModTriggers {
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, ModularBackpacks.MODID);

    public static final Supplier<DyedBackpackTrigger> DYED_BACKPACK =
            TRIGGERS.register("dyed_backpack", DyedBackpackTrigger::new);
}
