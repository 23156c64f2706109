// Stand-in for Minecraft's ItemModelShaper: finds the baked model of an item.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * Asks the model manager on every call, where Minecraft reads a per-item cache.
 */
public class ItemModelShaper {
    private final ModelManager modelManager;
    public ItemModelShaper(ModelManager modelManager) { this.modelManager = modelManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BakedModel getItemModel(ItemStack stack) {
        return modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }
}
