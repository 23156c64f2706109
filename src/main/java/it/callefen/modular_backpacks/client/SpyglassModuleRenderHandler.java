/*
 * Before each player render, when the spyglass module should be used, this sets the model's right
 * arm to the vanilla spyglass pose and clears the left arm. The arm then matches the spyglass
 * drawn by SpyglassModuleHeldLayer. The fields are written on the renderer's shared model, so the
 * change applies to this render of this player.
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
public class SpyglassModuleRenderHandler {

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        if (!ModularBackpacksClient.ForgeEvents.shouldUseSpyglassModule(player)) {
            return;
        }

        PlayerRenderer renderer = event.getRenderer();
        HumanoidModel<AbstractClientPlayer> model = renderer.getModel();
        model.rightArmPose = HumanoidModel.ArmPose.SPYGLASS;
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
    }
}
