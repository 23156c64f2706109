/*
 * Replaces the first-person hands with the phantom glider's wings while ModularBackpacksClient
 * reports the glider active for the local player. onRenderHand cancels vanilla hand rendering and
 * draws the wings on the main-hand pass. It eases a fall-driven wing bend and a speed-driven pitch
 * through two static fields kept between frames. renderWingBranch walks the bone tree recursively,
 * positions each bone through applyBoneTransform, and draws cubes only for the wing bones and
 * their descendants.
 */
package it.callefen.modular_backpacks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.epicora.geometry.GeometryStorage;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryCube;
import it.callefen.modular_backpacks.epicora.geometry.data.GeometryData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GliderFirstPersonRenderer {
    private GliderFirstPersonRenderer() {
    }

    /**
     * Wing bend in degrees, eased toward 8 plus up to 27 from fall speed. The starting value of 8
     * is the bend at zero fall speed.
     */
    private static float smoothedGliderBend = 8.0F;
    /**
     * Pitch offset in degrees, eased toward a value within ±12 from forward speed. Neither field
     * resets when gliding stops, so the next glide starts from the last value.
     */
    private static float smoothedGliderPitch = 0.0F;

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        if (!ModularBackpacksClient.ForgeEvents.isGliderActiveFor(player)) {
            return;
        }
        event.setCanceled(true);
        // Both hand passes are cancelled but only the main-hand pass draws, so the wings appear
        // once per frame.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.3F, -0.8F);
        double fallSpeed = Math.max(0.0, -player.getDeltaMovement().y);
        // A fall speed of 0.5 blocks per tick gives 8 + 13.5 = 21.5 degrees. From 1.0 upward the
        // bend stays at the 35-degree cap.
        float targetBend = 8.0F + Mth.clamp((float) fallSpeed * 27.0F, 0.0F, 27.0F);
        // The bend moves 6% of the gap each frame, so from 8 toward 35 the first frame reaches
        // 9.62. The rate is per frame, so the bend eases faster at higher frame rates.
        smoothedGliderBend += (targetBend - smoothedGliderBend) * 0.06F;

        // Subtle pitch tracking movement direction for first-person wings.
        float targetGlidePitch = 0.0F;
        Vec3 motion = player.getDeltaMovement();
        Vec3 look = player.getLookAngle();
        Vec3 forwardDir = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves no usable horizontal direction, so the target
        // pitch stays 0.
        if (forwardDir.lengthSqr() > 0.0001) {
            forwardDir = forwardDir.normalize();
            double forwardMotion = motion.dot(forwardDir);
            // A forward speed of 0.4 gives 7.2 degrees, and speeds beyond ±0.667 hit the ±12
            // clamp.
            targetGlidePitch = Mth.clamp((float) forwardMotion * 18.0F, -12.0F, 12.0F);
        }
        smoothedGliderPitch += (targetGlidePitch - smoothedGliderPitch) * 0.1F;

        poseStack.mulPose(Axis.XP.rotationDegrees(8.0F + smoothedGliderPitch));
        poseStack.scale(1.35F, 1.35F, 1.35F);
        renderGliderWings(poseStack, event.getMultiBufferSource(), event.getPackedLight(), smoothedGliderBend);
        poseStack.popPose();
    }

    private static void renderGliderWings(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float bend) {
        GeometryData model = GeometryStorage.getGeometry("phantom_glider");
        if (model == null || model.getIdentifier().equals("geometry.empty")) {
            return;
        }

        for (GeometryBone rootBone : model.getTopBones().values()) {
            renderWingBranch(rootBone, poseStack, bufferSource, packedLight, false, bend);
        }
    }

    private static void renderWingBranch(
            GeometryBone bone,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            boolean parentIsWing,
            float bend
    ) {
        boolean isWing = bone.getName().equals("left_wing") || bone.getName().equals("right_wing");
        // Bones outside the wings still apply their transforms, so wing descendants are placed
        // correctly, but they draw nothing themselves.
        boolean renderThisBranch = parentIsWing || isWing;

        poseStack.pushPose();
        applyBoneTransform(bone, poseStack, bend);

        if (renderThisBranch && !bone.getCubes().isEmpty()) {
            VertexConsumer buffer = ItemRenderer.getFoilBuffer(
                    bufferSource,
                    RenderType.entityCutoutNoCull(BackpackArmorModel.GLIDER_TEXTURE),
                    false,
                    false
            );
            for (GeometryCube cube : bone.getCubes()) {
                cube.render(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, -1);
            }
        }

        for (GeometryBone child : bone.getChildren()) {
            renderWingBranch(child, poseStack, bufferSource, packedLight, renderThisBranch, bend);
        }

        poseStack.popPose();
    }

    private static void applyBoneTransform(GeometryBone bone, PoseStack poseStack, float bend) {
        if (!bone.getPos().equals(new Vector3f(0, 0, 0))) {
            // Positions are in model pixels and are divided by 16 to get blocks, with x and y
            // negated and z kept.
            poseStack.translate(-bone.getPos().x() / 16f, -bone.getPos().y() / 16f, bone.getPos().z() / 16f);
        }
        poseStack.translate(bone.getPivot().x() / 16f, bone.getPivot().y() / 16f, bone.getPivot().z() / 16f);

        Vector3f rot = bone.getRotation();
        // Bone rotations are passed to JOML as radians in Z, Y, X order, with the y angle negated.
        Quaternionf rotationQuat = new Quaternionf().rotateZYX(rot.z(), -rot.y(), rot.x());
        poseStack.mulPose(rotationQuat);

        if (bone.getName().equals("left_wing")) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(bend));
        }
        if (bone.getName().equals("right_wing")) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(-bend));
        }

        // Translating to the pivot, rotating and then translating back turns the bone about its
        // pivot rather than about the origin.
        poseStack.translate(-bone.getPivot().x() / 16f, -bone.getPivot().y() / 16f, -bone.getPivot().z() / 16f);
    }
}
