// Stand-in for Minecraft's CriteriaTriggers: registers criterion triggers in the trigger type registry.
package net.minecraft.advancements;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

// Only the vanilla triggers the mod's data generation names; the mod adds its own through a DeferredRegister.
public final class CriteriaTriggers {
    public static final net.minecraft.advancements.critereon.InventoryChangeTrigger INVENTORY_CHANGED =
            register("inventory_changed", new net.minecraft.advancements.critereon.InventoryChangeTrigger());

    private CriteriaTriggers() {}

    public static <T extends CriterionTrigger<?>> T register(String name, T trigger) {
        return Registry.register(BuiltInRegistries.TRIGGER_TYPES, name, trigger);
    }
}
