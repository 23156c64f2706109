// Stand-in for Minecraft's PotionContents: the potion component (a potion, a custom colour).
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * This record holds only a potion and a custom colour, unlike Minecraft's PotionContents, which
 * also carries a list of custom effects.
 */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty());
    // Custom effects are not saved here: the mob effect stand-ins have no codec.
    private static final Codec<PotionContents> FULL_CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.POTION.holderByNameCodec().optionalFieldOf("potion").forGetter(PotionContents::potion),
            Codec.INT.optionalFieldOf("custom_color").forGetter(PotionContents::customColor)
    ).apply(i, (potion, color) -> new PotionContents(potion, color)));
    public static final Codec<PotionContents> CODEC = Codec.withAlternative(FULL_CODEC,
            BuiltInRegistries.POTION.holderByNameCodec().xmap(PotionContents::new, c -> c.potion().orElseThrow()));
    public static final StreamCodec<RegistryFriendlyByteBuf, PotionContents> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ByteBufCodecs.holderRegistry(net.minecraft.core.registries.Registries.POTION)), PotionContents::potion,
            ByteBufCodecs.optional(ByteBufCodecs.INT), PotionContents::customColor,
            (potion, color) -> new PotionContents(potion, color));

    public PotionContents(Holder<Potion> potion) { this(Optional.of(potion), Optional.empty()); }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && (potion.get() == other || potion.get().value() == other.value());
    }
}
