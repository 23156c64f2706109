// Stand-in for Minecraft's SoundEngine: the playing sounds, each with a channel handle; ticking sounds are ticked. Nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundEngine {
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance t) { t.tick(); if (t.isStopped()) return; }
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle();
        handle.execute(c -> { c.setVolume(sound.getVolume()); c.setPitch(sound.getPitch()); c.play(); });
        instanceToChannel.put(sound, handle);
        played.add(sound);
        if (sound instanceof TickableSoundInstance t) tickingSounds.add(t);
    }
    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle != null) handle.release();
        tickingSounds.remove(sound);
    }
    public void stopAll() { instanceToChannel.values().forEach(ChannelAccess.ChannelHandle::release); instanceToChannel.clear(); tickingSounds.clear(); }
    public boolean isActive(SoundInstance sound) { return instanceToChannel.containsKey(sound); }
    public void pause() { instanceToChannel.values().forEach(h -> h.execute(com.mojang.blaze3d.audio.Channel::pause)); }
    public void resume() { instanceToChannel.values().forEach(h -> h.execute(com.mojang.blaze3d.audio.Channel::unpause)); }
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
}
