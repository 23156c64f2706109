/*
 * A player render layer that draws a spyglass at head height in third person whenever
 * ModularBackpacksClient.ForgeEvents.shouldUseSpyglassModule allows it. It renders a new spyglass
 * stack each frame instead of anything in the player's hands. The transform follows the head
 * pivot, roll and yaw, but upward pitch is limited to 30 degrees. Nothing is drawn unless the
 * parent model is a HumanoidModel. SpyglassModuleRenderHandler poses the right arm for the same
 * condition.
 */
package it.callefen.modular_backpacks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SpyglassModuleHeldLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {

    /**
     * Supplied by whoever registers the layer and used for the actual item draw.
     */
    private final ItemInHandRenderer itemInHandRenderer;

    public SpyglassModuleHeldLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (!(entity instanceof Player player)) {
            return;
        }

        if (!ModularBackpacksClient.ForgeEvents.shouldUseSpyglassModule(player)) {
            return;
        }

        // A fresh spyglass stack is built on every render call, so the drawn item never depends on
        // the player's inventory.
        renderArmWithItem(entity, new ItemStack(Items.SPYGLASS), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                HumanoidArm.RIGHT, poseStack, buffer, packedLight);
    }

    private void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                                   HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (!(getParentModel() instanceof HumanoidModel<?> humanoidModel)) {
            return;
        }

        // The push/pop pair keeps these head-relative transforms from leaking into later layers.
        poseStack.pushPose();
        translateClampedHead(humanoidModel, poseStack);
        // These offsets are applied in head space after the head rotation. They place the item
        // relative to the head pivot, and the two rotations then turn the item model to point
        // along the head's facing.
        poseStack.translate(-0.12f, -0.23f, -0.48f);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
        poseStack.scale(1.0f, 1.0f, 1.0f);
        itemInHandRenderer.renderItem(entity, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false,
                poseStack, buffer, light);
        poseStack.popPose();
    }

    private void translateClampedHead(HumanoidModel<?> model, PoseStack poseStack) {
        // 30 degrees, about 0.524 radians, is the upward pitch limit.
        float maxUp = (float) Math.toRadians(30.0);

        // Model part coordinates are in pixels; dividing by 16 converts them to block units for
        // the pose stack.
        poseStack.translate(model.head.x / 16.0f, model.head.y / 16.0f, model.head.z / 16.0f);

        if (model.head.zRot != 0) {
            poseStack.mulPose(Axis.ZP.rotation(model.head.zRot));
        }
        if (model.head.yRot != 0) {
            poseStack.mulPose(Axis.YP.rotation(model.head.yRot));
        }

        // In these models a negative xRot tilts the head upward. Clamping at -maxUp stops upward
        // tilt at 30 degrees: xRot -0.9 becomes about -0.524, while downward values pass through
        // unchanged.
        float clampedXRot = Math.max(model.head.xRot, -maxUp);
        if (clampedXRot != 0) {
            poseStack.mulPose(Axis.XP.rotation(clampedXRot));
        }
    }
}
