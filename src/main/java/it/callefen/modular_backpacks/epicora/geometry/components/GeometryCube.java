package it.callefen.modular_backpacks.epicora.geometry.components;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.callefen.modular_backpacks.epicora.geometry.data.GeometryUV;
import it.callefen.modular_backpacks.epicora.geometry.data.TexVertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One Bedrock cube. Its quads are built once (bake) with the cube's own rotation already applied,
 * so a draw only pushes the vertices through the current pose.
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
    private Vector3f pivot = new Vector3f();

    /**
     * Radians, turned about the pivot the same way bones turn: rotateZYX(z, -y, x).
     */
    private Vector3f rotation = new Vector3f();
    private float inflate;

    /**
     * Box UV only: flips each face horizontally and swaps the east and west strips.
     */
    private boolean mirror;

    /**
     * Box UV origin [u, v] in texture pixels; used when faceUvs is null.
     */
    private float[] boxUv = new float[2];

    /**
     * Bedrock per-face UVs keyed by face name; a face without an entry is not drawn.
     */
    private Map<String, GeometryUV> faceUvs;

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
                {origin.x() - inflate, origin.x() + size.x() + inflate},
                {origin.y() - inflate, origin.y() + size.y() + inflate},
                {origin.z() - inflate, origin.z() + size.z() + inflate}
        };
        Quaternionf turn = new Quaternionf().rotateZYX(rotation.z(), -rotation.y(), rotation.x());
        List<Quad> built = new ArrayList<>(FACES.length);
        for (int face = 0; face < FACES.length; face++) {
            float[] rect = faceUvs != null ? perFaceRect(FACES[face]) : boxRect(face);
            if (rect == null) {
                continue;
            }
            float u0 = rect[0] / textureWidth;
            float v0 = rect[1] / textureHeight;
            float u1 = (rect[0] + rect[2]) / textureWidth;
            float v1 = (rect[1] + rect[3]) / textureHeight;
            float[][] uvs = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
            TexVertex[] vertices = new TexVertex[4];
            for (int corner = 0; corner < 4; corner++) {
                int[] pick = CORNERS[face][corner];
                Vector3f pos = new Vector3f(bounds[0][pick[0]], bounds[1][pick[1]], bounds[2][pick[2]])
                        .sub(pivot).rotate(turn).add(pivot).div(16.0f);
                vertices[corner] = new TexVertex(pos, uvs[corner][0], uvs[corner][1]);
            }
            Vector3f normal = new Vector3f(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2]).rotate(turn);
            built.add(new Quad(vertices, normal));
        }
        quads = built;
    }

    /**
     * Returns {u, v, width, height} in texture pixels, or null when the face has no UV.
     */
    private float[] perFaceRect(String face) {
        GeometryUV uv = faceUvs.get(face);
        if (uv == null || uv.getUv() == null || uv.getUv().length < 2) {
            return null;
        }
        float[] uvSize = uv.getUvSize();
        float width = uvSize != null && uvSize.length >= 2 ? uvSize[0] : 0.0f;
        float height = uvSize != null && uvSize.length >= 2 ? uvSize[1] : 0.0f;
        return new float[]{uv.getUv()[0], uv.getUv()[1], width, height};
    }

    /**
     * Box UV: the strips sit side by side as Blockbench lays them out, with up and down above
     * them. Down is read bottom to top, as in Blockbench.
     */
    private float[] boxRect(int face) {
        float u = boxUv != null && boxUv.length >= 2 ? boxUv[0] : 0.0f;
        float v = boxUv != null && boxUv.length >= 2 ? boxUv[1] : 0.0f;
        float w = size.x();
        float h = size.y();
        float d = size.z();
        String name = FACES[face];
        if (mirror && (name.equals("east") || name.equals("west"))) {
            name = name.equals("east") ? "west" : "east";
        }
        float[] rect = switch (name) {
            case "east" -> new float[]{u, v + d, d, h};
            case "north" -> new float[]{u + d, v + d, w, h};
            case "west" -> new float[]{u + d + w, v + d, d, h};
            case "south" -> new float[]{u + d + w + d, v + d, w, h};
            case "up" -> new float[]{u + d, v, w, d};
            default -> new float[]{u + d + w, v + d, w, -d};
        };
        if (mirror) {
            rect[0] += rect[2];
            rect[2] = -rect[2];
        }
        return rect;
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
