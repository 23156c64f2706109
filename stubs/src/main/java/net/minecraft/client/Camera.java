// Stand-in for Minecraft's Camera: where the view is and which way it looks (set from the viewed entity).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.detached = detached;
        this.position = entity.getEyePosition(partialTick);
    }
    public Vec3 getPosition() { return position; }
    public boolean isDetached() { return detached; }
}
