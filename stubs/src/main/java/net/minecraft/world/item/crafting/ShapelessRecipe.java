// Stand-in for Minecraft's ShapelessRecipe: a crafting recipe that only cares which items are in the grid.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    /**
     * Unlike the game's class, this one has no getGroup(), so the group is read only by the
     * codecs.
     */
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }

    @Override public CraftingBookCategory category() { return category; }

    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }

    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }

    /** Each grid item must be claimed by a distinct ingredient, and every ingredient must claim one. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) items.add(stack);
        return assign(items, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> items, int index, boolean[] used) {
        if (index == items.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (used[i] || !ingredients.get(i).test(items.get(index))) continue;
            used[i] = true;
            if (assign(items, index + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    @Override public boolean canCraftInDimensions(int width, int height) { return width * height >= ingredients.size(); }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(r -> r.category),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result),
                Ingredient.CODEC_NONEMPTY.listOf().<NonNullList<Ingredient>>flatXmap(list -> {
                    if (list.isEmpty()) return DataResult.error(() -> "No ingredients for shapeless recipe");
                    if (list.size() > 9) return DataResult.error(() -> "Too many ingredients for shapeless recipe. The maximum is: 9");
                    NonNullList<Ingredient> out = NonNullList.create();
                    out.addAll(list);
                    return DataResult.success(out);
                }, DataResult::success).fieldOf("ingredients").forGetter(r -> r.ingredients)
        ).apply(i, ShapelessRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    buf.writeUtf(r.group);
                    CraftingBookCategory.STREAM_CODEC.encode(buf, r.category);
                    buf.writeVarInt(r.ingredients.size());
                    for (Ingredient ingredient : r.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                    ItemStack.STREAM_CODEC.encode(buf, r.result);
                },
                buf -> {
                    String group = buf.readUtf();
                    CraftingBookCategory category = CraftingBookCategory.STREAM_CODEC.decode(buf);
                    int size = buf.readVarInt();
                    NonNullList<Ingredient> ingredients = NonNullList.create();
                    for (int i = 0; i < size; i++) ingredients.add(Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                    return new ShapelessRecipe(group, category, ItemStack.STREAM_CODEC.decode(buf), ingredients);
                });

        @Override public MapCodec<ShapelessRecipe> codec() { return CODEC; }

        @Override public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
