// Stand-in for Minecraft's Criterion: a trigger together with the conditions it must meet.
package net.minecraft.advancements;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
}
