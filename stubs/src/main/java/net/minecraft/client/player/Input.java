// Stand-in for Minecraft's Input: the local player's movement input for this tick.
package net.minecraft.client.player;


public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up, down, left, right, shiftKeyDown;

    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {}
}
