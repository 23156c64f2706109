// Stand-in for Minecraft's ArmorTrim: the trim component, a trim material and a trim pattern.
package net.minecraft.world.item.armortrim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public class ArmorTrim {
    /**
     * Material and pattern are read only as registry ids here, unlike Minecraft, whose codec also
     * accepts them written out inline.
     */
    public static final Codec<ArmorTrim> CODEC = RecordCodecBuilder.create(i -> i.group(
            RegistryFixedCodec.create(Registries.TRIM_MATERIAL).fieldOf("material").forGetter(ArmorTrim::material),
            RegistryFixedCodec.create(Registries.TRIM_PATTERN).fieldOf("pattern").forGetter(ArmorTrim::pattern),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(t -> t.showInTooltip)
    ).apply(i, ArmorTrim::new));
    /**
     * Only registry references can be sent here, unlike Minecraft's stream codec, which can also
     * send inline materials and patterns.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArmorTrim> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.holderRegistry(Registries.TRIM_MATERIAL), ArmorTrim::material,
            ByteBufCodecs.holderRegistry(Registries.TRIM_PATTERN), ArmorTrim::pattern,
            ByteBufCodecs.BOOL, t -> t.showInTooltip,
            ArmorTrim::new);

    private final Holder<TrimMaterial> material;
    private final Holder<TrimPattern> pattern;
    private final boolean showInTooltip;

    public ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern, boolean showInTooltip) {
        this.material = material;
        this.pattern = pattern;
        this.showInTooltip = showInTooltip;
    }

    public ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) { this(material, pattern, true); }

    public Holder<TrimMaterial> material() { return material; }

    public Holder<TrimPattern> pattern() { return pattern; }

    /** The "Upgrade:" title, then the pattern and the material names, when the trim is shown in tooltips. */
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        if (!showInTooltip) return;
        tooltip.accept(Component.translatable("item.minecraft.smithing_template.upgrade").withStyle(ChatFormatting.GRAY));
        // The pattern name keeps its own style here, unlike Minecraft, which styles it like the
        // trim material's description.
        tooltip.accept(Component.literal(" ").append(pattern.value().description()));
        tooltip.accept(Component.literal(" ").append(material.value().description()));
    }

    private static <T> boolean same(Holder<T> a, Holder<T> b) {
        if (a == b) return true;
        if (a.unwrapKey().isPresent() && b.unwrapKey().isPresent()) return a.unwrapKey().get().equals(b.unwrapKey().get());
        return a.isBound() && b.isBound() && Objects.equals(a.value(), b.value());
    }

    @Override public boolean equals(Object o) {
        return o instanceof ArmorTrim other && showInTooltip == other.showInTooltip && same(material, other.material) && same(pattern, other.pattern);
    }

    @Override public int hashCode() {
        return Objects.hash(material.unwrapKey().map(Object::hashCode).orElse(0), pattern.unwrapKey().map(Object::hashCode).orElse(0), showInTooltip);
    }

    @Override public String toString() { return "ArmorTrim[" + material.getRegisteredName() + ", " + pattern.getRegisteredName() + "]"; }
}
