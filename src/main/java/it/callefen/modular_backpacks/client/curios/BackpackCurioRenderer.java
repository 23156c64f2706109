/*
 * Draws an equipped backpack item on a curio wearer using a lazily baked, armor-shaped model that
 * is shared across calls. render first loads the wearer's state into the model. When the parent
 * renderer uses a humanoid model, it also copies that model's part poses. It then runs setupAnim,
 * aligns the model to the body and draws the backpack inside a pushed pose.
 */
package it.callefen.modular_backpacks.client.curios;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class BackpackCurioRenderer implements ICurioRenderer {

    /**
     * One model per renderer instance, overwritten with the current wearer's state on each render
     * call.
     */
    private BackpackArmorModel model;

    private BackpackArmorModel getModel() {
        if (model == null) {
            // Baked once, on the first render, from the player inner-armor layer.
            ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR);
            model = new BackpackArmorModel(root);
        }
        return model;
    }

    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource bufferSource, int packedLight, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if(!(stack.getItem() instanceof BackpackItem)) {
            return;
        }

        T living = (T)slotContext.entity();
        if(living == null) return;

        BackpackArmorModel model = getModel();
        model.setItem(stack);
        // Defaults taken from the entity itself, kept when the parent model is not humanoid;
        // attackTime has no entity source and starts at 0.
        model.young = living.isBaby();
        model.crouching = living.isCrouching();
        model.riding = living.isPassenger();
        model.attackTime = 0;

        // A humanoid parent overrides those defaults and lends its part poses, so the backpack
        // starts from the body already posed for this frame.
        if(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoid) {
            model.crouching = humanoid.crouching;
            model.riding = humanoid.riding;
            model.young = humanoid.young;
            model.attackTime = humanoid.attackTime;

            model.head.copyFrom(humanoid.head);
            model.hat.copyFrom(humanoid.hat);
            model.body.copyFrom(humanoid.body);
            model.rightArm.copyFrom(humanoid.rightArm);
            model.leftArm.copyFrom(humanoid.leftArm);
            model.rightLeg.copyFrom(humanoid.rightLeg);
            model.leftLeg.copyFrom(humanoid.leftLeg);
        }

        model.setupAnim(living, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        poseStack.pushPose();

        // Applies the wearer's body rotations to the model before it is drawn.
        ICurioRenderer.followBodyRotations(living, model);
        // -1 is opaque white, so the vertices carry no colour tint.
        model.renderBackpack(poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, -1);

        poseStack.popPose();
    }

}
