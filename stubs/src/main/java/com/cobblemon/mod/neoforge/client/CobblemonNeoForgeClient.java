// Stand-in for Cobblemon's NeoForge client object: here only its after-GUI hook that draws the Pokedex scan overlay.
package com.cobblemon.mod.neoforge.client;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class CobblemonNeoForgeClient {
    public static final CobblemonNeoForgeClient INSTANCE = new CobblemonNeoForgeClient();

    private CobblemonNeoForgeClient() {}

    /** Subscribed to RenderGuiEvent.Post: while the player uses a Pokedex, the scan overlay is drawn over the HUD. */
    public void afterRenderGuiOverlayEvent(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && PlayerExtensionsKt.isUsingPokedex(minecraft.player)) {
            CobblemonClient.INSTANCE.getPokedexUsageContext().renderUpdate(event.getGuiGraphics(), event.getPartialTick());
        }
    }
}
