package it.callefen.modular_backpacks.items;

import net.minecraft.world.item.Item;

/**
 * Marker module with no slots. CommonEvents charges it while the wearer sneaks and turns the
 * charge into a dash on release.
 */
public class BagOWindItem extends ModuleItem {
    public BagOWindItem(Item.Properties properties, String modelId) {
        super(properties, modelId, 0);
    }
}
