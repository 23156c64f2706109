// Stand-in for Minecraft's RecipeOutput: receives each recipe a recipe provider builds.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import org.jetbrains.annotations.Nullable;

public interface RecipeOutput {
    /** The stand-in passes the recipe and its unlock advancement as JSON (the real output takes Recipe and AdvancementHolder objects). */
    void accept(ResourceLocation id, JsonObject recipe, @Nullable ResourceLocation advancementId, @Nullable JsonObject advancement);

    /** NeoForge: an output that saves each recipe and its advancement with these load conditions first in "neoforge:conditions". */
    default RecipeOutput withConditions(ICondition... conditions) {
        return (id, recipe, advancementId, advancement) -> accept(id, conditional(recipe, conditions), advancementId,
                advancement == null ? null : conditional(advancement, conditions));
    }

    private static JsonObject conditional(JsonObject json, ICondition[] conditions) {
        JsonArray list = ICondition.LIST_CODEC.encodeStart(JsonOps.INSTANCE, List.of(conditions)).getOrThrow().getAsJsonArray();
        if (json.has("neoforge:conditions")) list.addAll(json.getAsJsonArray("neoforge:conditions"));
        JsonObject out = new JsonObject();
        out.add("neoforge:conditions", list);
        json.entrySet().forEach(entry -> { if (!out.has(entry.getKey())) out.add(entry.getKey(), entry.getValue()); });
        return out;
    }
}
