package it.callefen.modular_backpacks.client.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.epicora.geometry.components.GeometryBone;
import it.callefen.modular_backpacks.epicora.geometry.data.GeometryData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Plays the rotation channels of Bedrock ".animation.json" clips onto a GeometryData by setting
 * each bone's animation-rotation override. Only rotation is played because the bones carry only
 * a rotation override; position and scale channels are ignored.
 */
public final class BedrockAnimationPlayer {
    /**
     * Clips per file, read once from the class path (assets/<namespace>/<path>). A missing or
     * broken file is cached as empty so it is not read again every frame.
     */
    private static final Map<ResourceLocation, Map<String, Clip>> FILES = new ConcurrentHashMap<>();

    /**
     * Missing clips already logged, so a missing name warns once and not every frame.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private BedrockAnimationPlayer() {
    }

    /**
     * The geometry is shared by every draw of the model, so every bone is written on each call:
     * bones the clip animates get rest rotation + sampled rotation, the others get null (rest
     * pose). A missing file or clip leaves the whole model at rest.
     */
    public static void apply(GeometryData model, ResourceLocation animationFile, String animationName, float timeSeconds) {
        if (model == null) {
            return;
        }
        Clip clip = null;
        if (animationFile != null && animationName != null) {
            clip = FILES.computeIfAbsent(animationFile, BedrockAnimationPlayer::load).get(animationName);
            if (clip == null && REPORTED.add(animationFile + "#" + animationName)) {
                ModularBackpacks.LOGGER.warn("Animation '{}' not found in {}", animationName, animationFile);
            }
        }
        float time = clip == null ? 0.0f : clip.localTime(timeSeconds);
        for (GeometryBone bone : model.getTopBones().values()) {
            applyToBone(bone, clip, time);
        }
    }

    private static void applyToBone(GeometryBone bone, Clip clip, float time) {
        Channel channel = clip == null ? null : clip.rotations().get(bone.getName());
        if (channel == null) {
            bone.setAnimationRotationOverride(null);
        } else {
            // Bedrock adds the animated rotation to the rest rotation; the override replaces the
            // rest rotation in the renderers, so both go in, in the renderers' own axis order.
            Vector3f degrees = channel.sample(time);
            Vector3f rest = bone.getRotation();
            float x = rest.x() + (float) Math.toRadians(degrees.x());
            float y = rest.y() + (float) Math.toRadians(degrees.y());
            float z = rest.z() + (float) Math.toRadians(degrees.z());
            bone.setAnimationRotationOverride(new Quaternionf().rotateZYX(z, -y, x));
        }
        for (GeometryBone child : bone.getChildren()) {
            applyToBone(child, clip, time);
        }
    }

    private static Map<String, Clip> load(ResourceLocation file) {
        String path = "assets/" + file.getNamespace() + "/" + file.getPath();
        try (InputStream stream = BedrockAnimationPlayer.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                ModularBackpacks.LOGGER.warn("Animation file {} not found", path);
                return Map.of();
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Clip> clips = new HashMap<>();
            if (root.has("animations")) {
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
                    clips.put(entry.getKey(), parseClip(entry.getValue().getAsJsonObject()));
                }
            }
            return clips;
        } catch (Exception e) {
            ModularBackpacks.LOGGER.error("Could not load animation file {}", path, e);
            return Map.of();
        }
    }

    private static Clip parseClip(JsonObject json) {
        boolean loop = json.has("loop") && json.get("loop").getAsBoolean();
        Map<String, Channel> rotations = new HashMap<>();
        if (json.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
                JsonElement rotation = bone.getValue().getAsJsonObject().get("rotation");
                if (rotation != null) {
                    rotations.put(bone.getKey(), parseChannel(rotation.getAsJsonObject()));
                }
            }
        }
        return new Clip(loop, json.get("animation_length").getAsFloat(), rotations);
    }

    /**
     * A channel is an object of "time" -> [x, y, z].
     */
    private static Channel parseChannel(JsonObject json) {
        List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(json.entrySet());
        keys.sort((a, b) -> Float.compare(Float.parseFloat(a.getKey()), Float.parseFloat(b.getKey())));
        float[] times = new float[keys.size()];
        Vector3f[] values = new Vector3f[keys.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = Float.parseFloat(keys.get(i).getKey());
            JsonArray value = keys.get(i).getValue().getAsJsonArray();
            values[i] = new Vector3f(value.get(0).getAsFloat(), value.get(1).getAsFloat(), value.get(2).getAsFloat());
        }
        return new Channel(times, values);
    }

    private record Clip(boolean loop, float length, Map<String, Channel> rotations) {
        /**
         * Looping clips wrap around their length; the others hold their last frame.
         */
        float localTime(float time) {
            if (loop && length > 0.0f) {
                float wrapped = time % length;
                return wrapped < 0.0f ? wrapped + length : wrapped;
            }
            return Math.max(0.0f, Math.min(time, length));
        }
    }

    /**
     * Keyframes sorted by time, in degrees. Between two keys the value goes linearly from one to
     * the other; before the first and after the last key it holds.
     */
    private record Channel(float[] times, Vector3f[] values) {
        Vector3f sample(float time) {
            int last = times.length - 1;
            if (time <= times[0]) {
                return new Vector3f(values[0]);
            }
            if (time >= times[last]) {
                return new Vector3f(values[last]);
            }
            int key = 0;
            while (key + 1 < last && times[key + 1] <= time) {
                key++;
            }
            float span = times[key + 1] - times[key];
            float alpha = span <= 0.0f ? 1.0f : (time - times[key]) / span;
            return new Vector3f(values[key]).lerp(values[key + 1], alpha);
        }
    }
}
