// Stand-in for Minecraft's Camera: where the view is and which way it looks (set from the viewed entity or by the host).
package net.minecraft.client;

import net.minecraft.core.BlockPos;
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
    public void setPosition(Vec3 position) { this.position = position; }
    public void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public Vec3 getPosition() { return position; }
    public BlockPos getBlockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    @Nullable public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
    public boolean isInitialized() { return initialized; }
}
