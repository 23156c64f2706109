/*
 * Registers a client resource reload listener that empties the trim palette cache held by
 * TrimPaletteHelper, so each resource reload starts with an empty palette cache.
 */
package it.callefen.modular_backpacks.client;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientReloadListener {
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // The listener is registered in this mod-bus event and then runs on every client resource
        // reload, including the initial load.
        event.registerReloadListener(
                new ResourceManagerReloadListener() {
                    @Override
                public void onResourceManagerReload(ResourceManager resourceManager) {
                    // Clear trim palette cache on resource reload
                    TrimPaletteHelper.clearCache();
                }
                }
        );
    }
}
