/*
 * Drives server-side glider flight each player tick while GliderServerState reports the player
 * active. It stops elytra flight, applies short catch and launch impulses counted down in the
 * player's persistent data, and damps falling through a per-player ramp. It then steers horizontal
 * motion toward the look direction using the forward and strafe input stored in persistent data.
 * Four UUID-keyed maps carry speed, fall ramp, smoothed direction and turn penalty between ticks,
 * and all four are cleared together when gliding ends. A fall handler cancels small landings while
 * gliding.
 */
package it.callefen.modular_backpacks.events;

import it.callefen.modular_backpacks.network.packets.GliderServerState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.GAME)
public final class GliderEvents {

    /**
     * Per-player state that lives across ticks, held only for players who are currently gliding.
     */
    private static final Map<UUID, Double> GLIDE_SPEEDS = new HashMap<>();
    private static final Map<UUID, Double> GLIDE_FALL_RAMP = new HashMap<>();
    private static final Map<UUID, Vec3> GLIDE_DIRECTIONS = new HashMap<>();
    private static final Map<UUID, Double> GLIDE_TURN_PENALTY = new HashMap<>();

    private GliderEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        UUID id = player.getUUID();
        // Landing, entering water or mounting resets the boost flag and both counters even when
        // not gliding, so each airborne stretch starts fresh.
        if (player.onGround() || player.isInWaterOrBubble() || player.isPassenger()) {
            player.getPersistentData().putBoolean("mb_glider_air_boost_used", false);
            player.getPersistentData().putInt("mb_glider_launch_ticks", 0);
            player.getPersistentData().putInt("mb_glider_catch_ticks", 0);
        }

        if (!GliderServerState.isActive(player)) {
            GLIDE_SPEEDS.remove(id);
            GLIDE_FALL_RAMP.remove(id);
            GLIDE_DIRECTIONS.remove(id);
            GLIDE_TURN_PENALTY.remove(id);
            return;
        }

        // Vanilla elytra flight is stopped so it cannot compete with the glider's own motion.
        if (player.isFallFlying()) {
            player.stopFallFlying();
        }

        // Touching ground or water, or riding, ends the glide here, and the next tick takes the
        // inactive branch above.
        if (player.onGround() || player.isInWaterOrBubble() || player.isPassenger()) {
            GliderServerState.setActive(player, false);
            GLIDE_SPEEDS.remove(id);
            GLIDE_FALL_RAMP.remove(id);
            GLIDE_DIRECTIONS.remove(id);
            GLIDE_TURN_PENALTY.remove(id);
            return;
        }

        Vec3 motion = player.getDeltaMovement();

        // The catch scales only downward speed, but the counter drops every tick. Counts 2 to 6
        // have fixed strengths and every other count uses 0.58. For example, at 6 a vertical speed
        // of -0.5 becomes -0.41.
        int catchTicks = player.getPersistentData().getInt("mb_glider_catch_ticks");
        if (catchTicks > 0) {
            if (motion.y < 0.0D) {
                double catchStrength = switch (catchTicks) {
                    case 6 -> 0.82D;
                    case 5 -> 0.76D;
                    case 4 -> 0.70D;
                    case 3 -> 0.66D;
                    case 2 -> 0.62D;
                    default -> 0.58D;
                };
                motion = new Vec3(motion.x, motion.y * catchStrength, motion.z);
            }
            player.getPersistentData().putInt("mb_glider_catch_ticks", catchTicks - 1);
        }

        int launchTicks = player.getPersistentData().getInt("mb_glider_launch_ticks");
        if (launchTicks > 0) {
            double launchStrength = player.getPersistentData().getDouble("mb_glider_launch_strength");
            // Counting from 6 down to 1, the factors add up to 1.00, so a full launch adds
            // launchStrength in total upward speed. For example, strength 1.0 at tick 3 adds 0.20.
            double launchBoost = launchStrength * switch (launchTicks) {
                case 6 -> 0.12D;
                case 5 -> 0.15D;
                case 4 -> 0.18D;
                case 3 -> 0.20D;
                case 2 -> 0.19D;
                default -> 0.16D;
            };
            motion = motion.add(0.0D, launchBoost, 0.0D);
            player.getPersistentData().putInt("mb_glider_launch_ticks", launchTicks - 1);
        }

        float forward = player.getPersistentData().getFloat("mb_glider_forward");
        float strafe = player.getPersistentData().getFloat("mb_glider_strafe");

        // The ramp starts at 0 and only resets when gliding ends. At ramp 0 the fall speed is cut
        // to 72%, and as the ramp nears 1 the damping fades away. Below 0.30 the ramp grows
        // linearly: a fall speed of 0.6 gives pressure 0.5 and a gain of 0.018, about 17 ticks.
        if (motion.y < 0.0D) {
            double horizontalSpeed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            double fallSpeed = -motion.y;

            double ramp = GLIDE_FALL_RAMP.getOrDefault(id, 0.0D);
            double fallPressure = Math.min(1.0D, fallSpeed / 1.2D);
            double horizontalGlide = Math.min(1.0D, horizontalSpeed / 0.65D);
            double delayRampGain = 0.010D + fallPressure * 0.016D;

            if (ramp < 0.30D) {
                ramp += delayRampGain;
            } else {
                double remainingRamp = 1.0D - ramp;
                // Past 0.30 the ramp closes a fraction of the remaining gap each tick. With
                // pressure 0.5 and full horizontal glide, that fraction is 0.08 + 0.025 - 0.004 =
                // 0.101.
                double rampGain = remainingRamp * (0.08D + fallPressure * 0.05D - horizontalGlide * 0.004D);
                ramp += rampGain;
            }
            ramp = Mth.clamp(ramp, 0.0D, 1.0D);
            GLIDE_FALL_RAMP.put(id, ramp);

            double slowFactor = Mth.lerp(ramp, 0.72D, 1.0D);
            motion = new Vec3(motion.x, motion.y * slowFactor, motion.z);
        }

        // With no input the speed memory drops to 0.12, below the 0.28 base, so the next steered
        // ticks accelerate from there while horizontal drift decays by 20% per tick.
        if (forward == 0.0F && strafe == 0.0F) {
            GLIDE_SPEEDS.put(id, 0.12D);
            GLIDE_DIRECTIONS.remove(id);
            GLIDE_TURN_PENALTY.remove(id);
            motion = new Vec3(motion.x * 0.8D, motion.y, motion.z * 0.8D);
        } else {
            Vec3 look = player.getLookAngle();
            Vec3 forwardDir = new Vec3(look.x, 0.0D, look.z);
            // Looking nearly straight up or down leaves no usable horizontal direction, so
            // steering is skipped for that tick.
            if (forwardDir.lengthSqr() > 1.0e-4D) {
                forwardDir = forwardDir.normalize();
                Vec3 rightDir = new Vec3(forwardDir.z, 0.0D, -forwardDir.x);
                // Strafe is weighted 1.25 times forward before normalising, so diagonal input
                // leans toward the side direction.
                Vec3 inputDir = forwardDir.scale(forward).add(rightDir.scale(strafe * 1.25D));

                if (inputDir.lengthSqr() > 1.0e-4D) {
                    inputDir = inputDir.normalize();

                    // turnAmount is 1 minus the dot product: 0 for the same heading, 1 for a right
                    // angle and 2 for a reversal, giving a penalty of up to 0.30. The clamp
                    // absorbs rounding just outside the range -1 to 1.
                    double turnAmount = 1.0D - Math.max(-1.0D, Math.min(1.0D, GLIDE_DIRECTIONS.getOrDefault(id, inputDir).dot(inputDir)));
                    double penalty = GLIDE_TURN_PENALTY.getOrDefault(id, 0.0D);
                    penalty = Math.max(penalty, turnAmount * 0.15D);
                    GLIDE_TURN_PENALTY.put(id, penalty);

                    Vec3 previousDir = GLIDE_DIRECTIONS.getOrDefault(id, inputDir);
                    // Direction eases 45% toward the input each tick. Near-opposite headings can
                    // cancel out, so the raw input is used then.
                    Vec3 smoothedDir = previousDir.scale(0.55D).add(inputDir.scale(0.45D));
                    if (smoothedDir.lengthSqr() > 1.0e-4D) {
                        smoothedDir = smoothedDir.normalize();
                    } else {
                        smoothedDir = inputDir;
                    }
                    GLIDE_DIRECTIONS.put(id, smoothedDir);

                    penalty = GLIDE_TURN_PENALTY.getOrDefault(id, 0.0D);
                    double baseSpeed = 0.28D;
                    double maxSpeed = 0.48D;
                    double forwardAmount = Math.max(0.0D, forward);
                    // Full forward aims for 0.48 minus the penalty, and the result never drops
                    // below 0.28. For example, a penalty of 0.10 gives 0.38, while strafe-only or
                    // backward input aims for 0.28.
                    double targetSpeed = Mth.lerp(forwardAmount, baseSpeed, maxSpeed) - penalty;
                    targetSpeed = Math.max(baseSpeed, targetSpeed);

                    double currentSpeed = GLIDE_SPEEDS.getOrDefault(id, baseSpeed);
                    // Without forward input the speed settles twice as fast. Climbing from 0.12 to
                    // 0.48 at 0.03 per step takes 12 ticks.
                    double acceleration = forward > 0.0F ? 0.03D : 0.06D;
                    if (currentSpeed < targetSpeed) {
                        currentSpeed = Math.min(targetSpeed, currentSpeed + acceleration);
                    } else {
                        currentSpeed = Math.max(targetSpeed, currentSpeed - acceleration);
                    }
                    GLIDE_SPEEDS.put(id, currentSpeed);
                    // The penalty decays by 0.01 per steered tick, so a reversal penalty of 0.30
                    // fades after 30 ticks.
                    GLIDE_TURN_PENALTY.put(id, Math.max(0.0D, penalty - 0.01D));

                    Vec3 currentHorizontal = new Vec3(motion.x, 0.0D, motion.z);
                    Vec3 targetHorizontal = new Vec3(smoothedDir.x * currentSpeed, 0.0D, smoothedDir.z * currentSpeed);

                    // The blend only bends the heading. Rescaling then makes the horizontal speed
                    // exactly currentSpeed.
                    Vec3 blendedHorizontal = currentHorizontal.scale(0.25D).add(targetHorizontal.scale(0.75D));
                    if (blendedHorizontal.lengthSqr() > 1.0e-4D) {
                        blendedHorizontal = blendedHorizontal.normalize().scale(currentSpeed);
                    } else {
                        blendedHorizontal = targetHorizontal;
                    }

                    motion = new Vec3(blendedHorizontal.x, motion.y, blendedHorizontal.z);
                }
            }
        }

        // Accumulated fall distance shrinks 4% per gliding tick, which lowers the damage of a long
        // descent.
        player.fallDistance *= 0.96F;
        player.setDeltaMovement(motion);
        // Marks the motion to be pushed to the client, since the server has overwritten the
        // velocity.
        player.hurtMarked = true;
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!GliderServerState.isActive(player)) {
            return;
        }

        // The estimate is multiplier times blocks beyond 3. A 6-block fall at multiplier 1 gives 3
        // and is cancelled, while larger estimates go through unchanged.
        float fallDamage = event.getDamageMultiplier() * (event.getDistance() - 3.0F);
        if (fallDamage <= 4.0F) {
            event.setCanceled(true);
        }
    }
}
