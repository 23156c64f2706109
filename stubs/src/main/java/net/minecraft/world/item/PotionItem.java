// Stand-in for Minecraft's PotionItem: a drinkable potion bottle carrying a potion component.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Properties properties) { super(properties); }
}
