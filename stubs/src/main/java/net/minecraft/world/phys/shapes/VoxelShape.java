// Stand-in for Minecraft's VoxelShape: a block's shape; the stand-in knows only "empty" and "full cube".
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }

    /** The bounds within the block's unit cube. */
    public AABB bounds() {
        if (empty) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(0, 0, 0, 1, 1, 1);
    }
}
