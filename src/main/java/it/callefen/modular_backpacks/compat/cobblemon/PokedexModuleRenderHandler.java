/*
 * Client-only render hook: before a player is drawn, if
 * CobblemonPokedexScanClient.isBackpackPokedexScanning reports true for that player, the player
 * model's arm poses are overridden for that frame.
 */
package it.callefen.modular_backpacks.compat.cobblemon;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public final class PokedexModuleRenderHandler {
    private PokedexModuleRenderHandler() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // AbstractClientPlayer covers both the local player and other players seen on this client,
        // so every visible player gets the pose.
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }

        // Returning early leaves the model's normal arm poses untouched.
        if (!CobblemonPokedexScanClient.isBackpackPokedexScanning(player)) {
            return;
        }

        PlayerRenderer renderer = event.getRenderer();
        HumanoidModel<AbstractClientPlayer> model = renderer.getModel();
        // Right arm raised for device, left arm lowered
        model.rightArmPose = HumanoidModel.ArmPose.SPYGLASS;
        // Forcing EMPTY replaces any pose the left hand would otherwise take, so only the right
        // arm shows the raised pose.
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
    }
}
