/*
 * Crafting recipe that colours a backpack. Exactly one BackpackItem stack plus exactly one dye, in
 * any slots, gives that backpack with backpack_color set to a number chosen by the dye's colour.
 * matches enforces the ingredients, and assemble builds the result. The Container-typed overrides
 * cast and forward to these two, so the container passed in must be a CraftingContainer.
 */
package it.callefen.modular_backpacks.recipes;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ModRecipeSerializers;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class BackpackDyeRecipe extends CustomRecipe {

    public BackpackDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * Fails as soon as a second backpack, a second dye or any other non-empty item turns up, so
     * extra ingredients never match; an empty grid fails the final check.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack backpack = ItemStack.f_41583_;
        DyeItem dye = null;

        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (stack.m_41720_() instanceof BackpackItem) {
                if (!backpack.m_41619_()) return false;
                backpack = stack;
            } else if (stack.m_41720_() instanceof DyeItem dyeItem) {
                if (dye != null) return false;
                dye = dyeItem;
            } else {
                return false;
            }
        }

        return !backpack.m_41619_() && dye != null;
    }

    /**
     * Relies on matches having passed: it does not reject duplicates itself and only checks that a
     * backpack and a dye were both seen.
     */
    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack result = ItemStack.f_41583_;
        DyeItem dye = null;

        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (stack.m_41720_() instanceof BackpackItem) {
                result = stack.m_41777_();
                result.m_41764_(1);
            } else if (stack.m_41720_() instanceof DyeItem dyeItem) {
                dye = dyeItem;
            }
        }

        // An empty result is returned when either ingredient is missing, rather than an uncoloured
        // backpack.
        if (result.m_41619_() || dye == null) {
            return ItemStack.f_41583_;
        }

        CompoundTag tag = result.m_41784_();
        // The key is written with dyeToId's number for the dye's colour; a red dye, for example,
        // stores 12.
        tag.m_128405_("backpack_color", dyeToId(dye.m_41089_()));

        return result;
    }

    /**
     * Each listed colour maps to a fixed number from 1 to 15; any colour without a case takes the
     * default branch and gets 0.
     */
    private int dyeToId(DyeColor dye) {
        return switch (dye) {
            case BLACK -> 1;
            case BLUE -> 2;
            case GRAY -> 3;
            case GREEN -> 4;
            case LIGHT_BLUE -> 5;
            case LIGHT_GRAY -> 6;
            case LIME -> 7;
            case MAGENTA -> 8;
            case ORANGE -> 9;
            case PINK -> 10;
            case PURPLE -> 11;
            case RED -> 12;
            case CYAN -> 13;
            case WHITE -> 14;
            case YELLOW -> 15;
            default -> 0;
        };
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Any grid with at least two slots can hold both ingredients; a 1x1 grid gives 1 and
        // returns false.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.BACKPACK_DYE.get();
    }

    @Override
    public ItemStack m_5874_(net.minecraft.world.Container container, RegistryAccess access) {
        // The cast throws ClassCastException if a container that is not a CraftingContainer is
        // passed.
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(net.minecraft.world.Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
