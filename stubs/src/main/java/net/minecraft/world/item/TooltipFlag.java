// Stand-in for Minecraft's TooltipFlag: whether a tooltip is shown in advanced mode (F3+H) and in creative.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default(false, false);
    Default ADVANCED = new Default(true, false);

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
    }
}
