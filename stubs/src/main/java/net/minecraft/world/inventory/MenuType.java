// Stand-in for Minecraft's MenuType: a kind of container menu, registered by id.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
