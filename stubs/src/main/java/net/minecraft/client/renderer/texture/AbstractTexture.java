// Stand-in for Minecraft's AbstractTexture: a GPU texture (here an id only).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    public void releaseId() { }
    @Override public void close() {}
}
