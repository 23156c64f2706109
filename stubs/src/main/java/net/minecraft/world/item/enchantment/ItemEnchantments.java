// Stand-in for Minecraft's ItemEnchantments: the enchantments component, enchantment holder to level.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenCustomHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryFixedCodec;

public class ItemEnchantments {
    private static final Codec<Holder<Enchantment>> HOLDER_CODEC = RegistryFixedCodec.create(Registries.ENCHANTMENT);
    private static final Codec<Map<Holder<Enchantment>, Integer>> LEVELS_CODEC = Codec.unboundedMap(HOLDER_CODEC, Codec.intRange(0, Enchantment.MAX_LEVEL));
    private static final Codec<ItemEnchantments> FULL_CODEC = RecordCodecBuilder.create(i -> i.group(
            LEVELS_CODEC.fieldOf("levels").forGetter(e -> e.asMap()),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(e -> e.showInTooltip)
    ).apply(i, ItemEnchantments::fromMap));
    public static final Codec<ItemEnchantments> CODEC = Codec.withAlternative(FULL_CODEC, LEVELS_CODEC.xmap(m -> fromMap(m, true), ItemEnchantments::asMap));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.<RegistryFriendlyByteBuf, Holder<Enchantment>, Integer, Map<Holder<Enchantment>, Integer>>map(LinkedHashMap::new, ByteBufCodecs.holderRegistry(Registries.ENCHANTMENT), ByteBufCodecs.VAR_INT), ItemEnchantments::asMap,
            ByteBufCodecs.BOOL, e -> e.showInTooltip,
            ItemEnchantments::fromMap);

    // Holders are matched by registry key when they have one, so a holder decoded without the
    // world's registries still finds the level stored under the same enchantment.
    private static final Hash.Strategy<Holder<Enchantment>> BY_KEY = new Hash.Strategy<>() {
        @Override public int hashCode(Holder<Enchantment> h) {
            return h == null ? 0 : h.unwrapKey().map(Object::hashCode).orElseGet(() -> System.identityHashCode(h.value()));
        }
        @Override public boolean equals(Holder<Enchantment> a, Holder<Enchantment> b) {
            return a == b || a != null && b != null && Enchantment.sameEnchantment(a, b);
        }
    };
    // After BY_KEY: its map needs the strategy, which is null until BY_KEY is initialised.
    public static final ItemEnchantments EMPTY = new ItemEnchantments(newMap(), true);

    /**
     * Entries here keep insertion order. Minecraft's component holds a plain open hash map, so its
     * iteration order follows hashing and its holders match by their own equals.
     */
    final Object2IntLinkedOpenCustomHashMap<Holder<Enchantment>> enchantments;
    final boolean showInTooltip;

    ItemEnchantments(Object2IntLinkedOpenCustomHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    private static Object2IntLinkedOpenCustomHashMap<Holder<Enchantment>> newMap() { return new Object2IntLinkedOpenCustomHashMap<>(BY_KEY); }

    private static ItemEnchantments fromMap(Map<Holder<Enchantment>, Integer> levels, boolean showInTooltip) {
        Object2IntLinkedOpenCustomHashMap<Holder<Enchantment>> map = newMap();
        levels.forEach((holder, level) -> { if (level > 0) map.put(holder, (int) level); });
        return new ItemEnchantments(map, showInTooltip);
    }

    private Map<Holder<Enchantment>, Integer> asMap() {
        Map<Holder<Enchantment>, Integer> out = new LinkedHashMap<>();
        enchantments.object2IntEntrySet().forEach(e -> out.put(e.getKey(), e.getIntValue()));
        return out;
    }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }

    public Set<Holder<Enchantment>> keySet() { return java.util.Collections.unmodifiableSet(enchantments.keySet()); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return Object2IntMaps.unmodifiable(enchantments).object2IntEntrySet(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && showInTooltip == other.showInTooltip && enchantments.equals(other.enchantments);
    }

    @Override public int hashCode() { return Objects.hash(enchantments, showInTooltip); }

    @Override public String toString() { return "ItemEnchantments{enchantments=" + enchantments + ", showInTooltip=" + showInTooltip + "}"; }

    public static class Mutable {
        private final Object2IntLinkedOpenCustomHashMap<Holder<Enchantment>> enchantments = newMap();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments from) {
            this.enchantments.putAll(from.enchantments);
            this.showInTooltip = from.showInTooltip;
        }

        /** A level of 0 or less removes the enchantment; levels are capped at 255. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, Enchantment.MAX_LEVEL));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, Enchantment.MAX_LEVEL), Integer::max);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(enchantments.clone(), showInTooltip); }
    }
}
