// Stand-in for Minecraft's AbstractTexture: a GPU texture (nothing is uploaded).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void releaseId() { }
    @Override public void close() {}
}
