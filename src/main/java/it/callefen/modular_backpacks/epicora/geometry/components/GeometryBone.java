package it.callefen.modular_backpacks.epicora.geometry.components;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Data
@NoArgsConstructor
public class GeometryBone {
    private String name;

    /**
     * Bedrock bones have no offset of their own (cube coordinates are absolute), so the loader
     * leaves this at zero; the renderers still translate by it when it is not.
     */
    private Vector3f pos = new Vector3f();

    /**
     * Model pixels, as in the file; the renderers rotate and scale about it.
     */
    private Vector3f pivot = new Vector3f();

    /**
     * Rest rotation in radians (the file has degrees). The renderers apply it as
     * rotateZYX(z, -y, x).
     */
    private Vector3f rotation = new Vector3f();

    /**
     * The Bedrock format has no bone scale, so this stays at one.
     */
    private Vector3f scale = new Vector3f(1.0f, 1.0f, 1.0f);

    private List<GeometryCube> cubes = new ArrayList<>();

    /**
     * Child bones in file order; their transforms build on this bone's.
     */
    private List<GeometryBone> children = new ArrayList<>();

    /**
     * Written by BedrockAnimationPlayer and, when not null, used by the renderers instead of the
     * rest rotation. The geometry is shared by every draw of a model, so each draw sets it again
     * for its own clip before drawing. Left out of equals: it is frame state, not shape.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Quaternionf animationRotationOverride;
}
