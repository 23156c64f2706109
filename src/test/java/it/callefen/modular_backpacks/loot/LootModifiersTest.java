/*
 * Loads the mod's loot modifier JSON from the classpath, decodes it with the global modifier
 * codec, and applies it to loot lists made by hand under a chosen table id. Rolls repeat with a
 * seeded random until the wanted item appears or 2000 rolls have passed, so a test that expects no
 * change checks the last of 2000 rolls. One test instead rolls a registered loot table, so the
 * modifiers the mod ships are applied by the game itself.
 */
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

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

import org.junit.jupiter.api.Test;

/** The shipped global loot modifiers, read through the registered codecs and applied to a roll. */
class LootModifiersTest {
    private static IGlobalLootModifier load(String name) {
        // Called only for its side effect: the game, and with it the registries the codec needs,
        // must exist before the JSON is decoded.
        TestGame.game();
        try (Reader json = new InputStreamReader(LootModifiersTest.class.getResourceAsStream("/data/modular_backpacks/loot_modifiers/" + name + ".json"))) {
            // getOrThrow turns a decoding error into an exception, so a broken file fails the
            // test.
            return IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(json)).getOrThrow();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Applies the modifier to fresh copies of the loot of a roll of that table, up to 2000 seeded rolls, until the wanted item shows. */
    private static List<ItemStack> rollUntil(IGlobalLootModifier modifier, String table, Item wanted, Item... loot) {
        // An empty parameter map and luck 0 are enough here; the modifiers' conditions test the
        // queried table id, and seed 42 makes every run roll the same way.
        LootContext context = new LootContext.Builder(new LootParams(TestGame.game().level, Map.of(), 0))
                .withOptionalRandomSource(RandomSource.create(42)).withQueriedLootTableId(ResourceLocation.parse(table)).create(Optional.empty());
        List<ItemStack> out = List.of();
        // The loop stops at the first roll that contains the wanted item; otherwise out holds the
        // result of the 2000th roll.
        for (int i = 0; i < 2000 && out.stream().noneMatch(s -> s.is(wanted)); i++) {
            ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
            // Fresh stacks go into each roll, since apply may change the list and the stacks it is
            // given.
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
        // Stone and dirt go in and two stacks come out, one of them the bag: one stack was
        // replaced and none was added.
        List<Item> loot = items(rollUntil(vault, "minecraft:chests/trial_chambers/reward", bag, Items.STONE, Items.DIRT));
        assertEquals(2, loot.size());
        assertTrue(loot.contains(bag));
        // With a single stone, the bag replaces it.
        assertEquals(List.of(bag), items(rollUntil(vault, "minecraft:chests/trial_chambers/reward_ominous_unique", bag, Items.STONE)));
    }

    @Test
    void vaultModifierLeavesOtherTablesAndEmptyLootAlone() {
        IGlobalLootModifier vault = load("bag_o_wind_vault");
        Item bag = ItemRegistry.BAG_O_WIND.get();
        // Neither another table nor another namespace produces the bag in 2000 rolls.
        assertEquals(List.of(Items.STONE), items(rollUntil(vault, "minecraft:chests/simple_dungeon", bag, Items.STONE)));
        assertEquals(List.of(Items.STONE), items(rollUntil(vault, "other:chests/trial_chambers/reward", bag, Items.STONE)));
        // Empty loot has nothing to swap and stays empty.
        assertEquals(List.of(), items(rollUntil(vault, "minecraft:chests/trial_chambers/reward", bag)));
    }

    @Test
    void archaeologyYieldsAnAncientSieve() {
        IGlobalLootModifier modifier = load("linking_book");
        Item sieve = ItemRegistry.ANCIENT_SIEVE.get();
        // The sieve replaces the whole roll: two stacks go in and only the sieve comes out.
        assertEquals(List.of(sieve), items(rollUntil(modifier, "minecraft:archaeology/desert_pyramid", sieve, Items.STONE, Items.DIRT)));
        assertEquals(List.of(sieve), items(rollUntil(modifier, "minecraft:archaeology/trail_ruins_rare", sieve, Items.STONE)));
    }

    @Test
    void ancientCityChestLootGetsALinkingBookThroughTheShippedModifierList() {
        // Vanilla's table is the host's data, which is not here: a chest of one stone stands in.
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/ancient_city"));
        TestGame.game().server.reloadableRegistries().putLootTable(key, new LootTable(List.of(new LootPool(1, List.of(LootPool.Entry.item(Items.STONE, 1, 1, 1))))));
        LootTable table = TestGame.game().server.reloadableRegistries().getLootTable(key);
        // The chest context set needs an origin position, and Vec3.ZERO supplies one.
        LootParams params = new LootParams.Builder(TestGame.game().level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST);

        RandomSource random = RandomSource.create(42);
        List<ItemStack> chest = List.of();
        // One random is shared by all rolls so that each roll differs; the loop stops at the first
        // chest with two stacks.
        for (int i = 0; i < 2000 && chest.size() < 2; i++) chest = table.getRandomItems(params, random);

        // The stone from the table comes first, followed by the book the modifier adds.
        assertEquals(List.of(Items.STONE, Items.ENCHANTED_BOOK), items(chest), "the book is added to the chest's loot");
        // getEnchantmentsForCrafting reads an enchanted book's stored enchantments; the book must
        // carry Linking at level 1.
        assertEquals(1, EnchantmentHelper.getEnchantmentsForCrafting(chest.get(1)).getLevel(TestGame.game().level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(EnchantmentRegistry.LINKING)));
    }

    @Test
    void linkingBookNeedsTheEnchantEnabledAndOtherTablesStayAlone() {
        IGlobalLootModifier modifier = load("linking_book");
        // Neither the dungeon table nor an unknown archaeology table gets the book or the sieve.
        assertEquals(List.of(Items.STONE), items(rollUntil(modifier, "minecraft:chests/simple_dungeon", Items.ENCHANTED_BOOK, Items.STONE)));
        assertEquals(List.of(Items.STONE), items(rollUntil(modifier, "minecraft:archaeology/other", ItemRegistry.ANCIENT_SIEVE.get(), Items.STONE)));
        ModConfig.COMMON.enableLinkingEnchant.set(false);
        try {
            // With the enchant disabled, 2000 rolls of end city treasure add no book; the config
            // is switched back on in finally.
            assertEquals(List.of(Items.STONE), items(rollUntil(modifier, "minecraft:chests/end_city_treasure", Items.ENCHANTED_BOOK, Items.STONE)));
        } finally {
            ModConfig.COMMON.enableLinkingEnchant.set(true);
        }
    }
}
