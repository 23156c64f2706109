// Stand-in for Minecraft's SpyglassItem: the spyglass.
package net.minecraft.world.item;

public class SpyglassItem extends Item {
    public SpyglassItem(Properties properties) { super(properties); }
}
