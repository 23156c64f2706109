/*
 * Draws a Cobblemon ball model for a ball id into the caller's pose stack and buffers. One static
 * model and one empty state delegate are reused by every call. Each call points the model's
 * context at that state, swaps in the poser for the resolved ball, resets it to its default pose
 * with no animations, renders with the ball's texture, and then restores the poser's tint and
 * layer context.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.client.entity.EmptyPokeBallClientDelegate;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pokeball.PosablePokeBallModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Collections;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class CobblemonPartyBallModelRenderer {

    private static final PosablePokeBallModel MODEL = new PosablePokeBallModel();
    private static final EmptyPokeBallClientDelegate STATE = new EmptyPokeBallClientDelegate();

    private CobblemonPartyBallModelRenderer() {
    }

    public static void render(String ballId, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
        // Ids are resolved in the cobblemon namespace, and a null or empty id becomes poke_ball.
        // An id that getPokeBall does not know falls back to the standard ball, and rendering is
        // skipped only if that is missing too.
        ResourceLocation ballName = ResourceLocation.fromNamespaceAndPath(
                "cobblemon",
                ballId != null && !ballId.isEmpty() ? ballId : "poke_ball"
        );
        PokeBalls balls = PokeBalls.INSTANCE;
        PokeBall ball = PokeBalls.getPokeBall(ballName);

        if (ball == null) {
            ball = balls.getPOKE_BALL();
        }

        if (ball == null) {
            return;
        }

        // MODEL and STATE are shared statics, so the context, aspects, render state and poser are
        // set again on every call. This keeps the previous ball's settings from leaking into this
        // one.
        MODEL.getContext().put(RenderContext.Companion.getPOSABLE_STATE(), STATE);
        MODEL.getContext().put(RenderContext.Companion.getASPECTS(), Collections.emptySet());
        MODEL.getContext().put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.WORLD);

        STATE.setCurrentAspects(Collections.emptySet());
        STATE.updatePartialTicks(partialTick);

        PosableModel poser = VaryingModelRepository.INSTANCE.getPoser(ball.getName(), STATE);
        // The chosen poser is given the model's own context, so the state put there above reaches
        // the poser during rendering.
        MODEL.posableModel = poser;
        MODEL.posableModel.context = MODEL.getContext();
        poser.setDefault();
        STATE.setPrimaryAnimation(null);
        STATE.getActiveAnimations().clear();
        STATE.getQuirks().clear();

        ResourceLocation texture = VaryingModelRepository.INSTANCE.getTexture(ball.getName(), STATE);
        // The push/pop pair limits the flip and the 0.7 scale to this ball, leaving the caller's
        // pose as it was.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f));
        poseStack.scale(0.7f, -0.7f, -0.7f);
        VertexConsumer vertexConsumer = ItemRenderer.getFoilBufferDirect(buffer, RenderType.entityCutout(texture), false, false);
        MODEL.renderToBuffer(poseStack, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, -1);
        // Tint and layer context are reset after drawing so the shared poser starts the next call
        // white and without leftover layers.
        poser.setGreen(1f);
        poser.setBlue(1f);
        poser.setRed(1f);
        poser.resetLayerContext();
        poseStack.popPose();
    }
}
