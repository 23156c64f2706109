/*
 * Single-method callback that receives a map of bones by string key, a parent bone, the current
 * pose stack and the entity rotation.
 */
package it.callefen.modular_backpacks.epicora.geometry.util;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;

import java.util.Map;

import org.joml.Vector3f;

@FunctionalInterface
public interface BoneRenderCallback {
    void callback(
        Map<String, GeometryBone> parentChildMap,
        GeometryBone parent,
        PoseStack stack,
        Vector3f entityRotation
    );
}
