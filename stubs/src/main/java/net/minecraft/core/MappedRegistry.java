// Stand-in for Minecraft's MappedRegistry: a registry kept in insertion-ordered maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location()) && byId.get(entryKey.location()).isBound()) {
            throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + entryKey.location());
        }
        Holder.Reference<T> holder = byId.computeIfAbsent(entryKey.location(), id -> new Holder.Reference<>(entryKey, null));
        holder.bindValue(value);
        byValue.put(value, holder);
        return holder;
    }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder != null && holder.isBound() ? holder.value() : null;
    }
    @Override public T get(ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }
    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }
    @Override public boolean containsKey(ResourceLocation id) { return get(id) != null; }
    @Override public Set<ResourceLocation> keySet() {
        // Returns a snapshot copy taken on each call, unlike the game's, which is an unmodifiable
        // live view of the registry's ids.
        Set<ResourceLocation> ids = new java.util.LinkedHashSet<>();
        byId.forEach((id, holder) -> { if (holder.isBound()) ids.add(id); });
        return Collections.unmodifiableSet(ids);
    }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // Also a modifiable snapshot, where the game's entrySet is an unmodifiable live view.
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        byId.values().stream().filter(Holder.Reference::isBound).forEach(h -> out.put(h.key(), h.value()));
        return out.entrySet();
    }
    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id)).filter(Holder.Reference::isBound);
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return getHolder(entryKey.location()); }
    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId.values()).stream().filter(Holder.Reference::isBound); }

    @Override public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return self.key; }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey, boolean unused) { return self.getHolder(entryKey); }
            @Override public Stream<Holder.Reference<T>> holders() { return self.holders(); }
            @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return self.getTag(tag); }
        };
    }

    @Override
    public synchronized void bindTag(TagKey<T> tag, Iterable<T> values) {
        List<Holder.Reference<T>> members = new ArrayList<>();
        for (T value : values) members.add(byValue.get(value));
        tags.computeIfAbsent(tag, HolderSet.Named::new).bind(members);
        for (Holder.Reference<T> holder : byId.values()) {
            List<TagKey<T>> own = new ArrayList<>();
            holder.tags().filter(t -> !t.equals(tag)).forEach(own::add);
            if (members.contains(holder)) own.add(tag);
            holder.bindTags(own);
        }
    }

    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public Iterator<T> iterator() { return holders().map(Holder.Reference::value).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
