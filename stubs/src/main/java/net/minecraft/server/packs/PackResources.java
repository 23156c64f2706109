// Stand-in for Minecraft's PackResources: the files of one pack (root files and namespaced resources).
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import org.jetbrains.annotations.Nullable;

public interface PackResources extends AutoCloseable {
    /** A file at the pack root, e.g. "pack.mcmeta"; null when absent. */
    @Nullable
    IoSupplier<InputStream> getRootResource(String... path);

    /** assets/<ns>/<path> or data/<ns>/<path>; null when absent. */
    @Nullable
    IoSupplier<InputStream> getResource(PackType type, ResourceLocation location);

    Set<String> getNamespaces(PackType type);

    PackLocationInfo location();

    @Override
    void close();
}
