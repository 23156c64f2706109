// Stand-in for Minecraft's AdvancementHolder: an advancement as the game holds it (its id is not kept).
package net.minecraft.advancements;

public record AdvancementHolder(Advancement value) {
}
