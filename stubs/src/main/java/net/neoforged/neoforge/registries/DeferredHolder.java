// Stand-in for NeoForge's DeferredHolder: a registry entry known by id now, bound when its registry fills.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private T resolve() {
        if (value == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) value = (T) registry.get(key);
        }
        return value;
    }

    @Override
    public T get() {
        T bound = resolve();
        if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return bound;
    }

    @Override public R value() { return get(); }
    @Override public boolean isBound() { return resolve() != null; }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }

    @Override
    @SuppressWarnings("unchecked")
    public boolean is(TagKey<R> tag) {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        return registry != null && registry.getHolder(key).map(h -> h.is(tag)).orElse(false);
    }

    /**
     * Only another DeferredHolder with the same key object is equal here, while NeoForge's
     * DeferredHolder also equals any reference Holder whose key is that same key.
     */
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> other && other.key == key; }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
