// Stand-in for Minecraft's JukeboxSongs: the keys of the vanilla jukebox songs, and a bootstrap for the ones with sounds here.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public interface JukeboxSongs {
    ResourceKey<JukeboxSong> THIRTEEN = create("13");
    ResourceKey<JukeboxSong> CAT = create("cat");

    private static ResourceKey<JukeboxSong> create(String name) {
        return ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.withDefaultNamespace(name));
    }

    public static void bootstrap(BootstrapContext<JukeboxSong> context) {
        register(context, THIRTEEN, SoundEvents.MUSIC_DISC_13, 178);
        register(context, CAT, SoundEvents.MUSIC_DISC_CAT, 185);
    }

    private static void register(BootstrapContext<JukeboxSong> context, ResourceKey<JukeboxSong> key, Holder<SoundEvent> sound, int lengthInSeconds) {
        // Minecraft's songs also carry a description and a comparator output, but these hold only
        // a sound and a length.
        context.register(key, new JukeboxSong(sound, lengthInSeconds));
    }
}
