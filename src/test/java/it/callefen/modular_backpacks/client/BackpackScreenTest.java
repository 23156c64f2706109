/*
 * Drives the client's inventory and backpack screens with key taps, mouse moves, clicks and
 * rendered frames, and checks both the screen and the server-side menu. Each test first calls wear
 * or wearPacking to get a new player wearing a backpack, opens a screen with E or B, and reads
 * positions from the draws a frame records. leaveTheClientAsFound closes any screen and clears the
 * client's open flag after every test. Config values and keybindings changed in a test are
 * restored in finally blocks, because the game and its config are shared across tests.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The inventory and backpack screens as a player's keys and clicks drive them. */
class BackpackScreenTest {
    /**
     * Set by wear and used by the test that called it.
     */
    private ServerPlayer player;

    /** A new player wears a backpack holding these stacks; the last test's toggle cooldown has run out and its backpack is forgotten. */
    private ItemStack wear(ItemStack... slots) throws InterruptedException {
        ModularBackpacksClient.ForgeEvents.isOpen = false;
        player = TestGame.newPlayer();
        ItemStack backpack = TestGame.wear(player, slots);
        // One tick lets the worn backpack reach the client before any key is tapped.
        TestGame.tick(1);
        // 130 ms outlasts the toggle cooldown with a 10 ms margin.
        Thread.sleep(130);
        return backpack;
    }

    /** A Packing backpack holding three stacks of cobblestone and this fourth stack in its storage, packed when it opens. */
    private void wearPacking(ItemStack fourth) throws InterruptedException {
        ItemStack cobblestone = new ItemStack(Items.COBBLESTONE, 64);
        // The four empty stacks fill module slots 0 to 3, so the cobblestone and the fourth stack
        // land in storage slots 4 to 7. Packing is added afterwards on the worn stack, and the
        // tick below syncs the change.
        wear(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, cobblestone, cobblestone.copy(), cobblestone.copy(), fourth)
                .enchant(player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(EnchantmentRegistry.PACKING), 1);
        TestGame.tick(1);
    }

    /** The open screen, once the inventory key or B has been tapped. */
    private static <T> T screen(Class<T> type) {
        return assertInstanceOf(type, TestGame.client().screen);
    }

    /** Moves the cursor over a slot of the open screen. */
    private static void hover(AbstractContainerScreen<?> screen, Slot slot) {
        Minecraft mc = TestGame.client();
        // Window pixels per GUI-scaled pixel; for example, a window 854 wide with a scaled width
        // of 427 gives 2. onMove takes window coordinates, so GUI positions are multiplied by
        // this.
        double scale = (double) mc.getWindow().getScreenWidth() / mc.getWindow().getGuiScaledWidth();
        // A slot's x and y are its top-left corner relative to the screen's left and top, so + 8
        // aims at the middle of the 16-pixel slot.
        mc.mouseHandler.onMove(mc.getWindow().getWindow(), (screen.getGuiLeft() + slot.x + 8) * scale, (screen.getGuiTop() + slot.y + 8) * scale);
    }

    private static void rightClick(AbstractContainerScreen<?> screen, Slot slot) {
        // Button 1 is the right mouse button, aimed at the slot's middle as in hover.
        TestGame.click(1, screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8);
    }

    @AfterEach
    void leaveTheClientAsFound() {
        if (TestGame.client().screen != null) TestGame.client().screen.onClose();
        ModularBackpacksClient.ForgeEvents.isOpen = false;
    }

    @Test
    void bInTheInventoryScreenOpensTheBackpack() throws InterruptedException {
        wear();
        // E opens the inventory first, so B is pressed from inside the inventory screen.
        TestGame.tap(GLFW.GLFW_KEY_E);
        screen(InventoryScreen.class);

        TestGame.tap(GLFW.GLFW_KEY_B);
        screen(BackpackScreen.class);
        assertInstanceOf(BackpackMenu.class, player.containerMenu);
    }

    @Test
    void rightClickingTheWornBackpackInTheInventoryOpensIt() throws InterruptedException {
        wear();
        TestGame.tap(GLFW.GLFW_KEY_E);
        InventoryScreen inventory = screen(InventoryScreen.class);

        // Slot 6 of the player's inventory menu is the chest armor slot, where the backpack is
        // worn.
        rightClick(inventory, inventory.getMenu().getSlot(6));
        // A tick lets the server act on the click before the screen and menu are checked.
        TestGame.tick(1);
        screen(BackpackScreen.class);
        assertInstanceOf(BackpackMenu.class, player.containerMenu);
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(ItemRegistry.BACKPACK.get()), "the click did not pick it up");
    }

    @Test
    void theBackpackReopensWithTheInventoryWhenTheClientConfigSaysSo() throws InterruptedException {
        wear();
        TestGame.tap(GLFW.GLFW_KEY_B);
        // The backpack was open when it closed; with the option off, the next E still shows the
        // plain inventory.
        TestGame.tap(GLFW.GLFW_KEY_ESCAPE);
        ModConfig.CLIENT.reopenBackpackWithInventory.set(false);
        try {
            TestGame.tap(GLFW.GLFW_KEY_E);
            screen(InventoryScreen.class);
        } finally {
            ModConfig.CLIENT.reopenBackpackWithInventory.set(true);
        }
        // After that plain inventory is closed and the option is back on, E opens the backpack
        // again.
        TestGame.tap(GLFW.GLFW_KEY_ESCAPE);

        TestGame.tap(GLFW.GLFW_KEY_E);
        screen(BackpackScreen.class);
        assertInstanceOf(BackpackMenu.class, player.containerMenu);
    }

    @Test
    void qOnAHoveredFilledBackpackDropsNothingEvenWhereTheServerWouldLetItGo() throws InterruptedException {
        wear(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT));
        TestGame.tap(GLFW.GLFW_KEY_E);
        InventoryScreen inventory = screen(InventoryScreen.class);
        // Hovering over the chest slot makes Q act on the worn backpack.
        hover(inventory, inventory.getMenu().getSlot(6));
        boolean allowed = ModConfig.COMMON.allowRemovingBackpackWithItems.get();
        // The server is told to allow removing a filled backpack, so the backpack staying worn
        // must come from the client refusing the drop.
        ModConfig.COMMON.allowRemovingBackpackWithItems.set(true);
        try {
            TestGame.tap(GLFW.GLFW_KEY_Q);
        } finally {
            ModConfig.COMMON.allowRemovingBackpackWithItems.set(allowed);
        }
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(ItemRegistry.BACKPACK.get()));
    }

    @Test
    void theCycleKeyMovesTheModuleTabInItsOrderOnBothSides() throws InterruptedException {
        wear(new ItemStack(ItemRegistry.POUCH.get()), ItemStack.EMPTY, new ItemStack(ItemRegistry.SACK.get()), new ItemStack(ItemRegistry.SACK.get()));
        // Binds the clockwise cycle to K so the test can tap it; the default key is restored in
        // finally.
        ModKeybindings.CYCLE_MODULE_CW.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_K));
        try {
            TestGame.tap(GLFW.GLFW_KEY_B);
            BackpackScreen screen = screen(BackpackScreen.class);
            TestGame.tap(GLFW.GLFW_KEY_K);
            // With no tab open, the first tap selects tab 0.
            assertEquals(0, screen.getMenu().moduleIndex);
            Thread.sleep(100); // the 90 ms module-switch cooldown
            TestGame.tap(GLFW.GLFW_KEY_K);
            assertEquals(3, screen.getMenu().moduleIndex, "clockwise is 0, 1, 3, 2: the empty 1 is skipped");
            // The server menu reached the same tab, so the change was sent across.
            assertEquals(3, ((BackpackMenu) player.containerMenu).moduleIndex);
        } finally {
            ModKeybindings.CYCLE_MODULE_CW.setKey(ModKeybindings.CYCLE_MODULE_CW.getDefaultKey());
        }
    }

    @Test
    void rightClickingAModuleSlotOpensItsTab() throws InterruptedException {
        wear(new ItemStack(ItemRegistry.POUCH.get()));
        TestGame.tap(GLFW.GLFW_KEY_B);
        BackpackScreen screen = screen(BackpackScreen.class);
        Slot pouchSlot = screen.getMenu().slots.stream()
                .filter(s -> s instanceof BackpackMenu.ModSlot m && m.getTabIndex() == 0).findFirst().orElseThrow();
        assertEquals(-2000, pouchSlot.x, "no tab open");

        // Menu slot 46 holds the pouch in module slot 0; right-clicking it opens the tab instead
        // of picking the pouch up.
        rightClick(screen, screen.getMenu().getSlot(46));
        // Rendering a frame places the tab's slots, so their x and y are read after it.
        TestGame.frame();
        assertEquals(List.of(-59, 46), List.of(pouchSlot.x, pouchSlot.y), "the pouch's first slot on the panel grid");
        assertEquals(0, ((BackpackMenu) player.containerMenu).moduleIndex);
        assertTrue(screen.getMenu().getSlot(46).getItem().is(ItemRegistry.POUCH.get()), "not picked up");
    }

    /** Where the frame drew each stack of this item, relative to the screen's corner. */
    private static List<List<Integer>> drawnAt(GuiGraphics frame, AbstractContainerScreen<?> screen, net.minecraft.world.item.Item item) {
        // Keeps the "item" draws of this item and subtracts the screen's left and top, so
        // positions do not depend on the window size.
        return frame.draws().stream().filter(d -> d.kind().equals("item") && d.item().is(item))
                .map(d -> List.of(d.x() - screen.getGuiLeft(), d.y() - screen.getGuiTop())).toList();
    }

    @Test
    void theSidePanelPlacesTheModuleStorageAndPackingSlots() throws InterruptedException {
        wear(new ItemStack(ItemRegistry.POUCH.get()), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT));
        TestGame.tap(GLFW.GLFW_KEY_B);
        GuiGraphics frame = TestGame.frame();
        BackpackScreen screen = screen(BackpackScreen.class);
        assertEquals(List.of(List.of(-59, 6)), drawnAt(frame, screen, ItemRegistry.POUCH.get()), "module slot 0, top left");
        // Cells are 18 apart, so the second storage column sits at -59 + 18 = -41, on the storage
        // row at y 46.
        assertEquals(List.of(List.of(-41, 46)), drawnAt(frame, screen, Items.DIRT), "storage slot 2: row 0, column 1");

        wearPacking(new ItemStack(Items.DIRT, 8));
        TestGame.tap(GLFW.GLFW_KEY_B);
        frame = TestGame.frame();
        screen = screen(BackpackScreen.class);
        // The three cobblestone stacks fill row 0 at -59, -41 and -23, three columns 18 apart.
        assertEquals(List.of(List.of(-59, 46), List.of(-41, 46), List.of(-23, 46)), drawnAt(frame, screen, Items.COBBLESTONE));
        // The fourth stack wraps to row 1, at y 46 + 18 = 64.
        assertEquals(List.of(List.of(-59, 64)), drawnAt(frame, screen, Items.DIRT), "four packed stacks: the fourth starts row 1");
        Slot buffer = screen.getMenu().getSlot(screen.getMenu().getPackingBufferMenuSlot());
        GuiGraphics.Draw input = frame.draws().stream().filter(d -> d.texture() != null && d.texture().getPath().endsWith("input_slot.png")).findFirst().orElseThrow();
        // Each axis is offset by 1, so the buffer slot sits one pixel inside its input frame.
        assertEquals(List.of(input.x() + 1, input.y() + 1), List.of(screen.getGuiLeft() + buffer.x, screen.getGuiTop() + buffer.y),
                "the buffer slot takes the next cell, inside its input frame");
    }

    @Test
    void thePanelIsTintedByTheBackpacksDye() throws InterruptedException {
        ItemStack backpack = wear();
        // Writes the dye color straight into the backpack's custom data, then ticks so the client
        // sees it before B is tapped.
        CustomData.update(DataComponents.CUSTOM_DATA, backpack, tag -> tag.putInt("backpack_dye", 0xB02E26));
        TestGame.tick(1);
        TestGame.tap(GLFW.GLFW_KEY_B);

        GuiGraphics.Draw top = TestGame.frame().draws().stream()
                .filter(d -> d.texture() != null && d.texture().getPath().endsWith("inventory_top.png")).findFirst().orElseThrow();
        DynamicTexture tinted = assertInstanceOf(DynamicTexture.class, TestGame.client().getTextureManager().getTexture(top.texture()));
        // Read as ABGR, the dye's bytes B0 2E 26 come out reversed, with alpha FF in front: FF 26
        // 2E B0.
        assertEquals(0xFF262EB0, tinted.getPixels().getPixelRGBA(0, 0), "the white placeholder in the red dye (ABGR)");
    }

    @Test
    void thePackingBarShowsUsedOverCapacity() throws InterruptedException {
        // The fourth stack of 8 plus three stacks of 64 makes 3 × 64 + 8 = 200 cobblestone packed.
        wearPacking(new ItemStack(Items.COBBLESTONE, 8));
        int capacity = ModConfig.Common.packedBackpackCapacity.get();
        ModConfig.Common.packedBackpackCapacity.set(400);
        try {
            TestGame.tap(GLFW.GLFW_KEY_B);
            BackpackScreen screen = screen(BackpackScreen.class);
            List<GuiGraphics.Draw> bar = TestGame.frame().draws().stream()
                    .filter(d -> d.kind().equals("fill") && d.x() == screen.getGuiLeft() - 55 && d.height() == 5).toList();
            // The first fill is the bar's full width of 42 and the second the used part: 42 × 200
            // / 400 = 21.
            assertEquals(List.of(42, 21), bar.stream().map(GuiGraphics.Draw::width).toList(), "200 of 400 fill half the bar");
            assertEquals(0xFF5548F7, bar.get(1).color(), "not full");
        } finally {
            ModConfig.Common.packedBackpackCapacity.set(capacity);
        }
    }
}
