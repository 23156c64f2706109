// Stand-in for Minecraft's TooltipFlag: whether a tooltip is shown in advanced mode (F3+H) and in creative.
package net.minecraft.world.item;

public interface TooltipFlag {
    record Default(boolean advanced, boolean creative) implements TooltipFlag {
    }
}
