// Stand-in for Cobblemon's PosablePokeBallModel: the entity model that draws a Poke Ball through its posable model.
package com.cobblemon.mod.common.client.render.models.blockbench.pokeball;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class PosablePokeBallModel {
    private final RenderContext context = new RenderContext();
    public PosableModel posableModel;

    public RenderContext getContext() { return context; }

    // Rendering is not rebuilt: accepts the call and draws nothing.
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {}
}
