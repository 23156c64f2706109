// Stand-in for Minecraft's EnchantmentTags: vanilla enchantment tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Holds one vanilla enchantment tag key, minecraft:exclusive_set/armor.
 */
public final class EnchantmentTags {
    public static final TagKey<Enchantment> ARMOR_EXCLUSIVE = create("exclusive_set/armor");

    private EnchantmentTags() {}

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
