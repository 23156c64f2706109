// Stand-in for NeoForge's LootModifierManager: the global loot modifiers loaded from data, by id, applied to every roll.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootModifierManager {
    private static final Map<ResourceLocation, IGlobalLootModifier> MODIFIERS = new LinkedHashMap<>();

    /** Reads one data/<ns>/loot_modifiers/<path>.json and, when it decodes, makes it active under that id. */
    public static DataResult<IGlobalLootModifier> load(ResourceLocation id, JsonElement json) {
        DataResult<IGlobalLootModifier> result = IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json);
        result.result().ifPresent(modifier -> put(id, modifier));
        return result;
    }

    public static void put(ResourceLocation id, IGlobalLootModifier modifier) { MODIFIERS.put(id, modifier); }

    public static void clear() { MODIFIERS.clear(); }

    public static Collection<IGlobalLootModifier> getAllLootMods() { return new ArrayList<>(MODIFIERS.values()); }
}
