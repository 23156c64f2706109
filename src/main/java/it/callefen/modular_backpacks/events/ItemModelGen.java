/*
 * Generates item model files for every entry in ItemRegistry.ITEMS, each parented to
 * item/generated. The backpack gets its base texture plus a dye mask layer, and every other item
 * uses a texture named after its registry path. The echo pouch's model also gains an override that
 * switches to a separate linked model.
 */
package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.model.generators.ItemModelBuilder;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.registries.DeferredHolder;

public class ItemModelGen extends ItemModelProvider {

    public ItemModelGen(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "modular_backpacks", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // Each registered item gets a model automatically, so a new item needs a texture at
        // item/<path>, or the backpack-specific pair.
        ItemRegistry.ITEMS.getEntries().forEach(this::generateBaseModel);
    }

    private void generateBaseModel(DeferredHolder<Item, ? extends Item> item) {
        String itemName = item.getId().getPath();

        // If it's the backpack, we use both layers
        if ("backpack".equals(itemName)) {
            // The mask sits in its own second layer so it can be rendered over the base texture
            // separately.
            withExistingParent(itemName, "minecraft:item/generated")
                    .texture("layer0", ResourceLocation.fromNamespaceAndPath("modular_backpacks", "item/backpack"))
                    .texture("layer1", ResourceLocation.fromNamespaceAndPath("modular_backpacks", "item/backpack_dye_mask"));
        } else {
            withExistingParent(itemName, "minecraft:item/generated")
                    .texture("layer0", ResourceLocation.fromNamespaceAndPath("modular_backpacks", "item/" + itemName));

            // Echo pouch switches to its linked texture through the "linked" predicate
            if ("echo_pouch".equals(itemName)) withExistingParent("echo_pouch", "item/generated")
                    .texture("layer0", modLoc("item/echo_pouch"))
                    .override()
                    .predicate(modLoc("linked"), 1f)
                    .model(withExistingParent("echo_pouch_linked", "item/generated")
                            .texture("layer0", modLoc("item/echo_pouch_linked")))
                    .end();
        }
    }
}
