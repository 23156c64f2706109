// Stand-in for Minecraft's AbstractContainerEventHandler: the focus and dragging state of a container of listeners.
package net.minecraft.client.gui.components.events;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable private GuiEventListener focused;
    private boolean isDragging;

    @Override public final boolean isDragging() { return isDragging; }
    @Override public final void setDragging(boolean dragging) { isDragging = dragging; }
    @Override @Nullable public GuiEventListener getFocused() { return focused; }
    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
}
