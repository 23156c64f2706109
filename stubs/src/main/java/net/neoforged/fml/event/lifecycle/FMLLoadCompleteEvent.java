// Stand-in for FML's FMLLoadCompleteEvent: the last mod-bus lifecycle event, after all setup.
package net.neoforged.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent() {}
}
