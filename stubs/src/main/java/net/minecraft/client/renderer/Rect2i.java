// Stand-in for Minecraft's Rect2i: an integer rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    private int xPos, yPos, width, height;
    public Rect2i(int x, int y, int width, int height) { this.xPos = x; this.yPos = y; this.width = width; this.height = height; }
    public int getX() { return xPos; }
    public int getY() { return yPos; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
