// Stand-in for Minecraft's StackedContents: counts of available items, used to ask whether a recipe can be made.
package net.minecraft.world.entity.player;

import it.unimi.dsi.fastutil.ints.IntList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

public class StackedContents {
    private final Map<Item, Integer> contents = new LinkedHashMap<>();

    /** Only plain stacks (not damaged) are offered to the recipe book. */
    public void accountSimpleStack(ItemStack stack) {
        if (!stack.isDamaged()) accountStack(stack);
    }

    public void accountStack(ItemStack stack) { accountStack(stack, stack.getMaxStackSize()); }

    public void accountStack(ItemStack stack, int maxStackSize) {
        if (stack.isEmpty()) return;
        put(stack.getItem(), Math.min(maxStackSize, stack.getCount()));
    }

    public void put(Item item, int count) { contents.merge(item, count, Integer::sum); }

    public int getCount(Item item) { return contents.getOrDefault(item, 0); }

    public void clear() { contents.clear(); }

    public boolean canCraft(Recipe<?> recipe, IntList output) { return canCraft(recipe, output, 1); }

    public boolean canCraft(Recipe<?> recipe, IntList output, int amount) {
        return getBiggestCraftableStack(recipe, amount, output) >= amount;
    }

    public int getBiggestCraftableStack(Recipe<?> recipe, IntList output) { return getBiggestCraftableStack(recipe, Integer.MAX_VALUE, output); }

    /** How many times (up to max) every non-empty ingredient can be given a distinct item from the counts. */
    public int getBiggestCraftableStack(Recipe<?> recipe, int max, IntList output) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        List<Ingredient> needed = new ArrayList<>();
        for (Ingredient ingredient : ingredients) if (!ingredient.isEmpty()) needed.add(ingredient);
        int made = 0;
        Map<Item, Integer> left = new LinkedHashMap<>(contents);
        while (made < max) {
            Map<Item, Integer> attempt = new LinkedHashMap<>(left);
            if (!assign(needed, 0, attempt)) break;
            left = attempt;
            made++;
        }
        return made;
    }

    private static boolean assign(List<Ingredient> needed, int index, Map<Item, Integer> left) {
        if (index == needed.size()) return true;
        for (Map.Entry<Item, Integer> entry : left.entrySet()) {
            if (entry.getValue() <= 0 || !needed.get(index).test(new ItemStack(entry.getKey()))) continue;
            entry.setValue(entry.getValue() - 1);
            if (assign(needed, index + 1, left)) return true;
            entry.setValue(entry.getValue() + 1);
        }
        return false;
    }
}
