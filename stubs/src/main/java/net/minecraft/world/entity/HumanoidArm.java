// Stand-in for Minecraft's HumanoidArm: left or right arm (which one is the main hand).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;
}
