// Stand-in for Minecraft's ItemPredicate: matches item stacks by item (a list or a tag); only the items part is kept.
package net.minecraft.advancements.critereon;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public record ItemPredicate(Optional<HolderSet<Item>> items) {
    // Items as a list of ids, or a tag as "#id".
    private static final Codec<HolderSet<Item>> ITEMS_CODEC = Codec.either(
            Codec.STRING.comapFlatMap(s -> s.startsWith("#") ? DataResult.success(TagKey.create(Registries.ITEM, ResourceLocation.parse(s.substring(1))))
                    : DataResult.<TagKey<Item>>error(() -> "Not a tag: " + s), tag -> "#" + tag.location()),
            BuiltInRegistries.ITEM.holderByNameCodec().listOf()
    ).xmap(e -> e.map(HolderSet.Named::new, HolderSet::direct),
            set -> set instanceof HolderSet.Named<Item> named ? Either.left(named.key()) : Either.right(set.contents()));
    /**
     * Only "items" is read; the game's codec also reads count, components and predicates, and
     * accepts a lone item id where this one needs a list or a "#tag".
     */
    public static final Codec<ItemPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEMS_CODEC.optionalFieldOf("items").forGetter(ItemPredicate::items)
    ).apply(i, ItemPredicate::new));

    public static class Builder {
        private Optional<HolderSet<Item>> items = Optional.empty();

        private Builder() {
        }

        public static Builder item() { return new Builder(); }

        public Builder of(ItemLike... items) {
            this.items = Optional.of(HolderSet.direct(Arrays.stream(items).map(i -> i.asItem().builtInRegistryHolder()).toList()));
            return this;
        }

        public Builder of(TagKey<Item> tag) {
            this.items = Optional.of(new HolderSet.Named<>(tag));
            return this;
        }

        public ItemPredicate build() { return new ItemPredicate(items); }
    }
}
