/*
 * Runs the mod's JEI plugin inside a test game through a JeiHost and checks what JEI ends up with.
 * The tests cover farming pot recipes in both farming categories and how a seasonal one is drawn,
 * and recipe transfer into an open crafting station grid. They also cover the screen strip kept
 * free of JEI, hidden books of a disabled enchantment, and per-dye subtypes of backpacks. Because
 * the plugin runs when the client joins, a test that adds recipes or changes config does so first
 * and only then calls TestGame.newPlayer, restoring what it changed in finally blocks.
 */
package it.callefen.modular_backpacks.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.compat.jei.FarmingPotRecipeCategory;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.recipe.FarmingPotRecipe;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.library.JeiHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;

/** JEI loaded: it runs the mod's @JeiPlugin each time the client joins the world. */
class JeiCompatTest {
    @Test
    void bothFarmingCategoriesListTheSameVisibleRecipesAndMarkSeasonalOnes() {
        ResourceLocation wheat = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test/jei_summer_wheat");
        ResourceLocation air = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test/jei_air");
        // A wheat recipe limited to summer with one result entry of 1 to 2 wheat at chance 1.0F;
        // its tooltip below is traced from these numbers.
        FarmingPotRecipe seasonal = new FarmingPotRecipe(wheat, Items.WHEAT_SEEDS, Ingredient.of(Items.DIRT), true,
                List.of(new FarmingPotRecipe.ResultEntry(Items.WHEAT, 1, 2, 1.0F)), Set.of("summer"), true);
        TestGame.game().server.getRecipeManager().addRecipe(wheat, seasonal);
        // A second recipe whose input is AIR, used to check that JEI leaves it out.
        TestGame.game().server.getRecipeManager().addRecipe(air, new FarmingPotRecipe(air, Items.AIR, Ingredient.of(Items.DIRT), true,
                List.of(new FarmingPotRecipe.ResultEntry(Items.WHEAT, 1, 1, 1.0F)), Set.of(), false));
        try {
            // The join comes after both recipes are added, so the plugin run sees them.
            TestGame.newPlayer();
            JeiHost jei = JeiHost.running();
            // Vanilla crops from the mod's shipped data must be listed alongside the added
            // seasonal recipe.
            List<FarmingPotRecipe> plain = jei.getRecipes(FarmingPotRecipeCategory.FARMING_TYPE);
            List<Item> inputs = plain.stream().map(FarmingPotRecipe::getInput).toList();
            assertTrue(inputs.containsAll(List.of(Items.WHEAT_SEEDS, Items.CARROT, Items.POTATO, Items.BEETROOT_SEEDS)), "the shipped recipes");
            assertTrue(plain.contains(seasonal));
            assertFalse(inputs.contains(Items.AIR), "a recipe without input is hidden");
            // The gilded category must get the same recipes in the same order, since assertEquals
            // on lists compares element by element.
            assertEquals(plain, jei.getRecipes(FarmingPotRecipeCategory.GILDED_FARMING_TYPE));
            // Only the first catalyst is checked, and it must be the gilded pot.
            assertTrue(jei.getCatalysts(FarmingPotRecipeCategory.GILDED_FARMING_TYPE).get(0).is(ItemRegistry.GILDED_FARMING_POT.get()));

            @SuppressWarnings("unchecked")
            IRecipeCategory<FarmingPotRecipe> category = (IRecipeCategory<FarmingPotRecipe>) jei.getCategory(FarmingPotRecipeCategory.FARMING_TYPE).orElseThrow();
            JeiHost.Layout layout = jei.layout(category, seasonal);
            // The last layout slot holds the result; its tooltip turns the entry's 1, 2 and 1.0F
            // into 1-2 items and 100% chance.
            assertEquals(List.of("1-2 items", "100% chance"), layout.slots.get(layout.slots.size() - 1).tooltip().stream().map(Component::getString).toList());
            // Drawing onto a fresh GuiGraphics and reading back its drawn strings shows the
            // seasonal mark is rendered.
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
            category.draw(seasonal, layout, graphics, 0, 0);
            assertTrue(graphics.drawnStrings().contains("Seasonal"));
        } finally {
            TestGame.game().server.getRecipeManager().removeRecipe(wheat);
            TestGame.game().server.getRecipeManager().removeRecipe(air);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void recipesMoveIntoTheOpenCraftingStationGrid() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack station = new ItemStack(ItemRegistry.CRAFTING_STATION.get());
        // Planks go into station slot 4 so the grid check below can match that same index.
        CraftingStationItem.createInventory(station, player.registryAccess()).setStackInSlot(4, new ItemStack(Items.OAK_PLANKS));
        // The station is passed second to wear; the tab toggled below is number 1.
        TestGame.wear(player, ItemStack.EMPTY, station);
        BackpackItem.openEquippedBackpack(player);
        BackpackMenu menu = (BackpackMenu) player.containerMenu;

        List<IRecipeTransferInfo<?, ?>> infos = JeiHost.running().getTransferInfos(menu, RecipeTypes.CRAFTING);
        // Exactly one transfer handler is registered for crafting recipes on this menu.
        assertEquals(1, infos.size());
        IRecipeTransferInfo<BackpackMenu, Object> info = (IRecipeTransferInfo<BackpackMenu, Object>) infos.get(0);
        // canHandle stays false until the station's tab is toggled through the packet a client
        // sends, and is true right after.
        assertFalse(info.canHandle(menu, null), "no crafting station tab open");
        Networking.sendToServer(new ToggleModuleTabPacket(1));
        assertTrue(info.canHandle(menu, null));
        List<Slot> grid = info.getRecipeSlots(menu, null);
        // The recipe slots are nine grid slots in order, so slot 4 shows the planks put there.
        assertEquals(9, grid.size());
        assertTrue(grid.get(4).getItem().is(Items.OAK_PLANKS), "the station's grid, slot by slot");
        assertEquals(36, info.getInventorySlots(menu, null).size(), "the player's; the storage slots are hidden behind the tab");
        // Closing the container leaves the player out of the backpack menu for later tests.
        player.closeContainer();
    }

    @Test
    void theBackpackScreenKeepsJeiOutOfAStripOnItsLeft() {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player);
        BackpackItem.openEquippedBackpack(player);
        BackpackScreen screen = (BackpackScreen) TestGame.client().screen;
        Rect2i area = JeiHost.running().getGuiExtraAreas(screen).get(0);
        // The strip starts 65 pixels left of guiLeft at y 0, is 65 wide and spans the full scaled
        // window height, so it ends exactly at guiLeft.
        assertEquals(List.of(screen.getGuiLeft() - 65, 0, 65, TestGame.client().getWindow().getGuiScaledHeight()),
                List.of(area.getX(), area.getY(), area.getWidth(), area.getHeight()));
        player.closeContainer();
    }

    @Test
    void enchantedBooksOfADisabledBackpackEnchantmentAreHidden() {
        // Set before the join so the plugin run sees Linking disabled; restored in finally.
        ModConfig.COMMON.enableLinkingEnchant.set(false);
        try {
            TestGame.newPlayer();
            List<ItemStack> books = JeiHost.running().ingredientManager.itemStacks.stream().filter(s -> s.is(Items.ENCHANTED_BOOK)).toList();
            // Linking books must be gone while Packing books remain, so only the disabled
            // enchantment's books are hidden.
            assertFalse(books.stream().anyMatch(b -> EnchantmentHelper.getEnchantmentsForCrafting(b).keySet().stream().anyMatch(e -> e.is(EnchantmentRegistry.LINKING))));
            assertTrue(books.stream().anyMatch(b -> EnchantmentHelper.getEnchantmentsForCrafting(b).keySet().stream().anyMatch(e -> e.is(EnchantmentRegistry.PACKING))));
        } finally {
            ModConfig.COMMON.enableLinkingEnchant.set(true);
        }
    }

    @Test
    void backpacksAreTellApartByTheirDye() {
        ItemStack red = new ItemStack(ItemRegistry.BACKPACK.get());
        CompoundTag dye = new CompoundTag();
        // 0xFFAA0000 carries an alpha byte; the expected key keeps only the low six hex digits,
        // giving dye_aa0000.
        dye.putInt("backpack_dye", 0xFFAA0000);
        red.set(DataComponents.CUSTOM_DATA, CustomData.of(dye));
        // The blue stack is a copy of red with its custom data replaced, so the two differ only in
        // the dye value.
        ItemStack blue = red.copy();
        dye.putInt("backpack_dye", 0x0000FF);
        blue.set(DataComponents.CUSTOM_DATA, CustomData.of(dye));

        JeiHost jei = JeiHost.running();
        assertEquals("dye_aa0000", jei.getSubtypeKey(red, UidContext.Ingredient));
        assertNotEquals(jei.getSubtypeKey(red, UidContext.Ingredient), jei.getSubtypeKey(blue, UidContext.Ingredient));
        // A backpack with no dye gets the key 0.
        assertEquals("0", jei.getSubtypeKey(new ItemStack(ItemRegistry.BACKPACK.get()), UidContext.Ingredient), "undyed");
    }
}
