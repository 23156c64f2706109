// Stand-in for Minecraft's RegistryAccess: every registry of a world, built-in or loaded from data.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** Knows only the built-in registries (what a stack built without a world sees). */
    Frozen EMPTY = new Frozen(Map.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    /** Every registry in the given registry of registries (the built-in ones, for BuiltInRegistries.REGISTRY). */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        java.util.Map<ResourceKey<?>, Registry<?>> map = new HashMap<>();
        for (Registry<?> registry : registries) map.put(registry.key(), registry);
        return new Frozen(map);
    }

    /** Holds the data-driven registries of one world; built-in ones come from BuiltInRegistries. */
    final class Frozen implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public Frozen(Map<? extends ResourceKey<?>, ? extends Registry<?>> registries) {
            this.registries = new HashMap<>(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> own = registries.get(key);
            if (own != null) return Optional.of((Registry<E>) own);
            return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.get(key.location()));
        }
    }
}
