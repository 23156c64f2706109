/*
 * Crafting recipe that recolors one backpack by averaging its current dye with any number of dyes,
 * either vanilla or from the dye_depot namespace. matches accepts a grid holding exactly one
 * backpack, at least one supported dye and nothing else. assemble mixes the colors and writes the
 * packed RGB under backpack_dye in the stack's custom data.
 */
package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ModRecipeSerializers;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class BackpackDyeRecipe extends CustomRecipe {
    public BackpackDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        boolean foundBackpack = false;
        boolean foundDye = false;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (stack.getItem() instanceof BackpackItem) {
                if (foundBackpack) {
                    // A second backpack rejects the grid, since only one backpack can be
                    // recolored.
                    return false;
                }
                foundBackpack = true;
                continue;
            }

            // Any non-empty item that is neither a backpack nor a supported dye rejects the whole
            // grid.
            if (!isSupportedDye(stack)) {
                return false;
            }

            foundDye = true;
        }

        return foundBackpack && foundDye;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack result = ItemStack.EMPTY;

        int totalRed = 0;
        int totalGreen = 0;
        int totalBlue = 0;
        int totalMax = 0;
        int colorCount = 0;

        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (stack.getItem() instanceof BackpackItem) {
                // The backpack is copied with a count of one, so the result never carries the
                // input stack's size.
                result = stack.copy();
                result.setCount(1);

                CustomData data = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
                // A backpack that is already dyed joins the average as one more color, while an
                // undyed one adds nothing and only the dyes count.
                if (data.copyTag().contains("backpack_dye", Tag.TAG_INT)) {
                    int rgb = data.copyTag().getInt("backpack_dye");
                    // Colors are packed as 0xRRGGBB, so shifts by 16 and 8 with a 0xFF mask
                    // extract red, green and blue.
                    int r = (rgb >> 16) & 0xFF;
                    int g = (rgb >> 8) & 0xFF;
                    int b = rgb & 0xFF;

                    totalRed += r;
                    totalGreen += g;
                    totalBlue += b;
                    // The brightest channel of each color is summed so the mix can later be
                    // rescaled to the average brightness.
                    totalMax += Math.max(r, Math.max(g, b));
                    colorCount++;
                }
            } else if (isSupportedDye(stack)) {
                int diffuse = getSupportedDyeColor(stack);

                int r = (diffuse >> 16) & 0xFF;
                int g = (diffuse >> 8) & 0xFF;
                int b = diffuse & 0xFF;

                totalRed += r;
                totalGreen += g;
                totalBlue += b;
                totalMax += Math.max(r, Math.max(g, b));
                colorCount++;
            }
        }

        if (result.isEmpty() || colorCount <= 0) {
            return ItemStack.EMPTY;
        }

        int red = totalRed / colorCount;
        int green = totalGreen / colorCount;
        int blue = totalBlue / colorCount;

        // Rescales the averaged color so its brightest channel equals the mean of each input's
        // brightest channel. For example, (255,0,0) and (0,0,255) average to (127,0,127) with
        // brightness 510/2 = 255, and scaling by 255/127 gives (255,0,255).
        float brightness = (float) totalMax / (float) colorCount;
        float max = Math.max(red, Math.max(green, blue));
        // An all-black average skips rescaling, which avoids dividing by zero.
        if (max > 0) {
            red = (int) (red * brightness / max);
            green = (int) (green * brightness / max);
            blue = (int) (blue * brightness / max);
        }

        int finalRgb = (red << 16) | (green << 8) | blue;
        CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> {
            tag.putInt("backpack_dye", finalRgb);
            // Removing backpack_color leaves backpack_dye as the only color entry in the custom
            // data.
            tag.remove("backpack_color");
        });

        return result;
    }

    private static boolean isSupportedDye(ItemStack stack) {
        // A dye_depot item counts only when getDyeDepotColor knows its path, because anything else
        // returns -1.
        return stack.getItem() instanceof DyeItem || getDyeDepotColor(stack) != -1;
    }

    private static int getSupportedDyeColor(ItemStack stack) {
        if (stack.getItem() instanceof DyeItem dyeItem) {
            return dyeItem.getDyeColor().getTextureDiffuseColor();
        }

        return getDyeDepotColor(stack);
    }

    /**
     * Maps dye_depot dye items to fixed packed RGB values and returns -1 for any other namespace
     * or unknown path, which callers treat as not a dye.
     */
    private static int getDyeDepotColor(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("dye_depot")) {
            return -1;
        }

        return switch (id.getPath()) {
            case "maroon_dye" -> 8070707;
            case "rose_dye" -> 16735332;
            case "coral_dye" -> 14647128;
            case "indigo_dye" -> 3350359;
            case "navy_dye" -> 1392484;
            case "slate_dye" -> 5004934;
            case "olive_dye" -> 9210922;
            case "amber_dye" -> 14133760;
            case "beige_dye" -> 14800291;
            case "teal_dye" -> 3112039;
            case "mint_dye" -> 3723645;
            case "aqua_dye" -> 6222284;
            case "verdant_dye" -> 2447124;
            case "forest_dye" -> 3318118;
            case "ginger_dye" -> 13589793;
            case "tan_dye" -> 16030557;
            default -> -1;
        };
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least two slots can hold the backpack and one dye.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.BACKPACK_DYE.get();
    }
}
