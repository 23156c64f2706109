// Stand-in for Minecraft's SimpleTexture: a texture loaded from a resource path (nothing is loaded or uploaded).
package net.minecraft.client.renderer.texture;

public class SimpleTexture extends AbstractTexture {
}
