// Stand-in for Minecraft's ModelLayers: the vanilla model layer names the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds just these few layer names, while Minecraft's class names a layer for every vanilla entity
 * model.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = create("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = create("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = create("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = create("player", "outer_armor");
    public static final ModelLayerLocation ARMOR_STAND = create("armor_stand", "main");
    public static final ModelLayerLocation ARMOR_STAND_INNER_ARMOR = create("armor_stand", "inner_armor");
    public static final ModelLayerLocation ARMOR_STAND_OUTER_ARMOR = create("armor_stand", "outer_armor");
    public static final ModelLayerLocation ELYTRA = create("elytra", "main");
    private ModelLayers() {}
    private static ModelLayerLocation create(String model, String layer) { return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer); }
}
