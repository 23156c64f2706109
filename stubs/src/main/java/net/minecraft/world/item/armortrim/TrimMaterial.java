// Stand-in for Minecraft's TrimMaterial: an armour trim material, loaded from data.
package net.minecraft.world.item.armortrim;

public class TrimMaterial {
}
