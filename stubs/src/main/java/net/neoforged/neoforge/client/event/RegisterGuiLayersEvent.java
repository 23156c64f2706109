// Stand-in for NeoForge's RegisterGuiLayersEvent: places named HUD layers relative to the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only registerAbove exists here; NeoForge also offers registerBelow, registerAboveAll and
 * registerBelowAll.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** The ordered layers (bottom first); the host passes the vanilla ones in. */
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers;

    public RegisterGuiLayersEvent(List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers) { this.layers = layers; }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { check(id); layers.add(indexOf(other) + 1, Map.entry(id, layer)); }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).getKey().equals(id)) return i;
        throw new IllegalArgumentException("Attempted to order against an unregistered layer: " + id);
    }
    private void check(ResourceLocation id) {
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> e : layers)
            if (e.getKey().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
    }
}
