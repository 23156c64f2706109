// Stand-in for Minecraft's CriterionTriggerInstance: one configured criterion of an advancement.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
