/*
 * Adds two kinds of extra rewards to vanilla loot. Listed archaeology tables may have their whole
 * roll replaced by a single Ancient Sieve. When the linking enchant is enabled in the common
 * config, ancient city and end city treasure chests may also gain an enchanted book with the mod's
 * linking enchantment at level 1. The sieve step runs first and ignores the config switch, while
 * the book step is skipped entirely when the switch is off. Both steps draw from the loot
 * context's random source.
 */
package it.callefen.modular_backpacks.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.LootModifierRegistry;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public class LinkingBookLootModifier extends LootModifier {
    public static final MapCodec<LinkingBookLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, LinkingBookLootModifier::new));

    public LinkingBookLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation lootId = context.getQueriedLootTableId();
        // Exact table ids are compared, so other archaeology tables are not affected; the rare
        // trail ruins table is kept separate so it gets its own chance.
        boolean archaeologyCommon = lootId.equals(ResourceLocation.withDefaultNamespace("archaeology/desert_pyramid"))
                || lootId.equals(ResourceLocation.withDefaultNamespace("archaeology/desert_well"))
                || lootId.equals(ResourceLocation.withDefaultNamespace("archaeology/ocean_ruin_cold"))
                || lootId.equals(ResourceLocation.withDefaultNamespace("archaeology/ocean_ruin_warm"))
                || lootId.equals(ResourceLocation.withDefaultNamespace("archaeology/trail_ruins_common"));
        boolean archaeologyRare = lootId.equals(ResourceLocation.withDefaultNamespace("archaeology/trail_ruins_rare"));

        // Archaeology loot may be replaced by an Ancient Sieve, with a higher chance for rare tables.
        if (archaeologyCommon && context.getRandom().nextFloat() < 0.067F) {
            generatedLoot.clear();
            generatedLoot.add(new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()));
        }
        if (archaeologyRare && context.getRandom().nextFloat() < 0.083F) {
            generatedLoot.clear();
            generatedLoot.add(new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()));
        }

        if (!ModConfig.COMMON.enableLinkingEnchant.get()) return generatedLoot;

        // Stays 0 for every other table, the archaeology ones included, so the check below returns
        // early for them.
        float chance = 0f;
        if (lootId.equals(ResourceLocation.fromNamespaceAndPath("minecraft", "chests/ancient_city"))) {
            chance = 0.10f;
        } else if (lootId.equals(ResourceLocation.fromNamespaceAndPath("minecraft", "chests/end_city_treasure"))) {
            chance = 0.14f;
        }

        // Testing chance first avoids using up a random value for unrelated tables. nextFloat is
        // in [0, 1), so with 0.10 the book is added for roughly one roll in ten.
        if (chance <= 0f || context.getRandom().nextFloat() >= chance) return generatedLoot;

        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        // Enchantments are data-driven, so the holder is resolved through the level's registry
        // access; getOrThrow throws if the linking key is absent from that registry.
        Holder<Enchantment> linking =
                context.getLevel().registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(EnchantmentRegistry.LINKING);
        ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(linking, 1);
        EnchantmentHelper.setEnchantments(book, enchants.toImmutable());
        generatedLoot.add(book);
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return LootModifierRegistry.LINKING_BOOK.get();
    }
}
