// Stand-in for NeoForge's RegisterColorHandlersEvent: registers tint functions for items.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only item tints exist here; NeoForge also has Block and ColorResolvers events.
 */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {}

    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors itemColors;
        public Item(ItemColors itemColors) { this.itemColors = itemColors; }
        public void register(ItemColor color, ItemLike... items) { itemColors.register(color, items); }
    }
}
