// Stand-in for Minecraft's RecipeBuilder: common part of recipe builders (unlock criteria, group, saving under an id).
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Gives recipe builders their default id, the item's registry id, and rejects a string id equal to
 * it. It also renders results, ingredients and unlock advancements as JSON, where Minecraft builds
 * recipe and advancement objects instead. In a criterion, an item set is written as
 * "#namespace:path" for a tag, as the id string for a single item, and as an array for several.
 * has_the_recipe is listed first, then the map's criteria in iteration order.
 */
public interface RecipeBuilder {
    ResourceLocation ROOT_RECIPE_ADVANCEMENT = ResourceLocation.withDefaultNamespace("recipes/root");

    RecipeBuilder unlockedBy(String name, Criterion<?> criterion);

    Item getResult();

    void save(RecipeOutput output, ResourceLocation id);

    default void save(RecipeOutput output) { save(output, getDefaultRecipeId(getResult())); }

    default void save(RecipeOutput output, String id) {
        ResourceLocation given = ResourceLocation.parse(id);
        if (given.equals(getDefaultRecipeId(getResult()))) throw new IllegalStateException("Recipe " + id + " should remove its 'save' argument as it is equal to default one");
        save(output, given);
    }

    static ResourceLocation getDefaultRecipeId(ItemLike item) { return BuiltInRegistries.ITEM.getKey(item.asItem()); }

    /** The crafting book tab name a crafting recipe of this category goes to. */
    static String craftingBookCategory(RecipeCategory category) {
        return switch (category) {
            case BUILDING_BLOCKS -> "building";
            case TOOLS, COMBAT -> "equipment";
            case REDSTONE -> "redstone";
            default -> "misc";
        };
    }

    static JsonElement ingredientJson(Ingredient ingredient) { return Ingredient.CODEC.encodeStart(JsonOps.INSTANCE, ingredient).getOrThrow(); }

    static JsonObject resultJson(Item item, int count) {
        JsonObject result = new JsonObject();
        result.addProperty("count", count);
        result.addProperty("id", BuiltInRegistries.ITEM.getKey(item).toString());
        return result;
    }

    /** The recipe's unlock advancement: any of the criteria, or already having the recipe, grants it. */
    static JsonObject unlockAdvancementJson(ResourceLocation recipeId, Map<String, Criterion<?>> criteria) {
        JsonObject json = new JsonObject();
        json.addProperty("parent", ROOT_RECIPE_ADVANCEMENT.toString());
        JsonObject criteriaJson = new JsonObject();
        JsonArray anyOf = new JsonArray();
        JsonObject hasRecipe = new JsonObject();
        JsonObject hasRecipeConditions = new JsonObject();
        hasRecipeConditions.addProperty("recipe", recipeId.toString());
        hasRecipe.add("conditions", hasRecipeConditions);
        hasRecipe.addProperty("trigger", "minecraft:recipe_unlocked");
        criteriaJson.add("has_the_recipe", hasRecipe);
        anyOf.add("has_the_recipe");
        criteria.forEach((name, criterion) -> {
            criteriaJson.add(name, criterionJson(criterion));
            anyOf.add(name);
        });
        json.add("criteria", criteriaJson);
        JsonArray requirements = new JsonArray();
        requirements.add(anyOf);
        json.add("requirements", requirements);
        JsonObject rewards = new JsonObject();
        JsonArray recipes = new JsonArray();
        recipes.add(recipeId.toString());
        rewards.add("recipes", recipes);
        json.add("rewards", rewards);
        return json;
    }

    /** Only inventory_changed criteria are described by the stand-in; any other is written with its trigger's class name. */
    private static JsonObject criterionJson(Criterion<?> criterion) {
        JsonObject json = new JsonObject();
        if (criterion.triggerInstance() instanceof InventoryChangeTrigger.TriggerInstance instance) {
            json.addProperty("trigger", "minecraft:inventory_changed");
            JsonArray items = new JsonArray();
            for (ItemPredicate predicate : instance.items()) {
                JsonObject one = new JsonObject();
                predicate.items().ifPresent(set -> one.add("items", holderSetJson(set)));
                items.add(one);
            }
            JsonObject conditions = new JsonObject();
            conditions.add("items", items);
            json.add("conditions", conditions);
        } else {
            json.addProperty("trigger", criterion.trigger().getClass().getName());
        }
        return json;
    }

    private static JsonElement holderSetJson(HolderSet<Item> set) {
        if (set instanceof HolderSet.Named<Item> named) return new JsonPrimitive("#" + named.key().location());
        List<String> ids = set.stream().map(Holder::value).map(i -> BuiltInRegistries.ITEM.getKey(i).toString()).toList();
        if (ids.size() == 1) return new JsonPrimitive(ids.get(0));
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        return array;
    }
}
