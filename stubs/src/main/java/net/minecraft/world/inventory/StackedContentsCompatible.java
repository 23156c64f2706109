// Stand-in for Minecraft's StackedContentsCompatible: a container that can report its items to the recipe book.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.StackedContents;

public interface StackedContentsCompatible {
    void fillStackedContents(StackedContents contents);
}
