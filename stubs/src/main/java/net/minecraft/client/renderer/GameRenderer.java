// Stand-in for Minecraft's GameRenderer: owns the camera, computes the field of view and its projection, and draws the first-person hands.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer;

    public GameRenderer(Minecraft minecraft, ItemInHandRenderer itemInHandRenderer) { this.minecraft = minecraft; this.itemInHandRenderer = itemInHandRenderer; }
    public Camera getMainCamera() { return mainCamera; }
    public double getFov(Camera camera, float partialTicks, boolean useFovSetting) {
        return useFovSetting ? minecraft.options.fov().get() : 70.0;
    }
    /** The perspective for a field of view in degrees: the window's aspect, from 0.05 to four times the render distance. */
    public Matrix4f getProjectionMatrix(double fov) {
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight(), 0.05F, getRenderDistance() * 4.0F);
    }
    /** After the level, as vanilla: the hands' own projection (the field of view without the option), then the hands in first person. */
    public void renderItemInHand(Camera camera, float partialTick, MultiBufferSource.BufferSource buffers) {
        RenderSystem.setProjectionMatrix(getProjectionMatrix(getFov(camera, partialTick, false)));
        if (minecraft.options.getCameraType().isFirstPerson() && !minecraft.options.hideGui && !minecraft.player.isSpectator())
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, minecraft.player, 0xF000F0);
    }
    public float getRenderDistance() { return minecraft.options.getEffectiveRenderDistance() * 16.0F; }
}
