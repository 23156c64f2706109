// Stand-in for NeoForge's EntityRenderersEvent: mod-bus events to register layer definitions and renderers, and to add render layers.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jetbrains.annotations.Nullable;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {}

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers;
        public RegisterLayerDefinitions(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers) { this.layers = layers; }
        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) { layers.put(location, supplier); }
    }

    /**
     * Empty in this stub, whereas NeoForge's RegisterRenderers has methods to register entity and
     * block entity renderers.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
    }

    /**
     * NeoForge's AddLayers also gives the renderer context and entity models; this stub gives only
     * the two renderer maps.
     */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers, Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap) {
            this.renderers = renderers; this.skinMap = skinMap;
        }
        public Set<PlayerSkin.Model> getSkins() { return skinMap.keySet(); }
        @SuppressWarnings("unchecked")
        @Nullable
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) { return (R) skinMap.get(skinModel); }
        @SuppressWarnings("unchecked")
        @Nullable
        public <T extends LivingEntity, R extends LivingEntityRenderer<T, ? extends EntityModel<T>>> R getRenderer(EntityType<? extends T> type) {
            return (R) renderers.get(type);
        }
    }
}
