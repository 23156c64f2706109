// Stand-in for Minecraft's LootPool: rolls a number of times, each picking one weighted entry.
// Read from data: "rolls" (a number) and "entries" of {"name": item id, "weight"}; an entry without a name
// (vanilla's "minecraft:empty") gives nothing. Loot functions are not modelled: entries read from data give one item.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootPool {
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("rolls", 1).forGetter(LootPool::getRolls),
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(LootPool::getEntries)
    ).apply(i, LootPool::new));

    private final int rolls;
    private final List<Entry> entries;

    public LootPool(int rolls, List<Entry> entries) {
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
    }

    public int getRolls() { return rolls; }

    public List<Entry> getEntries() { return entries; }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        int totalWeight = entries.stream().mapToInt(Entry::weight).sum();
        if (totalWeight <= 0) return;
        for (int roll = 0; roll < rolls; roll++) {
            int pick = context.getRandom().nextInt(totalWeight);
            for (Entry entry : entries) {
                pick -= entry.weight();
                if (pick < 0) {
                    entry.create(context).ifPresent(output);
                    break;
                }
            }
        }
    }

    /** One weighted choice: an item with a count drawn from [minCount, maxCount], or nothing. */
    public record Entry(Optional<Item> item, int weight, int minCount, int maxCount) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("name").forGetter(Entry::item),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight)
        ).apply(i, (item, weight) -> new Entry(item, weight, 1, 1)));

        public static Entry item(Item item, int weight, int minCount, int maxCount) {
            return new Entry(Optional.of(item), weight, minCount, maxCount);
        }

        Optional<ItemStack> create(LootContext context) {
            if (item.isEmpty()) return Optional.empty();
            int count = maxCount > minCount ? minCount + context.getRandom().nextInt(maxCount - minCount + 1) : minCount;
            return count <= 0 ? Optional.empty() : Optional.of(new ItemStack(item.get(), count));
        }
    }
}
