/*
 * Zooms the camera while the backpack spyglass module is in use in first person, unless
 * spyglass_improvements is loaded. A stored zoom factor eases toward 0.1 while active and back
 * toward 1.0 otherwise. The FOV returned by getFov is multiplied by that factor.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Backpack spyglass module: smoothly scales the FOV toward 10% while the module is in use in first person,
 * and eases back to the normal FOV afterwards.
 *
 * <p>Skipped when {@code spyglass_improvements} is loaded.
 */
@Mixin(GameRenderer.class)
public abstract class GameRendererSpyglassScaleMixin {
    @Unique
    private float modular_backpacks$spyglassZoom = 1.0F;

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void modular_backpacks$spyglassModuleFov(
            Camera camera,
            float partialTicks,
            boolean useFovSetting,
            CallbackInfoReturnable<Double> cir) {
        Minecraft mc = Minecraft.getInstance();
        boolean active = mc.player != null
                && mc.options.getCameraType().isFirstPerson()
                && !ModList.get().isLoaded("spyglass_improvements")
                && ModularBackpacksClient.ForgeEvents.shouldUseSpyglassModule(mc.player);
        final float target = active ? 0.1F : 1.0F;
        // Eases by 8% of the remaining gap on each getFov call, not on each tick. Example:
        // starting from 1.0, the first active call gives 1.0 + (0.1 - 1.0) * 0.08 = 0.928.
        modular_backpacks$spyglassZoom += (target - modular_backpacks$spyglassZoom) * 0.08F;
        // The zoom only approaches 1.0 and never reaches it, so the override continues while
        // easing out and stops once the zoom is at or above 0.999.
        if (active || modular_backpacks$spyglassZoom < 0.999F) {
            cir.setReturnValue(cir.getReturnValueD() * modular_backpacks$spyglassZoom);
        }
    }
}
