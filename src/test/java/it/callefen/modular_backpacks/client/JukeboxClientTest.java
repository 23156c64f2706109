/*
 * Drives the jukebox module's panel in the backpack screen. A player wears a jukebox holding the
 * cat disc, the B key opens the screen, and a right click on the module slot opens the jukebox
 * tab. Left clicks on the play/pause button then start and pause playback. Tests check the sounds
 * TestGame logged, the pause icon in the next frame, and the sound engine's paused and active
 * state for one SoundInstance. The screen field links the helpers to the after-each hook, which
 * stops playback and closes the screen so no sound or open state carries into the next test.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.JukeboxModuleCapability;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The jukebox module from the client: its panel's buttons and the playback they start. */
class JukeboxClientTest {
    /**
     * The sound event id of the cat disc, used to pick its instances out of the played-sound log.
     */
    private static final ResourceLocation CAT = ResourceLocation.withDefaultNamespace("music_disc.cat");
    /**
     * Set by openJukeboxTab. It stays null in any test that never opens the screen, and the
     * after-each hook checks for that.
     */
    private BackpackScreen screen;

    /** A player wearing a jukebox module holding cat opens the backpack and the jukebox's tab. */
    private void openJukeboxTab() throws InterruptedException {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack jukebox = new ItemStack(Items.JUKEBOX);
        new JukeboxModuleCapability(jukebox, player.registryAccess()).setStackInSlot(0, new ItemStack(Items.MUSIC_DISC_CAT));
        TestGame.wear(player, jukebox);
        TestGame.tick(1);
        Thread.sleep(130);
        TestGame.tap(GLFW.GLFW_KEY_B);
        // Fails the test unless the B tap opened a BackpackScreen, and keeps that screen so the
        // click helpers can place clicks relative to its left and top.
        screen = assertInstanceOf(BackpackScreen.class, TestGame.client().screen);
        TestGame.frame();
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT, screen.getGuiLeft() - 59 + 8, screen.getGuiTop() + 6 + 8); // module slot 46
    }

    /** Clicks the play/pause button, past the panel's 120 ms click throttle, and lets the server answer. */
    private void clickPlay() throws InterruptedException {
        Thread.sleep(130);
        // The play/pause button's position relative to the screen's corner. The stop button in
        // stopAndClose sits 15 px below it.
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, screen.getGuiLeft() - 65 + 32, screen.getGuiTop() + 45 + 2 + 5);
        TestGame.tick(1);
    }

    private static SoundInstance cat() {
        List<SoundInstance> cats = TestGame.played().stream().filter(s -> s.getLocation().equals(CAT)).toList();
        // Takes the most recent cat instance, so the sound checked is the latest one started. If
        // cat never played, the list is empty and get(-1) throws.
        return cats.get(cats.size() - 1);
    }

    /** The pause icon, recoloured by the panel's palette. */
    private static boolean isPauseIcon(GuiGraphics.Draw draw) {
        // Matched by texture file name alone, since the palette recolours the icon but keeps its
        // texture.
        return draw.texture() != null && draw.texture().getPath().endsWith("music_pause.png");
    }

    private static SoundEngine engine() {
        return TestGame.client().getSoundManager().engine();
    }

    @AfterEach
    void stopAndClose() throws InterruptedException {
        // Clicks stop only while this test's screen is still the open one. The sleep first clears
        // the 120 ms click throttle.
        if (screen != null && TestGame.client().screen == screen) {
            Thread.sleep(130);
            TestGame.click(GLFW.GLFW_MOUSE_BUTTON_LEFT, screen.getGuiLeft() - 65 + 32, screen.getGuiTop() + 45 + 2 + 15 + 5); // stop
            screen.onClose();
        }
        // Cleared directly as well, whether or not a screen was closed above, then one tick lets
        // the game process the close.
        ModularBackpacksClient.ForgeEvents.isOpen = false;
        TestGame.tick(1);
    }

    @Test
    void thePlayButtonPlaysTheDiscAndThenPausesIt() throws InterruptedException {
        openJukeboxTab();
        // Counts the sounds logged so far, so only those played after the click are searched.
        int before = TestGame.played().size();
        clickPlay();
        assertTrue(TestGame.played().stream().skip(before).anyMatch(s -> s.getLocation().equals(CAT)), "cat plays");
        assertTrue(TestGame.frame().draws().stream().anyMatch(JukeboxClientTest::isPauseIcon), "the button shows pause");

        clickPlay();
        assertFalse(TestGame.frame().draws().stream().anyMatch(JukeboxClientTest::isPauseIcon), "the button shows play again");
    }

    @Test
    void aPlayedDiscShowsNowPlayingAndItsSourcePausesAndResumes() throws InterruptedException {
        openJukeboxTab();
        clickPlay();
        Thread.sleep(100); // past the first frames of the fade-in
        String drawn = String.join("", TestGame.frame().drawnStrings());
        assertTrue(drawn.contains("Now Playing - Cat"), drawn);
        // Kept so the pause and resume checks below test this same instance, not a newly started
        // one.
        SoundInstance cat = cat();
        assertFalse(engine().isPaused(cat));

        clickPlay();
        assertTrue(engine().isPaused(cat), "the OpenAL source is paused");
        clickPlay();
        assertFalse(engine().isPaused(cat), "and resumed, the same sound");
        assertTrue(engine().isActive(cat));
    }
}
