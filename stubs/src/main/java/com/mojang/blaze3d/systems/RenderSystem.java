// Stand-in for Mojang's RenderSystem: global GL state calls; accepted and remembered, nothing is drawn.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    private static Matrix4f projectionMatrix = new Matrix4f();
    private RenderSystem() {}
    public static void setShaderColor(float r, float g, float b, float a) { SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a; }
    public static float[] getShaderColor() { return SHADER_COLOR; }
    /**
     * Blending calls change nothing here, while Minecraft's switch OpenGL blending on and off.
     */
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void setProjectionMatrix(Matrix4f matrix) { projectionMatrix = matrix; }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }
}
