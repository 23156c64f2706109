// Stand-in for Cobblemon's VaryingModelRepository object: the posable model and texture for each named thing.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private final Map<ResourceLocation, PosableModel> posers = new HashMap<>();

    private VaryingModelRepository() {}

    /** One model per name, made on first request (Cobblemon loads them from its resources). */
    public PosableModel getPoser(ResourceLocation name, PosableState state) {
        return posers.computeIfAbsent(name, n -> new PosableModel());
    }

    /** e.g. cobblemon:great_ball gives cobblemon:textures/poke_balls/great_ball.png. */
    public ResourceLocation getTexture(ResourceLocation name, PosableState state) {
        return ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "textures/poke_balls/" + name.getPath() + ".png");
    }
}
