/*
 * Registers BackpackCurioRenderer for the registered backpack item, so Curios draws the backpack
 * when it is worn in a slot.
 */
package it.callefen.modular_backpacks.compat.curios;

import it.callefen.modular_backpacks.client.curios.BackpackCurioRenderer;
import it.callefen.modular_backpacks.registry.ItemRegistry;


import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

public final class CuriosClientCompat {
    private CuriosClientCompat() {
    }

    public static void registerRenderers() {
        CuriosRendererRegistry.register(ItemRegistry.BACKPACK.get(), BackpackCurioRenderer::new);
    }
}
