// Stand-in for Minecraft's DimensionDataStorage: a world's SavedData by name; saving keeps their tags in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> savedTags;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this(new HashMap<>(), registries);
    }

    /** Starts from tags written by an earlier save (what reading the data folder does). */
    public DimensionDataStorage(Map<String, CompoundTag> savedTags, HolderLookup.Provider registries) {
        this.savedTags = new HashMap<>(savedTags);
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && savedTags.containsKey(name)) {
            cached = factory.deserializer().apply(savedTags.get(name).copy(), registries);
            cache.put(name, cached);
        }
        return (T) cached;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }
}
