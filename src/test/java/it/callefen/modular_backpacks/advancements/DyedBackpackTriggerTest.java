/*
 * Checks that the dyed_backpack advancement trigger fires when a backpack is dyed in the crafting
 * grid, and not when a plain backpack is crafted. The test loads an advancement with only that
 * criterion into the running server. It then crafts a plain backpack through a temporary leather
 * recipe, and after that a backpack with red dye. The craft helper drives the player's inventory
 * menu with a real click, so the result is taken through the menu's own pickup handling rather
 * than computed directly.
 */
package it.callefen.modular_backpacks.advancements;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.Test;

/** An advancement of the test's own whose criterion is modular_backpacks:dyed_backpack. */
class DyedBackpackTriggerTest {
    /** Puts the items in the player's 2x2 grid and takes the result. */
    private static void craft(ServerPlayer player, ItemStack... grid) {
        // Clears the cursor first, so the backpack left on it by an earlier craft does not block
        // taking the new result.
        player.inventoryMenu.setCarried(ItemStack.EMPTY);
        for (int i = 0; i < grid.length; i++) {
            // Crafting inputs of the player's inventory menu are slots 1 to 4 and slot 0 is the
            // result, so grid[i] goes to 1 + i and two items fill the top row.
            player.inventoryMenu.getSlot(1 + i).set(grid[i]);
        }
        // A left-click pickup on result slot 0 moves the crafted stack onto the cursor, which is
        // where getCarried() reads it afterwards.
        player.inventoryMenu.clicked(0, 0, ClickType.PICKUP, player);
    }

    @Test
    void craftingADyedBackpackGrantsTheAdvancementAndAPlainOneDoesNot() {
        // The criterion "dyed" has empty conditions, so any firing of the trigger for this player
        // completes the advancement.
        AdvancementHolder advancement = TestGame.game().server.getAdvancements().load(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test_dyed"),
                JsonParser.parseString("{\"criteria\":{\"dyed\":{\"trigger\":\"modular_backpacks:dyed_backpack\",\"conditions\":{}}}}"));
        ServerPlayer player = TestGame.newPlayer();
        // A recipe of the test's own that makes a plain backpack from leather.
        RecipeManager recipes = TestGame.game().server.getRecipeManager();
        ResourceLocation id = recipes.loadRecipe(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test_crafted"), JsonParser.parseString(
                "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[{\"item\":\"minecraft:leather\"}],\"result\":{\"id\":\"modular_backpacks:backpack\"}}")).id();
        // The recipe is removed in finally so it does not stay in the server shared by later
        // tests, even if crafting throws.
        try {
            craft(player, new ItemStack(Items.LEATHER));
        } finally {
            recipes.removeRecipe(id);
        }
        // Confirms the leather recipe really produced a backpack, so the next assertion tests the
        // trigger and not a failed craft.
        assertTrue(player.inventoryMenu.getCarried().is(ItemRegistry.BACKPACK.get()));
        assertFalse(player.getAdvancements().getOrStartProgress(advancement).isDone(), "a plain backpack");

        // No recipe is added for this craft: it relies on a dyeing recipe already loaded in the
        // server, with backpack and dye in the top row.
        craft(player, new ItemStack(ItemRegistry.BACKPACK.get()), new ItemStack(Items.RED_DYE));
        assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone());
    }
}
