// Stand-in for Minecraft's Button: a clickable button with a press action.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public class Button extends AbstractButton {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, OnPress onPress) {
        super(x, y, width, height);
        this.onPress = onPress;
    }
    @Override public void onPress() { onPress.onPress(this); }
    /**
     * Draws nothing; Minecraft's buttons draw their background sprite and label.
     */
    @Override protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }
}
