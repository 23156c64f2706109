/*
 * A looping sound that follows a living entity and fades in and out. It starts at volume zero. On
 * each tick it moves to the entity and polls shouldContinue. Once that returns false, fadingOut is
 * set and never cleared, so the sound keeps fading until it stops at zero. If the entity is
 * removed or the client level changes, the sound stops at once with no fade.
 */
package it.callefen.modular_backpacks.client.sound;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

public final class PetShrimpEatingSound extends AbstractTickableSoundInstance {

    private static final SoundEvent SOUND = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "potsizzle")
    );

    private static final float MAX_VOLUME = 0.55F;
    /**
     * Steps of 0.04 per tick take 14 ticks to reach the cap: 13 steps give 0.52, and the 14th
     * clamps to 0.55. A fade-out from the cap takes the same 14 ticks.
     */
    private static final float FADE_IN_SPEED = 0.04F;
    private static final float FADE_OUT_SPEED = 0.04F;

    private final LivingEntity entity;
    private final BooleanSupplier shouldContinue;
    private boolean fadingOut;

    public PetShrimpEatingSound(LivingEntity entity, BooleanSupplier shouldContinue) {
        super(SOUND, SoundSource.PLAYERS, RandomSource.create());
        this.entity = entity;
        this.shouldContinue = shouldContinue;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
        this.pitch = 1.0F;
        this.relative = false;
        this.attenuation = Attenuation.LINEAR;
        // Setting the position here makes the first play start at the entity rather than at the
        // world origin.
        updatePosition();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // A sound started in one level stops when the player's level is swapped, even though the
        // entity object is still present.
        if (entity.isRemoved() || minecraft.level == null || entity.level() != minecraft.level) {
            stop();
            return;
        }

        updatePosition();

        if (!shouldContinue.getAsBoolean()) {
            fadingOut = true;
        }

        if (fadingOut) {
            volume = Math.max(0.0F, volume - FADE_OUT_SPEED);
            if (volume <= 0.0F) {
                stop();
            }
            return;
        }

        volume = Math.min(MAX_VOLUME, volume + FADE_IN_SPEED);
    }

    private void updatePosition() {
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
    }
}
