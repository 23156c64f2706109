// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: the serializer of a custom recipe whose only data is its category.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).xmap(factory::create, CraftingRecipe::category);
        this.streamCodec = StreamCodec.of(
                (buf, recipe) -> CraftingBookCategory.STREAM_CODEC.encode(buf, recipe.category()),
                buf -> factory.create(CraftingBookCategory.STREAM_CODEC.decode(buf)));
    }

    @Override public MapCodec<T> codec() { return codec; }

    @Override public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
