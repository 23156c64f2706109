// Stand-in for Minecraft's KeyboardHandler: the host feeds GLFW-like key callbacks; they update key mappings and run the screen's handlers and NeoForge's key events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** GLFW key callback: action 1 = press, 2 = repeat, 0 = release. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != 0);
        InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action != 0) {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode)).isCanceled()
                        && !screen.keyPressed(key, scanCode, modifiers))
                    NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, scanCode));
            } else {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, key, scanCode)).isCanceled()
                        && !screen.keyReleased(key, scanCode, modifiers))
                    NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Post(screen, key, scanCode));
            }
        }
        // With a screen open, mappings are only released (a press goes to the screen instead).
        if (minecraft.screen == null || action == 0) {
            if (action == 0) KeyMapping.set(mapped, false);
            else if (action == 1) KeyMapping.set(mapped, true);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action));
    }
}
