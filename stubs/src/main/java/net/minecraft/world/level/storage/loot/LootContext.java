// Stand-in for Minecraft's LootContext: one loot roll in progress (its world, random source and table id).
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    /** NeoForge's id for a roll whose table is not known. */
    public static final ResourceLocation UNKNOWN_LOOT_TABLE = ResourceLocation.fromNamespaceAndPath("neoforge", "unknown_loot_table");

    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    LootContext(LootParams params, RandomSource random, ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() { return params.getLevel(); }

    public RandomSource getRandom() { return random; }

    public void setQueriedLootTableId(ResourceLocation id) {
        if (queriedLootTableId == null && id != null) queriedLootTableId = id;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId == null ? UNKNOWN_LOOT_TABLE : queriedLootTableId;
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;
        private ResourceLocation queriedLootTableId;

        public Builder(LootParams params) {
            this.params = params;
        }

        /** A seed of 0 means "use the world's random source". */
        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) random = RandomSource.create(seed);
            return this;
        }

        public Builder withOptionalRandomSource(RandomSource random) {
            this.random = random;
            return this;
        }

        public Builder withQueriedLootTableId(ResourceLocation id) {
            this.queriedLootTableId = id;
            return this;
        }

        public LootContext create(Optional<ResourceLocation> sequence) {
            // The sequence is ignored: when no random was set, Minecraft draws from the world's
            // random sequence of that name if one is given, while this stub always falls back to
            // the world's random source.
            return new LootContext(params, random != null ? random : params.getLevel().getRandom(), queriedLootTableId);
        }
    }
}
