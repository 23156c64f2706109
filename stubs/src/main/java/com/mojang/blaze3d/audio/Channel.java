// Stand-in for Mojang's sound Channel: one playing OpenAL source (here just its id and state).
package com.mojang.blaze3d.audio;

import net.minecraft.world.phys.Vec3;

public class Channel {
    private final int source;
    private boolean playing;
    private float volume = 1.0F;
    private float pitch = 1.0F;

    public Channel(int source) { this.source = source; }
    public void play() { playing = true; }
    public void pause() { playing = false; }
    public void unpause() { playing = true; }
    public void stop() { playing = false; }
    public boolean playing() { return playing; }
    public boolean stopped() { return !playing; }
    public void setVolume(float volume) { this.volume = volume; }
    public float getVolume() { return volume; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public void setSelfPosition(Vec3 pos) {}
    public void setLooping(boolean looping) {}
    public void setRelative(boolean relative) {}
}
