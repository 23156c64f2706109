/*
 * Guards the player's chest armor slot around backpacks. A backpack goes there only when the
 * config enables it. Unless the config allows removing a filled backpack, a backpack holding items
 * cannot be picked up or replaced by another chest item.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public abstract class SlotMixin {

    /**
     * The chest slot is recognized by menu position 6 together with the player's chest armor slot.
     */
    private static boolean modularBackpacks$isChestSlot(Slot slot) {
        // Index 6 is the chest slot of the player's own menu. The container-slot check, 36 + 2 =
        // 38, keeps slot 6 of other menus from matching.
        return slot.index == 6 && slot.container instanceof Inventory
                && slot.getContainerSlot() == Inventory.INVENTORY_SIZE + EquipmentSlot.CHEST.getIndex();
    }

    /**
     * Counts as a chest item if it is a backpack, chest armor, an elytra, or any stack that
     * reports it can fly like an elytra.
     */
    private static boolean modularBackpacks$isChestEquipItem(ItemStack stack, Player player) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof BackpackItem) return true;
        if (item instanceof ArmorItem armorItem) {
            return armorItem.getEquipmentSlot() == EquipmentSlot.CHEST;
        }
        return item instanceof ElytraItem || stack.canElytraFly(player);
    }

    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$blockBackpackPickup(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (ModConfig.COMMON.allowRemovingBackpackWithItems.get()) return;

        Slot slot = (Slot) (Object) this;
        if (!modularBackpacks$isChestSlot(slot)) return;

        ItemStack stack = slot.getItem();
        if (!(stack.getItem() instanceof BackpackItem)) return;

        // An empty backpack can still be taken out.
        if (BackpackItem.backpackHasItems(stack)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "mayPlace", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$blockBackpackSwap(ItemStack incoming, CallbackInfoReturnable<Boolean> cir) {
        Slot slot = (Slot) (Object) this;

        // This check runs even when removing filled backpacks is allowed, because it depends only
        // on enableBackpacksInChestSlot.
        if (modularBackpacks$isChestSlot(slot) && incoming.getItem() instanceof BackpackItem
                && !ModConfig.COMMON.enableBackpacksInChestSlot.get()) {
            cir.setReturnValue(false);
            return;
        }

        if (ModConfig.COMMON.allowRemovingBackpackWithItems.get()) return;
        if (!modularBackpacks$isChestSlot(slot)) return;

        // The player is needed for the elytra-flight check, so a slot whose inventory has no
        // player is left to vanilla rules.
        Player player = null;
        if (slot.container instanceof Inventory inv) {
            player = inv.player;
        }
        if (player == null) return;

        ItemStack current = slot.getItem();
        if (!(current.getItem() instanceof BackpackItem)) return;
        if (!BackpackItem.backpackHasItems(current)) return;

        // Only chest items are refused, so a filled backpack cannot be swapped out, and other
        // items are left to vanilla rules.
        if (modularBackpacks$isChestEquipItem(incoming, player)) {
            cir.setReturnValue(false);
        }
    }
}
