// Stand-in for NeoForge's DatapackBuiltinEntriesProvider: writes data-driven registry entries (from bootstrap methods) as JSON.
package net.neoforged.neoforge.common.data;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder datapackEntriesBuilder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder datapackEntriesBuilder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.datapackEntriesBuilder = datapackEntriesBuilder;
        this.modIds = Set.copyOf(modIds);
    }

    /**
     * Runs the bootstraps and writes each entry whose namespace is one of the mod ids to
     * data/<ns>/<registry dir>/<path>.json, encoded with the registry's element codec from
     * RegistryDataLoader; a registry with entries to write but no known codec fails the run.
     */
    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(base -> {
            Map<ResourceKey<? extends Registry<?>>, Map<ResourceKey<?>, Holder.Reference<?>>> built = datapackEntriesBuilder.runBootstraps(base);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            built.forEach((registryKey, entries) -> writes.addAll(writeRegistry(cache, registryKey, entries)));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<CompletableFuture<?>> writeRegistry(CachedOutput cache, ResourceKey<? extends Registry<?>> registryKey, Map<ResourceKey<?>, Holder.Reference<?>> entries) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        PackOutput.PathProvider paths = output.createRegistryElementsPathProvider(registryKey);
        Codec codec = null;
        for (Map.Entry<ResourceKey<?>, Holder.Reference<?>> entry : entries.entrySet()) {
            if (!modIds.contains(entry.getKey().location().getNamespace())) continue;
            if (codec == null) {
                codec = RegistryDataLoader.WORLDGEN_REGISTRIES.stream().filter(d -> d.key().equals(registryKey)).findFirst()
                        .map(RegistryDataLoader.RegistryData::elementCodec)
                        .orElseThrow(() -> new IllegalStateException("No element codec known for registry " + registryKey.location()));
            }
            writes.add(DataProvider.saveStable(cache, codec, entry.getValue().value(), paths.json(entry.getKey().location())));
        }
        return writes;
    }

    @Override public String getName() { return "Registries"; }
}
