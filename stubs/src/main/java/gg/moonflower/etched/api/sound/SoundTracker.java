// Stand-in for Etched's SoundTracker: the record sound each entity is playing, on the client.
package gg.moonflower.etched.api.sound;

import gg.moonflower.etched.api.sound.source.AudioSource;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.Entity;

public final class SoundTracker {
    private static final Map<Integer, SoundInstance> ENTITY_SOUNDS = new HashMap<>();

    private SoundTracker() {}

    /** The sound the entity is playing, or null. */
    public static SoundInstance getEntitySound(int entity) {
        return ENTITY_SOUNDS.get(entity);
    }

    /** Sets (or with null, clears) the sound the entity is playing. */
    public static void setEntitySound(int entity, SoundInstance instance) {
        if (instance == null) ENTITY_SOUNDS.remove(entity);
        else ENTITY_SOUNDS.put(entity, instance);
    }

    /** The sound of an online record played from the entity. */
    public static SoundInstance getEtchedRecord(String url, Entity entity, boolean stream) {
        return new OnlineRecordSoundInstance(url, entity, 1.0F, 16, null, stream ? AudioSource.AudioFileType.STREAM : AudioSource.AudioFileType.FILE);
    }

    /** Client: the entity plays the record, from its start when restart is set or nothing of it is playing. */
    public static void playEntityRecord(String url, Entity entity, boolean restart) {
        Minecraft minecraft = Minecraft.getInstance();
        SoundInstance playing = ENTITY_SOUNDS.get(entity.getId());
        if (playing != null) {
            if (!restart && minecraft.getSoundManager().isActive(playing)) return;
            minecraft.getSoundManager().stop(playing);
        }
        SoundInstance sound = getEtchedRecord(url, entity, false);
        setEntitySound(entity.getId(), sound);
        minecraft.getSoundManager().play(sound);
    }

    /** Client: the entity's record stops. */
    public static void stopEntityRecord(int entity) {
        SoundInstance playing = ENTITY_SOUNDS.remove(entity);
        if (playing != null) Minecraft.getInstance().getSoundManager().stop(playing);
    }
}
