package it.callefen.modular_backpacks.epicora.geometry.components;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.modular_backpacks.epicora.geometry.data.TexVertex;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joml.Vector3f;

/**
 * One Bedrock cube with box UV. Its quads are built once (bake), so a draw only pushes the
 * vertices through the current pose.
 */
@Data
@NoArgsConstructor
public class GeometryCube {
    /**
     * Faces in the order the arrays below use.
     */
    private static final String[] FACES = {"north", "east", "south", "west", "up", "down"};

    /**
     * Corners of each face as {x, y, z} picks (0 = min, 1 = max), in the order top-left,
     * bottom-left, bottom-right, top-right of the face's UV rectangle. That order is
     * counter-clockwise seen from outside, so culled render types keep the outer side.
     */
    private static final int[][][] CORNERS = {
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
            {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
            {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            {{1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, 0, 0}}
    };

    private static final float[][] NORMALS = {
            {0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };

    /**
     * Minimum corner in model pixels, as in the file.
     */
    private Vector3f origin = new Vector3f();
    private Vector3f size = new Vector3f();

    /**
     * Box UV origin [u, v] in texture pixels.
     */
    private float[] boxUv = new float[2];

    /**
     * UVs are divided by these to reach the 0..1 range the vertex format wants.
     */
    private float textureWidth = 16.0f;
    private float textureHeight = 16.0f;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private List<Quad> quads;

    /**
     * Vertices in blocks (pixels / 16), with the outward normal of the face.
     */
    private record Quad(TexVertex[] vertices, Vector3f normal) {
    }

    /**
     * Builds the quads from the current fields. The setters do not rebuild, so whoever changes a
     * field after the first draw calls this again.
     */
    public void bake() {
        float[][] bounds = {
                {origin.x(), origin.x() + size.x()},
                {origin.y(), origin.y() + size.y()},
                {origin.z(), origin.z() + size.z()}
        };
        List<Quad> built = new ArrayList<>(FACES.length);
        for (int face = 0; face < FACES.length; face++) {
            float[] rect = boxRect(face);
            float u0 = rect[0] / textureWidth;
            float v0 = rect[1] / textureHeight;
            float u1 = (rect[0] + rect[2]) / textureWidth;
            float v1 = (rect[1] + rect[3]) / textureHeight;
            float[][] uvs = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
            TexVertex[] vertices = new TexVertex[4];
            for (int corner = 0; corner < 4; corner++) {
                int[] pick = CORNERS[face][corner];
                Vector3f pos = new Vector3f(bounds[0][pick[0]], bounds[1][pick[1]], bounds[2][pick[2]]).div(16.0f);
                vertices[corner] = new TexVertex(pos, uvs[corner][0], uvs[corner][1]);
            }
            Vector3f normal = new Vector3f(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]);
            built.add(new Quad(vertices, normal));
        }
        quads = built;
    }

    /**
     * Box UV, {u, v, width, height} in texture pixels: the strips sit side by side as Blockbench
     * lays them out, with up and down above them. Down is read bottom to top, as in Blockbench.
     */
    private float[] boxRect(int face) {
        float u = boxUv != null && boxUv.length >= 2 ? boxUv[0] : 0.0f;
        float v = boxUv != null && boxUv.length >= 2 ? boxUv[1] : 0.0f;
        float w = size.x();
        float h = size.y();
        float d = size.z();
        return switch (FACES[face]) {
            case "east" -> new float[]{u, v + d, d, h};
            case "north" -> new float[]{u + d, v + d, w, h};
            case "west" -> new float[]{u + d + w, v + d, d, h};
            case "south" -> new float[]{u + d + w + d, v + d, w, h};
            case "up" -> new float[]{u + d, v, w, d};
            default -> new float[]{u + d + w, v + d, w, -d};
        };
    }

    /**
     * Feeds the cube's quads to the consumer through the pose on top of the stack. The stack is
     * not changed.
     */
    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int argbColor) {
        if (quads == null) {
            bake();
        }
        PoseStack.Pose pose = poseStack.last();
        for (Quad quad : quads) {
            Vector3f normal = quad.normal();
            for (TexVertex vertex : quad.vertices()) {
                Vector3f pos = vertex.getPos();
                consumer.addVertex(pose, pos.x(), pos.y(), pos.z())
                        .setColor(argbColor)
                        .setUv(vertex.getTexU(), vertex.getTexV())
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(pose, normal.x(), normal.y(), normal.z());
            }
        }
    }
}
