// Stand-in for Minecraft's EntityRenderDispatcher: the renderers per entity type and per player skin model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final ItemInHandRenderer itemInHandRenderer;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new HashMap<>();

    public EntityRenderDispatcher(ItemInHandRenderer itemInHandRenderer) { this.itemInHandRenderer = itemInHandRenderer; }
    public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }

    /** Builds the renderers (vanilla: on resource reload): both player skins and the armor stand, plus the given providers. */
    public void createRenderers(EntityRendererProvider.Context context, Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        // Only the armor stand is built in here, plus the providers passed in; vanilla creates a
        // renderer for every registered entity type.
        Map<EntityType<?>, EntityRenderer<?>> byType = new HashMap<>();
        byType.put(EntityType.ARMOR_STAND, new ArmorStandRenderer(context));
        providers.forEach((type, provider) -> byType.put(type, provider.create(context)));
        Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> skins = new HashMap<>();
        skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        renderers = byType;
        playerRenderers = skins;
    }
    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() { return renderers; }
    public Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() { return playerRenderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Here the call only translates and delegates; vanilla also applies the renderer's render
        // offset and draws the shadow, the fire and debug hitboxes.
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
