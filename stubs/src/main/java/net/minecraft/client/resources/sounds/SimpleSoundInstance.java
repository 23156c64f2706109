// Stand-in for Minecraft's SimpleSoundInstance: a fixed sound at a place (or in the UI).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        // The source category and random are dropped here; vanilla keeps the source for
        // per-category volume and the random for variant choice.
        this(sound.getLocation(), volume, pitch, false, 0, Attenuation.LINEAR, x, y, z, false);
    }
    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch, boolean looping,
            int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(location);
        this.volume = volume; this.pitch = pitch; this.looping = looping; this.delay = delay;
        this.attenuation = attenuation; this.x = x; this.y = y; this.z = z; this.relative = relative;
    }
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return forUI(sound.value(), pitch); }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), volume, pitch, false, 0, Attenuation.NONE, 0, 0, 0, true);
    }
}
