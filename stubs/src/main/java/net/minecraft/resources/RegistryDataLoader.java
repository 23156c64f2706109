// Stand-in for Minecraft's RegistryDataLoader: the data-driven registries and the codecs of their JSON entries.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.enchantment.Enchantment;

public final class RegistryDataLoader {
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {}

    /** The data-driven registries whose entries the mod's data holds (the game's list is longer). */
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = List.of(
            new RegistryData<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC),
            new RegistryData<>(Registries.TRIM_PATTERN, TrimPattern.DIRECT_CODEC));

    private RegistryDataLoader() {
    }
}
