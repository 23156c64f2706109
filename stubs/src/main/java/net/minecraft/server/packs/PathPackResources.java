// Stand-in for Minecraft's PathPackResources: a pack read from a folder (or any java.nio Path, e.g. inside a zip).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a pack's files directly under a root Path. Unlike Minecraft, which skips and warns about
 * folder names that are not valid namespaces, getNamespaces in this stub returns the name of every
 * subfolder of assets or data.
 */
public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override public PackLocationInfo location() { return location; }

    @Nullable
    @Override
    public IoSupplier<InputStream> getRootResource(String... path) { return supplier(root.resolve(String.join("/", path))); }

    @Nullable
    @Override
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
        return supplier(root.resolve(type.getDirectory()).resolve(location.getNamespace()).resolve(location.getPath()));
    }

    @Nullable
    private static IoSupplier<InputStream> supplier(Path file) { return Files.isRegularFile(file) ? IoSupplier.create(file) : null; }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> out = new HashSet<>();
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> children = Files.list(dir)) {
            children.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString().replace("/", "")));
        } catch (IOException ignored) {
            // An unreadable folder offers no namespaces.
        }
        return out;
    }

    @Override
    public void close() {
    }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path content;

        public PathResourcesSupplier(Path content) { this.content = content; }

        @Override public PackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, content); }
    }
}
