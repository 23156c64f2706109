// Stand-in for Minecraft's RegistrySetBuilder: data-driven registry entries, given as one bootstrap method per registry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class RegistrySetBuilder {
    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {}

    private final List<Entry<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    /**
     * Runs every bootstrap in order and returns the registered holders per registry (registration order kept).
     * Lookups see the entries of this builder, then the base registries; an entry of this builder asked
     * for before it is registered is bound when it is, and one never registered fails the build. Tags missing
     * from the base read as empty named sets, as tags are only bound when data loads.
     */
    public Map<ResourceKey<? extends Registry<?>>, Map<ResourceKey<?>, Holder.Reference<?>>> runBootstraps(HolderLookup.Provider base) {
        Map<ResourceKey<? extends Registry<?>>, Map<ResourceKey<?>, Holder.Reference<?>>> built = new LinkedHashMap<>();
        for (Entry<?> entry : entries) built.put(entry.key(), new LinkedHashMap<>());
        for (Entry<?> entry : entries) runOne(entry, built, base);
        built.forEach((registry, holders) -> holders.forEach((key, holder) -> {
            if (!holder.isBound()) throw new IllegalStateException("Unbound values in registry " + registry.location() + ": " + key.location());
        }));
        return built;
    }

    private <T> void runOne(Entry<T> entry, Map<ResourceKey<? extends Registry<?>>, Map<ResourceKey<?>, Holder.Reference<?>>> built, HolderLookup.Provider base) {
        entry.bootstrap().run(new BootstrapContext<T>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                Holder.Reference<T> holder = holderFor(built.get(entry.key()), key);
                if (holder.isBound()) throw new IllegalStateException("Duplicate registration for " + key);
                holder.bindValue(value);
                return holder;
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                Map<ResourceKey<?>, Holder.Reference<?>> own = built.get(registryKey);
                Optional<HolderLookup.RegistryLookup<S>> baseLookup = base.lookup(registryKey);
                return new HolderGetter<S>() {
                    @Override
                    public Optional<Holder.Reference<S>> get(ResourceKey<S> key) {
                        if (own != null && own.containsKey(key)) return Optional.of(holderFor(own, key));
                        Optional<Holder.Reference<S>> fromBase = baseLookup.flatMap(l -> l.get(key));
                        if (fromBase.isPresent() || own == null) return fromBase;
                        return Optional.of(holderFor(own, key));
                    }

                    @Override
                    public Optional<HolderSet.Named<S>> get(TagKey<S> tag) {
                        Optional<HolderSet.Named<S>> found = baseLookup.flatMap(l -> l.get(tag));
                        return found.isPresent() ? found : Optional.of(new HolderSet.Named<>(tag));
                    }
                };
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Holder.Reference<T> holderFor(Map<ResourceKey<?>, Holder.Reference<?>> holders, ResourceKey<T> key) {
        return (Holder.Reference<T>) holders.computeIfAbsent(key, k -> new Holder.Reference<>(key, null));
    }
}
