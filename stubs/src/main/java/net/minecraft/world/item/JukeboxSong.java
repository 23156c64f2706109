// Stand-in for Minecraft's JukeboxSong: a song a jukebox can play (sound, length), loaded from data.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, float lengthInSeconds) {
    public int lengthInTicks() { return (int) Math.ceil(lengthInSeconds * 20.0F); }
}
