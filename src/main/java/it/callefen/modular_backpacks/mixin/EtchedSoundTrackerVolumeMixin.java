package it.callefen.modular_backpacks.mixin;

import gg.moonflower.etched.api.sound.SoundTracker;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Adjusts the volume of Etched online records played from a backpack.
 * Only applies when the source entity is one whose backpack Etched volume should be lowered.
 */
@Mixin(value = SoundTracker.class, remap = false)
public class EtchedSoundTrackerVolumeMixin {

    /** Base volume for Etched records played from a backpack, scaled by the jukebox volume slider. */
    private static final float BACKPACK_ETCHED_BASE_VOLUME = 1.5F;

    /**
     * With require = 0, an unmatched target only skips this hook and does not stop loading.
     */
    @ModifyArgs(
            method = "getEtchedRecord",
            at = @At(
                    value = "INVOKE",
                    target = "Lgg/moonflower/etched/api/sound/OnlineRecordSoundInstance;<init>(Ljava/lang/String;Lnet/minecraft/world/entity/Entity;FILgg/moonflower/etched/api/util/DownloadProgressListener;Lgg/moonflower/etched/api/sound/source/AudioSource$AudioFileType;)V"
            ),
            require = 0
    )
    private static void modular_backpacks$lowerEtchedBackpackVolume(Args args) {
        // Per the constructor descriptor, argument 1 is the Entity and argument 2 is the float
        // volume.
        Entity entity = (Entity) args.get(1);
        if (entity == null || !ModularBackpacksClient.ForgeEvents.shouldLowerBackpackEtchedVolume(entity.getId())) {
            return;
        }
        float jukeboxSlider = Minecraft.getInstance().options.getSoundSourceVolume(SoundSource.RECORDS);
        // Quadratic curve on the jukebox slider: volume ranges from 0.55 to 0.85 of the base volume.
        float curvedSlider = jukeboxSlider * jukeboxSlider;
        // Worked values: slider 1.0 gives 1.5 * 0.85 = 1.275, slider 0.5 gives 1.5 * 0.625 =
        // 0.9375, and slider 0 gives 0.825. The value replaces the volume Etched passes in.
        args.set(2, BACKPACK_ETCHED_BASE_VOLUME * (0.55F + curvedSlider * 0.3F));
    }
}
