/*
 * Sends items the player picks up on the server into the backpack before vanilla pickup runs. When
 * the backpack takes the whole stack, the item entity is removed and vanilla pickup is cancelled.
 * When it takes part of it, the entity keeps the remainder and vanilla pickup goes on with that.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {
    @Shadow
    private UUID target;
    @Unique
    private boolean modularBackpacks$handlingOverflow = false;

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$pickupToBackpackFirst(Player player, CallbackInfo ci) {
        if (player.level().isClientSide) return;
        if (player.isCreative()) return;
        if (modularBackpacks$handlingOverflow) return;

        ItemEntity itemEntity = (ItemEntity) (Object) this;
        if (itemEntity.isRemoved()) return;
        if (itemEntity.hasPickUpDelay()) return;
        // A set target means only that player may collect this item.
        if (this.target != null && !this.target.equals(player.getUUID())) return;

        modularBackpacks$handlingOverflow = true;
        try {
            ItemStack original = itemEntity.getItem();
            if (original.isEmpty()) return;
            // With prioritizing off, the backpack receives only items the vanilla inventory cannot
            // take.
            if (!ModConfig.COMMON.prioritizeExistingBackpackStacks.get()
                    && BackpackItem.vanillaInventoryCanAccept(player, original)) {
                return;
            }

            // Routing a copy leaves the entity's own stack unchanged by routePickup.
            ItemStack input = original.copy();
            ItemStack remainder = BackpackItem.routePickup(player, input);
            int inserted = input.getCount() - remainder.getCount();
            // Picking up 64 with a remainder of 20 gives 44 inserted, and the entity then holds
            // the 20.
            if (inserted <= 0) return;

            if (remainder.isEmpty()) {
                itemEntity.discard();
                ci.cancel();
                return;
            }

            itemEntity.setItem(remainder.copy());
        } finally {
            // The finally block clears the flag on every exit, including the early returns.
            modularBackpacks$handlingOverflow = false;
        }
    }
}
