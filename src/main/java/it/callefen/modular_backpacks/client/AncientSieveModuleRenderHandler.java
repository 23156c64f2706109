/*
 * Poses the player model's arms whenever ModularBackpacksClient reports the ancient sieve module
 * active for that player. It runs after each player render, raising both arms forward, angling
 * them inward and giving their yaw a shared rocking sway.
 */
package it.callefen.modular_backpacks.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public class AncientSieveModuleRenderHandler {

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        if (!ModularBackpacksClient.ForgeEvents.isAncientSieveModuleActiveFor(player)) return;

        PlayerRenderer renderer = event.getRenderer();
        HumanoidModel<AbstractClientPlayer> model = renderer.getModel();
        model.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;

        // Tick count plus partial tick gives a time that changes smoothly every frame. The sine
        // times 0.12 swings the yaw within ±0.12 radians with a period of about 9.7 ticks
        // (2π/0.65), so the right arm's yaw moves between -0.67 and -0.43.
        float rock = (float) Math.sin((player.tickCount + event.getPartialTick()) * 0.65F) * 0.12F;
        model.rightArm.xRot = -1.15F;
        model.rightArm.yRot = -0.55F + rock;
        model.rightArm.zRot = 0.22F;

        model.leftArm.xRot = -1.15F;
        model.leftArm.yRot = 0.55F + rock;
        model.leftArm.zRot = -0.22F;
    }
}
