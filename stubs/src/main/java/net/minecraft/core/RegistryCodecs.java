// Stand-in for Minecraft's RegistryCodecs: a holder set in data, written as "#tag" or as a list of ids.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    /**
     * A bare id outside a list fails to decode here; the game's codec reads it as a one-entry set.
     */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        Codec<HolderSet<E>> direct = RegistryFixedCodec.create(registryKey).listOf().xmap(HolderSet::direct, HolderSet::contents);
        Codec<HolderSet<E>> tag = Codec.STRING.comapFlatMap(
                id -> id.startsWith("#") ? DataResult.success(RegistryFixedCodec.resolveTag(registryKey, ResourceLocation.parse(id.substring(1))))
                        : DataResult.error(() -> "Not a tag id: " + id),
                set -> "#" + ((HolderSet.Named<E>) set).key().location());
        return Codec.either(tag, direct).xmap(either -> either.map(set -> set, set -> set),
                set -> set instanceof HolderSet.Named<E> ? Either.left(set) : Either.right(set));
    }
}
