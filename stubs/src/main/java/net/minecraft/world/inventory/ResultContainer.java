// Stand-in for Minecraft's ResultContainer: the one-slot container holding a crafting result.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Unlike Minecraft's, setRecipeUsed here discards the recipe instead of storing it for later
 * lookup.
 */
public class ResultContainer implements Container, RecipeCraftingHolder {
    private final NonNullList<ItemStack> itemStacks = NonNullList.withSize(1, ItemStack.EMPTY);

    @Override public int getContainerSize() { return 1; }

    @Override public ItemStack getItem(int slot) { return itemStacks.get(0); }

    @Override public ItemStack removeItem(int slot, int amount) { return ContainerHelper.takeItem(itemStacks, 0); }

    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(itemStacks, 0); }

    @Override public void setItem(int slot, ItemStack stack) { itemStacks.set(0, stack); }

    @Override public void setChanged() {}

    @Override public void clearContent() { itemStacks.clear(); }

    @Override public void setRecipeUsed(RecipeHolder<?> recipe) { }
}
