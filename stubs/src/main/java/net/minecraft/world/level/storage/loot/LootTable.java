// Stand-in for Minecraft's LootTable: the pools a loot roll draws from, loaded from data; NeoForge's global
// loot modifiers then change what was rolled.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

/**
 * Rolls each pool into one list, stores the table id on the context, then passes the list through
 * every loaded global loot modifier in turn. Its codec reads only "pools", while Minecraft's table
 * also carries table-wide functions and a random sequence.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(LootTable::getPools)
    ).apply(i, LootTable::new));

    private final List<LootPool> pools;
    private ResourceLocation lootTableId;

    public LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    public List<LootPool> getPools() { return pools; }

    /** NeoForge: the id the table was loaded under (set once, by the loader). */
    public void setLootTableId(ResourceLocation id) {
        if (lootTableId != null) throw new IllegalStateException("Attempted to rename loot table from '" + lootTableId + "' to '" + id + "'");
        lootTableId = id;
    }

    public ResourceLocation getLootTableId() { return lootTableId; }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext.Builder(params).create(Optional.empty()));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty()));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSource(random).create(Optional.empty()));
    }

    /** Rolls every pool, then lets each active global loot modifier change the result. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(loot::add, context);
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }
}
