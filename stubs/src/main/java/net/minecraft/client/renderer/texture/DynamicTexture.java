// Stand-in for Minecraft's DynamicTexture: a texture made from an in-memory image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    @Nullable private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }
    public DynamicTexture(int width, int height, boolean useCalloc) { this.pixels = new NativeImage(width, height, useCalloc); }
    public void upload() {}
    @Nullable public NativeImage getPixels() { return pixels; }
    public void setPixels(NativeImage pixels) { if (this.pixels != null) this.pixels.close(); this.pixels = pixels; }
    @Override public void close() { if (pixels != null) { pixels.close(); releaseId(); pixels = null; } }
}
