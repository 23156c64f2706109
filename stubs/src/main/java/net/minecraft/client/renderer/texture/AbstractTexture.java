// Stand-in for Minecraft's AbstractTexture: a GPU texture (here an id only).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = -1;
    protected boolean blur, mipmap;

    public int getId() { if (id == -1) id = nextId++; return id; }
    public void releaseId() { id = -1; }
    public void setFilter(boolean blur, boolean mipmap) { this.blur = blur; this.mipmap = mipmap; }
    public void bind() {}
    @Override public void close() {}
}
