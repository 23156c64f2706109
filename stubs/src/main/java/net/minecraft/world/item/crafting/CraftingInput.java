// Stand-in for Minecraft's CraftingInput: a crafting grid trimmed to the rectangle that holds items.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final int width;
    private final int height;
    private final List<ItemStack> items;
    /**
     * Unlike the game's class, this one fills the stacked contents but never exposes them, because
     * it has no stackedContents() getter.
     */
    private final StackedContents stackedContents = new StackedContents();
    private final int ingredientCount;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.isEmpty()) continue;
            count++;
            stackedContents.accountStack(stack, 1);
        }
        this.ingredientCount = count;
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    /** Cuts away empty rows and columns; left/top say where the kept rectangle started. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        if (width == 0 || height == 0) return Positioned.EMPTY;
        int minX = width, maxX = -1, minY = height, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (items.get(x + y * width).isEmpty()) continue;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX < 0) return Positioned.EMPTY;
        int newWidth = maxX - minX + 1;
        int newHeight = maxY - minY + 1;
        if (newWidth == width && newHeight == height) return new Positioned(new CraftingInput(width, height, items), minX, minY);
        List<ItemStack> trimmed = new ArrayList<>(newWidth * newHeight);
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) trimmed.add(items.get(x + minX + (y + minY) * width));
        }
        return new Positioned(new CraftingInput(newWidth, newHeight, trimmed), minX, minY);
    }

    @Override public ItemStack getItem(int index) { return items.get(index); }

    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }

    @Override public int size() { return items.size(); }

    @Override public boolean isEmpty() { return ingredientCount == 0; }

    public List<ItemStack> items() { return items; }

    public int ingredientCount() { return ingredientCount; }

    public int width() { return width; }

    public int height() { return height; }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CraftingInput other) || width != other.width || height != other.height || ingredientCount != other.ingredientCount) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (ItemStack stack : items) hash = hash * 31 + ItemStack.hashItemAndComponents(stack);
        return hash * 31 + width * 7 + height;
    }

    public record Positioned(CraftingInput input, int left, int top) {
        public static final Positioned EMPTY = new Positioned(CraftingInput.EMPTY, 0, 0);
    }
}
