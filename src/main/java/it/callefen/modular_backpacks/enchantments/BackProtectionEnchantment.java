/*
 * Defines a common-rarity enchantment in the BACKPACK category, bound to the chest slot, which
 * m_6081_ accepts only on BackpackItem stacks. Its level numbers come from two linear formulas in
 * m_6183_ and m_6175_. m_5975_ narrows the parent's compatibility check by also rejecting four
 * Enchantments fields.
 */
package it.callefen.modular_backpacks.enchantments;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class BackProtectionEnchantment extends Enchantment {

    public BackProtectionEnchantment() {
        super(Rarity.COMMON,
                ModEnchantmentCategories.BACKPACK, new EquipmentSlot[]{EquipmentSlot.CHEST});
    }

    @Override
    public int m_6183_(int level) {
        // Starts at 1 and rises 11 per level: level 1 gives 1, level 2 gives 12, level 4 gives 34.
        return 1 + (level - 1) * 11;
    }

    @Override
    public int m_6175_(int level) {
        // Always 11 above m_6183_ for the same level, so level 2 gives 23 and level 4 gives 45.
        return m_6183_(level) + 11;
    }

    @Override
    public int m_6586_() {
        return 4;
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Compatible only if the parent check passes and other is none of the four listed fields.
        return super.m_5975_(other)
                && other != Enchantments.f_44965_
                && other != Enchantments.f_44966_
                && other != Enchantments.f_44968_
                && other != Enchantments.f_44969_;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41720_() instanceof BackpackItem;
    }
}
