// Stand-in for Minecraft's ContainerEventHandler: passes input to its children, front to back, and tracks focus and dragging.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();
    boolean isDragging();
    void setDragging(boolean dragging);
    @Nullable GuiEventListener getFocused();
    void setFocused(@Nullable GuiEventListener focused);

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children()) if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        return Optional.empty();
    }
    @Override
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }
    @Override
    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        setDragging(false);
        return getChildAt(mouseX, mouseY).filter(c -> c.mouseReleased(mouseX, mouseY, button)).isPresent();
    }
    @Override
    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return getFocused() != null && isDragging() && button == 0 && getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(c -> c.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }
    @Override default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers); }
    @Override default boolean keyReleased(int keyCode, int scanCode, int modifiers) { return getFocused() != null && getFocused().keyReleased(keyCode, scanCode, modifiers); }
    @Override default boolean charTyped(char codePoint, int modifiers) { return getFocused() != null && getFocused().charTyped(codePoint, modifiers); }
    @Override default void setFocused(boolean focused) {}
}
