/*
 * Holds the custom enchantment category that admits only BackpackItem items and is shared by the
 * backpack enchantments; the private constructor keeps the class from being instantiated.
 */
package it.callefen.modular_backpacks.enchantments;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class ModEnchantmentCategories {

    public static final EnchantmentCategory BACKPACK = EnchantmentCategory.create("modular_backpacks_backpack",
            item -> item instanceof BackpackItem);

    private ModEnchantmentCategories() {
    }
}
