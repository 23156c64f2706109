// Stand-in for Minecraft's Entity: a thing in a level with a position, motion, rotation, flags, persistent data and attachments. A move collides with full-cube blocks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Nameable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements CommandSource, Nameable {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, noPhysics, hurtMarked;
    public float fallDistance;
    public int tickCount;
    private int airSupply = 300;
    private int remainingFireTicks;
    private boolean shiftKeyDown, sprinting, swimming, invisible, silent, noGravity, invulnerable;
    protected boolean fallFlying;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    /**
     * A new DamageSources is made on each call here, while vanilla hands out the level's shared
     * one.
     */
    public DamageSources damageSources() { return new DamageSources(); }
    public RandomSource getRandom() { return random; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    // ---- position and motion ----

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    /**
     * Moves by the given amount as vanilla does: the box is stopped by the blocks' collision shapes
     * (full cubes here) axis by axis, Y first, then the larger of X and Z; the collision flags and
     * onGround follow, a hit axis loses its motion, and the fall is counted until a landing hurts.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) { setPos(x + movement.x, y + movement.y, z + movement.z); return; }
        AABB box = getBoundingBox();
        double dy = collide(box, movement.y, 1);
        box = box.move(0, dy, 0);
        boolean zFirst = Math.abs(movement.x) < Math.abs(movement.z);
        double dz = zFirst ? collide(box, movement.z, 2) : 0;
        double dx = collide(box.move(0, 0, dz), movement.x, 0);
        if (!zFirst) dz = collide(box.move(dx, 0, 0), movement.z, 2);
        setPos(x + dx, y + dy, z + dz);
        horizontalCollision = dx != movement.x || dz != movement.z;
        verticalCollision = dy != movement.y;
        setOnGround(verticalCollision && movement.y < 0);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0) fallDistance -= (float) dy;
        setDeltaMovement(dx != movement.x ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, dz != movement.z ? 0 : deltaMovement.z);
    }

    /** How far the box can go along the axis (0 x, 1 y, 2 z) before a block with collision stops it. */
    private double collide(AABB box, double d, int axis) {
        if (d == 0) return 0;
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0).deflate(1.0E-7);
        double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        for (int bx = Mth.floor(swept.minX); bx <= Mth.floor(swept.maxX); bx++)
            for (int by = Mth.floor(swept.minY); by <= Mth.floor(swept.maxY); by++)
                for (int bz = Mth.floor(swept.minZ); bz <= Mth.floor(swept.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
                    int lo = axis == 0 ? bx : axis == 1 ? by : bz;
                    if (d > 0 && lo >= max - 1.0E-7) d = Math.min(d, lo - max);
                    else if (d < 0 && lo + 1 <= min + 1.0E-7) d = Math.max(d, lo + 1 - min);
                }
        return d;
    }

    /** Landing after a fall: only a living entity is hurt by it. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0.0F; }

    // ---- rotation and view ----

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Pitch is clamped to -90..90 here, while vanilla's setXRot stores the value as given.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    /**
     * Head yaw follows the body yaw and setYHeadRot ignores its argument, while vanilla's base
     * Entity returns 0 for the head yaw.
     */
    public float getYHeadRot() { return getYRot(); }
    public void setYHeadRot(float rot) {}
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }

    protected final Vec3 calculateViewVector(float xRot, float yRot) { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }

    // ---- size ----

    public float getBbWidth() { return type.getWidth(); }
    /**
     * Crouching scales the type's height by 0.83 (1.8 gives 1.494, where vanilla's crouching
     * player is 1.5), and swimming or gliding gives 0.6 for every type, while vanilla sets each
     * type's size per pose.
     */
    public float getBbHeight() { return pose == Pose.CROUCHING ? type.getHeight() * 0.83F : pose == Pose.SWIMMING || pose == Pose.FALL_FLYING ? 0.6F : type.getHeight(); }
    /**
     * Eye height is always 85% of the box height here, so a standing player's eyes sit at 1.8 ×
     * 0.85 = 1.53, where vanilla sets them per type and pose, 1.62 for a standing player.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick + getEyeHeight(), zo + (z - zo) * partialTick);
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    // ---- distances ----

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    // ---- ticking ----

    public void tick() { baseTick(); }

    /** A player's tick touched this entity (items, arrows and orbs are picked up here). */
    public void playerTouch(Player player) {}

    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Fire only counts down by one a tick here, while vanilla also burns the entity once a
        // second, and its lava sets the entity alight and hurts it.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (isInLava()) fallDistance *= 0.5F;
        if (isInWater()) resetFallDistance();
    }

    // ---- fluids (read from the level at the feet and at the eyes) ----

    private boolean fluidAt(double fy, net.minecraft.world.level.material.Fluid fluid) {
        // Fluid is read from the single block at the feet or eyes, without the fluid height and
        // box overlap that vanilla checks.
        return level != null && level.getFluidState(BlockPos.containing(x, fy, z)).is(fluid);
    }

    public boolean isInWater() { return fluidAt(y, Fluids.WATER); }
    /**
     * Bubble columns are not counted, unlike vanilla.
     */
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isUnderWater() { return fluidAt(getEyeY(), Fluids.WATER); }
    public boolean isInLava() { return fluidAt(y, Fluids.LAVA); }

    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- flags ----

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSilent() { return silent; }
    public boolean isNoGravity() { return noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isSpectator() { return false; }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    // ---- riding ----

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // ---- life ----

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        stopRiding();
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
        if (level != null) level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Plain entities take no damage; LivingEntity overrides this. */
    public boolean hurt(DamageSource source, float amount) { return false; }

    // ---- names, sounds, messages ----

    @Override public Component getName() { return customName != null ? customName : Component.translatable(type.getDescriptionId()); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent() && level != null) level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    @Override public void sendSystemMessage(Component message) {}
    @Override public boolean acceptsSuccess() { return false; }
    @Override public boolean acceptsFailure() { return false; }

    // ---- saved data ----

    /** NeoForge's per-entity tag for mods, saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Fire ticks, the custom name and the Silent, NoGravity and Invulnerable flags are not written
     * here, though vanilla saves them.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(x, y, z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attachments = level == null ? null : serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag motion = tag.getList("Motion", 6);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        ListTag rotation = tag.getList("Rotation", 5);
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        fallDistance = tag.getFloat("FallDistance");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData", 10)) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains(ATTACHMENTS_NBT_KEY, 10) && level != null) deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION;
    }
}
