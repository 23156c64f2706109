package it.callefen.modular_backpacks.items;

import net.minecraft.world.item.Item;

/**
 * Marker module with no slots. Its behaviour keys off instanceof checks elsewhere: activation in
 * ServerboundSetGliderActivePacket, flight in GliderEvents, the toggle in ModuleSelectionHandler.
 */
public class GliderItem extends ModuleItem {
    public GliderItem(Item.Properties properties, String modelId) {
        super(properties, modelId, 0);
    }
}
