// Stand-in for NeoForge's ExistingFileHelper: tells data providers whether a referenced file (model, texture...) exists.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ExistingFileHelper {
    public interface IResourceType {
        PackType getPackType();

        String getSuffix();

        String getPrefix();
    }

    public static class ResourceType implements IResourceType {
        private final PackType packType;
        private final String suffix;
        private final String prefix;

        public ResourceType(PackType type, String suffix, String prefix) {
            this.packType = type;
            this.suffix = suffix;
            this.prefix = prefix;
        }

        @Override public PackType getPackType() { return packType; }
        @Override public String getSuffix() { return suffix; }
        @Override public String getPrefix() { return prefix; }
    }

    private final List<Path> existingPacks;
    private final boolean enabled;
    private final Set<String> generated = new HashSet<>();

    /**
     * Files are looked for in the given pack folders, then on the classpath. The real helper also reads
     * the vanilla client assets; the stand-in has none, so a disabled helper (enable=false) is the usual choice.
     */
    public ExistingFileHelper(Collection<Path> existingPacks, boolean enable) {
        this.existingPacks = List.copyOf(existingPacks);
        this.enabled = enable;
    }

    /** A disabled helper says every file exists. */
    public boolean exists(ResourceLocation loc, PackType packType) {
        if (!enabled) return true;
        String key = packType.getDirectory() + "/" + loc.getNamespace() + "/" + loc.getPath();
        if (generated.contains(key)) return true;
        for (Path pack : existingPacks) if (Files.isRegularFile(pack.resolve(key))) return true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ExistingFileHelper.class.getClassLoader();
        return loader.getResource(key) != null;
    }

    public boolean exists(ResourceLocation loc, IResourceType type) { return exists(withAffixes(loc, type), type.getPackType()); }

    /** Marks a file as about to be generated, so later checks find it. */
    public void trackGenerated(ResourceLocation loc, IResourceType type) {
        ResourceLocation full = withAffixes(loc, type);
        generated.add(type.getPackType().getDirectory() + "/" + full.getNamespace() + "/" + full.getPath());
    }

    private static ResourceLocation withAffixes(ResourceLocation loc, IResourceType type) {
        String prefix = type.getPrefix().isEmpty() ? "" : type.getPrefix() + "/";
        return ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), prefix + loc.getPath() + type.getSuffix());
    }
}
