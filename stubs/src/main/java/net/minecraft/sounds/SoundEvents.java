// Stand-in for Minecraft's SoundEvents: the vanilla sounds that the mod plays, registered by id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only the vanilla sounds listed here, each under the default namespace. Any other
 * vanilla sound id is absent from the sound registry in this stub, unlike Minecraft, which
 * registers every vanilla sound.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("item.armor.equip_leather");
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = registerForHolder("item.armor.equip_generic");
    public static final Holder<SoundEvent> MUSIC_DISC_13 = registerForHolder("music_disc.13");
    public static final Holder<SoundEvent> MUSIC_DISC_CAT = registerForHolder("music_disc.cat");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
    public static final SoundEvent AXOLOTL_IDLE_AIR = register("entity.axolotl.idle_air");
    public static final SoundEvent COD_FLOP = register("entity.cod.flop");
    public static final SoundEvent GENERIC_EAT = register("entity.generic.eat");
    public static final SoundEvent PUFFER_FISH_BLOW_OUT = register("entity.puffer_fish.blow_out");
    public static final SoundEvent PUFFER_FISH_BLOW_UP = register("entity.puffer_fish.blow_up");
    public static final SoundEvent PUFFER_FISH_FLOP = register("entity.puffer_fish.flop");
    public static final SoundEvent SALMON_FLOP = register("entity.salmon.flop");
    public static final SoundEvent TADPOLE_FLOP = register("entity.tadpole.flop");
    public static final SoundEvent TROPICAL_FISH_FLOP = register("entity.tropical_fish.flop");
    public static final SoundEvent SPYGLASS_USE = register("item.spyglass.use");
    public static final SoundEvent SPYGLASS_STOP_USING = register("item.spyglass.stop_using");

    public static final SoundEvent BOAT_PADDLE_WATER = register("entity.boat.paddle_water");
    public static final SoundEvent BUCKET_FILL = register("item.bucket.fill");
    public static final SoundEvent BUCKET_EMPTY = register("item.bucket.empty");
    public static final SoundEvent BRUSH_GENERIC = register("item.brush.brushing.generic");
    public static final SoundEvent BRUSH_SAND = register("item.brush.brushing.sand");
    public static final SoundEvent PHANTOM_FLAP = register("entity.phantom.flap");
    public static final SoundEvent BUNDLE_INSERT = register("item.bundle.insert");

    public static final SoundEvent GOAT_LONG_JUMP = register("entity.goat.long_jump");

    private SoundEvents() {}

    private static Holder<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return BuiltInRegistries.SOUND_EVENT.getHolder(id).orElseThrow();
    }

    static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
