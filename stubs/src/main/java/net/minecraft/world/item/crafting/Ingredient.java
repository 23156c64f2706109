// Stand-in for Minecraft's Ingredient: a test that accepts some items, given as items or item tags.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    /** One entry, {"item": id} or {"tag": id}, kept here as "id" or "#tag"; an ingredient is an entry or a list of them. */
    private static final Codec<String> ENTRY = Codec.unboundedMap(Codec.STRING, Codec.STRING).comapFlatMap(
            map -> map.containsKey("tag") ? DataResult.success("#" + map.get("tag"))
                    : map.containsKey("item") ? DataResult.success(map.get("item")) : DataResult.error(() -> "Expected item or tag"),
            entry -> entry.startsWith("#") ? java.util.Map.of("tag", entry.substring(1)) : java.util.Map.of("item", entry));
    public static final Codec<Ingredient> CODEC = Codec.either(ENTRY, ENTRY.listOf())
            .xmap(e -> e.map(Ingredient::parse, list -> parseAll(list)),
                    ing -> ing.ids().size() == 1 ? com.mojang.datafixers.util.Either.left(ing.ids().get(0)) : com.mojang.datafixers.util.Either.right(ing.ids()));
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(i -> i.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(i));
    /**
     * Entries go over the wire as id strings plus the tag name, unlike Minecraft, which sends the
     * matching item stacks with tags resolved.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ing) -> buf.writeCollection(ing.ids(), (b, s) -> b.writeUtf(s)),
            buf -> parseAll(buf.readList(b -> b.readUtf())));

    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) { return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).filter(i -> i != Items.AIR).toList(), null); }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(), tag); }

    private static Ingredient parse(String entry) {
        if (entry.startsWith("#")) return of(TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.substring(1))));
        return of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry)));
    }

    private static Ingredient parseAll(List<String> entries) {
        List<Item> items = new ArrayList<>();
        TagKey<Item> tag = null;
        for (String e : entries) {
            Ingredient one = parse(e);
            items.addAll(one.items);
            // Only the last tag in a list survives, unlike Minecraft, whose ingredient keeps every
            // listed item and tag.
            if (one.tag != null) tag = one.tag;
        }
        return new Ingredient(List.copyOf(items), tag);
    }

    private List<String> ids() {
        List<String> out = new ArrayList<>();
        items.forEach(i -> out.add(BuiltInRegistries.ITEM.getKey(i).toString()));
        if (tag != null) out.add("#" + tag.location());
        return out;
    }

    /** The matching items: the listed ones, then the tag's current members. */
    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        items.forEach(i -> out.add(new ItemStack(i)));
        if (tag != null) for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(h.value()));
        return out.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack matches an empty ingredient here, whereas Minecraft returns false for any
        // null stack.
        if (stack == null || stack.isEmpty()) return isEmpty();
        return items.contains(stack.getItem()) || tag != null && stack.is(tag);
    }

    public boolean isEmpty() { return items.isEmpty() && tag == null; }

    @Override public String toString() { return "Ingredient" + ids(); }
}
