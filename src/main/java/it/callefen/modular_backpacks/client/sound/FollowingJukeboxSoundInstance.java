/*
 * A record sound played for an entity, either pinned to the listener or following the entity
 * through the world. The constructor picks the mode from firstPersonLocal: listener-relative at
 * the origin with no attenuation, or world-positioned with linear falloff. Each tick, relative
 * mode only re-pins the origin. Otherwise the entity is looked up by id in the client level, and
 * the sound stops once the level, the entity or its life is gone.
 */
package it.callefen.modular_backpacks.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public class FollowingJukeboxSoundInstance extends AbstractTickableSoundInstance {

    private final Minecraft mc = Minecraft.getInstance();
    private final int entityId;

    public FollowingJukeboxSoundInstance(ResourceLocation soundId, int entityId, boolean firstPersonLocal) {
        // A variable-range event takes its hearing range from the volume, so the volume set below
        // also sets how far the sound carries.
        super(SoundEvent.createVariableRangeEvent(soundId), SoundSource.RECORDS, RandomSource.create());

        this.entityId = entityId;

        // For a variable-range event, a volume of 4.0 gives a range of 16 × 4 = 64 blocks instead
        // of the default 16.
        this.volume = 4.0F;
        this.pitch = 1.0F;
        this.looping = false;
        this.delay = 0;

        if (firstPersonLocal) {
            this.attenuation = Attenuation.NONE;
            // With relative set and coordinates at zero, the sound sits on the listener and keeps
            // the same loudness wherever the player turns or moves.
            this.relative = true;
            this.x = 0.0;
            this.y = 0.0;
            this.z = 0.0;
        } else {
            this.attenuation = Attenuation.LINEAR;
            this.relative = false;
        }
    }

    @Override
    public void tick() {
        if (this.relative) {
            this.x = 0.0;
            this.y = 0.0;
            this.z = 0.0;
            return;
        }

        if (mc.level == null) {
            this.stop();
            return;
        }

        // The entity is looked up by id on every tick, not held as a reference, so an unloaded or
        // despawned entity resolves to null and stops the sound.
        Entity entity = mc.level.getEntity(entityId);
        if (entity == null || !entity.isAlive()) {
            this.stop();
            return;
        }

        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
    }
}
