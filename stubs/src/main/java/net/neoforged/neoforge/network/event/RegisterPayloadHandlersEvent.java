// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mod-bus event where payload types are registered.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.LoopbackNetwork;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    // Firing the event starts a new registration pass (a new game start), so earlier registrations are dropped.
    public RegisterPayloadHandlersEvent() {
        LoopbackNetwork.clearRegistrations();
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
