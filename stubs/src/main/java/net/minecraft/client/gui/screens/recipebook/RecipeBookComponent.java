// Stand-in for Minecraft's RecipeBookComponent: the recipe book panel beside a crafting screen; here only its open state and layout.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import org.jetbrains.annotations.Nullable;

public class RecipeBookComponent implements Renderable, GuiEventListener {
    public static final int IMAGE_WIDTH = 147;
    private boolean widthTooNarrow;
    /**
     * A plain field starting false here; the game keeps the open state in the player's recipe book
     * per menu type.
     */
    private boolean visible;
    private int timesUpdated;

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow, RecipeBookMenu<?, ?> menu) {
        this.widthTooNarrow = widthTooNarrow;
    }
    public void tick() {}
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void toggleVisibility() { setVisible(!visible); }
    public int updateScreenPosition(int width, int imageWidth) {
        return isVisible() && !widthTooNarrow ? 177 + (width - imageWidth - 200) / 2 : (width - imageWidth) / 2;
    }
    @Override public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}
    public void renderGhostRecipe(GuiGraphics guiGraphics, int leftPos, int topPos, boolean bigResultSlot, float partialTick) {}
    public void renderTooltip(GuiGraphics guiGraphics, int renderX, int renderY, int mouseX, int mouseY) {}
    public boolean hasClickedOutside(double mouseX, double mouseY, int x, int y, int imageWidth, int imageHeight, int button) {
        if (!isVisible()) return true;
        boolean outsideScreen = mouseX < x || mouseY < y || mouseX >= x + imageWidth || mouseY >= y + imageHeight;
        boolean onBook = x - IMAGE_WIDTH < mouseX && mouseX < x && y < mouseY && mouseY < y + imageHeight;
        // The game also keeps a click on the hovered tab from counting as outside; this stub has
        // no tabs.
        return outsideScreen && !onBook;
    }
    /** The book has no recipe buttons here, so no click is taken. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean charTyped(char codePoint, int modifiers) { return false; }
    @Override public boolean isMouseOver(double mouseX, double mouseY) { return false; }
    public void slotClicked(@Nullable Slot slot) {}
    public void recipesUpdated() { timesUpdated++; }
    @Override public void setFocused(boolean focused) { }
}
