// Stand-in for Etched's OnlineRecordSoundInstance: an online record playing from an entity, at the entity's place.
package gg.moonflower.etched.api.sound;

import gg.moonflower.etched.api.sound.source.AudioSource;
import gg.moonflower.etched.api.util.DownloadProgressListener;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class OnlineRecordSoundInstance extends AbstractSoundInstance {
    private final String url;

    public OnlineRecordSoundInstance(String url, Entity entity, float volume, int attenuationDistance,
            DownloadProgressListener progressListener, AudioSource.AudioFileType type) {
        // Entity, attenuationDistance, progressListener and type are ignored here, unlike Etched's
        // own sound.
        super(ResourceLocation.fromNamespaceAndPath("etched", "etched_record"));
        this.url = url;
        this.volume = volume;
    }

    public String getUrl() { return url; }
}
