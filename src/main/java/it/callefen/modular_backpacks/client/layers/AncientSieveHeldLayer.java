/*
 * Draws an ancient sieve item in front of a player, as an extra layer of the player renderer, only
 * when the client's sieve-module check passes for that player. The pose is pushed, then shifted,
 * rotated and scaled. The item is drawn with the third-person right-hand display transform, and
 * the pose is popped so that later layers get back the original matrix.
 */
package it.callefen.modular_backpacks.client.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class AncientSieveHeldLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * The item renderer is fetched once, when the layer is built, and reused for every frame.
     */
    private final ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();

    public AncientSieveHeldLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (!ModularBackpacksClient.ForgeEvents.isAncientSieveModuleActiveFor(player)) {
            return;
        }

        // Side-to-side sway, at most 0.08 blocks either way, from a sine of the tick count plus
        // partialTicks, so it moves smoothly between ticks. At tick 0 it is 0, and one full swing
        // takes about 2π / 0.65 ≈ 9.7 ticks.
        float sway = -(float) Math.sin((player.tickCount + partialTicks) * 0.65f) * 0.08f;
        // With rock at 0, the Z rotation below adds nothing to the pose.
        float rock = 0.0f;

        poseStack.pushPose();
        poseStack.translate(sway, 0.65f, -0.55f);
        // The rotations stack in this order, X by -150 degrees, then Y by 180, then Z, and each
        // one turns the axes of the next.
        poseStack.mulPose(Axis.XP.rotationDegrees(-150f));
        poseStack.mulPose(Axis.YP.rotationDegrees(180f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(rock));
        poseStack.scale(1.35f, 1.35f, 1.35f);

        // A new sieve stack is built on each frame. The player id is passed as the last argument
        // and the false flag selects the right hand.
        itemRenderer.renderStatic(
                player,
                new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()),
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                false,
                poseStack,
                buffer,
                player.level(),
                packedLight,
                OverlayTexture.NO_OVERLAY,
                player.getId()
        );
        poseStack.popPose();
    }
}
