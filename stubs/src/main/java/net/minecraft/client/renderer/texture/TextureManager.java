// Stand-in for Minecraft's TextureManager: the registered textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixCounts = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = prefixCounts.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", name, n));
        register(location, texture);
        return location;
    }
    public AbstractTexture getTexture(ResourceLocation location) {
        // Unknown atlas paths get an empty atlas here; vanilla loads a SimpleTexture for any
        // unknown location.
        return byPath.computeIfAbsent(location, l -> l.getPath().startsWith("textures/atlas/") ? new TextureAtlas() : new SimpleTexture());
    }
    public void release(ResourceLocation location) { AbstractTexture t = byPath.remove(location); if (t != null) t.close(); }
    @Override public void close() { byPath.values().forEach(AbstractTexture::close); byPath.clear(); }

}
