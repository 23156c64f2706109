/*
 * Checks the mod's recipes as the running server has loaded them. craft() and smith() ask the
 * level's RecipeManager for a matching recipe and assemble it, returning an empty stack when none
 * matches. The first test goes through real InventoryMenu clicks instead. data() reads a result's
 * custom data tag. The module-condition test reloads server data around a config change and
 * restores both afterwards.
 */
package it.callefen.modular_backpacks.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.TrimPatternRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.neoforged.fml.launch.DataLoader;

import org.junit.jupiter.api.Test;

/**
 * The shipped recipes as the server loads them: the dye recipe in the crafting grid, the trim
 * recipe at the smithing table, and the generated crafting recipes with their module conditions.
 */
class BackpackRecipesTest {
    private static ItemStack backpack() {
        return new ItemStack(ItemRegistry.BACKPACK.get());
    }

    private static CompoundTag data(ItemStack stack) {
        // A stack without custom data yields an empty tag, so contains() and getInt() checks need
        // no null handling.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** What the 2x2 grid shows for these items, found the way the crafting menu finds it. */
    private static ItemStack craft(ItemStack... items) {
        ServerLevel level = TestGame.game().level;
        // Fewer than four items are padded with empty stacks so CraftingInput.of(2, 2, ...) gets a
        // full grid, filled row by row; craft(a, b) puts a and b on the top row.
        List<ItemStack> grid = new ArrayList<>(List.of(items));
        while (grid.size() < 4) grid.add(ItemStack.EMPTY);
        CraftingInput input = CraftingInput.of(2, 2, grid);
        return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    private static ItemStack smith(ItemStack template, ItemStack base, ItemStack addition) {
        ServerLevel level = TestGame.game().level;
        SmithingRecipeInput input = new SmithingRecipeInput(template, base, addition);
        return level.getRecipeManager().getRecipeFor(RecipeType.SMITHING, input, level)
                .map(recipe -> recipe.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    @Test
    void redDyeTintsABackpackInThePlayersCraftingGrid() {
        ServerPlayer player = TestGame.newPlayer();
        InventoryMenu menu = player.inventoryMenu;
        menu.setCarried(backpack());
        // Each PICKUP click with a carried stack drops it into the clicked slot, so the backpack
        // goes into the first grid slot and the dye into the second.
        menu.clicked(InventoryMenu.CRAFT_SLOT_START, 0, ClickType.PICKUP, player);
        menu.setCarried(new ItemStack(Items.RED_DYE));
        menu.clicked(InventoryMenu.CRAFT_SLOT_START + 1, 0, ClickType.PICKUP, player);

        // Clicking the result slot with an empty cursor takes the crafted backpack onto it and
        // consumes the grid inputs.
        menu.clicked(InventoryMenu.RESULT_SLOT, 0, ClickType.PICKUP, player);

        assertTrue(menu.getCarried().is(ItemRegistry.BACKPACK.get()));
        assertEquals(0xB02E26, data(menu.getCarried()).getInt("backpack_dye"), "one red dye gives red's own colour");
        assertTrue(menu.getSlot(InventoryMenu.CRAFT_SLOT_START + 1).getItem().isEmpty(), "the dye is used up");
    }

    @Test
    void dyeAveragesWithTheBackpacksOwnColour() {
        ItemStack blue = backpack();
        CompoundTag tag = new CompoundTag();
        // The backpack starts tinted 0x000064, channels (0,0,100), and also carries a second key,
        // backpack_color, which the recipe must remove.
        tag.putInt("backpack_dye", 0x000064);
        tag.putInt("backpack_color", 5);
        blue.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        CompoundTag out = data(craft(blue, new ItemStack(Items.RED_DYE)));

        // (176,46,38) and (0,0,100) average to (88,23,69), scaled so the top channel is (176+100)/2 = 138.
        assertEquals(0x8A246C, out.getInt("backpack_dye"));
        assertFalse(out.contains("backpack_color"), "the other colour key is dropped");
    }

    @Test
    void horizonTemplateAndIronTrimABackpackAtTheSmithingTable() {
        // Template, base and addition fill the three smithing inputs; the result should stay a
        // backpack and gain a TRIM component.
        ItemStack trimmed = smith(new ItemStack(ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get()), backpack(), new ItemStack(Items.IRON_INGOT));

        ArmorTrim trim = trimmed.get(DataComponents.TRIM);
        assertTrue(trimmed.is(ItemRegistry.BACKPACK.get()));
        assertTrue(trim.pattern().is(TrimPatternRegistry.HORIZON));
        assertTrue(trim.material().is(TrimMaterials.IRON));
    }

    @Test
    void pouchIsCraftedInThePlayersGridFromTheShippedRecipe() {
        ItemStack string = new ItemStack(Items.STRING);
        ItemStack leather = new ItemStack(Items.LEATHER);
        // In row order the grid is string and leather on top, then leather and string below;
        // copy() gives each slot its own stack.
        assertTrue(craft(string, leather, leather.copy(), string.copy()).is(ItemRegistry.POUCH.get()));
    }

    @Test
    void aRecipeWhoseModuleIsDisabledIsNotLoaded() throws IOException {
        RecipeManager recipes = TestGame.game().server.getRecipeManager();
        // The flag only takes effect once loadServerData reloads the recipes below.
        ModConfig.COMMON.enablePouch.set(false);
        try {
            DataLoader.loadServerData(TestGame.game().server);
            assertTrue(recipes.byKey(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "pouch")).isEmpty());
            // The sack recipe staying loaded shows that the condition removes only the disabled
            // module's recipe.
            assertTrue(recipes.byKey(ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sack")).isPresent());
        } finally {
            // The config and the recipe manager are shared by every test, so the flag is restored
            // and the data reloaded even when an assertion fails.
            ModConfig.COMMON.enablePouch.set(true);
            DataLoader.loadServerData(TestGame.game().server);
        }
    }

    @Test
    void wrongInputsGiveNoResult() {
        ItemStack dye = new ItemStack(Items.RED_DYE);
        // Each grid differs from a valid dye grid in one way, named by its message.
        assertTrue(craft(backpack(), backpack(), dye).isEmpty(), "two backpacks");
        assertTrue(craft(backpack(), dye, new ItemStack(Items.STICK)).isEmpty(), "an item that is no dye");
        assertTrue(craft(backpack()).isEmpty(), "no dye");
        assertTrue(craft(dye, dye.copy()).isEmpty(), "no backpack");

        ItemStack template = new ItemStack(ItemRegistry.HORIZON_ARMOR_TRIM_SMITHING_TEMPLATE.get());
        ItemStack iron = new ItemStack(Items.IRON_INGOT);
        // The smithing refusals likewise change one of the three inputs at a time.
        assertTrue(smith(template, new ItemStack(Items.IRON_CHESTPLATE), iron).isEmpty(), "the base is no backpack");
        assertTrue(smith(template, backpack(), new ItemStack(Items.STICK)).isEmpty(), "no trim material");
        assertTrue(smith(new ItemStack(Items.STICK), backpack(), iron).isEmpty(), "no trim pattern");
    }
}
