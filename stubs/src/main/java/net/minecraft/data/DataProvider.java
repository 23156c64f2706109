// Stand-in for Minecraft's DataProvider: one generator of data/asset files, run by the DataGenerator.
package net.minecraft.data;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

/**
 * Writes at once on the calling thread with JSON keys in insertion order, where Minecraft writes
 * on a background executor with keys sorted.
 */
public interface DataProvider {
    Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes the JSON pretty-printed with its SHA-1; the returned future fails if writing fails. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        try {
            byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            HashCode hash = Hashing.sha1().hashBytes(bytes);
            output.writeIfNeeded(path, bytes, hash);
            return CompletableFuture.completedFuture(null);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    static <T> CompletableFuture<?> saveStable(CachedOutput output, Codec<T> codec, T value, Path path) {
        try {
            return saveStable(output, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow(), path);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
