// Stand-in for Minecraft's ElytraModel: two wings, folded or spread by a plain pose.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class ElytraModel<T extends LivingEntity> extends AgeableListModel<T> {
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    public ElytraModel(ModelPart root) {
        leftWing = root.getChild("left_wing");
        rightWing = root.getChild("right_wing");
    }
    @Override protected Iterable<ModelPart> headParts() { return List.of(); }
    @Override protected Iterable<ModelPart> bodyParts() { return List.of(leftWing, rightWing); }
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Fixed angles per state; the game eases the wings using fall speed and stored per-entity
        // rotation.
        boolean flying = entity.isFallFlying();
        leftWing.xRot = flying ? 0.5F : 0.2617994F;
        leftWing.zRot = flying ? -1.2F : -0.2617994F;
        leftWing.y = entity.isCrouching() ? 3.0F : 0.0F;
        rightWing.copyFrom(leftWing);
        rightWing.x = -leftWing.x;
        rightWing.yRot = -leftWing.yRot;
        rightWing.zRot = -leftWing.zRot;
    }
}
