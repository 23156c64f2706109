// Stand-in for Minecraft's AbstractButton: a widget that runs onPress when clicked or activated by Enter/Space.
package net.minecraft.client.gui.components;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height) { super(x, y, width, height); }
    public abstract void onPress();
    @Override public void onClick(double mouseX, double mouseY) { onPress(); }
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) { onPress(); return true; }
        return false;
    }
}
