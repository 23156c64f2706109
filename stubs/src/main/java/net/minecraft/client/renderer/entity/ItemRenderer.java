// Stand-in for Minecraft's ItemRenderer: item drawing calls are accepted and counted, nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    private final ItemModelShaper itemModelShaper;
    private int renderedItems;

    public ItemRenderer(ModelManager modelManager) { this.itemModelShaper = new ItemModelShaper(modelManager); }
    public ItemModelShaper getItemModelShaper() { return itemModelShaper; }
    /** How many item renders were requested (for tests). */
    public int renderedItems() { return renderedItems; }

    /**
     * Level, entity and seed are ignored here; vanilla uses them to resolve the model's item
     * overrides.
     */
    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) { return itemModelShaper.getItemModel(stack); }
    /**
     * Draws nothing and only counts non-empty stacks, where vanilla renders the model's quads.
     */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay, BakedModel model) {
        if (!stack.isEmpty()) renderedItems++;
    }
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack,
            MultiBufferSource buffer, @Nullable Level level, int seed) {
        renderStatic(null, stack, context, false, poseStack, buffer, level, packedLight, packedOverlay, seed);
    }
    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, @Nullable Level level, int packedLight, int packedOverlay, int seed) {
        if (stack.isEmpty()) return;
        render(stack, context, leftHand, poseStack, buffer, packedLight, packedOverlay, getModel(stack, level, entity, seed));
    }

    /**
     * The glint flags are ignored here; vanilla wraps the base buffer with a glint buffer when
     * glint is requested.
     */
    public static VertexConsumer getFoilBuffer(MultiBufferSource buffer, RenderType renderType, boolean isItem, boolean glint) { return buffer.getBuffer(renderType); }
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffer, RenderType renderType, boolean noEntity, boolean withGlint) { return buffer.getBuffer(renderType); }
    public static VertexConsumer getArmorFoilBuffer(MultiBufferSource buffer, RenderType renderType, boolean hasFoil) { return buffer.getBuffer(renderType); }
}
