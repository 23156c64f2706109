/*
 * Mixin accessor exposing the private integer source handle held by a sound Channel.
 */
package it.callefen.modular_backpacks.mixin;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Channel.class)
public interface ChannelAccessor {
    @Accessor("source")
    int modular_backpacks$getSource();
}
