// Stand-in for Minecraft's MultiPackResourceManager: a ResourceManager over a list of packs (the last one wins).
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * Asks packs from last to first, so later packs win; unlike the game's, applies no pack.mcmeta
 * filters.
 */
public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            IoSupplier<InputStream> stream = packs.get(i).getResource(type, location);
            if (stream != null) return Optional.of(new Resource(stream));
        }
        return Optional.empty();
    }

    @Override public void close() { packs.forEach(PackResources::close); }
}
