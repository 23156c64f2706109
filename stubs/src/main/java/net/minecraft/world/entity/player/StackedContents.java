// Stand-in for Minecraft's StackedContents: counts of available items, used to ask whether a recipe can be made.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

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
}
