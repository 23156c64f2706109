// Stand-in for Minecraft's ResultSlot: the crafting output; taking from it uses up one of each grid item.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Taking a result uses up the grid. Unlike Minecraft's, checkTakeAchievements never calls the
 * stack's onCraftedBy, and it posts the crafted event without the crafting grid, so event handlers
 * get no craft matrix.
 */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override public boolean mayPlace(ItemStack stack) { return false; }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) removeCount += Math.min(amount, getItem().getCount());
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        removeCount += amount;
        checkTakeAchievements(stack);
    }

    @Override protected void onSwapCraft(int numItemsCrafted) { removeCount += numItemsCrafted; }

    @Override
    protected void checkTakeAchievements(ItemStack stack) {
        // NeoForge posts ItemCraftedEvent here; recipe unlocking and statistics are not modelled.
        if (removeCount > 0) NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack));
        removeCount = 0;
    }

    /** With no recipe manager at hand (a client world here) nothing is left behind. */
    private NonNullList<ItemStack> getRemainingItems(CraftingInput input, Level level) {
        RecipeManager recipes = level.getRecipeManager();
        if (recipes != null) return recipes.getRemainingItemsFor(RecipeType.CRAFTING, input, level);
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    /** Uses one item of every grid slot the recipe covered and puts container items (buckets...) back. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        int left = positioned.left();
        int top = positioned.top();
        NonNullList<ItemStack> remaining = getRemainingItems(input, player.level());
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int gridSlot = x + left + (y + top) * craftSlots.getWidth();
                ItemStack here = craftSlots.getItem(gridSlot);
                ItemStack leftover = remaining.get(x + y * input.width());
                if (!here.isEmpty()) {
                    craftSlots.removeItem(gridSlot, 1);
                    here = craftSlots.getItem(gridSlot);
                }
                if (leftover.isEmpty()) continue;
                if (here.isEmpty()) {
                    craftSlots.setItem(gridSlot, leftover);
                } else if (ItemStack.isSameItemSameComponents(here, leftover)) {
                    leftover.grow(here.getCount());
                    craftSlots.setItem(gridSlot, leftover);
                } else if (!player.getInventory().add(leftover)) {
                    player.drop(leftover, false);
                }
            }
        }
    }
}
