// Stand-in for Minecraft's SoundEngine: the playing sounds, each on an OpenAL channel of OpenAL Soft's null output; ticking sounds are ticked. Nothing is heard; what was played is recorded.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

public class SoundEngine {
    private static Boolean loaded;
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    /**
     * Opens OpenAL's default device with a context, once: OpenAL Soft's null output where
     * ALSOFT_DRIVERS=null (the tests' setting). Without a device the game turns sound off: sounds
     * are then recorded but get no channel.
     */
    private static boolean loadLibrary() {
        if (loaded == null) {
            long device = ALC10.alcOpenDevice((ByteBuffer) null);
            loaded = device != 0L;
            if (loaded) {
                ALC10.alcMakeContextCurrent(ALC10.alcCreateContext(device, (IntBuffer) null));
                AL.createCapabilities(ALC.createCapabilities(device));
            } else {
                System.err.println("[sound] no OpenAL device could be opened: sound is off");
            }
        }
        return loaded;
    }

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance t) { t.tick(); if (t.isStopped()) return; }
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        played.add(sound);
        if (!loadLibrary()) return;
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle();
        handle.execute(c -> { c.setVolume(sound.getVolume()); c.setPitch(sound.getPitch()); c.setLooping(sound.isLooping()); c.play(); });
        instanceToChannel.put(sound, handle);
        if (sound instanceof TickableSoundInstance t) tickingSounds.add(t);
    }
    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle != null) handle.release();
        tickingSounds.remove(sound);
    }
    public void stopAll() { List.copyOf(instanceToChannel.keySet()).forEach(this::stop); }
    public boolean isActive(SoundInstance sound) { return instanceToChannel.containsKey(sound); }
    public void tick(boolean paused) {
        if (paused) return;
        for (Iterator<TickableSoundInstance> it = new ArrayList<>(tickingSounds).iterator(); it.hasNext(); ) {
            TickableSoundInstance t = it.next();
            t.tick();
            if (t.isStopped()) stop(t);
            else { ChannelAccess.ChannelHandle h = instanceToChannel.get(t); if (h != null) h.execute(c -> c.setVolume(t.getVolume())); }
        }
    }
    /** Every sound started so far (for tests). */
    public List<SoundInstance> played() { return played; }
    /** Whether the sound's OpenAL source is paused now (by the engine or by a direct OpenAL call). */
    public boolean isPaused(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
        boolean[] paused = {false};
        if (handle != null) handle.execute(c -> paused[0] = c.paused());
        return paused[0];
    }
}
