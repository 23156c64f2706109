// Stand-in for Minecraft's BannerPattern: a banner pattern, loaded from data.
package net.minecraft.world.level.block.entity;

public class BannerPattern {
}
