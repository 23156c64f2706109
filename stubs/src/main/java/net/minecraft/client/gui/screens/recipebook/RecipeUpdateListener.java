// Stand-in for Minecraft's RecipeUpdateListener: a screen told when the known recipes change.
package net.minecraft.client.gui.screens.recipebook;

public interface RecipeUpdateListener {
    void recipesUpdated();
    RecipeBookComponent getRecipeBookComponent();
}
