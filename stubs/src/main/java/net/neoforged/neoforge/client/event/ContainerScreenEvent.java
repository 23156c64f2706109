// Stand-in for NeoForge's ContainerScreenEvent: posted while a container screen draws its background and foreground.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.bus.api.Event;

public abstract class ContainerScreenEvent extends Event {
    private final AbstractContainerScreen<?> containerScreen;
    protected ContainerScreenEvent(AbstractContainerScreen<?> containerScreen) { this.containerScreen = containerScreen; }
    public AbstractContainerScreen<?> getContainerScreen() { return containerScreen; }

    /**
     * NeoForge's Render events also carry the mouse position; this stub carries only the screen
     * and graphics.
     */
    public abstract static class Render extends ContainerScreenEvent {
        private final GuiGraphics guiGraphics;
        protected Render(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics) {
            super(screen); this.guiGraphics = guiGraphics;
        }
        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public static class Foreground extends Render { public Foreground(AbstractContainerScreen<?> s, GuiGraphics g) { super(s, g); } }
        public static class Background extends Render { public Background(AbstractContainerScreen<?> s, GuiGraphics g) { super(s, g); } }
    }
}
