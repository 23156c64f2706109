// Stand-in for Minecraft's TrimPattern: an armour trim pattern, loaded from data.
package net.minecraft.world.item.armortrim;

public class TrimPattern {
}
