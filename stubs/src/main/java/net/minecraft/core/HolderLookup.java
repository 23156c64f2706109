// Stand-in for Minecraft's HolderLookup: read access to registries for codecs and data.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();

        Optional<Holder.Reference<T>> get(ResourceKey<T> key, boolean unused);

        Stream<Holder.Reference<T>> holders();

        @Override default Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key, true); }

        @Override default Stream<Holder.Reference<T>> listElements() { return holders(); }
    }

    interface Provider {
        /** A provider over exactly these lookups (an empty stream gives one that knows no registry). */
        @SuppressWarnings("unchecked")
        static Provider create(Stream<HolderLookup.RegistryLookup<?>> lookups) {
            java.util.Map<ResourceKey<?>, HolderLookup.RegistryLookup<?>> byKey = new java.util.HashMap<>();
            // Two lookups with the same key leave the later one in this stub. Minecraft collects
            // them into an unmodifiable map, which throws on a duplicate key.
            lookups.forEach(l -> byKey.put(l.key(), l));
            return new Provider() {
                @Override
                public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                    return Optional.ofNullable((HolderLookup.RegistryLookup<T>) byKey.get(registryKey));
                }
            };
        }

        <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }
    }
}
