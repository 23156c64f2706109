// Stand-in for Minecraft's Enchantment: an enchantment, loaded from data.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
