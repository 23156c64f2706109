package it.callefen.modular_backpacks.items;

import net.minecraft.world.item.Item;

/**
 * Marker module with no slots. Sieving itself lives in ServerboundUseAncientSievePacket, and the
 * client finds the module through instanceof checks.
 */
public class AncientSieveItem extends ModuleItem {
    public AncientSieveItem(Item.Properties properties, String modelId) {
        super(properties, modelId, 0);
    }
}
