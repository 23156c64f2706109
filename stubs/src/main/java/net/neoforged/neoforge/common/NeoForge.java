// Stand-in for NeoForge's NeoForge class: holds the game event bus (EVENT_BUS).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    // The game bus refuses mod-bus events, as NeoForge's does: those belong on the mod's own bus.
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " is a mod-bus event and cannot be used on the game bus");
                }
            })
            .build();

    private NeoForge() {
    }
}
