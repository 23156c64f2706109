// Stand-in for Minecraft's Tooltip: the text shown when a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Tooltip {
    private final Component message;
    @Nullable private final Component narration;
    private Tooltip(Component message, @Nullable Component narration) { this.message = message; this.narration = narration; }
    public static Tooltip create(Component message) { return new Tooltip(message, message); }
    public static Tooltip create(Component message, @Nullable Component narration) { return new Tooltip(message, narration); }
    public Component getMessage() { return message; }
}
