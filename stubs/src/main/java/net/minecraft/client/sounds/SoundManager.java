// Stand-in for Minecraft's SoundManager: the client's entry point for playing sounds, backed by the sound engine.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) { soundEngine.play(sound); }
    public void stop(SoundInstance sound) { soundEngine.stop(sound); }
    public void stop() { soundEngine.stopAll(); }
    public boolean isActive(SoundInstance sound) { return soundEngine.isActive(sound); }
    public void tick(boolean paused) { soundEngine.tick(paused); }
    public SoundEngine engine() { return soundEngine; }
}
