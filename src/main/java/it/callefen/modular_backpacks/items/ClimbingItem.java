package it.callefen.modular_backpacks.items;

import net.minecraft.world.item.Item;

/**
 * Marker module with no slots. ClimbingHelper looks for it in the worn backpack's module slots
 * and runs the wall stick, slide and hop.
 */
public class ClimbingItem extends ModuleItem {
    public ClimbingItem(Item.Properties properties, String modelId) {
        super(properties, modelId, 0);
    }
}
