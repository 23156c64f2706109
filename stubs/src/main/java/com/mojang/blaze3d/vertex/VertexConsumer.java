// Stand-in for Mojang's VertexConsumer: receives vertices; nothing is drawn (the recording consumer keeps them for tests).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    default VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    default VertexConsumer setColor(float r, float g, float b, float a) { return this; }
    default VertexConsumer setColor(int argb) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
    /**
     * The pose is dropped here and the point is added untransformed, unlike Minecraft's default,
     * which first transforms it by the matrix; Recording overrides both pose forms so that they
     * transform.
     */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return addVertex(x, y, z); }
    /**
     * Here too the pose is ignored, where Minecraft's passes pose.pose() on to the matrix form.
     */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(x, y, z); }

    /** A consumer that keeps each vertex: where it lands (through the pose it was given), its colour and texture coordinates. */
    final class Recording implements VertexConsumer {
        public static final class Vertex {
            public final float x, y, z;
            public int color = -1;
            Vertex(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
        }
        public final List<Vertex> vertices = new ArrayList<>();
        private Vertex last() { return vertices.get(vertices.size() - 1); }
        @Override public VertexConsumer addVertex(float x, float y, float z) { vertices.add(new Vertex(x, y, z)); return this; }
        @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            Vector3f at = pose.transformPosition(x, y, z, new Vector3f());
            return addVertex(at.x, at.y, at.z);
        }
        @Override public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }
        @Override public VertexConsumer setColor(int argb) { last().color = argb; return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return setColor(a << 24 | r << 16 | g << 8 | b); }
        @Override public VertexConsumer setColor(float r, float g, float b, float a) {
            return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
        }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
    }
}
