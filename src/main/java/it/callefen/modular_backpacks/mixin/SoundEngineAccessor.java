/*
 * Exposes SoundEngine's private instanceToChannel map, which pairs each playing SoundInstance with
 * its channel handle, so callers can reach the channel of a specific sound.
 */
package it.callefen.modular_backpacks.mixin;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {
    @Accessor("instanceToChannel")
    Map<SoundInstance, ChannelAccess.ChannelHandle> modular_backpacks$getInstanceToChannel();
}
