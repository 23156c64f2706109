// Stand-in for Minecraft's Nameable: something with a name and maybe a custom one.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface Nameable {
    Component getName();

    default Component getDisplayName() { return getName(); }
}
