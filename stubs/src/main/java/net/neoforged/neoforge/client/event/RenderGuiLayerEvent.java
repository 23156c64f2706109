// Stand-in for NeoForge's RenderGuiLayerEvent: posted before and after each named HUD layer is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's event, this stub holds no partial tick and no layer object, only the graphics
 * and the name.
 */
public abstract class RenderGuiLayerEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final ResourceLocation name;
    protected RenderGuiLayerEvent(GuiGraphics guiGraphics, ResourceLocation name) {
        this.guiGraphics = guiGraphics; this.name = name;
    }
    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    public ResourceLocation getName() { return name; }
    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(GuiGraphics g, ResourceLocation name) { super(g, name); }
    }
    public static class Post extends RenderGuiLayerEvent {
        public Post(GuiGraphics g, ResourceLocation name) { super(g, name); }
    }
}
