/*
 * Defines a rare enchantment for BackpackItem stacks in the chest slot, with m_6586_ returning 1.
 * The numbers from m_6183_ and m_6175_ do not depend on the level. m_5975_ rejects the enchantment
 * held by EnchantmentRegistry.PACKING, and m_6591_ and m_6592_ return fixed true and false.
 */
package it.callefen.modular_backpacks.enchantments;

import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class LinkingEnchantment extends Enchantment {

    public LinkingEnchantment() {
        super(Enchantment.Rarity.RARE, ModEnchantmentCategories.BACKPACK, new EquipmentSlot[] {
                EquipmentSlot.CHEST
        });
    }

    @Override
    public int m_6183_(int level) {
        // The level is ignored: every level gives 25 here and 70 in m_6175_.
        return 25;
    }

    @Override
    public int m_6175_(int level) {
        return 70;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public boolean m_6591_() {
        return true;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41720_() instanceof BackpackItem;
    }

    @Override
    protected boolean m_5975_(Enchantment enchantment) {
        // PACKING.get() is resolved on each call, so the registry entry has to exist by the time
        // this check runs.
        return super.m_5975_(enchantment) && enchantment != EnchantmentRegistry.PACKING.get();
    }
}
