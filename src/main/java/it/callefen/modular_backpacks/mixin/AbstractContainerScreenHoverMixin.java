/*
 * Hides vanilla hover feedback in container screens while the client reports that inventory hover
 * suppression is active. Tooltips are cancelled only on the player inventory screen, not the
 * backpack screen, while slot highlights are cancelled on every container screen.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses vanilla inventory hover tooltips and slot highlights while inventory hover suppression is active.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenHoverMixin {

    @Inject(method = "renderTooltip", at = @At("HEAD"), cancellable = true)
    private void modularBackpacks$suppressTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY,
            CallbackInfo ci) {
        AbstractContainerScreen<?> self = (AbstractContainerScreen<?>) (Object) this;
        if (self instanceof InventoryScreen && !(self instanceof BackpackScreen)
                && ModularBackpacksClient.ForgeEvents.shouldSuppressInventoryHover()) {
            ci.cancel();
        }
    }

    @Inject(method = "renderSlotHighlight", at = @At("HEAD"), cancellable = true)
    private static void modularBackpacks$suppressSlotHighlight(GuiGraphics guiGraphics, int x, int y, int blitOffset,
            CallbackInfo ci) {
        // renderSlotHighlight is static, so there is no screen instance to filter by type; while
        // the flag is set, the highlight is dropped on any container screen, the backpack screen
        // included.
        if (ModularBackpacksClient.ForgeEvents.shouldSuppressInventoryHover()) {
            ci.cancel();
        }
    }
}
