// Stand-in for Minecraft's KeyboardInput: movement input read from the movement key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/**
 * Unlike Minecraft, the jump key is never read, as this Input has no jumping flag.
 */
public class KeyboardInput extends Input {
    private final Options options;
    public KeyboardInput(Options options) { this.options = options; }
    private static float impulse(boolean a, boolean b) { return a == b ? 0.0F : (a ? 1.0F : -1.0F); }
    @Override
    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
        up = options.keyUp.isDown(); down = options.keyDown.isDown(); left = options.keyLeft.isDown(); right = options.keyRight.isDown();
        forwardImpulse = impulse(up, down);
        leftImpulse = impulse(left, right);
        shiftKeyDown = options.keyShift.isDown();
        if (isSneaking) { leftImpulse *= sneakingSpeedMultiplier; forwardImpulse *= sneakingSpeedMultiplier; }
    }
}
