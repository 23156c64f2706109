// Stand-in for Minecraft's SoundInstance: one sound to be played (what and how loud).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
    boolean isLooping();
    float getVolume();
    float getPitch();
    default boolean canStartSilent() { return false; }
    default boolean canPlaySound() { return true; }

    enum Attenuation { NONE, LINEAR }
}
