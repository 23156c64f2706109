/*
 * Wraps Lootr's IBrushable interface. It checks whether a block entity supports brushing and
 * forwards a brush with the game time, player and face.
 */
package it.callefen.modular_backpacks.compat.lootr;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import noobanidus.mods.lootr.common.api.IBrushable;

public final class LootrCompat {
    private LootrCompat() {}

    public static boolean isBrushable(BlockEntity blockEntity) {
        return blockEntity instanceof IBrushable;
    }

    public static boolean brush(BlockEntity blockEntity, long gameTime, Player player, Direction face) {
        // Returns false for any entity that is not an IBrushable. Otherwise it returns Lootr's own
        // result.
        return blockEntity instanceof IBrushable brushable && brushable.IBrushable$brush(gameTime, player, face);
    }
}
