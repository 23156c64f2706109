// Stand-in for Minecraft's RecipeSerializer: the codecs of one kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
