/*
 * Reposes the humanoid model after vanilla animation setup for a player using one of three
 * backpack modules. The modules are glider, Pokédex scan and ancient sieve, checked in that order,
 * and only the first active one is posed in a call. The glider pose eases arm bend and leg tilt
 * toward targets taken from the player's fall speed and horizontal motion. It keeps the eased
 * values per player between frames so each player's animation stays continuous.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.client.ModularBackpacksClient;
import it.callefen.modular_backpacks.compat.cobblemon.CobblemonPokedexScanClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import java.util.Map;
import java.util.WeakHashMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin<T extends LivingEntity> {
    /**
     * Eased values are kept per player and carry over between setupAnim calls. Leg X
     * starts at 0.15, the resting target when there is no forward motion.
     */
    private final Map<Player, float[]> modularBackpacks$gliderEaseByPlayer = new WeakHashMap<>();
    /**
     * Working copies of one player's eased glider values: they are loaded from the per-player map
     * at the start of the glider branch and written back at its end, so they hold only the last
     * player posed.
     */
    private float smoothedGliderArmBend = 0.0F;
    private float smoothedGliderLegX = 0.15F;
    private float smoothedGliderLegZ = 0.0F;

    /**
     * Injecting at TAIL runs after vanilla has set every part, so the rotations assigned here
     * replace the vanilla ones.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void modularBackpacks$modulePoses(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player)) return;

        boolean pokedex = CobblemonPokedexScanClient.isBackpackPokedexScanning(player);
        boolean ancientSieve = ModularBackpacksClient.ForgeEvents.isAncientSieveModuleActiveFor(player);
        boolean glider = ModularBackpacksClient.ForgeEvents.isGliderActiveFor(player);
        if (!pokedex && !ancientSieve && !glider) return;

        // When the local player is viewed in first person, the vanilla pose is left untouched.
        if (player == Minecraft.getInstance().player && Minecraft.getInstance().options.getCameraType().isFirstPerson()) return;

        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        if (glider) {
            // A new player starts at arm bend 0, leg X 0.15 and leg Z 0, the same values the
            // fields start with.
            float[] ease = modularBackpacks$gliderEaseByPlayer.computeIfAbsent(player, p -> new float[]{0.0F, 0.15F, 0.0F});
            smoothedGliderArmBend = ease[0];
            smoothedGliderLegX = ease[1];
            smoothedGliderLegZ = ease[2];
            // Clearing crouching and resetting the body and leg offsets gives an upright base even
            // while the player sneaks.
            model.crouching = false;
            model.body.xRot = 0.0F;
            model.body.y = 0.0F;
            model.rightLeg.y = 12.0F;
            model.leftLeg.y = 12.0F;
            model.rightLeg.z = 0.0F;
            model.leftLeg.z = 0.0F;

            double fallSpeed = Math.max(0.0D, -player.getDeltaMovement().y);
            // Only downward speed counts: falling 0.6 per tick gives a target of 0.5, falling 1.2
            // or faster gives 1, and rising gives 0.
            float targetBend = Mth.clamp((float) fallSpeed / 1.20F, 0.0F, 1.0F);
            // Each call closes 10% of the remaining gap, so from 0 toward 1 the bend is 0.1 after
            // one call and 0.19 after two.
            smoothedGliderArmBend += (targetBend - smoothedGliderArmBend) * 0.10F;
            // At full bend the arms tilt 0.35 rad inward, taking the right arm's zRot from -0.75
            // to -0.40.
            float inward = smoothedGliderArmBend * 0.35F;

            model.rightArm.xRot = -3.15F;
            model.rightArm.yRot = -0.45F;
            model.rightArm.zRot = -0.75F + inward;
            model.leftArm.xRot = -3.15F;
            model.leftArm.yRot = 0.45F;
            model.leftArm.zRot = 0.75F - inward;

            Vec3 motion = player.getDeltaMovement();
            Vec3 look = player.getLookAngle();
            Vec3 forward = new Vec3(look.x, 0.0D, look.z);
            // When the player looks almost straight up or down, the horizontal look is too short
            // to normalize and the legs keep their previous eased values.
            if (forward.lengthSqr() > 0.0001D) {
                forward = forward.normalize();
                Vec3 side = new Vec3(forward.z, 0.0D, -forward.x);
                double forwardMotion = motion.dot(forward);
                double sideMotion = motion.dot(side);

                // Moving forward at 0.3 adds 0.18 for a target of 0.33, and the clamp keeps leg X
                // between -0.10 and 0.40.
                float targetLegX = 0.15F + Mth.clamp((float) forwardMotion * 0.60F, -0.25F, 0.25F);
                float targetLegZ = Mth.clamp((float) sideMotion * 0.60F, -0.25F, 0.25F);
                smoothedGliderLegX += (targetLegX - smoothedGliderLegX) * 0.12F;
                smoothedGliderLegZ += (targetLegZ - smoothedGliderLegZ) * 0.12F;
            }

            model.rightLeg.xRot = smoothedGliderLegX;
            model.leftLeg.xRot = smoothedGliderLegX;
            model.rightLeg.zRot = smoothedGliderLegZ;
            model.leftLeg.zRot = smoothedGliderLegZ;
            model.rightLeg.yRot = 0.0F;
            model.leftLeg.yRot = 0.0F;
            // Storing the eased values lets the next frame for this player resume from them.
            ease[0] = smoothedGliderArmBend;
            ease[1] = smoothedGliderLegX;
            ease[2] = smoothedGliderLegZ;
            // Returning here keeps the Pokédex and sieve poses from overriding the glider pose.
            return;
        }

        if (pokedex) {
            // The sway has a period of about 78.5 ticks (2π / 0.08), with 0.08 rad of pitch and
            // 0.04 rad of side swing.
            float sway = (float) Math.sin(ageInTicks * 0.08F) * 0.08F;
            float swaySide = (float) Math.cos(ageInTicks * 0.08F) * 0.04F;
            // The right arm follows the head's pitch and yaw, raised 1.45 rad, so it points where
            // the player looks.
            model.rightArm.xRot = model.head.xRot - 1.45F + sway;
            model.rightArm.yRot = model.head.yRot - 0.35F + swaySide;
            model.rightArm.zRot = 0.15F + swaySide * 0.5F;
            return;
        }

        if (ancientSieve) {
            // The rock has a period of about 9.7 ticks, and both arms get the same yaw offset so
            // they swing together.
            float rock = (float) Math.sin(ageInTicks * 0.65F) * 0.12F;
            model.rightArm.xRot = -1.15F;
            model.rightArm.yRot = -0.15F + rock;
            model.rightArm.zRot = 0.22F;
            model.leftArm.xRot = -1.15F;
            model.leftArm.yRot = 0.15F + rock;
            model.leftArm.zRot = -0.22F;
        }
    }
}
