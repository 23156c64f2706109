/*
 * Saves the cursor position and puts it back when a backpack, survival inventory or creative
 * inventory screen is shown. Callers save with captureCurrentMouse. tick(), run each client tick,
 * then reapplies the position for 12 ticks on each newly opened matching screen. Opening any other
 * screen, or closing all screens, cancels the pending restore.
 */
package it.callefen.modular_backpacks.client;

import it.callefen.modular_backpacks.client.gui.BackpackScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.lwjgl.glfw.GLFW;

public final class MousePositionHelper {

    /**
     * -1 means no saved position, and hasPendingRestore rejects negative values.
     */
    private static double savedX = -1.0;
    private static double savedY = -1.0;
    private static boolean pendingRestore = false;
    private static int holdTicks = 0;
    private static final int HOLD_TICKS_AFTER_RESTORE = 12;
    private static Screen lastScreen = null;

    private MousePositionHelper() {}

    /**
     * Arms a restore for the current cursor; holdTicks starts at 0 until a matching screen
     * appears.
     */
    public static void captureCurrentMouse() {
        Minecraft mc = Minecraft.getInstance();
        savedX = mc.mouseHandler.xpos();
        savedY = mc.mouseHandler.ypos();
        pendingRestore = true;
        holdTicks = 0;
    }

    public static void clear() {
        savedX = -1;
        savedY = -1;
        pendingRestore = false;
        holdTicks = 0;
    }

    public static boolean hasPendingRestore() {
        return pendingRestore && savedX >= 0 && savedY >= 0;
    }

    /** Moves the system cursor (GLFW) and tells Minecraft this is not a real mouse move. */
    private static void applyCursorPosition() {
        Minecraft mc = Minecraft.getInstance();
        long window = mc.getWindow().getWindow();
        GLFW.glfwSetCursorPos(window, savedX, savedY);
        mc.mouseHandler.setIgnoreFirstMove();
    }

    /** Puts the cursor back at the saved position now and keeps it there for a few ticks. */
    public static void restoreNow() {
        if (!hasPendingRestore()) return;
        applyCursorPosition();
        holdTicks = HOLD_TICKS_AFTER_RESTORE;
    }

    /**
     * Puts the cursor back once and forgets the saved position, so tick() stops reapplying it.
     */
    public static void restoreAndClear() {
        restoreNow();
        clear();
    }

    /**
     * Without a pending restore, this only tracks the current screen so a later capture can detect
     * the next screen change.
     */
    public static void tick() {
        if (!hasPendingRestore()) {
            lastScreen = Minecraft.getInstance().screen;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Screen current = mc.screen;

        // When the user moves to a follow-up screen, refresh the hold
        if (current != null && shouldRestoreFor(current)) {
            // Each newly opened matching screen restarts the 12-tick hold. When the hold runs out,
            // the position is applied one last time and the restore ends.
            if (current != lastScreen) {
                holdTicks = HOLD_TICKS_AFTER_RESTORE;
            }

            if (holdTicks > 0) {
                applyCursorPosition();
                holdTicks--;
            } else {
                applyCursorPosition(); 
                pendingRestore = false;
            }
            lastScreen = current;
            return;
        }

        // If the screen changes to another type, stop restoring
        holdTicks = 0;
        // This path also runs when no screen is open, since current is null.
        pendingRestore = false;
        lastScreen = current;
    }

    /**
     * Only these three screen types get the saved position reapplied.
     */
    public static boolean shouldRestoreFor(Screen screen) {
        return screen instanceof BackpackScreen
            || screen instanceof InventoryScreen
            || screen instanceof CreativeModeInventoryScreen;
    }
}
