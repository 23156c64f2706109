/*
 * Raises the light level LambDynamicLights computes for a player who has a lit lantern module to
 * at least 15, and leaves other entities at their original value.
 */
package it.callefen.modular_backpacks.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Eleva la luminancia de LambDynamicLights a 15 solo si el jugador tiene un farolillo encendido
 * (misma regla que {@link ModularBackpacksClient.ForgeEvents#hasLitLanternModule}).
 */
@Pseudo
@Mixin(targets = "dev.lambdaurora.lambdynlights.LambDynLights", remap = false)
public class LambDynamicLightsMixin {

    @ModifyReturnValue(
            method = "getLivingEntityLuminanceFromItems(Lnet/minecraft/world/entity/LivingEntity;)I",
            at = @At("RETURN"),
            remap = false,
            require = 0,
            expect = 0)
    private static int modularBackpacks$addLanternModuleLight(int original, LivingEntity entity) {
        if (entity instanceof Player player) {
            if (ModularBackpacksClient.ForgeEvents.hasLitLanternModule(player)) {
                // Taking the maximum keeps a higher value from held items, and 15 is the top of
                // the light range.
                return Math.max(original, 15);
            }
            return original;
        }
        return original;
    }
}
