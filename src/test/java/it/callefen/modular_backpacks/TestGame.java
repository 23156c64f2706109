package it.callefen.modular_backpacks;

import java.util.List;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.launch.Launcher;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.lwjgl.glfw.GLFW;

/**
 * The running game for tests: the mod started once through the stand-in launcher, as NeoForge
 * starts it, and a fresh player for each test that needs one. Registered for every test class
 * (junit-platform.properties), so the game runs before any test touches a registry.
 * <p>
 * Driving the client as a player: {@link #press}/{@link #release}/{@link #tap} a key (GLFW key
 * codes) through the KeyboardHandler; {@link #click} or {@link #scroll} the mouse at a GUI position
 * through the MouseHandler; {@link #tick} runs whole game ticks (the server's, then the client's
 * after it received what the server sent); {@link #frame} renders a frame and returns its 2D draws
 * ({@code draws()}: kind, texture or text or item, GUI position, size, colour), while
 * {@link #worldBatches} holds the same frame's world batches (render type with its texture, and the
 * vertices with position and colour). {@link #played} lists the sounds the client started.
 */
public final class TestGame implements BeforeAllCallback {
    private static int players;

    @Override
    public void beforeAll(ExtensionContext context) {
        game();
    }

    public static Launcher game() {
        return Launcher.get();
    }

    /** A new player joins with an empty inventory and becomes the server and client player. */
    public static synchronized ServerPlayer newPlayer() {
        return game().joinPlayer("Player" + (++players));
    }

    /** The player puts on a backpack holding these stacks in its first slots (modules 0-3, then storage). */
    public static ItemStack wear(ServerPlayer player, ItemStack... slots) {
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        var handler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess());
        for (int i = 0; i < slots.length; i++) handler.setStackInSlot(i, slots[i]);
        player.setItemSlot(EquipmentSlot.CHEST, backpack);
        return backpack;
    }

    /** Runs game ticks: the server, then the client. */
    public static void tick(int ticks) {
        game().tick(ticks);
    }

    /** Puts the entity in the player's world at its feet, where the player's next tick touches it. */
    public static <T extends Entity> T atFeetOf(ServerPlayer player, T entity) {
        entity.setPos(player.getX(), player.getY(), player.getZ());
        player.level().addFreshEntity(entity);
        return entity;
    }

    public static Minecraft client() {
        return game().minecraft;
    }

    public static void press(int key) {
        client().keyboardHandler.keyPress(client().getWindow().getWindow(), key, 0, GLFW.GLFW_PRESS, 0);
    }

    public static void release(int key) {
        client().keyboardHandler.keyPress(client().getWindow().getWindow(), key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** A short tap: the key is down for one game tick. */
    public static void tap(int key) {
        press(key);
        tick(1);
        release(key);
        tick(1);
    }

    /** Moves the cursor to a GUI position, then presses and releases the button there. */
    public static void click(int button, double guiX, double guiY) {
        Minecraft mc = client();
        long window = mc.getWindow().getWindow();
        mc.mouseHandler.onMove(window, guiX * mc.getWindow().getScreenWidth() / mc.getWindow().getGuiScaledWidth(),
                guiY * mc.getWindow().getScreenHeight() / mc.getWindow().getGuiScaledHeight());
        mc.mouseHandler.onPress(window, button, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(window, button, GLFW.GLFW_RELEASE, 0);
    }

    /** The mouse wheel: positive scrolls up. */
    public static void scroll(double amount) {
        client().mouseHandler.onScroll(client().getWindow().getWindow(), 0, amount);
    }

    public static GuiGraphics frame() {
        return client().renderFrame(1.0F);
    }

    public static List<MultiBufferSource.Batch> worldBatches() {
        return client().renderBuffers().bufferSource().drawn();
    }

    public static List<SoundInstance> played() {
        return client().getSoundManager().engine().played();
    }
}
