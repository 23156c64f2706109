// Stand-in for Minecraft's InventoryChangeTrigger: the "player has these items" advancement trigger.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.List;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;

/**
 * Unlike the game's trigger, which extends SimpleCriterionTrigger and fires on inventory changes,
 * this one cannot fire, so nothing here awards its criteria.
 */
public class InventoryChangeTrigger implements CriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override public Codec<TriggerInstance> codec() { return TriggerInstance.CODEC; }

    public record TriggerInstance(List<ItemPredicate> items) implements CriterionTriggerInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemPredicate.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(TriggerInstance::items)
        ).apply(i, TriggerInstance::new));

        public static Criterion<TriggerInstance> hasItems(ItemPredicate... items) {
            return new Criterion<>(CriteriaTriggers.INVENTORY_CHANGED, new TriggerInstance(List.of(items)));
        }

        public static Criterion<TriggerInstance> hasItems(ItemPredicate.Builder... items) {
            return hasItems(Arrays.stream(items).map(ItemPredicate.Builder::build).toArray(ItemPredicate[]::new));
        }
    }
}
