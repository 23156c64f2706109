/*
 * Takes over Cobblemon's post-GUI overlay handler while the player scans with a Pokédex module
 * held in the backpack. When scanning is active and the module is present, Cobblemon's own Pokédex
 * usage context renders its overlay. The original handler is then cancelled so it does not also
 * run; otherwise Cobblemon's handler runs unchanged.
 */
package it.callefen.modular_backpacks.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokedex.scanner.PokedexUsageContext;

import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPokedexScanClient;
import it.callefen.modular_backpacks.items.BackpackItem;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is off because the target is a Cobblemon class rather than a Minecraft one, so its names
 * need no mapping.
 */
@Mixin(targets = "com.cobblemon.mod.neoforge.client.CobblemonNeoForgeClient", remap = false)
public class CobblemonPokedexOverlayMixin {
    @Inject(method = "afterRenderGuiOverlayEvent", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$renderBackpackPokedexOverlay(RenderGuiEvent.Post event, CallbackInfo ci) {
        if (!CobblemonPokedexScanClient.isBackpackPokedexScanning(Minecraft.getInstance().player)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        if (!BackpackItem.hasPokedexModule(minecraft.player)) {
            return;
        }

        PokedexUsageContext usageContext = CobblemonClient.INSTANCE.getPokedexUsageContext();
        usageContext.renderUpdate(event.getGuiGraphics(), event.getPartialTick());
        ci.cancel();
    }
}
