/*
 * Connects the mod to JEI by registering two farming-pot categories built from one class, along
 * with their catalysts and recipes. It also registers a transfer handler for the backpack crafting
 * station, a screen area that JEI's overlay should keep clear of, and per-dye subtypes for the
 * backpack item. Farming-pot recipes are read from the client world's recipe manager and filtered
 * before registration. Once the runtime is ready, enchanted books carrying a mod enchantment that
 * is switched off in the common config are removed from the ingredient list.
 */
package it.callefen.modular_backpacks.compat.jei;

import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.recipe.FarmingPotRecipe;
import it.callefen.modular_backpacks.recipe.ModRecipeTypes;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

@JeiPlugin
public class ModularBackpacksJeiPlugin implements IModPlugin {

    private static final ResourceLocation PLUGIN_UID =
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Each category is a new FarmingPotRecipeCategory that differs only in type, title and
        // icon; the same types are reused for catalysts and recipes below, so they must match.
        registration.addRecipeCategories(
                new FarmingPotRecipeCategory(
                        registration.getJeiHelpers().getGuiHelper(),
                        FarmingPotRecipeCategory.FARMING_TYPE,
                        Component.literal("Farming Pot"),
                        new ItemStack(ItemRegistry.FARMING_POT.get())
                ),
                new FarmingPotRecipeCategory(
                        registration.getJeiHelpers().getGuiHelper(),
                        FarmingPotRecipeCategory.GILDED_FARMING_TYPE,
                        Component.literal("Gilded Farming Pot"),
                        new ItemStack(ItemRegistry.GILDED_FARMING_POT.get())
                )
        );
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The returned rectangle marks space that JEI's overlay treats as taken; with getGuiLeft()
        // at 100 it spans x 35 to 100, from the top of the screen to its bottom.
        registration.addGuiContainerHandler(BackpackScreen.class, new IGuiContainerHandler<BackpackScreen>() {
            @Override
            public java.util.List<net.minecraft.client.renderer.Rect2i> getGuiExtraAreas(BackpackScreen screen) {
                // Reserve a 65-pixel-wide strip left of the GUI, covering the full screen height.
                int screenHeight = net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScaledHeight();
                return java.util.List.of(
                        new net.minecraft.client.renderer.Rect2i(
                                screen.getGuiLeft() - 65, 0, 65, screenHeight)
                );
            }
        });
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addRecipeTransferHandler(new CraftingStationRecipeTransferInfo());
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Matches are gathered during the scan and removed in a single call afterwards, and only
        // when at least one was found.
        List<ItemStack> toRemove = new ArrayList<>();
        for (ItemStack stack : jeiRuntime.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK)) {
            if (hasDisabledBackpackEnchant(stack)) {
                toRemove.add(stack);
            }
        }
        if (!toRemove.isEmpty()) {
            jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, toRemove);
        }
    }

    /**
     * Returns true when the stack is an enchanted book and any of its enchantments is one of the
     * four mod enchantments whose config switch is off, returning on the first match. Other items,
     * and books holding only enabled or unrelated enchantments, give false.
     */
    private static boolean hasDisabledBackpackEnchant(ItemStack stack) {
        if (stack.isEmpty() || !stack.is(Items.ENCHANTED_BOOK)) {
            return false;
        }

        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (var entry : enchantments.entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            if (enchantment.is(EnchantmentRegistry.LINKING) && !ModConfig.COMMON.enableLinkingEnchant.get()) {
                return true;
            }
            if (enchantment.is(EnchantmentRegistry.PACKING) && !ModConfig.COMMON.enablePackingEnchant.get()) {
                return true;
            }
            if (enchantment.is(EnchantmentRegistry.RATIONING) && !ModConfig.COMMON.enableRationingEnchant.get()) {
                return true;
            }
            if (enchantment.is(EnchantmentRegistry.BACK_PROTECTION) && !ModConfig.COMMON.enableBackProtectionEnchant.get()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        Minecraft minecraft = Minecraft.getInstance();
        // Recipes come from the client world, so with no world loaded nothing is registered for
        // either category.
        if (minecraft.level == null) {
            return;
        }

        List<FarmingPotRecipe> allRecipes = minecraft.level.getRecipeManager()
                .getAllRecipesFor(ModRecipeTypes.FARMING_POT_TYPE.get())
                .stream()
                .map(holder -> holder.value())
                .toList();

        List<FarmingPotRecipe> filteredRecipes = allRecipes.stream()
                .filter(ModularBackpacksJeiPlugin::isRecipeVisibleInJei)
                .toList();

        registration.addRecipes(FarmingPotRecipeCategory.FARMING_TYPE, filteredRecipes);
        // The same filtered list goes to both types, so each farming-pot recipe is listed under
        // both the plain and the gilded pot.
        registration.addRecipes(FarmingPotRecipeCategory.GILDED_FARMING_TYPE, filteredRecipes);
    }

    /**
     * A recipe is hidden when it has no usable input, no results, or even one null or air result;
     * a single bad result hides the whole recipe rather than just that entry.
     */
    private static boolean isRecipeVisibleInJei(FarmingPotRecipe recipe) {
        if (recipe.getInput() == null || recipe.getInput() == Items.AIR) {
            return false;
        }

        if (recipe.getResults().isEmpty()) {
            return false;
        }

        for (FarmingPotRecipe.ResultEntry result : recipe.getResults()) {
            if (result.item() == null || result.item() == Items.AIR) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // The returned string decides which backpack stacks JEI treats as different entries: no
        // custom data gives "0", and custom data without an int backpack_dye gives "undyed", so
        // those two count as separate subtypes.
        registration.registerSubtypeInterpreter(ItemRegistry.BACKPACK.get(), (stack, context) -> {
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            if (customData == null) return "0";
            CompoundTag tag = customData.copyTag();
            // Only the low 24 bits are kept and printed in hex without padding, so a dye of
            // 0xFF112233 gives dye_112233 and one of 0x00000A gives dye_a.
            if (tag.contains("backpack_dye", net.minecraft.nbt.Tag.TAG_INT))
                return "dye_" + Integer.toHexString(tag.getInt("backpack_dye") & 0xFFFFFF);
            return "undyed";
        });
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Each pot item is linked to its own category, so looking up that item's uses shows that
        // category's recipes.
        registration.addRecipeCatalyst(
                new ItemStack(ItemRegistry.FARMING_POT.get()),
                FarmingPotRecipeCategory.FARMING_TYPE
        );
        registration.addRecipeCatalyst(
                new ItemStack(ItemRegistry.GILDED_FARMING_POT.get()),
                FarmingPotRecipeCategory.GILDED_FARMING_TYPE
        );
    }
}
