/*
 * Checks two HUD features on the simulated client and server that TestGame drives: the module
 * selector that a Left Alt tap opens, and the rationing reserve icons drawn above the food bar.
 * Each test builds a new player, equips it and runs ticks so the client sees that state. It then
 * reads one frame's recorded draws, or reads the server player's attachment that a scroll on the
 * selector changes.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.ModAttachments;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** What the HUD shows and takes: the module selector and the rationing reserve. */
class HudTest {
    @Test
    void aTapOfLeftAltOpensTheSelectorAndAScrollSelectsTheNextModuleOnTheServer() {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(ItemRegistry.POUCH.get()), ItemStack.EMPTY, new ItemStack(ItemRegistry.SACK.get()));
        // One tick lets the client receive the worn modules before the key tap, so the selector
        // lists the pouch and the sack with no entry for the empty middle slot.
        TestGame.tick(1);

        TestGame.tap(GLFW.GLFW_KEY_LEFT_ALT);
        List<ItemStack> shown = TestGame.frame().drawnItems();
        assertEquals(List.of(ItemRegistry.POUCH.get(), ItemRegistry.SACK.get()), shown.stream().map(ItemStack::getItem).toList());

        // A scroll of -1 steps forward from slot 0 and skips empty slot 1. The assert reads the
        // server player's attachment, so the choice must already have crossed to the server.
        TestGame.scroll(-1);
        assertEquals(2, player.getData(ModAttachments.SELECTED_MODULE_SLOT).getSelectedSlot(), "the empty slot 1 is skipped");
    }

    @Test
    void theRationingReserveIsDrawnAboveTheFoodBar() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack backpack = TestGame.wear(player);
        backpack.enchant(player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(EnchantmentRegistry.RATIONING), 1);
        // Food starts at 16 of 20. Cooked beef restores 8 and takes 32 ticks to eat, so 16 + 8 =
        // 24 leaves 4 points over the cap for the reserve.
        player.getFoodData().setFoodLevel(16);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKED_BEEF));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        TestGame.tick(32);

        GuiGraphics frame = TestGame.frame();
        ResourceLocation full = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/rationing_fullhunger.png");
        List<GuiGraphics.Draw> icons = frame.draws().stream().filter(d -> full.equals(d.texture())).toList();
        // The food bar's right edge is 91 px right of the screen centre, and this row is 49 px up
        // from the bottom of the GUI.
        int right = frame.guiWidth() / 2 + 91, row = frame.guiHeight() - 49;
        // Icons run right to left 8 px apart, starting 9 px in from the edge. At two points per
        // full icon, 4 points give the two positions right - 9 and right - 17.
        assertEquals(List.of(right - 9, right - 17), icons.stream().map(GuiGraphics.Draw::x).toList(), "4 points of reserve: two full icons");
        assertTrue(icons.stream().allMatch(d -> Math.abs(d.y() - row) <= 1), "the row above the food bar (a shake moves an icon 1 px)");
    }
}
