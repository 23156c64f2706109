/*
 * Lets the open-backpack key work while the survival inventory screen is open. The hook runs after
 * vanilla's keyPressed, so vanilla bindings keep priority. It marks the key as consumed only when
 * the open request was actually queued.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.client.ModKeybindings;
import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.client.gui.BackpackScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens the backpack from the inventory screen when the open-backpack key is pressed.
 * <p>
 * Runs after vanilla {@code keyPressed} and only acts when the key was not already handled.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenKeyMixin {

    @Inject(method = "keyPressed", at = @At("RETURN"), cancellable = true)
    private void modularBackpacks$keyPressed(int keyCode, int scanCode, int modifiers,
            CallbackInfoReturnable<Boolean> cir) {
        // A true result means vanilla or another handler already used this key, so the backpack
        // key does not fire on top of it.
        if (cir.getReturnValueZ()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        if (!(mc.screen instanceof InventoryScreen) || mc.screen instanceof BackpackScreen) {
            return;
        }
        if (mc.screen instanceof CreativeModeInventoryScreen) {
            return;
        }
        if (!ModKeybindings.OPEN_BACKPACK.matches(keyCode, scanCode)) {
            return;
        }
        // When queuing fails, the return value stays false and the key falls through to any later
        // handling.
        if (!ModularBackpacksClient.ForgeEvents.queueOpenBackpackFromGui()) {
            return;
        }
        cir.setReturnValue(true);
    }
}
