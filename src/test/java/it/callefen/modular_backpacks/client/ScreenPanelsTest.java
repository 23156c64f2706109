/*
 * Drives the backpack screen with key presses and mouse clicks on a running test game, then checks
 * the results on both the server player's menu and the client's screen. Each test opens the screen
 * through open, which makes a fresh player wearing a backpack with the given stacks. It clicks
 * slots through clickSlot, which renders a frame first so slot positions are current. Recipes a
 * test needs are added before the clicks and removed in finally blocks. closeScreen closes any
 * screen left open after every test, so the next one starts from a closed backpack.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.google.gson.JsonParser;

import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The backpack screen's panels as a player clicks them (the jukebox panel is in JukeboxClientTest). */
class ScreenPanelsTest {
    /**
     * Set by each open call and read afterwards, so a test reaches the server side of the same
     * player whose screen it clicks.
     */
    private ServerPlayer player;

    /** The player, wearing a backpack holding these stacks, presses B; its screen opens. */
    private BackpackScreen open(ItemStack... slots) throws InterruptedException {
        player = TestGame.newPlayer();
        TestGame.wear(player, slots);
        TestGame.tick(1);
        Thread.sleep(130);
        TestGame.tap(GLFW.GLFW_KEY_B);
        // assertInstanceOf fails the test unless the B key opened a BackpackScreen, and returns it
        // already typed, so callers need no cast.
        return assertInstanceOf(BackpackScreen.class, TestGame.client().screen);
    }

    /** Clicks the middle of the screen's menu slot with this index. */
    private static void clickSlot(BackpackScreen screen, int index, int button) {
        TestGame.frame(); // lays the slots out
        Slot slot = screen.getMenu().slots.get(index);
        // Slot x and y are relative to the screen's top-left corner, so the gui offsets are added;
        // the +8 on each axis aims at the middle of the slot.
        TestGame.click(button, screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8);
    }

    @AfterEach
    void closeScreen() {
        if (TestGame.client().screen != null) TestGame.client().screen.onClose();
        ModularBackpacksClient.ForgeEvents.isOpen = false; // the backpack is not reopened with a later test's inventory
        // One more tick after the close and the flag reset runs the game once with the screen shut
        // before the next test starts.
        TestGame.tick(1);
    }

    @Test
    void theTwoByTwoGridCraftsACraftingTableFromFourPlanks() throws InterruptedException {
        // The shaped recipe is loaded under the vanilla id only for this test and removed in
        // finally, so later tests see the recipe manager without it.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "crafting_table");
        TestGame.game().server.getRecipeManager().loadRecipe(id, JsonParser.parseString(
                "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"##\",\"##\"],\"key\":{\"#\":{\"item\":\"minecraft:oak_planks\"}},\"result\":{\"id\":\"minecraft:crafting_table\"}}"));
        try {
            BackpackScreen screen = open();
            // The planks go into inventory slot 0 after the screen is open; the tick lets the open
            // menu pick them up before the click.
            player.getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, 4));
            TestGame.tick(1);
            clickSlot(screen, 36, GLFW.GLFW_MOUSE_BUTTON_LEFT); // the hotbar's first slot: the planks go on the cursor
            // Each right click drops one plank from the cursor, so the four planks fill menu slots
            // 1 to 4 with one each and leave the cursor empty before slot 0 is clicked for the
            // table.
            for (int grid = 1; grid <= 4; grid++) clickSlot(screen, grid, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            clickSlot(screen, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);

            // Checked first on the server's menu, then on the client screen's own menu.
            assertEquals(Items.CRAFTING_TABLE, player.containerMenu.getCarried().getItem());
            assertEquals(Items.CRAFTING_TABLE, screen.getMenu().getCarried().getItem(), "the client's cursor too");
        } finally {
            TestGame.game().server.getRecipeManager().removeRecipe(id);
        }
    }

    @Test
    void theCosmeticButtonOpensThePanelWhoseFirstSlotTakesOneTrimIngredient() throws InterruptedException {
        BackpackScreen screen = open();
        player.getInventory().setItem(0, new ItemStack(Items.AMETHYST_SHARD, 2));
        TestGame.tick(1);
        // Picks up both shards from the hotbar's first slot.
        clickSlot(screen, 36, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, screen.getGuiLeft() - 37 + 4, screen.getGuiTop() + 4 + 2); // the 8x5 cosmetic button
        // Left-clicking the panel's first slot with two shards on the cursor must leave one there
        // and one on the cursor, as the assertions below check.
        clickSlot(screen, screen.getMenu().getCosmeticMenuStart(), GLFW.GLFW_MOUSE_BUTTON_LEFT);

        BackpackMenu menu = (BackpackMenu) player.containerMenu;
        assertEquals(Items.AMETHYST_SHARD, menu.slots.get(menu.getCosmeticMenuStart()).getItem().getItem());
        assertEquals(1, menu.getCarried().getCount(), "one item a slot");
        // The shard must also reach the worn item's custom data under CosmeticInventory, not only
        // the open menu.
        CompoundTag saved = player.getItemBySlot(EquipmentSlot.CHEST).get(DataComponents.CUSTOM_DATA).copyTag();
        assertTrue(saved.getCompound("CosmeticInventory").toString().contains("amethyst_shard"), saved.toString());
    }

    @Test
    void theCraftingStationButtonCyclesToTheGridsOtherRecipe() throws InterruptedException {
        // Two recipes for one plank: the station's grid matches both.
        RecipeManager recipes = TestGame.game().server.getRecipeManager();
        ResourceLocation stick = ResourceLocation.fromNamespaceAndPath("test", "plank_to_stick"), table = ResourceLocation.fromNamespaceAndPath("test", "plank_to_table");
        // NonNullList.of takes its default element first, so each list holds the single plank
        // ingredient, and both recipes match one plank on its own.
        recipes.addRecipe(stick, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.STICK), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.OAK_PLANKS))));
        recipes.addRecipe(table, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.CRAFTING_TABLE), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.OAK_PLANKS))));
        try {
            ItemStack station = new ItemStack(ItemRegistry.CRAFTING_STATION.get());
            ItemStackHandler grid = CraftingStationItem.createInventory(station, TestGame.game().level.registryAccess());
            // The plank goes into the station's own inventory and is saved back onto the stack
            // before it is worn, so the grid already holds it when the screen opens.
            grid.setStackInSlot(0, new ItemStack(Items.OAK_PLANKS));
            CraftingStationItem.saveInventory(station, grid, TestGame.game().level.registryAccess());
            BackpackScreen screen = open(station);
            clickSlot(screen, 46, GLFW.GLFW_MOUSE_BUTTON_RIGHT); // opens the station's tab
            Item before = preview(screen);

            TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, screen.getGuiLeft() - 65 + 5 + 6, screen.getGuiTop() + 45 + 76 + 5); // the button at panel +5,+121
            // One tick lets the server act on the button click before the preview is read again.
            TestGame.tick(1);
            Item after = preview(screen);

            // Set.of throws on duplicate elements, so the test also fails if the click left the
            // same item showing; otherwise the two previews must be the stick and the table in
            // either order.
            assertEquals(Set.of(Items.STICK, Items.CRAFTING_TABLE), Set.of(before, after));
        } finally {
            recipes.removeRecipe(stick);
            recipes.removeRecipe(table);
        }
    }

    /** The item the client's station result slot shows. */
    private static Item preview(BackpackScreen screen) {
        // Takes the first station result slot whose x is above -1000 and returns the item in it;
        // orElseThrow fails the test if there is none.
        return screen.getMenu().slots.stream().filter(s -> s instanceof BackpackMenu.ModSlot m && m.isCraftingStationResultSlot() && s.x > -1000)
                .findFirst().orElseThrow().getItem().getItem();
    }

    @Test
    void theCopperTankClearButtonDrainsTheTankOnceArmed() throws InterruptedException {
        ItemStack tank = new ItemStack(ItemRegistry.COPPER_TANK.get());
        // 3000 mB of water go in before the tank is worn, so the drain shows as the drop from 3000
        // to empty.
        tank.getCapability(Capabilities.FluidHandler.ITEM).fill(new FluidStack(Fluids.WATER, 3000), IFluidHandler.FluidAction.EXECUTE);
        BackpackScreen screen = open(tank);
        clickSlot(screen, 46, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        int bars = 2; // the default 10000 mB: a bar per 5000
        // With two bars, x works out to guiLeft - 33 and y to guiTop + 45 + 36 + 7 + 5, that is
        // guiTop + 93.
        int x = screen.getGuiLeft() - 65 + 26 + 6, y = screen.getGuiTop() + 45 + bars * 18 + 7 + 5;
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, x, y); // the first hover starts the 1.5 s (wall clock) arming
        TestGame.tick(1);
        // A single click only arms the button, so all 3000 mB are still there one tick later.
        assertEquals(3000, fluid(player).getAmount(), "not armed yet");

        // Sleeping the full 1.5 s of wall-clock time lets the arming finish; ticking the game
        // would not advance it.
        Thread.sleep(1500);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, x, y);
        TestGame.tick(1);
        assertTrue(fluid(player).isEmpty());
    }

    private static FluidStack fluid(ServerPlayer player) {
        // Reads the server player's worn chest item, builds a handler over it and returns the
        // fluid in tank 0 of the stack in handler slot 0, where the tank was put.
        ItemStack backpack = player.getItemBySlot(EquipmentSlot.CHEST);
        return BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false).getStackInSlot(0)
                .getCapability(Capabilities.FluidHandler.ITEM).getFluidInTank(0);
    }
}
