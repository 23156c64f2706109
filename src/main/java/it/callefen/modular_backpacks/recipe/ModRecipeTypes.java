/*
 * Registers the farming pot recipe type under the modular_backpacks namespace through a deferred
 * register. TYPES must be registered on the mod event bus before FARMING_POT_TYPE, which
 * FarmingPotRecipe.getType reads, can be resolved.
 */
package it.callefen.modular_backpacks.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(
            Registries.RECIPE_TYPE,
            "modular_backpacks"
    );

    public static final DeferredHolder<RecipeType<?>, RecipeType<FarmingPotRecipe>> FARMING_POT_TYPE =
            TYPES.register("farming", () -> new RecipeType<>() {
                // Gives the type a readable name when it is printed or logged.
                @Override
                public String toString() {
                    return "modular_backpacks:farming";
                }
            });
}
