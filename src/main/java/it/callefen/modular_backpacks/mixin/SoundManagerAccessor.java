/*
 * Exposes SoundManager's private soundEngine field. Together with SoundEngineAccessor, it leads
 * from the sound manager to the per-sound channel map.
 */
package it.callefen.modular_backpacks.mixin;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SoundManager.class)
public interface SoundManagerAccessor {
    @Accessor("soundEngine")
    SoundEngine modular_backpacks$getSoundEngine();
}
