package it.callefen.modular_backpacks.registry;

import it.callefen.modular_backpacks.ModularBackpacks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Names the Bedrock geometry files the client's GeometryLoader reads, keyed by the names the
 * renderers pass to GeometryStorage.getGeometry. It holds only ids, so it is safe to load on a
 * dedicated server, where the mod constructor calls init().
 */
public final class GeometryRegistry {
    private static final List<String> NAMES = List.of(
            "backpack",
            "phantom_glider",
            "pet_bat",
            "pet_shrimp",
            "bucket_tropicalfish",
            "bucket_cod",
            "bucket_salmon",
            "bucket_tadpole",
            "bucket_pufferfish",
            "bucket_axolotl"
    );

    /**
     * Insertion order is kept so the loader reads the files in the order listed above.
     */
    private static final Map<String, ResourceLocation> GEOMETRIES = new LinkedHashMap<>();

    private GeometryRegistry() {
    }

    /**
     * Calling it again changes nothing: existing entries are kept.
     */
    public static void init() {
        for (String name : NAMES) {
            GEOMETRIES.putIfAbsent(name, ResourceLocation.fromNamespaceAndPath(ModularBackpacks.MODID, "geo/" + name + ".geo.json"));
        }
    }

    /**
     * Read-only view: the list is fixed by init().
     */
    public static Map<String, ResourceLocation> getGeometries() {
        return Collections.unmodifiableMap(GEOMETRIES);
    }
}
