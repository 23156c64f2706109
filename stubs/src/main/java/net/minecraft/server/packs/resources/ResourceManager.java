// Stand-in for Minecraft's ResourceManager: the resources of all active packs, later packs overriding earlier ones.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    /** Every pack's copy of the resource, lowest priority first. */
    List<Resource> getResourceStack(ResourceLocation location);

    Stream<PackResources> listPacks();

    enum Empty implements ResourceManager {
        INSTANCE;

        @Override public Set<String> getNamespaces() { return Set.of(); }
        @Override public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }
        @Override public List<Resource> getResourceStack(ResourceLocation location) { return List.of(); }
        @Override public Stream<PackResources> listPacks() { return Stream.empty(); }
    }
}
