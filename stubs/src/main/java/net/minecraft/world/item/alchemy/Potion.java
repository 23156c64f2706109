// Stand-in for Minecraft's Potion: a named set of effects.
package net.minecraft.world.item.alchemy;

public class Potion {
}
