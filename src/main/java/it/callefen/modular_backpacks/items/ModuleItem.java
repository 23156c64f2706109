/*
 * A module item whose model id and slot count are fixed at construction. The constructor forces a
 * maximum stack size of one before passing the properties on.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.items.data.IModuleItem;

import net.minecraft.world.item.Item;

public class ModuleItem extends Item implements IModuleItem {

    private final String modelId;
    private final int totalSlots;

    public ModuleItem(Item.Properties properties, String modelId, int totalSlots) {
        super(properties.stacksTo(1));
        this.modelId = modelId;
        this.totalSlots = totalSlots;
    }

    @Override
    public int getTotalSlots() {
        return totalSlots;
    }

    @Override
    public String getModelId() {
        return modelId;
    }
}
