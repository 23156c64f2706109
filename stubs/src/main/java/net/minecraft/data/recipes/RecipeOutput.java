// Stand-in for Minecraft's RecipeOutput: receives each recipe a recipe provider builds.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface RecipeOutput {
    /** The stand-in passes the recipe and its unlock advancement as JSON (the real output takes Recipe and AdvancementHolder objects). */
    void accept(ResourceLocation id, JsonObject recipe, @Nullable ResourceLocation advancementId, @Nullable JsonObject advancement);
}
