// Stand-in for Lootr's IBrushable: a Lootr block entity (e.g. suspicious sand) that a brush can work on.
package noobanidus.mods.lootr.common.api;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public interface IBrushable {
    /** One brush stroke at this game time from this face; true when the brushing finished. */
    boolean IBrushable$brush(long gameTime, Player player, Direction face);
}
