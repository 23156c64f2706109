// Stand-in for Minecraft's ItemInHandRenderer: draws held items (first-person hands after NeoForge's RenderHandEvent); here it forwards to the item renderer, which draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Passes each stack straight to the item renderer with no hand transforms, unlike Minecraft, which
 * positions, swings and bobs the hands and draws a bare arm.
 */
public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;
    public ItemInHandRenderer(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (stack.isEmpty()) return;
        itemRenderer.renderStatic(entity, stack, context, leftHand, poseStack, buffer, entity.level(), packedLight,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, entity.getId());
    }
    /** Each hand's item in first person, unless NeoForge's RenderHandEvent for that hand is cancelled. */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffer, LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffer, packedLight, partialTick)).isCanceled()) continue;
            renderItem(player, stack, hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    hand == InteractionHand.OFF_HAND, poseStack, buffer, packedLight);
        }
    }
}
