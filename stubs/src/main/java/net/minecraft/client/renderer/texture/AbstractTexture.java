// Stand-in for Minecraft's AbstractTexture: a GPU texture (here an id only).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public void releaseId() { id = -1; }
    @Override public void close() {}
}
