// Stand-in for Cobblemon's PlayerExtensions.kt (Kotlin extension functions, static on Java's side): here only isUsingPokedex.
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.item.PokedexItem;
import net.minecraft.world.entity.player.Player;

public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {}

    /** True while the player is using (holding right-click with) a Pokedex. */
    public static boolean isUsingPokedex(Player player) {
        return player.isUsingItem() && player.getUseItem().getItem() instanceof PokedexItem;
    }
}
