// Stand-in for NeoForge's BaseCapability: a capability's id, the type it answers with and its context type.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public abstract class BaseCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;

    protected BaseCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    public final Class<T> typeClass() { return typeClass; }

    public final Class<C> contextClass() { return contextClass; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + name + "]"; }
}
