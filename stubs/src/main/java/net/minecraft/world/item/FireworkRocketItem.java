// Stand-in for Minecraft's FireworkRocketItem: a firework rocket (also crossbow ammunition).
package net.minecraft.world.item;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) { super(properties); }
}
