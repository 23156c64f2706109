// Stand-in for Cobblemon's PokedexType: the Pokedex colours, each with its item model ids.
package com.cobblemon.mod.common.client.pokedex;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public enum PokedexType {
    RED, YELLOW, GREEN, BLUE, PINK, BLACK, WHITE;

    /** e.g. BLUE with "scanning" gives cobblemon:pokedex_blue_scanning. */
    public ResourceLocation getItemModelPath(String suffix) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", "pokedex_" + name().toLowerCase(Locale.ROOT) + "_" + suffix);
    }
}
