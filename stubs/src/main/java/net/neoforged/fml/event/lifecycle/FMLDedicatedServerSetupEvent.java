// Stand-in for FML's FMLDedicatedServerSetupEvent: dedicated-server setup, fired on the mod bus on a server.
package net.neoforged.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent() {}
}
