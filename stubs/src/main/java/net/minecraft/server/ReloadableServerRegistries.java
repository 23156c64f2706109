// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries reloaded with /reload (loot tables).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** The loaded loot tables, by key; a key with no table gives the empty table. */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key, LootTable.EMPTY); }

        /** What loading data/<ns>/loot_table/<path>.json does. */
        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            if (table.getLootTableId() == null) table.setLootTableId(key.location());
            lootTables.put(key, table);
        }
    }
}
