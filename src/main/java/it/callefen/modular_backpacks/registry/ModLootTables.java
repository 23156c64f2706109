/*
 * Declares keys for six loot tables under the mod's archaeology path, in two sets (water and
 * bonus), each with common, uncommon and rare tiers. The keys only name tables. The tables
 * themselves come from data pack JSON files at those paths, so renaming a file means changing the
 * matching path string here.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ModLootTables {
    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private ModLootTables() {
    }

    /**
     * Water keys, one per tier. Each path segment after archaeology/ must match the JSON file name
     * exactly.
     */
    public static final ResourceKey<LootTable> ANCIENT_SIEVE_WATER_COMMON = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "archaeology/ancient_sieve_water_common"));
    public static final ResourceKey<LootTable> ANCIENT_SIEVE_WATER_UNCOMMON = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "archaeology/ancient_sieve_water_uncommon"));
    public static final ResourceKey<LootTable> ANCIENT_SIEVE_WATER_RARE = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "archaeology/ancient_sieve_water_rare"));

    /**
     * Bonus keys use the same three-tier naming as the water set. Only the middle word differs, so
     * keep both sets in step when adding a tier.
     */
    public static final ResourceKey<LootTable> ANCIENT_SIEVE_BONUS_COMMON = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "archaeology/ancient_sieve_bonus_common"));
    public static final ResourceKey<LootTable> ANCIENT_SIEVE_BONUS_UNCOMMON = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "archaeology/ancient_sieve_bonus_uncommon"));
    public static final ResourceKey<LootTable> ANCIENT_SIEVE_BONUS_RARE = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "archaeology/ancient_sieve_bonus_rare"));
}
