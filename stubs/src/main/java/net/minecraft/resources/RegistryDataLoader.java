// Stand-in for Minecraft's RegistryDataLoader: the data-driven registries and the codecs of their JSON entries.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Registry;

public final class RegistryDataLoader {
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {}

    // Skeleton: the owners of data-driven element types (Enchantment, TrimPattern...) add their entry once the type has a codec.
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = List.of();

    private RegistryDataLoader() {
    }
}
