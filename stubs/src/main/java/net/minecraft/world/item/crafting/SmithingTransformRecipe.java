// Stand-in for Minecraft's SmithingTransformRecipe: template + base + addition turn the base into the result, keeping its data.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements SmithingRecipe {
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    final ItemStack result;

    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        // Minecraft turns a copy of the base, with its whole component patch, into the result item
        // and then applies the result's own components over it. Here the copy starts from the
        // result and each component the base sets overwrites it, so on a clash the base's value
        // wins, and a component the base removes stays on the result.
        ItemStack out = result.copy();
        input.base().getComponentsPatch().forEach((type, value) -> { if (value.isPresent()) copy(type, input.base(), out); });
        return out;
    }

    private static <T> void copy(DataComponentType<T> type, ItemStack from, ItemStack to) { to.set(type, from.get(type)); }

    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public boolean isTemplateIngredient(ItemStack stack) { return template.test(stack); }
    @Override public boolean isBaseIngredient(ItemStack stack) { return base.test(stack); }
    @Override public boolean isAdditionIngredient(ItemStack stack) { return addition.test(stack); }
    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SMITHING_TRANSFORM; }

    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        private static final MapCodec<SmithingTransformRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.fieldOf("template").forGetter(r -> r.template),
                Ingredient.CODEC.fieldOf("base").forGetter(r -> r.base),
                Ingredient.CODEC.fieldOf("addition").forGetter(r -> r.addition),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result)
        ).apply(i, SmithingTransformRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, SmithingTransformRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.template);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.base);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.addition);
                    ItemStack.STREAM_CODEC.encode(buf, r.result);
                },
                buf -> new SmithingTransformRecipe(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStack.STREAM_CODEC.decode(buf)));

        @Override public MapCodec<SmithingTransformRecipe> codec() { return CODEC; }

        @Override public StreamCodec<RegistryFriendlyByteBuf, SmithingTransformRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
