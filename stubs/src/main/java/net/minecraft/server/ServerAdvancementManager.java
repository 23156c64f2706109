// Stand-in for Minecraft's ServerAdvancementManager: the server's advancements, as data packs give them (here the host adds each one's JSON).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Decodes an advancement, its criteria through their triggers' codecs, and adds it; one that does not decode throws. */
    public AdvancementHolder load(ResourceLocation id, JsonElement json) {
        AdvancementHolder holder = new AdvancementHolder(Advancement.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new));
        advancements.put(id, holder);
        return holder;
    }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
