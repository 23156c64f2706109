/*
 * Level saved data holding one inventory per link id, so every pouch linked to the same id reaches
 * the same items. get fetches or creates the instance in the given level's data storage under a
 * fixed name. getInventory creates an inventory on first use and fits it to the configured slot
 * count. load and save convert the map to and from a list of Id/Inventory compounds. Each handler
 * marks the store dirty on any content change, so edits made through a handler are saved without
 * further calls.
 */
package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

public class EchoPouchSavedData extends SavedData {
    private static final String NAME = "modular_backpacks_echo_pouch_links";
    /**
     * A HashMap, so save writes entries in no fixed order.
     */
    private final Map<String, ItemStackHandler> inventories = new HashMap<>();

    public static EchoPouchSavedData get(ServerLevel level) {
        // The factory pairs the constructor, used when nothing is stored yet, with load, used when
        // the named data exists on disk.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(EchoPouchSavedData::new, EchoPouchSavedData::load),
                NAME
        );
    }

    private static int getConfiguredSlots() {
        return ModConfig.COMMON.echoPouchSlots.get();
    }

    /**
     * owner is passed explicitly because load builds handlers for a fresh instance from a static
     * context.
     */
    private static ItemStackHandler createInventory(EchoPouchSavedData owner, int slots) {
        return new ItemStackHandler(slots) {
            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                return !(stack.getItem() instanceof BackpackItem);
            }

            @Override
            protected void onContentsChanged(int slot) {
                owner.setDirty();
            }
        };
    }

    public ItemStackHandler getInventory(String linkId) {
        // An unknown id gets a new empty handler, which stays unsaved until its contents change or
        // a later resize marks it dirty.
        ItemStackHandler handler = inventories.computeIfAbsent(linkId, id -> createInventory(this, getConfiguredSlots()));
        int expected = getConfiguredSlots();
        // Same trimming as the per-player data: leading slots up to the smaller size are copied
        // and the rest dropped, and the resized handler replaces the old one in the map.
        if (handler.getSlots() != expected) {
            ItemStackHandler resized = createInventory(this, expected);
            int copySlots = Math.min(handler.getSlots(), resized.getSlots());
            for (int i = 0; i < copySlots; i++) {
                resized.setStackInSlot(i, handler.getStackInSlot(i).copy());
            }
            inventories.put(linkId, resized);
            setDirty();
            return resized;
        }
        return handler;
    }

    public static EchoPouchSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EchoPouchSavedData data = new EchoPouchSavedData();
        ListTag list = tag.getList("Inventories", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String id = entry.getString("Id");
            // getString yields an empty string for a missing key, so entries without an id are
            // skipped.
            if (id.isEmpty()) {
                continue;
            }
            // Built at the current config size; a size stored in the tag may override it on
            // deserialize, and getInventory corrects it on next access.
            ItemStackHandler handler = createInventory(data, getConfiguredSlots());
            if (entry.contains("Inventory", Tag.TAG_COMPOUND)) {
                handler.deserializeNBT(registries, entry.getCompound("Inventory"));
            }
            data.inventories.put(id, handler);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Each link id becomes one compound holding the id and its serialized handler.
        for (Map.Entry<String, ItemStackHandler> entry : inventories.entrySet()) {
            CompoundTag invTag = new CompoundTag();
            invTag.putString("Id", entry.getKey());
            invTag.put("Inventory", entry.getValue().serializeNBT(registries));
            list.add(invTag);
        }
        tag.put("Inventories", list);
        return tag;
    }
}
