// Stand-in for Minecraft's Camera: where the view is and which way it looks (set from the viewed entity or by the host).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    @Nullable private Entity entity;
    private boolean detached;
    private boolean initialized;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.initialized = true;
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.position = entity.getEyePosition(partialTick);
    }
    public Vec3 getPosition() { return position; }
    public boolean isDetached() { return detached; }
}
