// Stand-in for Minecraft's MouseHandler: the cursor and buttons; the host feeds GLFW-like callbacks, which run NeoForge's input and screen events and the open screen's handlers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    /**
     * Empty here; Minecraft sets a flag so the next cursor move does not turn the view.
     */
    public void setIgnoreFirstMove() { }
    /**
     * Empty here; Minecraft's grabMouse captures the cursor.
     */
    public void grabMouse() { }
    public void releaseMouse() { }
    public double guiX() { return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth(); }
    public double guiY() { return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight(); }

    /** GLFW cursor callback. */
    public void onMove(long window, double x, double y) {
        double oldX = guiX(), oldY = guiY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseMoved(guiX(), guiY());
            if (activeButton != -1) screen.mouseDragged(guiX(), guiY(), activeButton, guiX() - oldX, guiY() - oldY);
        }
    }

    /** GLFW mouse button callback (action 1 = press, 0 = release). */
    public void onPress(long window, int button, int action, int modifiers) {
        // Every callback here ignores the window argument; Minecraft's act only when it is the
        // game window's handle.
        boolean press = action == 1;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button)).isCanceled()) return;
        Screen screen = minecraft.screen;
        if (screen != null) {
            double mx = guiX(), my = guiY();
            if (press) {
                activeButton = button;
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, button)).isCanceled()) {
                    screen.mouseClicked(mx, my, button);
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, button));
                }
            } else {
                activeButton = -1;
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen)).isCanceled()) {
                    screen.mouseReleased(mx, my, button);
                    NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(screen));
                }
            }
        } else {
            // Only sets the down state; Minecraft also calls KeyMapping.click on a press, so click
            // counts stay unchanged here.
            KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), press);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button));
    }

    /** GLFW scroll callback. */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            double mx = guiX(), my = guiY();
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen)).isCanceled()) {
                if (screen.mouseScrolled(mx, my, xOffset, yOffset)) return;
                NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(screen));
            }
        } else if (minecraft.player != null) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset)).isCanceled()) return;
            int steps = (int) Math.signum(yOffset == 0 ? -xOffset : yOffset);
            if (steps != 0) {
                var inventory = minecraft.player.getInventory();
                inventory.selected = Math.floorMod(inventory.selected - steps, 9);
            }
        }
    }
}
