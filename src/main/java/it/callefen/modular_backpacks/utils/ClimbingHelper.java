/*
 * Adds wall sliding and wall hopping for players whose equipped backpack holds a ClimbingItem in
 * one of its first four slots. tickPlayer runs per server tick and keeps its counters in the
 * player's persistent data under the mb_ keys. For the first few ticks of wall contact it holds
 * the fall almost still, then it lets the player slide with growing speed, and touching a new wall
 * side can refill one hop charge. tryWallHop spends a charge to launch the player up and away from
 * the wall, sets a short cooldown, and opens an arc-assist window that tickPlayer uses to nudge
 * horizontal motion. Landing restores charges from config and clears all wall state.
 */
package it.callefen.modular_backpacks.utils;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.ClimbingItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.UpdateClimbingRefreshPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

public final class ClimbingHelper {
    /**
     * Keys into the player's persistent data, which keeps these counters between ticks and shares
     * them between tickPlayer and tryWallHop.
     */
    private static final String TAG_CHARGES = "mb_climbing_charges";
    private static final String TAG_COOLDOWN = "mb_climbing_cooldown";
    private static final String TAG_ARC_ASSIST_TICKS = "mb_climbing_arc_assist_ticks";
    private static final int COOLDOWN_TICKS = 3;
    private static final int ARC_ASSIST_TICKS = 8;
    private static final String TAG_WALL_SLIDE_TICKS = "mb_wall_slide_ticks";
    private static final String TAG_LAST_REFRESH_WALL = "mb_last_refresh_wall";
    private static final String TAG_CURRENT_SLIDE_WALL = "mb_current_slide_wall";
    private static final String TAG_WALL_CONTACT_TICKS = "mb_wall_contact_ticks";
    /**
     * Contact ticks 1 through 3 are the stick phase, during which the fall is capped at
     * WALL_STICK_SPEED. The slide starts on contact tick 4.
     */
    private static final int WALL_STICK_TICKS = 3;
    /**
     * Vertical velocities in blocks per tick, negative meaning downward.
     */
    private static final double WALL_STICK_SPEED = -0.02D;
    private static final double WALL_SLIDE_START_SPEED = -0.10D;
    private static final double WALL_SLIDE_MAX_SPEED = -0.65D;
    private static final int WALL_SLIDE_HOLD_TICKS = 14;
    /**
     * Once the hold ends, speed grows by this amount per tick. Slide tick 20 gives rampTicks 6, so
     * -0.10 - 0.15 = -0.25. The -0.65 cap is reached at slide tick 36.
     */
    private static final double WALL_SLIDE_RAMP_ACCEL = 0.025D;
    private static final double WALL_HOP_Y = 0.52D;

    private ClimbingHelper() {
    }

    /**
     * Checks three sources in order: the live handler of any open BackpackMenu, so unsaved edits
     * count, then a handler built from the stack, then the raw item NBT. Returns false at once if
     * the equipped stack is not a BackpackItem.
     */
    public static boolean hasClimbingGear(Player player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return false;
        }

        if (player.containerMenu instanceof BackpackMenu menu) {
            if (menu.handler != null && handlerHasClimbingGear(menu.handler)) {
                return true;
            }
        }

        IItemHandler savedHandler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
        if (handlerHasClimbingGear(savedHandler)) {
            return true;
        }

        return rawBackpackInventoryHasClimbingGear(player, backpack);
    }

    private static boolean handlerHasClimbingGear(IItemHandler handler) {
        if (handler == null) {
            return false;
        }

        // Only the first four slots hold modules
        for (int i = 0; i < Math.min(4, handler.getSlots()); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.isEmpty() && module.getItem() instanceof ClimbingItem) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the CUSTOM_DATA component directly: an "Inventory" compound (tag type 10) holding an
     * "Items" list (type 9) of compounds.
     */
    private static boolean rawBackpackInventoryHasClimbingGear(Player player, ItemStack backpack) {
        CompoundTag tag = backpack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("Inventory", 10)) {
            return false;
        }

        CompoundTag inventory = tag.getCompound("Inventory");
        if (!inventory.contains("Items", 9)) {
            return false;
        }

        ListTag items = inventory.getList("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            // An entry with no "Slot" key reads as 0, so it is treated as module slot 0.
            int slot = entry.getInt("Slot");
            if (slot < 0 || slot >= 4) {
                continue;
            }

            ItemStack module = ItemStack.parseOptional(player.registryAccess(), entry);
            if (!module.isEmpty() && module.getItem() instanceof ClimbingItem) {
                return true;
            }
        }

        return false;
    }

    /**
     * True in every state where wall mechanics must not act: grounded, in water or lava, on a
     * climbable block, elytra flying, ability flying, or riding.
     */
    private static boolean shouldIgnoreClimbingGear(Player player) {
        if (player.onGround()) {
            return true;
        }
        if (player.isInWater() || player.isInLava()) {
            return true;
        }
        if (player.onClimbable()) {
            return true;
        }
        if (player.isFallFlying()) {
            return true;
        }
        if (player.getAbilities().flying) {
            return true;
        }

        return player.isPassenger();
    }

    /**
     * Order matters: cooldown ticks down first, then wall contact and sliding, then the ground
     * reset, and last the arc assist, which may return early.
     */
    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int cooldown = data.getInt(TAG_COOLDOWN);
        // Decrements only while positive, so the cooldown never goes below zero.
        if (cooldown > 0) {
            data.putInt(TAG_COOLDOWN, cooldown - 1);
        }

        // Contact also requires looking toward a touched wall. Merely brushing a wall while
        // looking away resets all counters.
        boolean touchingWallNow = hasClimbingGear(player)
                && !shouldIgnoreClimbingGear(player)
                && isTouchingWall(player)
                && isPushingIntoWall(player);

        if (touchingWallNow) {
            data.putInt(TAG_WALL_CONTACT_TICKS, data.getInt(TAG_WALL_CONTACT_TICKS) + 1);
        } else {
            // Breaking contact for a single tick restarts the stick phase on the next contact.
            // TAG_LAST_REFRESH_WALL is kept, so the same side cannot refill a charge again until
            // landing.
            data.putInt(TAG_WALL_CONTACT_TICKS, 0);
            data.putInt(TAG_WALL_SLIDE_TICKS, 0);
            data.putString(TAG_CURRENT_SLIDE_WALL, "");
        }

        int wallContactTicks = data.getInt(TAG_WALL_CONTACT_TICKS);

        // Only falling motion is changed. A rising player keeps their velocity.
        if (touchingWallNow && player.getDeltaMovement().y < 0.0D) {
            Vec3 motion = player.getDeltaMovement();

            if (wallContactTicks <= WALL_STICK_TICKS) {
                // Only caps the downward speed and never speeds up a slower fall.
                if (motion.y < WALL_STICK_SPEED) {
                    player.setDeltaMovement(motion.x, WALL_STICK_SPEED, motion.z);
                    // Marks the velocity change so the server sends it to the client.
                    player.hurtMarked = true;
                }
            } else {
                // Slide ticks count only after the stick phase, so slide tick 1 is contact tick 4.
                int slideTicks = data.getInt(TAG_WALL_SLIDE_TICKS) + 1;
                data.putInt(TAG_WALL_SLIDE_TICKS, slideTicks);

                double slideSpeed;
                if (slideTicks <= WALL_SLIDE_HOLD_TICKS) {
                    slideSpeed = WALL_SLIDE_START_SPEED;
                } else {
                    int rampTicks = slideTicks - WALL_SLIDE_HOLD_TICKS;
                    slideSpeed = WALL_SLIDE_START_SPEED - rampTicks * WALL_SLIDE_RAMP_ACCEL;
                    slideSpeed = Math.max(slideSpeed, WALL_SLIDE_MAX_SPEED);
                }

                if (motion.y < slideSpeed) {
                    player.setDeltaMovement(motion.x, slideSpeed, motion.z);
                    player.hurtMarked = true;
                }

                // Particles spawn on every third slide tick to limit their number.
                if (slideTicks % 3 == 0) {
                    spawnWallSlideParticles(player);
                }

                String currentWall = getTouchedWallSide(player);
                String currentSlideWall = data.getString(TAG_CURRENT_SLIDE_WALL);
                String lastRefreshWall = data.getString(TAG_LAST_REFRESH_WALL);

                // A refill needs a side different from both the current slide wall and the last
                // refresh wall, and an empty charge count. After hopping off "east", sliding on
                // "west" gives one charge, clears the cooldown and notifies the client. Sliding on
                // "east" again gives nothing.
                if (!currentWall.isEmpty() && !currentWall.equals(currentSlideWall)) {
                    data.putString(TAG_CURRENT_SLIDE_WALL, currentWall);

                    if (!currentWall.equals(lastRefreshWall) && data.getInt(TAG_CHARGES) < 1) {
                        data.putInt(TAG_CHARGES, 1);
                        data.putInt(TAG_COOLDOWN, 0);
                        data.putString(TAG_LAST_REFRESH_WALL, currentWall);
                        Networking.sendToPlayer(new UpdateClimbingRefreshPacket(), player);
                    }
                }

                // Fall distance shrinks each tick: ×0.3 for slide ticks 1–9 and ×0.75 for 10–19.
                // After that it builds normally, so long slides still hurt.
                if (slideTicks < 10) {
                    player.fallDistance *= 0.3F;
                } else if (slideTicks < 20) {
                    player.fallDistance *= 0.75F;
                }
            }
        }

        if (player.onGround()) {
            // Landing is the only full reset of charges and wall-refresh state.
            data.putInt(TAG_CHARGES, ModConfig.COMMON.climbingMaxCharges.get());
            data.putInt(TAG_ARC_ASSIST_TICKS, 0);
            data.putString(TAG_LAST_REFRESH_WALL, "");
            data.putString(TAG_CURRENT_SLIDE_WALL, "");
            data.putInt(TAG_WALL_CONTACT_TICKS, 0);
            data.putInt(TAG_WALL_SLIDE_TICKS, 0);
        } else if (!data.contains(TAG_CHARGES)) {
            data.putInt(TAG_CHARGES, ModConfig.COMMON.climbingMaxCharges.get());
        }

        int arcTicks = data.getInt(TAG_ARC_ASSIST_TICKS);
        // The counter runs down whether or not forward is held, so the window lasts
        // ARC_ASSIST_TICKS ticks after a hop.
        if (arcTicks > 0 && !player.onGround()) {
            data.putInt(TAG_ARC_ASSIST_TICKS, arcTicks - 1);

            // Reads the flag from persistent data. When it is false the tick ends here without
            // assist.
            boolean holdingForward = data.getBoolean("mb_holding_forward");
            if (!holdingForward) {
                return;
            }

            Vec3 look = player.getLookAngle();
            Vec3 forward = new Vec3(look.x, 0.0D, look.z);

            // Skips looking straight up or down, where the horizontal look is near zero and
            // normalize would be unstable.
            if (forward.lengthSqr() > 0.0001D) {
                forward = forward.normalize();

                Vec3 motion = player.getDeltaMovement();
                double assistStrength = 0.04D;

                // Adds 0.04 per tick along the horizontal look, up to 0.32 over the 8 assist
                // ticks. Each axis is then clamped to ±0.55.
                double newX = motion.x + forward.x * assistStrength;
                double newZ = motion.z + forward.z * assistStrength;

                double maxHorizontal = 0.55D;
                newX = Math.max(-maxHorizontal, Math.min(maxHorizontal, newX));
                newZ = Math.max(-maxHorizontal, Math.min(maxHorizontal, newZ));

                player.setDeltaMovement(newX, motion.y, newZ);
                player.hurtMarked = true;
            }
        }
    }

    /**
     * Probes 0.35 out along each axis at 0.60 above the feet. At a corner, the side is picked by
     * the fixed priority east, west, south, north.
     */
    private static String getTouchedWallSide(Player player) {
        double y = player.getBoundingBox().minY + 0.60D;
        double reach = 0.35D;

        boolean wallEast = isSolidAt(player, player.getX() + reach, y, player.getZ());
        boolean wallWest = isSolidAt(player, player.getX() - reach, y, player.getZ());
        boolean wallSouth = isSolidAt(player, player.getX(), y, player.getZ() + reach);
        boolean wallNorth = isSolidAt(player, player.getX(), y, player.getZ() - reach);

        if (wallEast) {
            return "east";
        }
        if (wallWest) {
            return "west";
        }
        if (wallSouth) {
            return "south";
        }
        if (wallNorth) {
            return "north";
        }

        return "";
    }

    /**
     * Sums an opposite push for every touched side, so opposite walls cancel and a corner gives a
     * diagonal. East plus south gives (-0.22, 0, -0.22).
     */
    private static Vec3 getWallPush(Player player) {
        double y = player.getBoundingBox().minY + 0.60D;
        double reach = 0.35D;

        boolean wallEast = isSolidAt(player, player.getX() + reach, y, player.getZ());
        boolean wallWest = isSolidAt(player, player.getX() - reach, y, player.getZ());
        boolean wallSouth = isSolidAt(player, player.getX(), y, player.getZ() + reach);
        boolean wallNorth = isSolidAt(player, player.getX(), y, player.getZ() - reach);

        double push = 0.22D;
        double x = 0.0D;
        double z = 0.0D;

        if (wallEast) {
            x -= push;
        }
        if (wallWest) {
            x += push;
        }
        if (wallSouth) {
            z -= push;
        }
        if (wallNorth) {
            z += push;
        }

        return new Vec3(x, 0.0D, z);
    }

    /**
     * True during the stick phase. This lets a hop start while no longer looking into the wall.
     */
    private static boolean isInWallGrace(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int contactTicks = data.getInt(TAG_WALL_CONTACT_TICKS);
        return contactTicks > 0 && contactTicks <= WALL_STICK_TICKS;
    }

    public static void tryWallHop(ServerPlayer player) {
        if (!hasClimbingGear(player)) {
            return;
        }

        if (shouldIgnoreClimbingGear(player)) {
            return;
        }

        boolean touchingWall = isTouchingWall(player);
        boolean pushing = isPushingIntoWall(player);
        boolean inGrace = isInWallGrace(player);

        // Needs wall contact plus either looking into the wall or being in the stick phase.
        if (!touchingWall || (!pushing && !inGrace)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        String jumpedFromWall = getTouchedWallSide(player);

        if (!data.contains(TAG_CHARGES)) {
            data.putInt(TAG_CHARGES, ModConfig.COMMON.climbingMaxCharges.get());
        }

        int charges = data.getInt(TAG_CHARGES);
        int cooldown = data.getInt(TAG_COOLDOWN);
        // No hop without a charge or while the cooldown is still running.
        if (charges <= 0 || cooldown > 0) {
            return;
        }

        float volume = 0.55F + player.getRandom().nextFloat() * 0.15F;
        float pitch = 0.95F + player.getRandom().nextFloat() * 0.20F;

        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.GOAT_LONG_JUMP,
                SoundSource.PLAYERS,
                volume,
                pitch
        );

        Vec3 motion = player.getDeltaMovement();
        Vec3 push = getWallPush(player);

        // Keeps 90% of horizontal speed and adds the push, clamped to ±0.42 per axis. With
        // motion.x 0.3 against an east wall: 0.27 - 0.22 = 0.05.
        double newX = motion.x * 0.90D + push.x;
        double newZ = motion.z * 0.90D + push.z;

        double maxHorizontal = 0.42D;
        newX = Math.max(-maxHorizontal, Math.min(maxHorizontal, newX));
        newZ = Math.max(-maxHorizontal, Math.min(maxHorizontal, newZ));

        // The last remaining charge gives a slightly higher hop
        double yBoost = (charges == 1) ? WALL_HOP_Y + 0.06D : WALL_HOP_Y;

        // Replaces the vertical speed outright, so a fast fall becomes an upward hop.
        player.setDeltaMovement(newX, yBoost, newZ);
        player.hurtMarked = true;

        // Exhaustion applies only when both config options allow it and the amount is positive.
        if (ModConfig.COMMON.climbingHopUsesHunger.get()) {
            double exhaustion = ModConfig.COMMON.climbingHopExhaustion.get();
            if (exhaustion > 0.0D) {
                player.causeFoodExhaustion((float) exhaustion);
            }
        }

        if (player.level() instanceof ServerLevel serverLevel) {
            String wall = getTouchedWallSide(player);

            double px = player.getX();
            double py = player.getBoundingBox().minY + 0.05D;
            double pz = player.getZ();
            double reach = 0.35D;

            // With no side found, the player's own block position is used instead. Particles are
            // skipped only if that block is air.
            BlockPos pos = switch (wall) {
                case "east" -> BlockPos.containing(px + reach, py, pz);
                case "west" -> BlockPos.containing(px - reach, py, pz);
                case "south" -> BlockPos.containing(px, py, pz + reach);
                case "north" -> BlockPos.containing(px, py, pz - reach);
                default -> player.blockPosition();
            };

            BlockState state = serverLevel.getBlockState(pos);
            if (!state.isAir()) {
                serverLevel.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, state),
                        px,
                        py,
                        pz,
                        10,
                        0.18D,
                        0.06D,
                        0.18D,
                        0.05D
                );
            }
        }

        // Recording the side blocks a charge refill from sliding on the same wall. A different
        // wall or landing is needed.
        if (!jumpedFromWall.isEmpty()) {
            data.putString(TAG_LAST_REFRESH_WALL, jumpedFromWall);
            data.putString(TAG_CURRENT_SLIDE_WALL, jumpedFromWall);
        }

        // Hopping opens the arc-assist window, spends one charge, and starts the 3-tick cooldown
        // that tickPlayer decrements.
        data.putInt(TAG_ARC_ASSIST_TICKS, ARC_ASSIST_TICKS);
        data.putInt(TAG_CHARGES, charges - 1);
        data.putInt(TAG_COOLDOWN, COOLDOWN_TICKS);
    }

    /**
     * Uses the same module check as wall climbing.
     */
    public static boolean canWalkOnPowderSnow(Player player) {
        return hasClimbingGear(player);
    }

    /**
     * Eight probes: 0.35 out on each axis, at 0.10 above the feet and 0.10 below the head.
     */
    private static boolean isTouchingWall(Player player) {
        Vec3 pos = player.position();

        double y0 = player.getBoundingBox().minY + 0.10D;
        double y1 = player.getBoundingBox().maxY - 0.10D;

        return isSolidAt(player, pos.x + 0.35D, y0, pos.z)
                || isSolidAt(player, pos.x + 0.35D, y1, pos.z)
                || isSolidAt(player, pos.x - 0.35D, y0, pos.z)
                || isSolidAt(player, pos.x - 0.35D, y1, pos.z)
                || isSolidAt(player, pos.x, y0, pos.z + 0.35D)
                || isSolidAt(player, pos.x, y1, pos.z + 0.35D)
                || isSolidAt(player, pos.x, y0, pos.z - 0.35D)
                || isSolidAt(player, pos.x, y1, pos.z - 0.35D);
    }

    private static void spawnWallSlideParticles(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        String wall = getTouchedWallSide(player);
        if (wall.isEmpty()) {
            return;
        }

        double reach = 0.35D;
        double px = player.getX();
        double py = player.getBoundingBox().minY + 0.08D;
        double pz = player.getZ();

        BlockPos pos = switch (wall) {
            case "east" -> BlockPos.containing(px + reach, py, pz);
            case "west" -> BlockPos.containing(px - reach, py, pz);
            case "south" -> BlockPos.containing(px, py, pz + reach);
            case "north" -> BlockPos.containing(px, py, pz - reach);
            default -> null;
        };

        if (pos == null) {
            return;
        }

        BlockState state = serverLevel.getBlockState(pos);
        // Blocks with an invisible render shape are skipped, since particles of them would show
        // nothing.
        if (state.isAir() || state.getRenderShape() == RenderShape.INVISIBLE) {
            return;
        }

        serverLevel.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                px,
                py,
                pz,
                6,
                0.14D,
                0.04D,
                0.14D,
                0.02D
        );
    }

    /**
     * Climbable blocks are excluded so ladders and vines use vanilla climbing. Any block with a
     * non-empty collision shape counts as a wall.
     */
    private static boolean isSolidAt(Player player, double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        Level level = player.level();
        BlockState state = level.getBlockState(pos);

        if (state.isAir()) {
            return false;
        }

        if (state.is(BlockTags.CLIMBABLE)) {
            return false;
        }

        return !state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * A touched side counts as pushed only if the look vector's component toward it exceeds 0.20.
     * Looking mostly along the wall does not count.
     */
    private static boolean isPushingIntoWall(Player player) {
        Vec3 look = player.getLookAngle();
        double threshold = 0.20D;
        double reach = 0.35D;
        double y = player.getBoundingBox().minY + 0.60D;

        boolean wallEast = isSolidAt(player, player.getX() + reach, y, player.getZ());
        boolean wallWest = isSolidAt(player, player.getX() - reach, y, player.getZ());
        boolean wallSouth = isSolidAt(player, player.getX(), y, player.getZ() + reach);
        boolean wallNorth = isSolidAt(player, player.getX(), y, player.getZ() - reach);

        if (wallEast && look.x > threshold) {
            return true;
        }
        if (wallWest && look.x < -threshold) {
            return true;
        }
        if (wallSouth && look.z > threshold) {
            return true;
        }
        if (wallNorth && look.z < -threshold) {
            return true;
        }

        return false;
    }
}
