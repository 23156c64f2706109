// Stand-in for Etched's SoundTracker: the record sound each entity is playing, on the client.
package gg.moonflower.etched.api.sound;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;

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
}
