/*
 * Replaces the experience orb's Mending repair so that backpack mending modules compete with the
 * player's own gear. Damaged Mending items from the main inventory, armor and offhand form one
 * pool with the damaged modules the backpack reports. One entry is picked uniformly at random. If
 * the pool is empty or no repair applies, the hook returns without a result and vanilla logic runs
 * instead.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.items.BackpackItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ExperienceOrb.class)
public abstract class ExperienceOrbMixin {

    @Inject(method = "repairPlayerItems(Lnet/minecraft/server/level/ServerPlayer;I)I", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$repairPlayerItems(ServerPlayer player, int value, CallbackInfoReturnable<Integer> cir) {
        List<ItemStack> eligible = new ArrayList<>();

        for (ItemStack stack : player.getInventory().items) {
            if (isMendingTarget(stack)) {
                eligible.add(stack);
            }
        }
        for (ItemStack stack : player.getInventory().armor) {
            if (isMendingTarget(stack)) {
                eligible.add(stack);
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (isMendingTarget(stack)) {
                eligible.add(stack);
            }
        }
        eligible.addAll(BackpackItem.getDamagedMendingModules(player));

        if (eligible.isEmpty()) {
            return;
        }

        ItemStack chosen = eligible.get(player.getRandom().nextInt(eligible.size()));
        int damage = chosen.getDamageValue();
        // Each experience point repairs two durability. Example: value 5 and damage 3 give
        // repairAmount 3, newDamage 0 and xpUsed 1 by integer division, so 4 points are returned
        // as left over.
        int repairAmount = Math.min(damage, value * 2);
        if (repairAmount <= 0) {
            return;
        }

        int newDamage = damage - repairAmount;

        // Replace the matching module in the backpack with a repaired copy
        ItemStack repaired = chosen.copy();
        repaired.setDamageValue(newDamage);
        boolean replacedInBackpack = BackpackItem.replaceMatchingMendingModule(player, chosen, repaired);
        // Entries from the inventory are the inventory's own stacks, so changing chosen alters the
        // item in place.
        if (!replacedInBackpack) {
            // Fallback: set damage directly if it's in the player inventory
            chosen.setDamageValue(newDamage);
        }

        int xpUsed = repairAmount / 2;
        cir.setReturnValue(value - xpUsed);
    }

    @Unique
    private static boolean isMendingTarget(ItemStack stack) {
        // Mending is detected by looking for the Mending key in the stack's enchantment component.
        return !stack.isEmpty()
                && stack.isDamaged()
                && stack.getTagEnchantments().keySet().stream().anyMatch(holder -> holder.is(Enchantments.MENDING));
    }
}
