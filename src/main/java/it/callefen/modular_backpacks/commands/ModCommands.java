/*
 * On each RegisterCommandsEvent, the event's dispatcher is handed to
 * BackpackDebugCommand.register, which adds the backpack cache command.
 */
package it.callefen.modular_backpacks.commands;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "modular_backpacks")
public final class ModCommands {
    private ModCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        BackpackDebugCommand.register(event.getDispatcher());
    }
}
