/*
 * Tests the B key end to end through the test client and the loopback network. From the game view,
 * B opens the worn backpack: it plays the open sound, sends ToggleBackpackPacket(true) to the
 * server and shows a BackpackScreen for the server's BackpackMenu. Inside that screen, B goes back
 * to the inventory and the server menu closes. Key toggles have a cooldown, so each test waits
 * after setup and between presses.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.registry.SoundRegistry;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.LoopbackNetwork;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The B key: it opens the worn backpack, and inside the backpack screen it goes back to the inventory. */
class BackpackKeyTest {
    /** A player wearing a backpack, synced to the client; the 120 ms toggle cooldown of an earlier test has run out. */
    private static ServerPlayer wearer() throws InterruptedException {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player);
        // One tick lets the worn backpack reach the client before the key is read.
        TestGame.tick(1);
        // 130 ms is the 120 ms cooldown plus a 10 ms margin.
        Thread.sleep(130);
        return player;
    }

    @Test
    void bOpensTheWornBackpackOnBothSides() throws InterruptedException {
        ServerPlayer player = wearer();
        // Clears the loopback log, so only packets sent by this key press are checked.
        LoopbackNetwork.clearLog();
        TestGame.tap(GLFW.GLFW_KEY_B);

        assertTrue(TestGame.played().stream().anyMatch(s -> s.getLocation().equals(SoundRegistry.PACK_OPEN.getId())));
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.flow() == PacketFlow.SERVERBOUND
                && s.payload().equals(new ToggleBackpackPacket(true))));
        BackpackMenu menu = assertInstanceOf(BackpackMenu.class, player.containerMenu);
        BackpackScreen screen = assertInstanceOf(BackpackScreen.class, TestGame.client().screen);
        // Matching container id and slot count show that the client screen belongs to the menu the
        // server opened.
        assertEquals(menu.containerId, screen.getMenu().containerId);
        assertEquals(menu.slots.size(), screen.getMenu().slots.size());
    }

    @Test
    void bInTheBackpackScreenGoesBackToTheInventory() throws InterruptedException {
        ServerPlayer player = wearer();
        TestGame.tap(GLFW.GLFW_KEY_B);
        assertInstanceOf(BackpackScreen.class, TestGame.client().screen);
        // Without this wait, the second press would fall inside the cooldown started by the first.
        Thread.sleep(130);

        TestGame.tap(GLFW.GLFW_KEY_B);
        assertInstanceOf(InventoryScreen.class, TestGame.client().screen);
        assertEquals(player.inventoryMenu, player.containerMenu, "the server's backpack menu closed");
    }
}
