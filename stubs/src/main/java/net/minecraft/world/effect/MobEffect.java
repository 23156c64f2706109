// Stand-in for Minecraft's MobEffect: a kind of status effect (its category and colour).
package net.minecraft.world.effect;

public class MobEffect {
}
