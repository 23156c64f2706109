package it.callefen.modular_backpacks.epicora.geometry;

import it.callefen.modular_backpacks.epicora.geometry.data.GeometryData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the loaded geometries by the names the renderers ask for ("backpack", "pet_bat"...).
 * Filled by GeometryLoader during common setup, which may run off the render thread, and read
 * every frame by the renderers, hence the concurrent map.
 */
public final class GeometryStorage {
    private static final Map<String, GeometryData> GEOMETRIES = new ConcurrentHashMap<>();

    private GeometryStorage() {
    }

    /**
     * Returns null for an unknown name (also for null), so callers skip drawing.
     */
    public static GeometryData getGeometry(String name) {
        return name == null ? null : GEOMETRIES.get(name);
    }

    /**
     * A second put under the same name replaces the first.
     */
    public static void putGeometry(String name, GeometryData geometry) {
        GEOMETRIES.put(name, geometry);
    }
}
