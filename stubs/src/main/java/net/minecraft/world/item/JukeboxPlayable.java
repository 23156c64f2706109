// Stand-in for Minecraft's JukeboxPlayable: the component that lets a jukebox play an item (its song, by holder or key).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike the game's record, it adds no tooltip line and cannot insert itself into a jukebox.
 */
public record JukeboxPlayable(EitherHolder<JukeboxSong> song, boolean showInTooltip) {
    public static final Codec<JukeboxPlayable> CODEC = RecordCodecBuilder.create(i -> i.group(
            EitherHolder.codec(Registries.JUKEBOX_SONG).fieldOf("song").forGetter(JukeboxPlayable::song),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(JukeboxPlayable::showInTooltip)
    ).apply(i, JukeboxPlayable::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, JukeboxPlayable> STREAM_CODEC = StreamCodec.composite(
            EitherHolder.streamCodec(Registries.JUKEBOX_SONG), JukeboxPlayable::song,
            ByteBufCodecs.BOOL, JukeboxPlayable::showInTooltip,
            JukeboxPlayable::new);
}
