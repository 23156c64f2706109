// Stand-in for Minecraft's LayeredDraw: an ordered list of HUD layers drawn one after another.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) { layers.add(layer); return this; }
    public LayeredDraw add(LayeredDraw draw, BooleanSupplier condition) { return add((g, d) -> { if (condition.getAsBoolean()) draw.render(g, d); }); }
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) { for (Layer l : layers) l.render(guiGraphics, deltaTracker); }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
