// Stand-in for Minecraft's ArmorStandRenderer: renders armor stands (model posed, layers run).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ArmorStandArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, ArmorStandArmorModel> {
    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        super(new ArmorStandArmorModel(context.bakeLayer(ModelLayers.ARMOR_STAND)));
    }
}
