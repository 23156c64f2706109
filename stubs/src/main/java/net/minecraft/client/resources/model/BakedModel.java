// Stand-in for Minecraft's BakedModel: a model ready to draw; here only its identity and flags.
package net.minecraft.client.resources.model;

public interface BakedModel {
    default boolean useAmbientOcclusion() { return true; }
    default boolean isGui3d() { return false; }
    default boolean usesBlockLight() { return true; }
    default boolean isCustomRenderer() { return false; }

    /** A plain baked model remembering the location it was baked from. */
    record Simple(ModelResourceLocation location) implements BakedModel {}
}
