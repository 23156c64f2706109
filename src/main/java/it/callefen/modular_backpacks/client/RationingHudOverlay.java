/*
 * Draws a row of up to ten reserve icons beside the vanilla hunger bar, using a float reserve read
 * from the client player's persistent data after the food layer has rendered. A client config flag
 * chooses between drawing on top of the hunger row and drawing one row above it; in the second
 * case the row is hidden while air is below maximum. triggerShake starts a twenty-step jitter, and
 * the render method counts it down once for each frame in which icons are drawn, not once per game
 * tick.
 */
package it.callefen.modular_backpacks.client;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.modular_backpacks.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public class RationingHudOverlay {

    private static final ResourceLocation FULL_TEXTURE = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/rationing_fullhunger.png");
    private static final ResourceLocation HALF_TEXTURE = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/rationing_halfhunger.png");

    private static final String TAG_RESERVE = "mb_rationing_reserve";
    /**
     * Remaining frames of jitter. Set by triggerShake and decremented only at the end of a render
     * that reaches the icon loop.
     */
    private static int shakeTicks = 0;

    private RationingHudOverlay() {
    }

    public static void triggerShake() {
        shakeTicks = 20;
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiLayerEvent.Post event) {
        // Drawing after the food layer puts the icons over or beside the hunger bar, which is
        // already on screen.
        if (!event.getName().equals(VanillaGuiLayers.FOOD_LEVEL)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        if (player == null || mc.options.hideGui) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        boolean overlayMode = ModConfig.CLIENT.rationingOverlayOnHunger.get();

        if (player.getVehicle() != null) {
            return;
        }

        // In stacked mode the icons take the row where air bubbles appear, so they give way while
        // the player is short of air.
        if (!overlayMode && player.getAirSupply() < player.getMaxAirSupply()) {
            return;
        }

        // Clamped to 0..20 to match ten icons worth two points each. For example, a reserve of 7.0
        // gives values 7, 5, 3, 1 and -1 for icons 0 to 4: three full icons, one half icon, then
        // nothing.
        float reserve = Math.max(0.0f, Math.min(20.0f, player.getPersistentData().getFloat(TAG_RESERVE)));
        if (reserve <= 0.0f) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // screenWidth/2 + 91 is the right end of the hotbar and height - 39 is the hunger row, so
        // icons line up with the vanilla food icons.
        int left = screenWidth / 2 + 91;
        int top = screenHeight - 39;
        int baseY = overlayMode ? top : top - 10;

        RenderSystem.enableBlend();

        for (int i = 0; i < 10; i++) {
            float value = reserve - (i * 2.0f);
            if (value < 1.0f) {
                continue;
            }

            // Icons run right to left, 8 px apart, and each is 9 px wide, so neighbours overlap by
            // one pixel.
            int x = left - (i * 8) - 9;
            int y = baseY;

            if (shakeTicks > 0) {
                // The parity of this seed moves each icon up or down by one pixel. It changes with
                // the tick, the icon index and the remaining shake count, so icons jitter out of
                // step with each other.
                int seed = player.tickCount + i * 31 + shakeTicks * 7;
                y += (seed % 2 == 0) ? 1 : -1;
            }

            if (value >= 2.0f) {
                guiGraphics.blit(FULL_TEXTURE, x, y, 0, 0, 9, 9, 9, 9);
            } else {
                guiGraphics.blit(HALF_TEXTURE, x, y, 0, 0, 9, 9, 9, 9);
            }
        }

        // The decrement happens after the loop, so every icon in one frame sees the same shake
        // count.
        if (shakeTicks > 0) {
            shakeTicks--;
        }

        RenderSystem.disableBlend();
    }
}
