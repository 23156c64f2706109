/*
 * Holds Cobblemon's scan screen steady while the local player is scanning through the backpack
 * Pokédex. Once the key has been held for a few ticks, it blocks both reopening the scan GUI and
 * the forced stop.
 */
package it.callefen.modular_backpacks.mixin;

import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;

import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPokedexScanClient;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PokedexUsageContext.class, remap = false)
public class PokedexUsageContextMixin {

    @Inject(method = "tryOpenScanGui", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$blockRepeatedOpenSound(int ticksInUse, boolean inUse, CallbackInfo ci) {
        if (CobblemonPokedexScanClient.isBackpackPokedexScanning(Minecraft.getInstance().player)) {
            // The two thresholds differ: at exactly 5 ticks held, reopening still runs while
            // stopping is already blocked, and from 6 ticks on both are blocked.
            if (CobblemonPokedexScanClient.getTicksHeld() > 5) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "stopUsing", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$blockForcedCloseWhileHeld(int ticksInUse, ResourceLocation speciesId, CallbackInfo ci) {
        if (CobblemonPokedexScanClient.isBackpackPokedexScanning(Minecraft.getInstance().player)) {
            // A scan that ends before 5 ticks of holding still closes normally.
            if (CobblemonPokedexScanClient.getTicksHeld() >= 5) {
                ci.cancel();
            }
        }
    }
}
