// Stand-in for Minecraft's AbstractTickableSoundInstance: a sound instance that ticks until stop() is called.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { super(sound); }
    @Override public boolean isStopped() { return stopped; }
    protected final void stop() { stopped = true; looping = false; }
}
