/*
 * Describes to JEI how one farming-pot recipe is shown. The constructor fixes the category's type,
 * title, a blank 64×93 background and an item icon. setRecipe places the recipe's ingredients and
 * results into slots, and draw paints the panel texture beneath them. The same class serves two
 * categories told apart only by the RecipeType passed in, and the instance holds no per-recipe
 * state.
 */
package it.callefen.modular_backpacks.compat.jei;

import it.callefen.modular_backpacks.recipe.FarmingPotRecipe;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

public class FarmingPotRecipeCategory implements IRecipeCategory<FarmingPotRecipe> {

    /**
     * These two distinct ids share the recipe class FarmingPotRecipe; because the categories are
     * keyed by RecipeType, both types below can hold the same recipe objects.
     */
    public static final ResourceLocation FARMING_UID =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "farming");
    public static final ResourceLocation GILDED_FARMING_UID =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "gilded_farming");

    public static final RecipeType<FarmingPotRecipe> FARMING_TYPE =
            new RecipeType<>(FARMING_UID, FarmingPotRecipe.class);
    public static final RecipeType<FarmingPotRecipe> GILDED_FARMING_TYPE =
            new RecipeType<>(GILDED_FARMING_UID, FarmingPotRecipe.class);

    private static final ResourceLocation PANEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/farming/jei_panel.png");

    private final RecipeType<FarmingPotRecipe> type;
    private final Component title;
    private final IDrawable background;
    private final IDrawable icon;

    public FarmingPotRecipeCategory(
            IGuiHelper guiHelper,
            RecipeType<FarmingPotRecipe> type,
            Component title,
            ItemStack iconStack
    ) {
        this.type = type;
        this.title = title;
        // The blank drawable matches the 64×93 size at which draw blits the panel texture, so the
        // slot coordinates below fall inside the panel.
        this.background = guiHelper.createBlankDrawable(64, 93);
        this.icon = guiHelper.createDrawableItemStack(iconStack);
    }

    @Override
    public RecipeType<FarmingPotRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, FarmingPotRecipe recipe, IFocusGroup focuses) {
        // A water bottle is a plain potion item carrying the WATER potion contents; it is built on
        // every call but shown only when needsWater is true.
        ItemStack waterBottle = new ItemStack(Items.POTION);
        waterBottle.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));

        if (recipe.needsWater()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 24, 8)
                    .addItemStack(waterBottle);
        }

        if (recipe.getInput() != null && recipe.getInput() != Items.AIR) {
            builder.addSlot(RecipeIngredientRole.INPUT, 24, 29)
                    .addItemStack(new ItemStack(recipe.getInput()));
        }

        List<ItemStack> soilStacks = new ArrayList<>();
        // Empty or air soil alternatives are dropped and the rest are copied, so all remaining
        // soils share one slot that cycles between them; if none remain, no soil slot is added.
        for (ItemStack soilStack : recipe.getSoils().getItems()) {
            if (!soilStack.isEmpty() && soilStack.getItem() != Items.AIR) {
                soilStacks.add(soilStack.copy());
            }
        }
        if (!soilStacks.isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 24, 47)
                    .addItemStacks(soilStacks);
        }

        // Fixed spots for at most three results along one row at y 71, 18 pixels apart.
        int[][] outputPositions = new int[][]{
                {6, 71},
                {24, 71},
                {42, 71}
        };
        // i counts only slots actually placed, so a null or air result is skipped without using a
        // position, and results after the third placed one are not shown. For example, results
        // [air, A, B, C, D] place A, B and C at x 6, 24 and 42 and omit D.
        int i = 0;
        for (FarmingPotRecipe.ResultEntry result : recipe.getResults()) {
            if (result.item() == null || result.item() == Items.AIR) continue;
            if (i >= outputPositions.length) break;
            int x = outputPositions[i][0];
            int y = outputPositions[i][1];

            var slot = builder.addSlot(RecipeIngredientRole.OUTPUT, x, y)
                    .addItemStack(new ItemStack(result.item()));
            slot.addTooltipCallback((slotView, tooltip) -> {
                tooltip.add(Component.literal(result.min() + "-" + result.max() + " items"));
                // The cast truncates, so a chance of 0.255 becomes 25.5 and shows as 25% chance.
                tooltip.add(Component.literal((int) (result.chance() * 100) + "% chance"));
            });
            i++;
        }
    }

    @Override
    public void draw(FarmingPotRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // The texture is drawn at its full 64×93 size, and the Seasonal label is drawn at the
        // top-left in grey without a shadow whenever the recipe has season restrictions.
        guiGraphics.blit(PANEL_TEXTURE, 0, 0, 0f, 0f, 64, 93, 64, 93);
        if (recipe.hasSeasonRestrictions()) {
            guiGraphics.drawString(Minecraft.getInstance().font, "Seasonal", 2, 2, 0x404040, false);
        }
    }
}
