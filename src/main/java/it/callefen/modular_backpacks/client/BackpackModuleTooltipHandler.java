/*
 * Adds a gray translated backpack-module line to the tooltip of every jukebox and spyglass stack
 * on the client.
 */
package it.callefen.modular_backpacks.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public class BackpackModuleTooltipHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().is(Items.JUKEBOX) || event.getItemStack().is(Items.SPYGLASS)) {
            // Index 1 puts the line directly under the item name, which is the tooltip's first
            // line.
            event.getToolTip().add(1,
                    Component.translatable("tooltip.modular_backpacks.backpack_module")
                            .withStyle(ChatFormatting.GRAY)
            );
        }
    }
}
