/*
 * Draws a backpack on an armor stand whose chest slot holds a BackpackItem, using a
 * BackpackArmorModel built from the player inner armor layer. Each frame the model gets the chest
 * stack and runs its animation setup. It then copies the head, body, arm and leg parts from the
 * armor stand model, so the backpack follows the stand's pose. The attack, riding, young and
 * crouching fields are forced to fixed idle values. On a client-side armor stand that is still at
 * tick zero, the backpack is turned 180 degrees about a vertical line at z 0.02 before it is
 * drawn.
 */
package it.callefen.modular_backpacks.client.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmorStandArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

public class ArmorStandBackpackRenderLayer extends RenderLayer<ArmorStand, ArmorStandArmorModel> {
    /**
     * Built once for each layer instance and shared by every armor stand the layer draws, so each
     * render call refills its item and pose before drawing.
     */
    private final BackpackArmorModel backpackModel = new BackpackArmorModel(
            Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)
    );

    public ArmorStandBackpackRenderLayer(RenderLayerParent<ArmorStand, ArmorStandArmorModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, ArmorStand armorStand,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack chestStack = armorStand.getItemBySlot(EquipmentSlot.CHEST);
        // An empty chest slot or any item that is not a backpack draws nothing.
        if (!(chestStack.getItem() instanceof BackpackItem)) {
            return;
        }

        this.backpackModel.setItem(chestStack);
        // setupAnim runs before the copies, so the parent's poses overwrite whatever it set on the
        // six parts copied below.
        this.backpackModel.setupAnim(armorStand, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        this.backpackModel.head.copyFrom(this.getParentModel().head);
        this.backpackModel.body.copyFrom(this.getParentModel().body);
        this.backpackModel.leftArm.copyFrom(this.getParentModel().leftArm);
        this.backpackModel.rightArm.copyFrom(this.getParentModel().rightArm);
        this.backpackModel.leftLeg.copyFrom(this.getParentModel().leftLeg);
        this.backpackModel.rightLeg.copyFrom(this.getParentModel().rightLeg);

        // These are set every frame to fixed values rather than taken from the parent model: no
        // attack swing, not riding, adult and not crouching.
        this.backpackModel.attackTime = 0.0F;
        this.backpackModel.riding = false;
        this.backpackModel.young = false;
        this.backpackModel.crouching = false;

        poseStack.pushPose();
        // A client-side armor stand that has not ticked yet is treated as the smithing screen
        // preview.
        boolean smithingPreview = armorStand.level().isClientSide && armorStand.tickCount == 0;
        if (smithingPreview) {
            // Moving, rotating 180 degrees about Y and moving back turns the backpack around the
            // line z = 0.02 instead of around the origin.
            poseStack.translate(0.0F, 0.0F, 0.02F);
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            poseStack.translate(0.0F, 0.0F, -0.02F);
        }
        this.backpackModel.renderBackpack(poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }
}
