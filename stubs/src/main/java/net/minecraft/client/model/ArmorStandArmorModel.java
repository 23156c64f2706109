// Stand-in for Minecraft's ArmorStandArmorModel: the humanoid model used for an armor stand's armor.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandArmorModel extends HumanoidModel<ArmorStand> {
    public ArmorStandArmorModel(ModelPart root) { super(root); }
}
