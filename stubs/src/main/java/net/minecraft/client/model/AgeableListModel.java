// Stand-in for Minecraft's AgeableListModel: an entity model made of head parts and body parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() { super(); }
    protected AgeableListModel(Function<ResourceLocation, RenderType> renderType) { super(); }
    protected abstract Iterable<ModelPart> headParts();
    protected abstract Iterable<ModelPart> bodyParts();
    /**
     * Ignores young and draws every part unscaled; the real model shrinks and shifts a baby's
     * parts.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart p : headParts()) p.render(poseStack, buffer, packedLight, packedOverlay, color);
        for (ModelPart p : bodyParts()) p.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
