// Stand-in for Minecraft's ModelManager: baked models by location (baked on first request).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    public BakedModel getModel(ModelResourceLocation location) { return models.computeIfAbsent(location, BakedModel.Simple::new); }
}
