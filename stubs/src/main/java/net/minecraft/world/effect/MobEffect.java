// Stand-in for Minecraft's MobEffect: a kind of status effect (none of its properties is modelled).
package net.minecraft.world.effect;

public class MobEffect {
}
