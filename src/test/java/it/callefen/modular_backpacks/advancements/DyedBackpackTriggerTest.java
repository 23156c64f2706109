package it.callefen.modular_backpacks.advancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.Test;

class DyedBackpackTriggerTest {
    /** Puts the items in the player's 2x2 grid and takes the result. */
    private static ItemStack craft(ServerPlayer player, ItemStack... grid) {
        for (int i = 0; i < grid.length; i++) {
            player.inventoryMenu.getSlot(1 + i).set(grid[i]);
        }
        player.inventoryMenu.clicked(0, 0, ClickType.PICKUP, player);
        return player.inventoryMenu.getCarried();
    }

    @Test
    void craftingADyedBackpackFiresTheTrigger() {
        DyedBackpackTrigger trigger = ModTriggers.DYED_BACKPACK.get();
        trigger.listen(trigger.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{}")).getOrThrow());
        ServerPlayer player = TestGame.newPlayer();

        ItemStack dyed = craft(player, new ItemStack(ItemRegistry.BACKPACK.get()), new ItemStack(Items.RED_DYE));
        assertTrue(dyed.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains("backpack_dye"));
        assertEquals(1, trigger.getFiredCount(player));
        assertEquals(1, trigger.getMatchedCount(player), "the advancement criterion matches");
    }

    @Test
    void craftingAnUndyedBackpackDoesNotFireIt() {
        ServerPlayer player = TestGame.newPlayer();
        // A recipe of the test's own that makes a plain backpack from leather.
        RecipeManager recipes = TestGame.game().server.getRecipeManager();
        ResourceLocation id = recipes.loadRecipe(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test_crafted"), JsonParser.parseString(
                "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[{\"item\":\"minecraft:leather\"}],\"result\":{\"id\":\"modular_backpacks:backpack\"}}")).id();
        ItemStack plain;
        try {
            plain = craft(player, new ItemStack(Items.LEATHER));
        } finally {
            recipes.removeRecipe(id);
        }
        assertTrue(plain.is(ItemRegistry.BACKPACK.get()));
        assertEquals(0, ModTriggers.DYED_BACKPACK.get().getFiredCount(player));
    }
}
