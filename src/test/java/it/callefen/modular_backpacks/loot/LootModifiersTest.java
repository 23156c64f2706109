package it.callefen.modular_backpacks.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

import org.junit.jupiter.api.Test;

/** L1 and L2: the global loot modifiers, read from their JSON through the registered codecs and applied to a roll. */
class LootModifiersTest {
    private static IGlobalLootModifier load(String type) {
        TestGame.game();
        String json = "{\"type\": \"modular_backpacks:" + type + "\", \"conditions\": []}";
        return IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    /** Applies the modifier to fresh copies of the loot of a roll of that table, up to 2000 seeded rolls, until the wanted item shows. */
    private static List<ItemStack> rollUntil(IGlobalLootModifier modifier, String table, Item wanted, Item... loot) {
        LootContext context = new LootContext.Builder(new LootParams(TestGame.game().level, Map.of(), 0))
                .withOptionalRandomSource(RandomSource.create(42)).withQueriedLootTableId(ResourceLocation.parse(table)).create(Optional.empty());
        List<ItemStack> out = List.of();
        for (int i = 0; i < 2000 && out.stream().noneMatch(s -> s.is(wanted)); i++) {
            ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
            for (Item item : loot) rolled.add(new ItemStack(item));
            out = modifier.apply(rolled, context);
        }
        return out;
    }

    private static List<Item> items(List<ItemStack> loot) {
        return loot.stream().map(ItemStack::getItem).toList();
    }

    @Test
    void vaultRollSometimesSwapsOneStackForABagOWind() {
        IGlobalLootModifier vault = load("bag_o_wind_vault");
        Item bag = ItemRegistry.BAG_O_WIND.get();
        List<Item> loot = items(rollUntil(vault, "minecraft:chests/trial_chambers/reward", bag, Items.STONE, Items.DIRT));
        assertEquals(2, loot.size());
        assertTrue(loot.contains(bag));
        assertEquals(List.of(bag), items(rollUntil(vault, "minecraft:chests/trial_chambers/reward_ominous_unique", bag, Items.STONE)));
    }

    @Test
    void vaultModifierLeavesOtherTablesAndEmptyLootAlone() {
        IGlobalLootModifier vault = load("bag_o_wind_vault");
        Item bag = ItemRegistry.BAG_O_WIND.get();
        assertEquals(List.of(Items.STONE), items(rollUntil(vault, "minecraft:chests/simple_dungeon", bag, Items.STONE)));
        assertEquals(List.of(Items.STONE), items(rollUntil(vault, "other:chests/trial_chambers/reward", bag, Items.STONE)));
        assertEquals(List.of(), items(rollUntil(vault, "minecraft:chests/trial_chambers/reward", bag)));
    }

    @Test
    void archaeologyYieldsAnAncientSieveAndAncientCitiesALinkingBook() {
        IGlobalLootModifier modifier = load("linking_book");
        Item sieve = ItemRegistry.ANCIENT_SIEVE.get();
        assertEquals(List.of(sieve), items(rollUntil(modifier, "minecraft:archaeology/desert_pyramid", sieve, Items.STONE, Items.DIRT)));
        assertEquals(List.of(sieve), items(rollUntil(modifier, "minecraft:archaeology/trail_ruins_rare", sieve, Items.STONE)));

        List<ItemStack> chest = rollUntil(modifier, "minecraft:chests/ancient_city", Items.ENCHANTED_BOOK, Items.STONE);
        assertEquals(List.of(Items.STONE, Items.ENCHANTED_BOOK), items(chest), "the book is added to the chest's loot");
        assertEquals(1, EnchantmentHelper.getEnchantmentsForCrafting(chest.get(1)).getLevel(TestGame.game().level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(EnchantmentRegistry.LINKING)));
    }

    @Test
    void linkingBookNeedsTheEnchantEnabledAndOtherTablesStayAlone() {
        IGlobalLootModifier modifier = load("linking_book");
        assertEquals(List.of(Items.STONE), items(rollUntil(modifier, "minecraft:chests/simple_dungeon", Items.ENCHANTED_BOOK, Items.STONE)));
        assertEquals(List.of(Items.STONE), items(rollUntil(modifier, "minecraft:archaeology/other", ItemRegistry.ANCIENT_SIEVE.get(), Items.STONE)));
        ModConfig.COMMON.enableLinkingEnchant.set(false);
        try {
            assertEquals(List.of(Items.STONE), items(rollUntil(modifier, "minecraft:chests/end_city_treasure", Items.ENCHANTED_BOOK, Items.STONE)));
        } finally {
            ModConfig.COMMON.enableLinkingEnchant.set(true);
        }
    }
}
