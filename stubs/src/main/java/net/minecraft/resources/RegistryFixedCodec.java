// Stand-in for Minecraft's RegistryFixedCodec: a holder of a (possibly data-driven) registry, written as its id.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    // The game reads the lookup from RegistryOps; here the caller that has one (ItemStack.parse, a
    // RegistryFriendlyByteBuf) lends it for the duration of the decode.
    private static final ThreadLocal<HolderLookup.Provider> CONTEXT = new ThreadLocal<>();
    private static final Map<ResourceKey<?>, Holder.Reference<?>> DETACHED = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    /** Runs the action with the given registries visible to every holder decode on this thread. */
    public static <R> R withRegistries(HolderLookup.Provider registries, Supplier<R> action) {
        HolderLookup.Provider previous = CONTEXT.get();
        CONTEXT.set(registries);
        try {
            return action.get();
        } finally {
            if (previous == null) CONTEXT.remove(); else CONTEXT.set(previous);
        }
    }

    /**
     * The holder for an id: from the given registries, else the lent ones, else a built-in registry
     * of that key; failing all, a detached holder that knows only its key (so is(key) still works).
     */
    @SuppressWarnings("unchecked")
    public static <E> Holder<E> resolve(ResourceKey<? extends Registry<E>> registryKey, ResourceLocation id, HolderLookup.Provider registries) {
        ResourceKey<E> key = ResourceKey.create(registryKey, id);
        for (HolderLookup.Provider provider : new HolderLookup.Provider[]{registries, CONTEXT.get()}) {
            if (provider == null) continue;
            Optional<Holder.Reference<E>> found = provider.<E>lookup(registryKey).flatMap(lookup -> lookup.get(key));
            if (found.isPresent()) return found.get();
        }
        Registry<E> builtIn = (Registry<E>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (builtIn != null) {
            Optional<Holder.Reference<E>> found = builtIn.getHolder(key);
            if (found.isPresent()) return found.get();
        }
        return (Holder<E>) DETACHED.computeIfAbsent(key, k -> new Holder.Reference<>(key, null));
    }

    /** The named set of a tag, the same way: the lent registries, else a built-in registry; failing both, an unbound one. */
    public static <E> HolderSet.Named<E> resolveTag(ResourceKey<? extends Registry<E>> registryKey, ResourceLocation id) {
        TagKey<E> tag = TagKey.create(registryKey, id);
        HolderLookup.Provider registries = CONTEXT.get() != null ? CONTEXT.get() : RegistryAccess.EMPTY;
        return registries.<E>lookup(registryKey).flatMap(lookup -> lookup.get(tag)).orElseGet(() -> new HolderSet.Named<>(tag));
    }

    @Override
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        Optional<ResourceKey<E>> key = input.unwrapKey();
        if (key.isEmpty()) return DataResult.error(() -> "Unregistered holder in " + registryKey.location() + ": " + input);
        return ResourceLocation.CODEC.encode(key.get().location(), ops, prefix);
    }

    @Override
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ResourceLocation.CODEC.decode(ops, input).map(pair -> pair.mapFirst(id -> resolve(registryKey, id, null)));
    }

    @Override public String toString() { return "RegistryFixedCodec[" + registryKey.location() + "]"; }
}
