/*
 * Exercises cooking and farming pots carried as modules in a worn backpack, whose inventory tick
 * advances them on the server. Beef smelting is added in code before all tests and removed after
 * them. Cook and growth times are cut to 40 ticks for each test and reset afterwards. Helpers fill
 * a backpack's module slots with pots whose inventories were set up first, and worn rebuilds a
 * pot's inventory from the stack currently worn so assertions see saved progress. The farming pot
 * keeps a recipe cache that is invalidated whenever the available recipes change under it.
 */
package it.callefen.modular_backpacks.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.CookingPotItem;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.io.IOException;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.fml.launch.DataLoader;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cooking and farming pots worked by the worn backpack's inventory tick. */
class PotsTest {
    /**
     * Id for the smelting recipe added in code; it is removed under the same id after all tests.
     */
    private static final ResourceLocation BEEF = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test/cooked_beef");
    /**
     * Id of the mod's shipped carrot farming recipe, removed and later reloaded to test the
     * farming pot's cache.
     */
    private static final ResourceLocation CARROT = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "farming/carrot");
    /**
     * Registry access for building pot and backpack handlers, taken once from the game's level.
     */
    private static RegistryAccess access;

    /** Vanilla's beef smelting, the host's data; the farming pot grows from the mod's shipped farming recipes. */
    @BeforeAll
    static void loadRecipes() {
        access = TestGame.game().level.registryAccess();
        addBeefSmelting();
        // The farming pot caches the recipes at its first use; start it from the loaded ones.
        FarmingPotItem.invalidateRecipeCache();
    }

    private static void addBeefSmelting() {
        TestGame.game().server.getRecipeManager().addRecipe(BEEF,
                new SmeltingRecipe("", CookingBookCategory.FOOD, Ingredient.of(Items.BEEF), new ItemStack(Items.COOKED_BEEF), 0.35F, 200));
    }

    @AfterAll
    static void unloadRecipes() {
        TestGame.game().server.getRecipeManager().removeRecipe(BEEF);
    }

    @BeforeEach
    void shortenTimes() {
        ModConfig.COMMON.cookingCookTime.set(40);
        // Times are 40 ticks, so 41 ticks finish one cycle and each further 40 finish another.
        ModConfig.COMMON.farmingGrowthTime.set(40);
    }

    @AfterEach
    void restoreConfig() {
        ModConfig.COMMON.cookingCookTime.set(600);
        ModConfig.COMMON.farmingGrowthTime.set(6000);
    }

    /** A fresh player wears a backpack holding these modules in module slots 0, 1, ... */
    private static ServerPlayer wear(ItemStack... modules) {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, access);
        for (int i = 0; i < modules.length; i++) handler.setStackInSlot(i, modules[i]);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return player;
    }

    /** A pot with the given stacks in its slots 0, 1, ... (null leaves a slot empty). */
    private static ItemStack pot(ItemStack pot, ItemStack... contents) {
        // Any item that is not a cooking pot is treated as a farming pot.
        ItemStackHandler inventory = pot.getItem() instanceof CookingPotItem ? CookingPotItem.createInventory(pot, access) : FarmingPotItem.createInventory(pot, access);
        // Null entries skip their index, so later stacks keep their slot numbers.
        for (int i = 0; i < contents.length; i++) if (contents[i] != null) inventory.setStackInSlot(i, contents[i]);
        return pot;
    }

    /** The inventory of the pot the worn backpack holds in this module slot; writes to it are saved. */
    private static ItemStackHandler worn(ServerPlayer player, int moduleSlot) {
        ItemStack backpack = player.getItemBySlot(EquipmentSlot.CHEST);
        // Module slot moduleSlot of a handler rebuilt over the chest stack, so the pot read here
        // is the one the tick last saved.
        ItemStack pot = BackpackCapabilityProvider.createHandlerFor(backpack, access).getStackInSlot(moduleSlot);
        return pot.getItem() instanceof CookingPotItem ? CookingPotItem.createInventory(pot, access) : FarmingPotItem.createInventory(pot, access);
    }

    @Test
    void cookingPotSmeltsOneItemEachCookTime() {
        ServerPlayer player = wear(pot(new ItemStack(ItemRegistry.COOKING_POT.get()), new ItemStack(Items.BEEF, 2)));
        // After 41 ticks one of the 2 beef in input slot 0 has cooked into output slot 1. The next
        // 40 ticks cook the other.
        TestGame.tick(41);
        assertEquals(1, worn(player, 0).getStackInSlot(0).getCount());
        assertEquals(1, worn(player, 0).getStackInSlot(1).getCount());
        assertTrue(worn(player, 0).getStackInSlot(1).is(Items.COOKED_BEEF));
        TestGame.tick(40);
        assertTrue(worn(player, 0).getStackInSlot(0).isEmpty());
        assertEquals(2, worn(player, 0).getStackInSlot(1).getCount());
    }

    @Test
    void cookingPotWaitsOnUnsmeltableInputOrFullOutputs() {
        ItemStack full = new ItemStack(Items.COOKED_BEEF, 64);
        // The first pot holds unsmeltable dirt. The second holds beef with output slots 1 to 3
        // each full at 64 cooked beef, so neither can work and the beef stays at 1.
        ServerPlayer player = wear(pot(new ItemStack(ItemRegistry.COOKING_POT.get()), new ItemStack(Items.DIRT)),
                pot(new ItemStack(ItemRegistry.COOKING_POT.get()), new ItemStack(Items.BEEF), full.copy(), full.copy(), full.copy()));
        TestGame.tick(81);
        assertTrue(worn(player, 0).getStackInSlot(0).is(Items.DIRT));
        assertTrue(worn(player, 0).getStackInSlot(1).isEmpty());
        assertEquals(1, worn(player, 1).getStackInSlot(0).getCount());
    }

    @Test
    void farmingPotGrowsWheatFromTheShippedRecipeEachGrowthTime() {
        ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        // Farming pot layout used here: slot 0 water bottle, slot 3 seeds, slot 4 dirt, and slot 5
        // the first output.
        ServerPlayer player = wear(pot(new ItemStack(ItemRegistry.FARMING_POT.get()),
                water, null, null, new ItemStack(Items.WHEAT_SEEDS), new ItemStack(Items.DIRT)));
        TestGame.tick(41);
        assertTrue(worn(player, 0).getStackInSlot(5).is(Items.WHEAT));
        TestGame.tick(40);
        // Each harvest uses the water bottle with a 15 % chance; without water the second one waits.
        int wheat = worn(player, 0).getStackInSlot(5).getCount();
        assertTrue(wheat == 2 || wheat == 1 && worn(player, 0).getStackInSlot(0).is(Items.GLASS_BOTTLE), "wheat " + wheat);
        // The seeds stay in slot 3, so harvests do not use them up.
        assertTrue(worn(player, 0).getStackInSlot(3).is(Items.WHEAT_SEEDS));
    }

    @Test
    void farmingPotNeedsWaterAndRetriesFullOutputsEachTick() {
        ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        ItemStack full = new ItemStack(Items.WHEAT, 64);
        // Pot 0 has no water. Pot 1 has water, but its outputs 5 to 7 are each full at 64 wheat.
        ServerPlayer player = wear(pot(new ItemStack(ItemRegistry.FARMING_POT.get()),
                        null, null, null, new ItemStack(Items.WHEAT_SEEDS), new ItemStack(Items.DIRT)),
                pot(new ItemStack(ItemRegistry.FARMING_POT.get()),
                        water, null, null, new ItemStack(Items.WHEAT_SEEDS), new ItemStack(Items.DIRT), full.copy(), full.copy(), full.copy()));
        TestGame.tick(41);
        assertTrue(worn(player, 0).getStackInSlot(5).isEmpty(), "no water, no harvest");
        assertEquals(64, worn(player, 1).getStackInSlot(7).getCount());

        ItemStackHandler modules = BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), access);
        // Replaces pot 1 with a copy whose slot 7 is emptied. The nulls leave slots 0 to 6 as they
        // were.
        modules.setStackInSlot(1, pot(modules.getStackInSlot(1).copy(), null, null, null, null, null, null, null, ItemStack.EMPTY));
        // One tick is enough for the wheat to land in slot 7, so a blocked harvest is retried each
        // tick rather than after another growth time.
        TestGame.tick(1);
        assertTrue(worn(player, 1).getStackInSlot(7).is(Items.WHEAT));
    }

    @Test
    void farmingPotGrowsARecipeLoadedAfterItsCacheWasBuiltOnceTheDataReloads() throws IOException {
        // Removing the carrot recipe and invalidating the cache makes the next pot tick build its
        // cache without carrots.
        TestGame.game().server.getRecipeManager().removeRecipe(CARROT);
        FarmingPotItem.invalidateRecipeCache();
        ServerPlayer player = wear(pot(new ItemStack(ItemRegistry.FARMING_POT.get()),
                PotionContents.createItemStack(Items.POTION, Potions.WATER), null, null, new ItemStack(Items.CARROT), new ItemStack(Items.DIRT)));
        TestGame.tick(41);
        assertTrue(worn(player, 0).getStackInSlot(5).isEmpty(), "the cache was built without the carrot recipe");

        // Reloading the server data brings back the shipped carrot recipe. The next ticks grow
        // carrots without the test invalidating the cache itself.
        DataLoader.loadServerData(TestGame.game().server); // as /reload does; it brings the shipped carrot recipe back
        // The beef smelting added in code is added again after the reload so the recipe set
        // matches what the other tests expect.
        addBeefSmelting();
        TestGame.tick(41);
        assertTrue(worn(player, 0).getStackInSlot(5).is(Items.CARROT));
    }
}
