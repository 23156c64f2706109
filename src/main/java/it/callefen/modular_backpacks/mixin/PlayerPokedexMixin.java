/*
 * Widens Cobblemon's isUsingPokedex check so it also reports true when the player's backpack has
 * the Pokédex module and that module's key is held.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fa risultare in uso lo Scanner anche quando lo zaino ha il modulo Pokédex
 * e il relativo tasto è premuto.
 */
@Mixin(targets = "com.cobblemon.mod.common.util.PlayerExtensionsKt")
public class PlayerPokedexMixin {

    @Inject(method = "isUsingPokedex", at = @At("RETURN"), cancellable = true, remap = false)
    private static void modularBackpacks$allowBackpackPokedex(Player player, CallbackInfoReturnable<Boolean> cir) {
        // A true result from Cobblemon is kept as it is; only a false result can be turned into
        // true.
        if (cir.getReturnValue()) return;

        if (BackpackItem.hasPokedexModule(player)) {
            // The result becomes true only when both the module is present and its key is held.
            if (ModularBackpacksClient.ForgeEvents.isPokedexModuleKeyDown(player)) {
                cir.setReturnValue(true);
            }
        }
    }
}
