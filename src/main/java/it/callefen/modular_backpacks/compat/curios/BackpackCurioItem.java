/*
 * Curios behaviour for the backpack item: while worn in a Curios slot it ticks passive modules, it
 * refuses removal while holding items unless config allows it, and it permits equipping only when
 * Curios backpacks are enabled and the player has no other backpack equipped.
 */
package it.callefen.modular_backpacks.compat.curios;

import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curios ICurioItem for the Backpack item.
 *
 * When a backpack is worn in any Curios slot this class:
 * - Ticks passive modules without the player having it in their hands
 */
public class BackpackCurioItem implements ICurioItem {

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Non-player wearers are skipped because tickPassiveModules needs a Player.
        if (!(slotContext.entity() instanceof Player player)) return;
        BackpackItem.tickPassiveModules(player, stack, player.level());
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Respect the allowRemovingBackpackWithItems config
        if (ModConfig.COMMON.allowRemovingBackpackWithItems.get()) return true;
        // With the option off, a backpack that still holds items cannot leave its slot.
        return !BackpackItem.backpackHasItems(stack);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        if (!ModConfig.Common.enableBackpacksInCurios.get()) {
            return false;
        }
        // Non-player entities are not checked against other equipped backpacks.
        if (!(slotContext.entity() instanceof Player player)) return true;
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.NONE) return true;
        // Identity (==), not equals, is used: if a backpack is already in Curios and the player
        // tries to equip a second one, location is CURIOS but the stacks differ, so it returns
        // false. A backpack found in any other location also gives false.
        return equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS
                && equipped.stack() == stack;
    }
}
