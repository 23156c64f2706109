/*
 * Smithing recipe that puts an armor trim on a backpack, taking the trim pattern from the template
 * and the trim material from the addition through registry lookups. matches and assemble run the
 * same checks, so assemble returns an empty stack whenever matches would be false. The result is a
 * one-item copy of the backpack with its trim component set. The recipe has no fields, and its
 * serializer encodes and decodes nothing, so it always yields one shared instance.
 */
package it.callefen.modular_backpacks.events;

import com.mojang.serialization.MapCodec;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.ModRecipeSerializers;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.armortrim.TrimPatterns;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Recipe customizzata per il smithing di armatura trim su backpack.
 * Supporta qualsiasi trim pattern e trim material presente nei registri.
 */
public class BackpackTrimSmithingRecipe implements SmithingRecipe {

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        ItemStack template = input.template();
        ItemStack base = input.base();
        ItemStack addition = input.addition();

        // Deve essere una backpack
        if (!(base.getItem() instanceof BackpackItem)) {
            return false;
        }

        // Template e addition devono corrispondere a un trim pattern e a un trim material
        Optional<Holder.Reference<TrimPattern>> pattern = TrimPatterns.getFromTemplate(level.registryAccess(), template);
        Optional<Holder.Reference<TrimMaterial>> material = TrimMaterials.getFromIngredient(level.registryAccess(), addition);

        return pattern.isPresent() && material.isPresent();
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider access) {
        ItemStack template = input.template();
        ItemStack base = input.base();
        ItemStack addition = input.addition();

        if (!(base.getItem() instanceof BackpackItem)) {
            return ItemStack.EMPTY;
        }

        // The provider is cast to RegistryAccess because the trim lookups take a RegistryAccess.
        Optional<Holder.Reference<TrimPattern>> pattern = TrimPatterns.getFromTemplate((RegistryAccess) access, template);
        Optional<Holder.Reference<TrimMaterial>> material = TrimMaterials.getFromIngredient((RegistryAccess) access, addition);

        if (pattern.isEmpty() || material.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Copying keeps the backpack's other components on the result, and the count is forced to
        // one.
        ItemStack result = base.copy();
        result.setCount(1);

        // Applica l'ArmorTrim alla backpack
        result.set(DataComponents.TRIM, new ArmorTrim(material.get(), pattern.get()));

        return result;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider access) {
        // No fixed result is advertised because the output depends on the inputs, and assemble
        // builds it.
        return ItemStack.EMPTY;
    }

    /**
     * Verifica se l'item è un qualsiasi SmithingTemplateItem
     */
    public boolean isTemplateIngredient(ItemStack stack) {
        // Accepts any smithing template, including ones with no trim pattern, which matches then
        // rejects through the pattern lookup.
        return stack.getItem() instanceof SmithingTemplateItem;
    }

    /**
     * La base deve essere una backpack
     */
    public boolean isBaseIngredient(ItemStack stack) {
        return stack.getItem() instanceof BackpackItem;
    }

    /**
     * Gli addition possono essere qualsiasi trim material
     */
    public boolean isAdditionIngredient(ItemStack stack) {
        // Uses the trim materials item tag, while matches goes through the trim material registry
        // lookup.
        return stack.is(ItemTags.TRIM_MATERIALS);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.BACKPACK_TRIM_SMITHING.get();
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    public static class Serializer implements RecipeSerializer<BackpackTrimSmithingRecipe> {
        /**
         * A single shared instance is enough, since the recipe carries no data.
         */
        private static final BackpackTrimSmithingRecipe INSTANCE = new BackpackTrimSmithingRecipe();
        /**
         * Unit codecs write nothing and always decode to INSTANCE, so recipe files and network
         * packets carry no fields for this recipe.
         */
        public static final MapCodec<BackpackTrimSmithingRecipe> CODEC = MapCodec.unit(INSTANCE);
        public static final StreamCodec<RegistryFriendlyByteBuf, BackpackTrimSmithingRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public MapCodec<BackpackTrimSmithingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, BackpackTrimSmithingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
