// Stand-in for Minecraft's Block: a kind of block, registered by id.
package net.minecraft.world.level.block;

public class Block implements net.minecraft.world.level.ItemLike {
    private net.minecraft.world.item.Item item = net.minecraft.world.item.Items.AIR;

    public void setItem(net.minecraft.world.item.Item item) { this.item = item; }

    @Override public net.minecraft.world.item.Item asItem() { return item; }
}
