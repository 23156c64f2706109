// Stand-in for the game's data loading: the data-driven registries, the tags, the server's data, and NeoForge's data run.
package net.neoforged.fml.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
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
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.JukeboxSongs;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * The game reads a world's data-driven registries (enchantments, trims, songs, ...), every tag, the
 * recipes, loot tables and global loot modifiers from data packs. Here the vanilla registry entries
 * come from the stand-ins' bootstraps and the mod's from its JSON (its own resources and the
 * generated ones), all read from data/<ns>/... in the mod's jar or folder and decoded through the
 * registered codecs. Vanilla loot tables and recipes are the host's data, which it does not have
 * (a test may add them).
 */
public final class DataLoader {
    private static final List<ResourceKey<? extends Registry<?>>> DATA_REGISTRIES = List.of(
            Registries.ENCHANTMENT, Registries.TRIM_MATERIAL, Registries.TRIM_PATTERN, Registries.JUKEBOX_SONG,
            Registries.BANNER_PATTERN, Registries.DAMAGE_TYPE);

    private DataLoader() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    static RegistryAccess.Frozen load(URL toml) throws IOException {
        Map<ResourceKey<?>, Registry<?>> data = new LinkedHashMap<>();
        for (ResourceKey<? extends Registry<?>> key : DATA_REGISTRIES) data.put(key, new MappedRegistry<>((ResourceKey) key));
        RegistryAccess.Frozen access = new RegistryAccess.Frozen(data);

        Map<TagKey<?>, List<String>> tags = readTags(toml);
        // Vanilla's and NeoForge's data packs: the protection family is mutually exclusive; string is a string.
        tags.computeIfAbsent(net.minecraft.tags.EnchantmentTags.ARMOR_EXCLUSIVE, k -> new ArrayList<>()).addAll(List.of(
                "minecraft:protection", "minecraft:fire_protection", "minecraft:blast_protection", "minecraft:projectile_protection"));
        tags.computeIfAbsent(Tags.Items.STRINGS, k -> new ArrayList<>()).add("minecraft:string");
        // Item, block, ... tags first: the bootstraps and decoders look them up. Data-registry tags exist
        // (empty) so that the sets they capture are the ones bound below.
        tags.keySet().forEach(tag -> bindTag(access, (TagKey) tag, tags, false));

        RegistrySetBuilder builder = new RegistrySetBuilder()
                .add(Registries.ENCHANTMENT, Enchantments::bootstrap)
                .add(Registries.TRIM_MATERIAL, TrimMaterials::bootstrap)
                .add(Registries.JUKEBOX_SONG, JukeboxSongs::bootstrap);
        builder.runBootstraps(access).forEach((registryKey, holders) -> {
            Registry registry = data.get(registryKey);
            holders.forEach((key, holder) -> registry.register((ResourceKey) key, holder.value()));
        });
        for (RegistryDataLoader.RegistryData<?> registryData : RegistryDataLoader.WORLDGEN_REGISTRIES) readEntries(toml, access, registryData);
        tags.keySet().forEach(tag -> bindTag(access, (TagKey) tag, tags, true));
        return access;
    }

    /** The JSON entries of one data-driven registry, decoded through its element codec; one that does not decode fails the load. */
    private static <T> void readEntries(URL toml, RegistryAccess.Frozen access, RegistryDataLoader.RegistryData<T> registryData) throws IOException {
        Registry<T> registry = access.registryOrThrow(registryData.key());
        ResourceLocation name = registryData.key().location();
        String dir = name.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) ? name.getPath() : name.getNamespace() + "/" + name.getPath();
        readJson(toml, dir).forEach((id, json) -> registry.register(ResourceKey.create(registryData.key(), id), RegistryFixedCodec.withRegistries(access,
                () -> registryData.elementCodec().parse(JsonOps.INSTANCE, json).getOrThrow(e -> new IllegalStateException(dir + " " + id + ": " + e)))));
    }

    /**
     * What a world start or /reload does with the server's data: the recipes whose NeoForge
     * conditions hold, the loot tables, and the global loot modifiers the neoforge list names, read
     * again from the mod's jar or folder. An entry that does not decode is logged and skipped.
     * AddReloadListenerEvent is posted first; the listeners mods add reload on this thread once the
     * recipes and loot tables are in, over the mod's jar or folder as the one data pack.
     */
    public static void loadServerData(MinecraftServer server) throws IOException {
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        URL toml = DataLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        readJson(toml, "recipe").forEach((id, json) -> decode("recipe", id, () -> {
            JsonElement conditions = json.getAsJsonObject().get("neoforge:conditions");
            if (conditions != null && !ICondition.LIST_CODEC.parse(JsonOps.INSTANCE, conditions).getOrThrow(IllegalArgumentException::new)
                    .stream().allMatch(condition -> condition.test(ICondition.IContext.EMPTY))) return;
            Recipe<?> recipe = RegistryFixedCodec.withRegistries(server.registryAccess(),
                    () -> Recipe.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new));
            recipes.add(new RecipeHolder<>(id, recipe));
        }));
        server.getRecipeManager().replaceRecipes(recipes);

        readJson(toml, "loot_table").forEach((id, json) -> decode("loot table", id, () -> server.reloadableRegistries().putLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new))));
        Launcher.withModRoot(toml, root -> {
            MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of(new PathPackResources(
                    new PackLocationInfo("mod_data", Component.literal("Mod data"), PackSource.DEFAULT, Optional.empty()), root)));
            for (PreparableReloadListener listener : reload.getListeners()) {
                listener.reload(CompletableFuture::completedFuture, resources, Runnable::run, Runnable::run).join();
            }
        });

        LootModifierManager.clear();
        Map<ResourceLocation, JsonElement> modifiers = readJson(toml, "loot_modifiers");
        JsonElement list = modifiers.get(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"));
        if (list == null) return;
        for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
            ResourceLocation id = ResourceLocation.parse(entry.getAsString());
            decode("loot modifier", id, () -> LootModifierManager.load(id, modifiers.get(id)).getOrThrow(IllegalArgumentException::new));
        }
    }

    private static void decode(String kind, ResourceLocation id, Runnable load) {
        try {
            load.run();
        } catch (RuntimeException e) {
            System.err.println("[data] skipped " + kind + " " + id + ": " + e.getMessage());
        }
    }

    /**
     * NeoForge's data run: GatherDataEvent (client and server) with a generator that writes into the
     * folder, then every provider the mod added runs. Returns the files written (those whose bytes changed).
     */
    public static List<Path> runData(Launcher game, Path folder) throws IOException {
        DataGenerator generator = new DataGenerator(folder);
        ExistingFileHelper files = new ExistingFileHelper(List.of(), false);
        game.modBus.post(new GatherDataEvent(generator, files, CompletableFuture.completedFuture(game.server.registryAccess()), true, true));
        generator.run();
        return generator.getWrittenFiles();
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

    /** Every tag file, data/<ns>/tags/<registry dir>/<path>.json, as tag key → its entries. */
    private static Map<TagKey<?>, List<String>> readTags(URL toml) throws IOException {
        Map<TagKey<?>, List<String>> out = new HashMap<>();
        readJson(toml, "tags").forEach((id, json) -> {
            int slash = id.getPath().indexOf('/');
            TagKey<?> tag = TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(id.getPath().substring(0, slash))),
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(slash + 1)));
            List<String> entries = out.computeIfAbsent(tag, k -> new ArrayList<>());
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
            }
        });
        return out;
    }

    /** Every file data/<ns>/<dir>/<path>.json in the mod's jar or folder, by <ns>:<path>, in path order. */
    private static Map<ResourceLocation, JsonElement> readJson(URL toml, String dir) throws IOException {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        Launcher.withModRoot(toml, root -> {
            Path dataDir = root.resolve("data");
            if (!Files.isDirectory(dataDir)) return;
            try (Stream<Path> files = Files.walk(dataDir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                    String path = dataDir.relativize(file).toString().replace('\\', '/');
                    String namespace = path.substring(0, path.indexOf('/'));
                    path = path.substring(namespace.length() + 1);
                    if (!path.startsWith(dir + "/")) continue;
                    try (Reader reader = Files.newBufferedReader(file)) {
                        out.put(ResourceLocation.fromNamespaceAndPath(namespace, path.substring(dir.length() + 1, path.length() - ".json".length())),
                                JsonParser.parseReader(reader));
                    }
                }
            }
        });
        return out;
    }
}
