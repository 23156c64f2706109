// Stand-in for Minecraft's AbstractSoundInstance: the plain fields of a sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound) { this(sound.getLocation()); }
    protected AbstractSoundInstance(ResourceLocation location) {
        this.location = location;
    }
    @Override public ResourceLocation getLocation() { return location; }
    @Override public boolean isLooping() { return looping; }
    /**
     * Volume and pitch are returned as set; vanilla multiplies each by the resolved sound's
     * sampled value.
     */
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public String toString() { return "SoundInstance[" + location + "]"; }
}
