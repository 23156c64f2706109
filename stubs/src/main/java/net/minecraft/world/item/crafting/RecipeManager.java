// Stand-in for Minecraft's RecipeManager: the loaded recipes, by type and by id; the host or a test adds them.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final HolderLookup.Provider registries;
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public RecipeManager(HolderLookup.Provider registries) { this.registries = registries; }

    /** Replaces every recipe with the given ones (what a data-pack reload does). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        for (RecipeHolder<?> recipe : recipes) addRecipe(recipe);
    }

    /** Adds (or replaces, by id) one recipe. */
    public void addRecipe(RecipeHolder<?> recipe) { byName.put(recipe.id(), recipe); }

    public <T extends Recipe<?>> RecipeHolder<T> addRecipe(ResourceLocation id, T recipe) {
        RecipeHolder<T> holder = new RecipeHolder<>(id, recipe);
        addRecipe(holder);
        return holder;
    }

    /** Reads one recipe JSON file ({"type": serializer id, ...}) and adds it. */
    public RecipeHolder<?> loadRecipe(ResourceLocation id, JsonElement json) {
        Recipe<?> recipe = Recipe.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(message -> new IllegalArgumentException("Recipe " + id + ": " + message));
        return addRecipe(id, recipe);
    }

    public void removeRecipe(ResourceLocation id) { byName.remove(id); }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> byType(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) if (holder.value().getType() == type) out.add((RecipeHolder<T>) holder);
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (ResourceLocation) null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, ResourceLocation lastRecipe) {
        // The last recipe is tried before the empty-input check here, so an empty input can still
        // return it if it matches; Minecraft checks for an empty input first and gives no recipe
        // for one.
        if (lastRecipe != null) {
            RecipeHolder<T> last = this.<I, T>byKeyTyped(type, lastRecipe);
            if (last != null && last.value().matches(input, level)) return Optional.of(last);
        }
        if (input.isEmpty()) return Optional.empty();
        return this.<I, T>byType(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return List.copyOf(this.<I, T>byType(type));
    }

    /** Every matching recipe, ordered by the description id of its result. */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        // A null level falls back to the manager's own registries here; Minecraft calls
        // level.registryAccess() directly, so a null level fails there.
        HolderLookup.Provider lookup = level == null ? registries : level.registryAccess();
        return this.<I, T>byType(type).stream()
                .filter(holder -> holder.value().matches(input, level))
                .sorted(Comparator.comparing(holder -> holder.value().getResultItem(lookup).getDescriptionId()))
                .toList();
    }

    /** The remainders of the first matching recipe; with no match every input item stays where it is. */
    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> recipe = getRecipeFor(type, input, level);
        if (recipe.isPresent()) return recipe.get().value().getRemainingItems(input);
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) out.set(i, input.getItem(i));
        return out;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> RecipeHolder<T> byKeyTyped(RecipeType<T> type, ResourceLocation id) {
        RecipeHolder<?> holder = byName.get(id);
        return holder != null && holder.value().getType() == type ? (RecipeHolder<T>) holder : null;
    }
}
