// Stand-in for Minecraft's BakedModel: a model ready to draw; here only its identity and flags.
package net.minecraft.client.resources.model;

public interface BakedModel {
    /** A plain baked model remembering the location it was baked from. */
    record Simple(ModelResourceLocation location) implements BakedModel {}
}
