// Stand-in for NeoForge's ICapabilityProvider: answers a capability query for one object (item stack, entity...).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
