/*
 * Turns each geometry file named in GeometryRegistry into a GeometryData and stores it in
 * GeometryStorage under the registry's name for it, not under the file's own identifier. init
 * opens each file and hands the stream to parse, which takes the file's first geometry and its
 * description, then to parseGeometry, which reads all bones before linking them into a tree.
 * parseCube builds and bakes each cube as its bone is read. The small getters give zeros, empty
 * arrays or fallback values for missing keys, so a sparse file still loads.
 */
package it.callefen.modular_backpacks.epicora.geometry.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.epicora.geometry.GeometryStorage;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryCube;
import it.callefen.modular_backpacks.epicora.geometry.data.GeometryData;
import it.callefen.modular_backpacks.registry.GeometryRegistry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * Reads the Bedrock ".geo.json" files named by GeometryRegistry straight from the class path
 * (assets/<namespace>/<path>), not through the resource manager, because it runs once in common
 * setup before any resource reload; resource packs therefore cannot replace them.
 */
public final class GeometryLoader {
    private GeometryLoader() {
    }

    /**
     * A missing or broken file is logged and skipped, so that model simply is not drawn.
     */
    public static void init() {
        for (Map.Entry<String, ResourceLocation> entry : GeometryRegistry.getGeometries().entrySet()) {
            ResourceLocation location = entry.getValue();
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            // try-with-resources closes the stream whether or not parsing succeeds. Any exception,
            // from bad JSON or a value of the wrong type, is caught per file, so the remaining
            // files still load.
            try (InputStream stream = GeometryLoader.class.getClassLoader().getResourceAsStream(path)) {
                if (stream == null) {
                    ModularBackpacks.LOGGER.warn("Geometry file {} for '{}' not found", path, entry.getKey());
                    continue;
                }
                GeometryData geometry = parse(new InputStreamReader(stream, StandardCharsets.UTF_8));
                if (geometry == null) {
                    ModularBackpacks.LOGGER.warn("Geometry file {} holds no geometry", path);
                    continue;
                }
                // The key is the registry name the renderers ask for.
                GeometryStorage.putGeometry(entry.getKey(), geometry);
            } catch (Exception e) {
                ModularBackpacks.LOGGER.error("Could not load geometry file {}", path, e);
            }
        }
    }

    /**
     * Only the first geometry of a file ("minecraft:geometry" array) is used: each file describes
     * one model.
     */
    private static GeometryData parse(Reader reader) {
        // A file without a "minecraft:geometry" array throws here, and init logs that as an error.
        JsonArray geometries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry");
        if (geometries.size() == 0) {
            return null;
        }
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        // An empty object lets the three description lookups below fall back to their defaults.
        JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
        return parseGeometry(
                getString(description, "identifier", "geometry.unknown"),
                getInt(description, "texture_width", 16),
                getInt(description, "texture_height", 16),
                geometry);
    }

    /**
     * Bones may name a parent that comes later in the file, so all bones are read first and
     * linked afterwards. A bone whose parent is missing becomes a top bone.
     */
    private static GeometryData parseGeometry(String identifier, int textureWidth, int textureHeight, JsonObject geometry) {
        Map<String, GeometryBone> bones = new LinkedHashMap<>();
        Map<String, String> parents = new HashMap<>();
        if (geometry.has("bones")) {
            for (JsonElement element : geometry.getAsJsonArray("bones")) {
                JsonObject json = element.getAsJsonObject();
                GeometryBone bone = new GeometryBone();
                // An unnamed bone is called "bone" plus the number of bones already stored. For
                // example, it becomes "bone2" when two are stored.
                bone.setName(getString(json, "name", "bone" + bones.size()));
                bone.setPivot(getVec(json, "pivot"));
                // The file holds degrees, but GeometryBone keeps its rest rotation in radians.
                bone.setRotation(toRadians(getVec(json, "rotation")));
                if (json.has("cubes")) {
                    for (JsonElement cube : json.getAsJsonArray("cubes")) {
                        bone.getCubes().add(parseCube(cube.getAsJsonObject(), textureWidth, textureHeight));
                    }
                }
                // A later bone with the same name replaces the earlier one in the map but keeps
                // that earlier entry's position.
                bones.put(bone.getName(), bone);
                if (json.has("parent")) {
                    parents.put(bone.getName(), json.get("parent").getAsString());
                }
            }
        }

        GeometryData data = new GeometryData();
        data.setIdentifier(identifier);
        data.setTextureWidth(textureWidth);
        data.setTextureHeight(textureHeight);
        for (GeometryBone bone : bones.values()) {
            // A bone without a parent key gets null here, which finds nothing, so it becomes a top
            // bone. A bone naming itself is handled like one naming an unknown parent.
            GeometryBone parent = bones.get(parents.get(bone.getName()));
            if (parent != null && parent != bone) {
                // Children are appended in file order, which is also the order the renderers draw
                // them.
                parent.getChildren().add(bone);
            } else {
                if (parents.containsKey(bone.getName())) {
                    ModularBackpacks.LOGGER.warn("Bone '{}' of {} names unknown parent '{}'", bone.getName(), identifier, parents.get(bone.getName()));
                }
                data.getTopBones().put(bone.getName(), bone);
            }
        }
        return data;
    }

    /**
     * A cube is read with its box UV ("uv": [u, v]).
     */
    private static GeometryCube parseCube(JsonObject json, int textureWidth, int textureHeight) {
        GeometryCube cube = new GeometryCube();
        cube.setOrigin(getVec(json, "origin"));
        cube.setSize(getVec(json, "size"));
        cube.setTextureWidth(textureWidth);
        cube.setTextureHeight(textureHeight);
        cube.setBoxUv(getFloats(json, "uv"));
        // Baking at load means the first draw does not have to build the quads.
        cube.bake();
        return cube;
    }

    private static Vector3f toRadians(Vector3f degrees) {
        // mul changes the given vector and returns it. This is harmless, because getVec always
        // makes a new one. For example, 90 degrees becomes about 1.5708.
        return degrees.mul((float) (Math.PI / 180.0));
    }

    /**
     * A missing or short array gives zeros.
     */
    private static Vector3f getVec(JsonObject json, String key) {
        // Missing components become zero. For example, [4, 2] gives (4, 2, 0), and an absent key
        // gives (0, 0, 0).
        float[] values = getFloats(json, key);
        return new Vector3f(
                values.length > 0 ? values[0] : 0.0f,
                values.length > 1 ? values[1] : 0.0f,
                values.length > 2 ? values[2] : 0.0f);
    }

    private static float[] getFloats(JsonObject json, String key) {
        // A key that holds a non-array value is handled the same as an absent key.
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            return new float[0];
        }
        JsonArray array = json.getAsJsonArray(key);
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsFloat();
        }
        return values;
    }

    private static String getString(JsonObject json, String key, String fallback) {
        // A value that is present but not a string, such as an object, throws, and init catches
        // it.
        return json.has(key) ? json.get(key).getAsString() : fallback;
    }

    private static int getInt(JsonObject json, String key, int fallback) {
        // Gson also accepts a numeric string here, so "64" reads as 64.
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }
}
