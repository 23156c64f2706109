// Stand-in for Minecraft's Advancement: the criteria a player must meet, by name (display and rewards are not kept).
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;

public record Advancement(Map<String, Criterion<?>> criteria) {
    public static final Codec<Advancement> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Criterion.CODEC).fieldOf("criteria").forGetter(Advancement::criteria)
    ).apply(i, Advancement::new));
}
