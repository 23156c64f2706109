// Stand-in for Minecraft's Potion: a potion type, registered in the potion registry (its effects are not modelled).
package net.minecraft.world.item.alchemy;

public class Potion {
}
