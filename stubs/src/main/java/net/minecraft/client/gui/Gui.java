// Stand-in for Minecraft's Gui: the in-game HUD as ordered named layers; drawing posts NeoForge's RenderGuiEvent and RenderGuiLayerEvent around each layer.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    /** The HUD layers, bottom first; vanilla layers draw nothing. RegisterGuiLayersEvent inserts into this list. */
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        for (ResourceLocation id : VanillaGuiLayers.ALL) layers.add(Map.entry(id, (g, d) -> {}));
    }
    public List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers() { return layers; }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker)).isCanceled()) return;
        if (!minecraft.options.hideGui) {
            for (Map.Entry<ResourceLocation, LayeredDraw.Layer> e : List.copyOf(layers)) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(guiGraphics, e.getKey())).isCanceled()) continue;
                e.getValue().render(guiGraphics, deltaTracker);
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(guiGraphics, e.getKey()));
            }
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
    }
}
