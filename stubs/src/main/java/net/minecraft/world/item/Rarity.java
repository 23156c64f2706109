// Stand-in for Minecraft's Rarity: how rare an item is, shown by its name's colour.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC;

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(s -> Rarity.valueOf(s.toUpperCase(java.util.Locale.ROOT)), r -> r.name().toLowerCase(java.util.Locale.ROOT));
}
