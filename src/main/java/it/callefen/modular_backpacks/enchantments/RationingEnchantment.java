/*
 * Defines a rare enchantment for BackpackItem stacks in the chest slot, with m_6586_ returning 2
 * and level numbers taken from two linear formulas.
 */
package it.callefen.modular_backpacks.enchantments;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class RationingEnchantment extends Enchantment {

    public RationingEnchantment() {
        super(Rarity.RARE, ModEnchantmentCategories.BACKPACK, new EquipmentSlot[]{EquipmentSlot.CHEST});
    }

    @Override
    public int m_6183_(int level) {
        // Starts at 10 and adds 15 per level, so level 1 gives 10 and level 2 gives 25; m_6175_
        // adds 20, giving 30 and 45.
        return 10 + (level - 1) * 15;
    }

    @Override
    public int m_6175_(int level) {
        return m_6183_(level) + 20;
    }

    @Override
    public int m_6586_() {
        return 2;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41720_() instanceof BackpackItem;
    }
}
