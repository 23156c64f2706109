/*
 * Registers three sound events in the mod namespace. For each one, the registry name equals the
 * event's own location, and that id is also the key a sounds.json entry must use to map the event
 * to audio files. The holders can be played only after SOUNDS has done its registration on the mod
 * event bus.
 */
package it.callefen.modular_backpacks.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SoundRegistry {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "modular_backpacks");

    /**
     * Variable-range events have no fixed range. Their hearing distance follows the volume the
     * sound is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> PACK_OPEN =
            SOUNDS.register("packopen",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "packopen")));

    /**
     * The id has no separator, so the sounds.json key must be spelled toolboxswap exactly.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TOOLBOX_SWAP =
            SOUNDS.register("toolboxswap",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "toolboxswap")));

    public static final DeferredHolder<SoundEvent, SoundEvent> SIFT =
            SOUNDS.register("sift",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("modular_backpacks", "sift")));

}
