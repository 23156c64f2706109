// Stand-in for Minecraft's SimpleTexture: a texture loaded from a resource path (nothing is uploaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    public SimpleTexture(ResourceLocation location) { }
}
