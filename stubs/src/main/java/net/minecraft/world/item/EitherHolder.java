// Stand-in for Minecraft's EitherHolder: a registry entry given either as a holder or only by key (resolved later).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record EitherHolder<T>(Optional<Holder<T>> holder, ResourceKey<T> key) {
    public EitherHolder(ResourceKey<T> key) { this(Optional.empty(), key); }

    /** The holder itself, else the entry of that key in the given registries. */
    public Optional<Holder<T>> unwrap(HolderLookup.Provider registries) {
        if (holder.isPresent()) return holder;
        if (key == null || registries == null) return Optional.empty();
        ResourceKey<Registry<T>> registryKey = ResourceKey.createRegistryKey(key.registry());
        return registries.<T>lookup(registryKey).flatMap(lookup -> lookup.get(key)).map(h -> (Holder<T>) h);
    }

    /** Written as the entry's id; read back as a key only. */
    public static <T> Codec<EitherHolder<T>> codec(ResourceKey<Registry<T>> registryKey) {
        return ResourceLocation.CODEC.xmap(id -> new EitherHolder<>(ResourceKey.create(registryKey, id)), e -> e.key().location());
    }

    public static <T> StreamCodec<RegistryFriendlyByteBuf, EitherHolder<T>> streamCodec(ResourceKey<Registry<T>> registryKey) {
        return StreamCodec.of((buf, e) -> buf.writeResourceLocation(e.key().location()),
                buf -> new EitherHolder<>(ResourceKey.create(registryKey, buf.readResourceLocation())));
    }
}
