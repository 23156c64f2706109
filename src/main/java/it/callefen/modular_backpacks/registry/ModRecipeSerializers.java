/*
 * Registers three recipe serializers in the mod namespace. Recipe JSON whose type names one of
 * these ids is decoded into the matching recipe class. The holders resolve only after SERIALIZERS
 * has run its registration on the mod event bus.
 */
package it.callefen.modular_backpacks.registry;

import it.callefen.modular_backpacks.events.BackpackDyeRecipe;
import it.callefen.modular_backpacks.events.BackpackTrimSmithingRecipe;
import it.callefen.modular_backpacks.recipe.FarmingPotRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "modular_backpacks");

    /**
     * The dye recipe carries no JSON data beyond its crafting category, so
     * SimpleCraftingRecipeSerializer builds each instance from that category alone.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BackpackDyeRecipe>> BACKPACK_DYE =
            SERIALIZERS.register("backpack_dye",
                    () -> new SimpleCraftingRecipeSerializer<>(BackpackDyeRecipe::new));

    /**
     * Uses the recipe's own nested Serializer, which defines how its fields are read and written.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BackpackTrimSmithingRecipe>> BACKPACK_TRIM_SMITHING =
            SERIALIZERS.register("backpack_trim_smithing",
                    BackpackTrimSmithingRecipe.Serializer::new);

    /**
     * Registered under the id "farming", not a name matching the class, so recipe files must use
     * modular_backpacks:farming as their type.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<FarmingPotRecipe>> FARMING_POT =
            SERIALIZERS.register("farming",
                    FarmingPotRecipe.Serializer::new);
}
