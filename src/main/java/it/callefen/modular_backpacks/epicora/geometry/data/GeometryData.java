package it.callefen.modular_backpacks.epicora.geometry.data;

import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GeometryData {
    /**
     * The file's description.identifier, e.g. "geometry.backpack"; "geometry.empty" marks a
     * placeholder that the renderers skip.
     */
    private String identifier;
    private int textureWidth = 16;
    private int textureHeight = 16;

    /**
     * Bones without a parent, in file order, because the renderers walk the tree from here and
     * draw in that order. Every other bone hangs under one of these as a child.
     */
    private Map<String, GeometryBone> topBones = new LinkedHashMap<>();
}
