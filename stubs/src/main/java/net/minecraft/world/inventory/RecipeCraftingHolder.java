// Stand-in for Minecraft's RecipeCraftingHolder: remembers which recipe made the current result.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public interface RecipeCraftingHolder {
    void setRecipeUsed(RecipeHolder<?> recipe);

    /** Limited crafting is off in the stand-in, so every recipe may be used. */
    default boolean setRecipeUsed(Level level, ServerPlayer player, RecipeHolder<?> recipe) {
        setRecipeUsed(recipe);
        return true;
    }
}
