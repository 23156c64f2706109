// Stand-in for Minecraft's GameRenderer: owns the camera and computes the field of view.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer;

    public GameRenderer(Minecraft minecraft, ItemInHandRenderer itemInHandRenderer) { this.minecraft = minecraft; this.itemInHandRenderer = itemInHandRenderer; }
    public Camera getMainCamera() { return mainCamera; }
    public Minecraft getMinecraft() { return minecraft; }
    public ItemInHandRenderer itemInHandRenderer() { return itemInHandRenderer; }
    public double getFov(Camera camera, float partialTicks, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov().get() : 70.0;
    }
    public float getRenderDistance() { return minecraft.options.getEffectiveRenderDistance() * 16.0F; }
}
