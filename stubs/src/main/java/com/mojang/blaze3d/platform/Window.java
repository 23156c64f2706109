// Stand-in for Mojang's Window: the game window's size and GUI scale (set by the host), plus its GLFW handle.
package com.mojang.blaze3d.platform;

public final class Window {
    private long handle = 1L;
    private int width = 854, height = 480;
    private double guiScale = 2.0;

    public long getWindow() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    public void setSize(int width, int height) { this.width = width; this.height = height; }
    public void setGuiScale(double scale) { this.guiScale = scale; }
}
