/*
 * When entity renderers gather their layers, attaches the backpack render layer to each player
 * skin renderer and the armor stand backpack layer to the armor stand renderer.
 */
package it.callefen.modular_backpacks.client;

import it.callefen.modular_backpacks.client.layers.ArmorStandBackpackRenderLayer;
import it.callefen.modular_backpacks.client.layers.BackpackRenderLayer;

import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientLayerEvents {
    private ClientLayerEvents() {
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (var skin : event.getSkins()) {
            // Each skin's renderer is cast to PlayerRenderer so the layer gets a player model, and
            // a null renderer is skipped.
            PlayerRenderer renderer = (PlayerRenderer) event.getSkin(skin);
            if (renderer != null) {
                // The backpack layer goes on every player skin model; ModularBackpacksClient adds the
                // Pokedex layer only when Cobblemon is loaded.
                renderer.addLayer(new BackpackRenderLayer<>(renderer));
            }
        }

        // The armor stand renderer is looked up by entity type, and when it is absent no layer is
        // added.
        ArmorStandRenderer armorStandRenderer = (ArmorStandRenderer) event.getRenderer(EntityType.ARMOR_STAND);
        if (armorStandRenderer != null) {
            armorStandRenderer.addLayer(new ArmorStandBackpackRenderLayer(armorStandRenderer));
        }
    }
}
