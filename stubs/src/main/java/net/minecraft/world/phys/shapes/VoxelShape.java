// Stand-in for Minecraft's VoxelShape: a block's shape; the stand-in knows only "empty" and "full cube".
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() { return empty; }
}
