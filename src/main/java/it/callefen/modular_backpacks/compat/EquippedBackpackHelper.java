/*
 * Finds the backpack a player is wearing. When the curios mod is loaded, a backpack found through
 * its compat wins. Otherwise the chest slot is checked, and failing both the result is an empty
 * stack with NONE. getStack and has each repeat the full lookup.
 */
package it.callefen.modular_backpacks.compat;

import it.callefen.modular_backpacks.compat.curios.CuriosCommonCompat;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class EquippedBackpackHelper {

    public enum BackpackLocation {
        NONE,
        CURIOS,
        CHEST
    }

    public record EquippedBackpack(ItemStack stack, BackpackLocation location) {
        /**
         * Any non-backpack item also counts as empty, so a curios result holding some other item
         * falls through to the chest-slot check.
         */
        public boolean isEmpty() {
            return stack.isEmpty() || !(stack.getItem() instanceof BackpackItem);
        }
    }

    private EquippedBackpackHelper() {
    }

    public static EquippedBackpack find(Player player) {
        if (ModList.get().isLoaded("curios")) {
            EquippedBackpack curios = CuriosCommonCompat.findEquippedBackpack(player);
            if (!curios.isEmpty()) {
                return curios;
            }
        }

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.getItem() instanceof BackpackItem) {
            return new EquippedBackpack(chest, BackpackLocation.CHEST);
        }

        // The lookup never returns null; callers always get a record and can test isEmpty.
        return new EquippedBackpack(ItemStack.EMPTY, BackpackLocation.NONE);
    }

    public static ItemStack getStack(Player player) {
        return find(player).stack();
    }

    public static boolean has(Player player) {
        return !find(player).isEmpty();
    }
}
