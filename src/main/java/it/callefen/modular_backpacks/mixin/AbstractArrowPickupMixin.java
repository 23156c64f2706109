package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pickup routing for grounded arrows.
 *
 * <p>When a player touches a pickable arrow, this hook tries to put it into the backpack first;
 * if the backpack takes the whole stack the arrow is discarded and vanilla pickup is skipped.
 */
@Mixin(AbstractArrow.class)
public abstract class AbstractArrowPickupMixin {
    @Shadow
    protected boolean inGround;

    @Shadow
    public AbstractArrow.Pickup pickup;

    @Shadow
    protected abstract ItemStack getPickupItem();

    /**
     * Runs before vanilla pickup and uses the same checks, so arrows vanilla would refuse are also
     * never routed.
     */
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$routeArrowPickupToBackpack(Player player, CallbackInfo ci) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        // Only the server moves items. On the client, vanilla handling continues unchanged.
        if (player.level().isClientSide()) {
            return;
        }
        // Match vanilla pickup guards.
        if (pickup != AbstractArrow.Pickup.ALLOWED) {
            return;
        }
        if (!inGround) {
            return;
        }
        ItemStack pickupStack = getPickupItem();
        // Only ArrowItem stacks are routed. Any other pickup item falls through to vanilla.
        if (pickupStack.isEmpty() || !(pickupStack.getItem() instanceof ArrowItem)) {
            return;
        }
        ItemStack remaining = BackpackItem.routePickup(player, pickupStack.copy());
        // If the backpack cannot take the whole stack, the arrow stays in the world for vanilla
        // pickup.
        if (!remaining.isEmpty()) {
            return;
        }
        arrow.discard();
        // Cancelling skips vanilla playerTouch, so the arrow is not also given to the player's
        // inventory.
        ci.cancel();
    }
}
