// Stand-in for Mojang's sound Channel: one OpenAL source (on OpenAL Soft's null output, so nothing is heard) and its state.
package com.mojang.blaze3d.audio;

import org.lwjgl.openal.AL10;

public class Channel {
    /** Ten minutes of silence at 1 kHz stand in for the sound's data (no sound files ship), so a source plays, pauses and seeks. */
    private static int silence;
    private final int source;

    private Channel(int source) { this.source = source; }

    /** A new source on the open OpenAL context. */
    public static Channel create() {
        if (silence == 0) {
            silence = AL10.alGenBuffers();
            AL10.alBufferData(silence, AL10.AL_FORMAT_MONO16, new short[600_000], 1000);
        }
        int source = AL10.alGenSources();
        AL10.alSourcei(source, AL10.AL_BUFFER, silence);
        return new Channel(source);
    }

    public void play() { AL10.alSourcePlay(source); }
    public void stop() { AL10.alSourceStop(source); }
    public void destroy() { stop(); AL10.alDeleteSources(source); }
    public boolean paused() { return AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) == AL10.AL_PAUSED; }
    public void setVolume(float volume) { AL10.alSourcef(source, AL10.AL_GAIN, volume); }
    public void setPitch(float pitch) { AL10.alSourcef(source, AL10.AL_PITCH, pitch); }
    public void setLooping(boolean looping) { AL10.alSourcei(source, AL10.AL_LOOPING, looping ? 1 : 0); }
}
