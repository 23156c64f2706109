// Stand-in for Minecraft's ComponentSerialization: a component in data, as plain text or {"translate": key}.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    private static final Codec<Component> TRANSLATABLE = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("translate").forGetter(c -> ((TranslatableContents) c.getContents()).getKey()),
            Codec.STRING.optionalFieldOf("fallback").forGetter(c -> Optional.ofNullable(((TranslatableContents) c.getContents()).getFallback()))
    ).apply(i, (key, fallback) -> Component.translatableWithFallback(key, fallback.orElse(null))));

    /** Style, siblings and translation arguments are not written (no data here has them). */
    public static final Codec<Component> CODEC = Codec.either(Codec.STRING, TRANSLATABLE).xmap(
            either -> either.map(Component::literal, component -> component),
            component -> component.getContents() instanceof TranslatableContents ? Either.right(component) : Either.left(component.getString()));

    private ComponentSerialization() {}
}
