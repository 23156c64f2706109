// Stand-in for Mojang's NativeImage: an in-memory RGBA image (pixels packed ABGR like the original), read and written as PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored and pixels always start zeroed, whereas Minecraft's leaves them
     * uninitialised unless it is true.
     */
    public NativeImage(int width, int height, boolean useCalloc) { this(width, height); }
    public NativeImage(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not read PNG image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight());
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) out.setPixelRGBA(x, y, argbToAbgr(img.getRGB(x, y)));
        return out;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) { check(x, y); return pixels[x + y * width]; }
    public void setPixelRGBA(int x, int y, int abgr) { check(x, y); pixels[x + y * width] = abgr; }

    public void writeToFile(File file) throws IOException { writeToFile(file.toPath()); }
    public void writeToFile(Path path) throws IOException {
        if (path.getParent() != null) java.nio.file.Files.createDirectories(path.getParent());
        ImageIO.write(toBuffered(), "png", path.toFile());
    }

    /**
     * Closing only clears the pixels to zero and the image stays usable, while Minecraft's frees
     * its native memory and later pixel access throws.
     */
    @Override public void close() { pixels = new int[width * height]; }

    private BufferedImage toBuffered() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, argbToAbgr(getPixelRGBA(x, y)));
        return img;
    }
    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }
    /** Swaps the red and blue bytes; the same swap turns ABGR back into ARGB. */
    private static int argbToAbgr(int c) { return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16); }
}
