// Stand-in for Minecraft's ContainerListener: told when a SimpleContainer's contents change.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
