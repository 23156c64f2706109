/*
 * Drives the backpack menu on the server the way a player's clicks would. Each test builds a fresh
 * player wearing a backpack whose handler slots were filled before it was worn. It opens the menu
 * through BackpackItem.openEquippedBackpack, sets the cursor stack, and calls menu.clicked.
 * Assertions read either the live menu slots or a handler rebuilt from the worn chest stack, so
 * they check what the item itself saved and not only what the menu shows. Tab changes go through
 * ToggleModuleTabPacket. Tests that change ModConfig values put them back in finally blocks so
 * later tests see the usual settings.
 */
package it.callefen.modular_backpacks.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.CraftingStationItem;
import it.callefen.modular_backpacks.items.SackItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BackpackMenuTest {
    /**
     * Set by open and then read by saved and click, so open has to run before either of those in
     * every test.
     */
    private ServerPlayer player;

    /** The stand-in server loads no vanilla data pack, so the vanilla crafting table and sugar recipes are added as the pack would. */
    @BeforeAll
    static void vanillaRecipes() {
        TestGame.game().server.getRecipeManager().addRecipe(ResourceLocation.withDefaultNamespace("crafting_table"),
                new ShapedRecipe("", CraftingBookCategory.MISC,
                        ShapedRecipePattern.of(Map.of('#', Ingredient.of(Items.OAK_PLANKS)), "##", "##"),
                        new ItemStack(Items.CRAFTING_TABLE)));
        // The honey bottle comes back as a glass bottle when crafted, so this recipe gives the
        // crafting station a remainder to place back, and its 3 sugar is the count the remainder
        // test expects on the cursor.
        TestGame.game().server.getRecipeManager().addRecipe(ResourceLocation.withDefaultNamespace("sugar_from_honey_bottle"),
                new ShapelessRecipe("sugar", CraftingBookCategory.MISC, new ItemStack(Items.SUGAR, 3),
                        NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.HONEY_BOTTLE))));
    }

    /** A new player wears the backpack (modules/storage slots filled through its handler) and opens it as the B key does. */
    private BackpackMenu open(ItemStack backpack, ItemStack... slots) {
        player = TestGame.newPlayer();
        // Handler index 0 shows as menu slot 46 and index 4 as menu slot 50. So the first four
        // varargs fill the module slots 46 to 49, and later ones fill base storage from slot 50
        // on, as the layout test confirms.
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess());
        for (int i = 0; i < slots.length; i++) handler.setStackInSlot(i, slots[i]);
        // The handler is filled before the backpack is equipped, so the menu opened next reads the
        // stacks already written into the item.
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        BackpackItem.openEquippedBackpack(player);
        // The cast holds because openEquippedBackpack replaces the player's containerMenu with a
        // BackpackMenu for the worn backpack.
        return (BackpackMenu) player.containerMenu;
    }

    /** What the worn backpack has saved in a handler slot. */
    private ItemStack saved(int slot) {
        // Builds a new handler over whatever the chest slot holds now, so the result reflects what
        // the menu wrote back into the item and not what the menu merely displays.
        return BackpackCapabilityProvider.createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess(), false)
                .getStackInSlot(slot);
    }

    private static ItemStack backpack() {
        return new ItemStack(ItemRegistry.BACKPACK.get());
    }

    private static ItemStack enchanted(ItemStack stack, ResourceKey<Enchantment> enchantment) {
        // Uses the server's enchantment registry, since the helmet and backpack need a Holder, and
        // adds the enchantment at level 1.
        stack.enchant(TestGame.game().server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment), 1);
        return stack;
    }

    /**
     * Sets the cursor before each click so every call starts from a known carried stack. Calls
     * made straight to menu.clicked skip this on purpose, to keep what an earlier click left on
     * the cursor.
     */
    private void click(BackpackMenu menu, int slot, int button, ClickType type, ItemStack carried) {
        menu.setCarried(carried);
        menu.clicked(slot, button, type, player);
    }

    @Test
    void opensWithTheLayoutOfItsBaseSlotCountAndRestoresTheTab() {
        ItemStack pack = backpack();
        CompoundTag tab = new CompoundTag();
        tab.putInt("ActiveModule", 0);
        pack.set(DataComponents.CUSTOM_DATA, CustomData.of(tab));
        BackpackMenu menu = open(pack, new ItemStack(ItemRegistry.POUCH.get()), ItemStack.EMPTY, ItemStack.EMPTY,
                ItemStack.EMPTY, new ItemStack(Items.DIRT, 7));
        // The base slot count is read from config, so the expected layout holds for whatever base
        // is configured.
        int base = ModConfig.COMMON.baseBackpackSlots.get();

        // Worked example: with a base of 27 the cosmetic slots start at 50 + 27 + 18 + 96 = 191,
        // and the size check below then expects 194 slots.
        assertEquals(50 + base + 18 + 4 * 24, menu.getCosmeticMenuStart());
        assertEquals(menu.getCosmeticMenuStart() + 3, menu.slots.size());
        assertEquals(ItemRegistry.POUCH.get(), menu.getSlot(46).getItem().getItem());
        assertEquals(7, menu.getSlot(50).getItem().getCount());
        // The ActiveModule value of 0 stored in the stack's custom data is what the menu reads
        // back as its open tab.
        assertEquals(0, menu.moduleIndex, "the saved tab is open again");
        // Builds menus directly with 40 and 0 as the third argument. The reported count comes back
        // as 27 and 3, not the argument itself.
        assertEquals(27, new BackpackMenu(9, player.getInventory(), 40).getBaseStorageSlotCount());
        assertEquals(3, new BackpackMenu(9, player.getInventory(), 0).getBaseStorageSlotCount());

        menu.setCarried(new ItemStack(Items.APPLE));
        // Reopening while the old menu still carries the apple checks that the cursor stack moves
        // into the new menu instead of being dropped.
        BackpackItem.openEquippedBackpack(player);
        assertTrue(player.containerMenu.getCarried().is(Items.APPLE), "opening keeps the cursor stack");
    }

    @Test
    void shiftClickRoutesArmourModulesAndStorage() {
        BackpackMenu menu = open(backpack());
        // Menu slots 9 to 11 show player inventory slots 9 to 11, so the clicks below shift each
        // of the three stacks out of the main inventory.
        player.getInventory().setItem(9, new ItemStack(Items.IRON_HELMET));
        player.getInventory().setItem(10, new ItemStack(ItemRegistry.POUCH.get()));
        player.getInventory().setItem(11, new ItemStack(Items.DIRT, 40));
        for (int slot = 9; slot <= 11; slot++) click(menu, slot, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);

        assertEquals(Items.IRON_HELMET, player.getItemBySlot(EquipmentSlot.HEAD).getItem());
        // The pouch lands in the first module slot (handler index 0) and the dirt lands in the
        // first base storage slot (handler index 4).
        assertEquals(ItemRegistry.POUCH.get(), saved(0).getItem());
        assertEquals(40, saved(4).getCount());

        // Menu slot 50 is base storage handler index 4, so shift-clicking it sends all 40 dirt
        // back to the player's inventory.
        click(menu, 50, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
        assertTrue(saved(4).isEmpty());
        assertEquals(40, player.getInventory().countItem(Items.DIRT));
    }

    @Test
    void shiftClickWithAnOpenTabThatRefusesTheItemOnlySwapsInventoryAndHotbar() {
        ItemStack sack = new ItemStack(ItemRegistry.SACK.get());
        // The sack already holds cobblestone, so its open tab refuses dirt, which is what forces
        // the fallback tested here.
        SackItem.createInventory(sack, TestGame.game().server.registryAccess()).setStackInSlot(0, new ItemStack(Items.COBBLESTONE));
        BackpackMenu menu = open(backpack(), sack);
        // The assertions right after sending rely on the packet being handled by the time the next
        // line runs. The same holds for every later tab toggle.
        Networking.sendToServer(new ToggleModuleTabPacket(0));
        player.getInventory().setItem(9, new ItemStack(Items.DIRT, 5));

        click(menu, 9, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);

        // With the open tab refusing the dirt and base storage hidden, the shift-click from main
        // inventory slot 9 only reaches the hotbar, filling inventory slot 0.
        assertEquals(5, player.getInventory().getItem(0).getCount(), "moved to the hotbar");
        assertTrue(saved(4).isEmpty(), "not into the hidden base storage");
    }

    @Test
    void packingStorageTakesAndGivesWithinItsCapacity() {
        int capacity = ModConfig.Common.packedBackpackCapacity.get();
        // Capacity is lowered to 100 so a second stack of 64 overflows, and the original value is
        // restored in finally.
        ModConfig.Common.packedBackpackCapacity.set(100);
        try {
            BackpackMenu menu = open(enchanted(backpack(), EnchantmentRegistry.PACKING));
            int buffer = menu.getPackingBufferMenuSlot();
            int first = menu.getPackingMainMenuStart();

            // Right-click packs a single dirt: 64 becomes 63 on the cursor. The left-click that
            // follows packs the remaining 63, for 64 packed in all.
            click(menu, buffer, 1, ClickType.PICKUP, new ItemStack(Items.DIRT, 64));
            assertEquals(63, menu.getCarried().getCount(), "right click packs one");
            menu.clicked(buffer, 0, ClickType.PICKUP, player);
            assertTrue(menu.getCarried().isEmpty(), "left click packs the stack");
            // With 64 already packed, only 100 - 64 = 36 of the new 64 fit, so 28 stay on the
            // cursor and used reaches 100.
            click(menu, first, 0, ClickType.PICKUP, new ItemStack(Items.DIRT, 64));
            assertEquals(28, menu.getCarried().getCount(), "only what the capacity pays for");
            assertEquals(100, menu.getPackingUsed());
            // The second line of the backpackcache command output lists the saved packed contents,
            // which shows the packing reached the item's data.
            assertTrue(TestGame.game().runCommand("backpackcache").get(1).endsWith("dirt x100"), "saved in the backpack");

            // A right-click with an empty cursor on the first shown stack takes half of 64, so 32
            // are on the cursor and 68 stay packed.
            click(menu, first, 1, ClickType.PICKUP, ItemStack.EMPTY);
            assertEquals(32, menu.getCarried().getCount(), "right click takes half of the shown stack of 64");
            // The shift-click moves one shown stack of 64 into the inventory and does not repeat,
            // leaving 100 - 32 - 64 = 4 packed.
            click(menu, first, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
            assertEquals(64, player.getInventory().countItem(Items.DIRT), "shift-click takes one shown stack, once");
            assertEquals(4, menu.getPackingUsed());

            player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 10));
            TestGame.tick(2); // past the lock of the last shift-click
            // Packing the 10 cobblestone from inventory slot 9 brings used from 4 to 14.
            click(menu, 9, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
            assertEquals(14, menu.getPackingUsed(), "shift-click from the inventory packs");
        } finally {
            ModConfig.Common.packedBackpackCapacity.set(capacity);
        }
    }

    @Test
    void packingLaysTheShownPackedStacksOnThePanelGridAndMovesTheStorageSlotsOff() {
        // Stone 3 and dirt 5 go into base storage handler indexes 4 and 5. With Packing they are
        // packed at open, giving two shown packed stacks.
        BackpackMenu menu = open(enchanted(backpack(), EnchantmentRegistry.PACKING), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                new ItemStack(Items.STONE, 3), new ItemStack(Items.DIRT, 5));
        Slot second = menu.getSlot(menu.getPackingMainMenuStart() + 1);
        assertEquals(2, menu.getPackingVisibleMainSlots());
        assertEquals(List.of(-41, 46), List.of(second.x, second.y), "the second shown stack, column 1 of row 0");
        // The third packed main slot has no stack to show, so it sits off the panel at x -2000.
        // The base storage slots are moved there too while Packing is active.
        assertEquals(-2000, menu.getSlot(menu.getPackingMainMenuStart() + 2).x, "past visibleMain");
        assertEquals(-2000, menu.getSlot(menu.getBaseMenuStart() + 4).x);

        // Disabling the Packing enchantment in config and reopening rebuilds the menu without
        // packing. The flag is set back in finally even if the reopen throws.
        ModConfig.COMMON.enablePackingEnchant.set(false);
        try {
            BackpackItem.openEquippedBackpack(player);
            menu = (BackpackMenu) player.containerMenu;
        } finally {
            ModConfig.COMMON.enablePackingEnchant.set(true);
        }
        Slot fifth = menu.getSlot(menu.getBaseMenuStart() + 4);
        // Without Packing, the fifth storage slot takes the grid position (-41, 64), and the
        // packed main slots are the ones moved off to x -2000.
        assertEquals(List.of(-41, 64), List.of(fifth.x, fifth.y), "without Packing the storage slots are back on the grid");
        assertEquals(-2000, menu.getSlot(menu.getPackingMainMenuStart()).x);
    }

    @Test
    void packingBackpackShowsWhatItPacksAtOpenAndPickupsWhileOpen() {
        BackpackMenu menu = open(enchanted(backpack(), EnchantmentRegistry.PACKING), ItemStack.EMPTY, ItemStack.EMPTY,
                ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.STONE, 3));
        // The 3 stone in base storage are packed as the menu opens, which is why the saved storage
        // slot is empty afterwards.
        assertEquals(3, menu.getPackingUsed(), "base slot items are packed when the menu opens");
        assertTrue(saved(4).isEmpty());

        // An item entity at the player's feet is picked up within one tick. Its 10 dirt are packed
        // while the menu is open, giving 3 + 10 = 13.
        ItemEntity dirt = TestGame.atFeetOf(player, new ItemEntity(player.level(), 0, 0, 0, new ItemStack(Items.DIRT, 10)));
        TestGame.tick(1);
        assertTrue(dirt.isRemoved());
        assertEquals(13, menu.getPackingUsed(), "the open menu sees the pickup");
    }

    @Test
    void moduleTabOpensItsSlotsAndClosesWhenTheModuleLeaves() {
        BackpackMenu menu = open(backpack());
        int content = menu.getModuleMenuStart();
        // Placing the pouch into module slot 46 with a click fills the module, but it opens no
        // tab, so the first content slot still refuses items.
        click(menu, 46, 0, ClickType.PICKUP, new ItemStack(ItemRegistry.POUCH.get()));
        assertFalse(menu.getSlot(content).mayPlace(new ItemStack(Items.DIRT)), "no tab open yet");

        // Module index 2 holds nothing, so asking for its tab leaves moduleIndex at -1.
        Networking.sendToServer(new ToggleModuleTabPacket(2));
        assertEquals(-1, menu.moduleIndex, "an empty module slot opens no tab");
        Networking.sendToServer(new ToggleModuleTabPacket(0));
        assertFalse(menu.getSlot(50).isActive(), "base storage is hidden");

        click(menu, content, 0, ClickType.PICKUP, new ItemStack(Items.DIRT, 10));
        player.getInventory().setItem(9, new ItemStack(Items.STONE, 5));
        // Content slot 0 already holds dirt, so the shift-clicked stone goes to the next content
        // slot.
        click(menu, 9, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
        assertEquals(5, menu.getSlot(content + 1).getItem().getCount(), "shift-click goes into the open module");

        // A left-click on module slot 46 with an empty cursor leaves the pouch in place while it
        // holds items. Both content slots are then shift-clicked out so it can be taken.
        click(menu, 46, 0, ClickType.PICKUP, ItemStack.EMPTY);
        assertTrue(menu.getCarried().isEmpty(), "a module holding items stays");
        click(menu, content, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
        click(menu, content + 1, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
        click(menu, 46, 1, ClickType.PICKUP, ItemStack.EMPTY);
        assertTrue(menu.getCarried().isEmpty(), "right click with an empty cursor is ignored");
        // Taking the now-empty pouch closes its tab and clears handler index 0 in the saved
        // backpack.
        click(menu, 46, 0, ClickType.PICKUP, ItemStack.EMPTY);
        assertEquals(ItemRegistry.POUCH.get(), menu.getCarried().getItem());
        assertEquals(-1, menu.moduleIndex, "taking the module closes its tab");
        assertTrue(saved(0).isEmpty());
    }

    @Test
    void aLoadedBackpackAndACursedHelmetStayOnAndTheMenuClosesWithoutTheBackpack() {
        BackpackMenu menu = open(backpack(), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT));
        // Menu slot 5 is the head slot and menu slot 6 is the chest slot holding the backpack.
        player.setItemSlot(EquipmentSlot.HEAD, enchanted(new ItemStack(Items.IRON_HELMET), Enchantments.BINDING_CURSE));

        click(menu, 5, 0, ClickType.PICKUP, ItemStack.EMPTY);
        assertTrue(menu.getCarried().isEmpty(), "Curse of Binding keeps the helmet");
        click(menu, 6, 0, ClickType.PICKUP, ItemStack.EMPTY);
        assertTrue(menu.getCarried().isEmpty(), "a backpack holding items stays");
        // The single dirt is cleared from storage slot 50 first, so the next click on slot 6 finds
        // an empty backpack it can lift.
        click(menu, 50, 0, ClickType.PICKUP, ItemStack.EMPTY);
        click(menu, 6, 0, ClickType.PICKUP, ItemStack.EMPTY);
        assertEquals(ItemRegistry.BACKPACK.get(), menu.getCarried().getItem(), "an empty one comes off");

        // After one tick without a worn backpack the server closes the menu, and the backpack left
        // on the cursor ends up in the inventory.
        TestGame.tick(1);
        assertTrue(player.containerMenu == player.inventoryMenu, "the menu closes without a worn backpack");
        assertEquals(1, player.getInventory().countItem(ItemRegistry.BACKPACK.get()));
    }

    @Test
    void twoByTwoGridCraftsAndItsItemsComeBackOnClose() {
        BackpackMenu menu = open(backpack());
        // Grid slots 1 to 4 get 4, 3, 3 and 3 planks, so slot 1 shows the one craft the others
        // cannot match.
        for (int slot = 1; slot <= 4; slot++) click(menu, slot, 0, ClickType.PICKUP, new ItemStack(Items.OAK_PLANKS, slot == 1 ? 4 : 3));
        assertEquals(Items.CRAFTING_TABLE, menu.getSlot(0).getItem().getItem());

        click(menu, 0, 0, ClickType.PICKUP, ItemStack.EMPTY);
        assertEquals(Items.CRAFTING_TABLE, menu.getCarried().getItem());
        assertEquals(3, menu.getSlot(1).getItem().getCount());
        // The cursor still carries one table. The grid now holds 3, 2, 2 and 2, so the shift-click
        // crafts twice, leaves 1, 0, 0 and 0, and puts 2 tables in the inventory.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertEquals(2, player.getInventory().countItem(Items.CRAFTING_TABLE), "shift-click crafts while the grid lasts");
        assertTrue(menu.getSlot(0).getItem().isEmpty());

        // Closing returns the 1 plank left in the grid and the table on the cursor, giving 3
        // tables, while the empty result slot gives nothing.
        player.closeContainer();
        assertEquals(1, player.getInventory().countItem(Items.OAK_PLANKS), "the grid goes back");
        assertEquals(3, player.getInventory().countItem(Items.CRAFTING_TABLE), "the cursor goes back, the result does not");
    }

    @Test
    void craftingStationCraftsFromItsGridAndGivesTheGridBack() {
        ItemStack station = new ItemStack(ItemRegistry.CRAFTING_STATION.get());
        ItemStackHandler grid = CraftingStationItem.createInventory(station, TestGame.game().server.registryAccess());
        // Station indexes 0, 1, 3 and 4 form the top-left 2x2 of its 3x3 grid, with 4 planks in
        // index 0 and 3 in each of the others.
        for (int slot : new int[]{0, 1, 3, 4}) grid.setStackInSlot(slot, new ItemStack(Items.OAK_PLANKS, slot == 0 ? 4 : 3));
        BackpackMenu menu = open(backpack(), station);
        Networking.sendToServer(new ToggleModuleTabPacket(0));
        // The result slot follows the station's nine grid slots in the tab.
        int result = menu.getModuleMenuStart() + 9;
        assertFalse(menu.getSlot(result).mayPlace(new ItemStack(Items.OAK_PLANKS)), "the result slot refuses placing");

        // The result cannot join a cursor holding dirt, so no craft happens and the dirt stays.
        click(menu, result, 0, ClickType.PICKUP, new ItemStack(Items.DIRT));
        assertEquals(Items.DIRT, menu.getCarried().getItem(), "no craft when the result does not fit the cursor");
        // Two crafts onto an empty cursor stack 2 tables and leave the grid at 2, 1, 1 and 1. The
        // shift-click then crafts the last one into the inventory.
        click(menu, result, 0, ClickType.PICKUP, ItemStack.EMPTY);
        menu.clicked(result, 0, ClickType.PICKUP, player);
        assertEquals(2, menu.getCarried().getCount(), "two crafts stacked on the cursor");
        click(menu, result, 0, ClickType.QUICK_MOVE, ItemStack.EMPTY);
        assertEquals(1, player.getInventory().countItem(Items.CRAFTING_TABLE), "shift-click crafts what is left");
        assertTrue(menu.getSlot(result).getItem().isEmpty());

        // Closing the tab with index -1 hands the station's grid back, so the 1 remaining plank
        // reaches the inventory and the saved station grid is empty.
        Networking.sendToServer(new ToggleModuleTabPacket(-1));
        assertEquals(1, player.getInventory().countItem(Items.OAK_PLANKS), "leaving the tab returns the grid");
        assertTrue(CraftingStationItem.createInventory(saved(0), player.registryAccess()).getStackInSlot(0).isEmpty());
    }

    @Test
    void craftingStationPutsARemainderBackInTheSlotItsIngredientHeld() {
        ItemStack station = new ItemStack(ItemRegistry.CRAFTING_STATION.get());
        CraftingStationItem.createInventory(station, TestGame.game().server.registryAccess()).setStackInSlot(4, new ItemStack(Items.HONEY_BOTTLE));
        BackpackMenu menu = open(backpack(), station);
        Networking.sendToServer(new ToggleModuleTabPacket(0));
        int grid = menu.getModuleMenuStart();

        // The honey bottle in index 4, the middle of the 3x3 grid, matches the shapeless sugar
        // recipe. Taking the result gives 3 sugar and leaves the glass bottle remainder in that
        // same slot.
        click(menu, grid + 9, 0, ClickType.PICKUP, ItemStack.EMPTY);

        assertEquals(3, menu.getCarried().getCount());
        assertTrue(menu.getSlot(grid + 4).getItem().is(Items.GLASS_BOTTLE), "the bottle stays in the middle slot");
        assertTrue(menu.getSlot(grid).getItem().isEmpty());
    }
}
