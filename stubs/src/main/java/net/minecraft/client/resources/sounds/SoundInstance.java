// Stand-in for Minecraft's SoundInstance: one sound to be played (what, where, how loud).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();
    boolean isLooping();
    float getVolume();
    float getPitch();
    default boolean canStartSilent() { return false; }
    default boolean canPlaySound() { return true; }
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    enum Attenuation { NONE, LINEAR }
}
