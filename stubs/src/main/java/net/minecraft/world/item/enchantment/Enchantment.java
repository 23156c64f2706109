// Stand-in for Minecraft's Enchantment: an enchantment loaded from data (description, definition, exclusive set).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// The 1.21.1 record also carries an effects map; the mod never reads it, so it is left out (and not written).
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet) {
    public static final int MAX_LEVEL = 255;
    /** An enchantment in data: data/<ns>/enchantment/<path>.json. */
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            EnchantmentDefinition.CODEC.forGetter(Enchantment::definition),
            RegistryCodecs.homogeneousList(Registries.ENCHANTMENT).optionalFieldOf("exclusive_set", HolderSet.direct()).forGetter(Enchantment::exclusiveSet)
    ).apply(i, Enchantment::new));

    public static Cost constantCost(int base) { return new Cost(base, 0); }

    public static Cost dynamicCost(int base, int perLevelAboveFirst) { return new Cost(base, perLevelAboveFirst); }

    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel,
                                                   Cost minCost, Cost maxCost, int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, Optional.empty(), weight, maxLevel, minCost, maxCost, anvilCost, List.of(slots));
    }

    public static Builder enchantment(EnchantmentDefinition definition) { return new Builder(definition); }

    public int getMaxLevel() { return definition.maxLevel(); }

    public int getWeight() { return definition.weight(); }

    public int getAnvilCost() { return definition.anvilCost(); }

    public boolean isSupportedItem(ItemStack stack) { return definition.supportedItems().contains(stack.getItemHolder()); }

    public boolean canEnchant(ItemStack stack) { return isSupportedItem(stack); }

    /** Two different enchantments are compatible unless either lists the other in its exclusive set. */
    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !sameEnchantment(first, second) && !contains(first.value().exclusiveSet, second) && !contains(second.value().exclusiveSet, first);
    }

    static boolean sameEnchantment(Holder<Enchantment> a, Holder<Enchantment> b) {
        if (a == b) return true;
        Optional<?> ka = a.unwrapKey(), kb = b.unwrapKey();
        if (ka.isPresent() && kb.isPresent()) return ka.get().equals(kb.get());
        return a.isBound() && b.isBound() && a.value() == b.value();
    }

    private static boolean contains(HolderSet<Enchantment> set, Holder<Enchantment> holder) {
        for (Holder<Enchantment> member : set) if (sameEnchantment(member, holder)) return true;
        return false;
    }

    public record Cost(int base, int perLevelAboveFirst) {
        public static final Codec<Cost> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("base").forGetter(Cost::base),
                Codec.INT.fieldOf("per_level_above_first").forGetter(Cost::perLevelAboveFirst)
        ).apply(i, Cost::new));
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, Optional<HolderSet<Item>> primaryItems, int weight, int maxLevel,
                                        Cost minCost, Cost maxCost, int anvilCost, List<EquipmentSlotGroup> slots) {
        /**
         * Weight, max_level and anvil_cost decode here as any int. Minecraft's codec limits them
         * to ranges, for example max_level to 1..255, and rejects values outside those ranges.
         */
        public static final MapCodec<EnchantmentDefinition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.ITEM).fieldOf("supported_items").forGetter(EnchantmentDefinition::supportedItems),
                RegistryCodecs.homogeneousList(Registries.ITEM).optionalFieldOf("primary_items").forGetter(EnchantmentDefinition::primaryItems),
                Codec.INT.fieldOf("weight").forGetter(EnchantmentDefinition::weight),
                Codec.INT.fieldOf("max_level").forGetter(EnchantmentDefinition::maxLevel),
                Cost.CODEC.fieldOf("min_cost").forGetter(EnchantmentDefinition::minCost),
                Cost.CODEC.fieldOf("max_cost").forGetter(EnchantmentDefinition::maxCost),
                Codec.INT.fieldOf("anvil_cost").forGetter(EnchantmentDefinition::anvilCost),
                EquipmentSlotGroup.CODEC.listOf().fieldOf("slots").forGetter(EnchantmentDefinition::slots)
        ).apply(i, EnchantmentDefinition::new));
    }

    public static class Builder {
        private final EnchantmentDefinition definition;
        private HolderSet<Enchantment> exclusiveSet = HolderSet.direct();

        public Builder(EnchantmentDefinition definition) { this.definition = definition; }

        public Builder exclusiveWith(HolderSet<Enchantment> exclusiveSet) {
            this.exclusiveSet = exclusiveSet;
            return this;
        }

        public Enchantment build(ResourceLocation id) {
            return new Enchantment(Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath()), definition, exclusiveSet);
        }
    }
}
