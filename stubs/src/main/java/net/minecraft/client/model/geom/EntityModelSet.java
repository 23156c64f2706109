// Stand-in for Minecraft's EntityModelSet: the registered layer definitions, baked on request (vanilla layers come pre-registered).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Only the vanilla layers the constructor puts in exist until register adds more, unlike
 * Minecraft, which loads every layer definition on resource reload.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {
        for (ModelLayerLocation l : new ModelLayerLocation[] {ModelLayers.PLAYER_INNER_ARMOR,
                ModelLayers.PLAYER_OUTER_ARMOR, ModelLayers.ARMOR_STAND, ModelLayers.ARMOR_STAND_INNER_ARMOR, ModelLayers.ARMOR_STAND_OUTER_ARMOR})
            roots.put(l, LayerDefinition.humanoid());
        roots.put(ModelLayers.PLAYER, LayerDefinition.player());
        roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.player());
        roots.put(ModelLayers.ELYTRA, LayerDefinition.wings());
    }

    public void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) { roots.put(location, definition.get()); }
    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition def = roots.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.bakeRoot();
    }
}
