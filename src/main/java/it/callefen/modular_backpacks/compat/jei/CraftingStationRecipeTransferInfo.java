package it.callefen.modular_backpacks.compat.jei;

import it.callefen.modular_backpacks.client.menu.BackpackMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Tells JEI how to transfer crafting-recipe ingredients into an open
 * {@link BackpackMenu} crafting station.
 *
 * <p>When a crafting-station module is open, its 3×3 grid occupies a contiguous
 * range of {@link BackpackMenu} slots.  This class maps those slots to the 3×3
 * crafting input.
 */
public final class CraftingStationRecipeTransferInfo
        implements IRecipeTransferInfo<BackpackMenu, RecipeHolder<CraftingRecipe>> {

    @Override
    public Class<? extends BackpackMenu> getContainerClass() {
        return BackpackMenu.class;
    }

    @Override
    public Optional<MenuType<BackpackMenu>> getMenuType() {
        // No menu type is given, so JEI matches the menu through getContainerClass alone.
        return Optional.empty();
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public boolean canHandle(BackpackMenu menu, RecipeHolder<CraftingRecipe> recipe) {
        return menu.hasOpenCraftingStation();
    }

    /**
     * Returns the 9 crafting-station slots in the open module's grid so JEI
     * knows where to place ingredients.
     */
    @Override
    public List<Slot> getRecipeSlots(BackpackMenu menu, RecipeHolder<CraftingRecipe> recipe) {
        // Repeats the canHandle check, so a call without an open station yields no slots.
        if (!menu.hasOpenCraftingStation()) return List.of();

        // Each module block spans 24 slots and the grid is its first nine; e.g. moduleIndex 2
        // gives slots moduleStart+48 to moduleStart+56.
        int stationStart = menu.getModuleMenuStart() + menu.moduleIndex * 24;
        List<Slot> slots = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            slots.add(menu.getSlot(stationStart + i));
        }
        return slots;
    }

    /**
     * Returns every slot JEI may take ingredients from:
     * slots 9–44 and all active backpack base slots.
     */
    @Override
    public List<Slot> getInventorySlots(BackpackMenu menu, RecipeHolder<CraftingRecipe> recipe) {
        List<Slot> slots = new ArrayList<>();
        // Menu slots 9 to 44
        for (int i = 9; i <= 44; i++) {
            // The upper bound is inclusive, so this adds 36 slots.
            slots.add(menu.getSlot(i));
        }
        // Active backpack base slots
        for (int i = menu.getBaseMenuStart(); i < menu.getModuleMenuStart(); i++) {
            Slot slot = menu.getSlot(i);
            // Inactive base slots are left out, so JEI never takes ingredients from them.
            if (slot.isActive()) {
                slots.add(slot);
            }
        }
        return slots;
    }
}
