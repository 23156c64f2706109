// Stand-in for the game's data loading: the data-driven registries and the tags, for the stand-in host.
package net.neoforged.fml.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.JukeboxSongs;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * The game reads a world's data-driven registries (enchantments, trims, songs, ...) and every tag
 * from data packs. Here the vanilla entries come from the stand-ins' bootstraps, and the mod's own
 * from the built-in entries its data generator writes (its GatherDataEvent is posted and the
 * bootstraps of its DatapackBuiltinEntriesProvider run, which is what loading the generated JSON
 * gives). Tags are read from data/<ns>/tags/<registry>/... in the mod's jar or folder.
 */
final class DataLoader {
    private static final List<ResourceKey<? extends Registry<?>>> DATA_REGISTRIES = List.of(
            Registries.ENCHANTMENT, Registries.TRIM_MATERIAL, Registries.TRIM_PATTERN, Registries.JUKEBOX_SONG,
            Registries.BANNER_PATTERN, Registries.DAMAGE_TYPE);

    private DataLoader() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    static RegistryAccess.Frozen load(Launcher game, URL toml) throws IOException {
        Map<ResourceKey<?>, Registry<?>> data = new LinkedHashMap<>();
        for (ResourceKey<? extends Registry<?>> key : DATA_REGISTRIES) data.put(key, new MappedRegistry<>((ResourceKey) key));
        RegistryAccess.Frozen access = new RegistryAccess.Frozen(data);

        Map<TagKey<?>, List<String>> tags = readTags(toml);
        // Vanilla's data pack: the protection family is mutually exclusive.
        tags.computeIfAbsent(net.minecraft.tags.EnchantmentTags.ARMOR_EXCLUSIVE, k -> new ArrayList<>()).addAll(List.of(
                "minecraft:protection", "minecraft:fire_protection", "minecraft:blast_protection", "minecraft:projectile_protection"));
        // Item, block, ... tags first: the bootstraps look them up. Data-registry tags exist (empty) so
        // that the sets the bootstraps capture are the ones bound below.
        tags.keySet().forEach(tag -> bindTag(access, (TagKey) tag, tags, false));

        RegistrySetBuilder builder = new RegistrySetBuilder()
                .add(Registries.ENCHANTMENT, Enchantments::bootstrap)
                .add(Registries.TRIM_MATERIAL, TrimMaterials::bootstrap)
                .add(Registries.JUKEBOX_SONG, JukeboxSongs::bootstrap);
        List<RegistrySetBuilder> builders = new ArrayList<>(List.of(builder));
        builders.addAll(modEntries(game, access));
        for (RegistrySetBuilder b : builders) {
            b.runBootstraps(access).forEach((registryKey, holders) -> {
                Registry registry = data.get(registryKey);
                if (registry == null) return;
                holders.forEach((key, holder) -> registry.register((ResourceKey) key, holder.value()));
            });
        }
        tags.keySet().forEach(tag -> bindTag(access, (TagKey) tag, tags, true));
        return access;
    }

    /** The mod's generated registry entries: the builders of the DatapackBuiltinEntriesProviders it adds. */
    private static List<RegistrySetBuilder> modEntries(Launcher game, HolderLookup.Provider lookup) {
        DataGenerator generator = new DataGenerator(Path.of("build", "generated"));
        ExistingFileHelper files = new ExistingFileHelper(List.of(), Set.of(), false, null, null);
        game.modBus.post(new GatherDataEvent(game.container, generator, files, CompletableFuture.completedFuture(lookup), false, true));
        List<RegistrySetBuilder> out = new ArrayList<>();
        for (DataProvider provider : generator.getProvidersView().values()) {
            if (provider instanceof DatapackBuiltinEntriesProvider entries) out.add(entries.getDatapackEntriesBuilder());
        }
        return out;
    }

    private static <T> void bindTag(RegistryAccess access, TagKey<T> tag, Map<TagKey<?>, List<String>> tags, boolean dataRegistries) {
        Registry<T> registry = access.<T>registry(tag.registry()).orElse(null);
        if (registry == null) return;
        boolean isData = DATA_REGISTRIES.contains(tag.registry());
        if (isData && !dataRegistries) {
            registry.bindTag(tag, List.of());
            return;
        }
        if (isData != dataRegistries) return;
        Set<T> values = new LinkedHashSet<>();
        collect(registry, tag, tags, values, new java.util.HashSet<>());
        registry.bindTag(tag, values);
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(Registry<T> registry, TagKey<T> tag, Map<TagKey<?>, List<String>> tags, Set<T> out, Set<TagKey<?>> seen) {
        if (!seen.add(tag)) return;
        for (String entry : tags.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                collect(registry, TagKey.create(tag.registry(), ResourceLocation.parse(entry.substring(1))), tags, out, seen);
            } else {
                T value = registry.get(ResourceLocation.parse(entry));
                if (value != null) out.add(value);
            }
        }
    }

    /** Every tag file under data/<ns>/tags/<registry dir>/ next to the mods.toml, as tag key → its entries. */
    private static Map<TagKey<?>, List<String>> readTags(URL toml) throws IOException {
        Map<TagKey<?>, List<String>> out = new HashMap<>();
        Launcher.withModRoot(toml, root -> {
            Path dataDir = root.resolve("data");
            if (!Files.isDirectory(dataDir)) return;
            try (Stream<Path> files = Files.walk(dataDir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                    List<String> parts = List.of(dataDir.relativize(file).toString().replace('\\', '/').split("/"));
                    if (parts.size() < 4 || !parts.get(1).equals("tags")) continue;
                    String namespace = parts.get(0);
                    String registryDir = parts.get(2);
                    String path = String.join("/", parts.subList(3, parts.size()));
                    path = path.substring(0, path.length() - ".json".length());
                    TagKey<?> tag = TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(registryDir)),
                            ResourceLocation.fromNamespaceAndPath(namespace, path));
                    try (Reader reader = Files.newBufferedReader(file)) {
                        JsonArray values = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values");
                        List<String> entries = out.computeIfAbsent(tag, k -> new ArrayList<>());
                        for (JsonElement value : values) {
                            entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        }
                    }
                }
            }
        });
        return out;
    }
}
