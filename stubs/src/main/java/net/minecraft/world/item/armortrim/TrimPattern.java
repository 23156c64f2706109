// Stand-in for Minecraft's TrimPattern: an armour trim pattern loaded from data (asset id, template item, description).
package net.minecraft.world.item.armortrim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Unlike the game's record, this one has only the direct codec, with no registry-reference codec
 * or stream codec.
 */
public record TrimPattern(ResourceLocation assetId, Holder<Item> templateItem, Component description, boolean decal) {
    /** A trim pattern in data: data/<ns>/trim_pattern/<path>.json. */
    public static final Codec<TrimPattern> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("asset_id").forGetter(TrimPattern::assetId),
            RegistryFixedCodec.create(Registries.ITEM).fieldOf("template_item").forGetter(TrimPattern::templateItem),
            ComponentSerialization.CODEC.fieldOf("description").forGetter(TrimPattern::description),
            Codec.BOOL.fieldOf("decal").forGetter(TrimPattern::decal)
    ).apply(i, TrimPattern::new));
}
