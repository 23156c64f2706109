// Stand-in for Minecraft's Screen: a GUI screen with widgets; init posts NeoForge's ScreenEvent.Init Pre/Post.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    @Nullable protected Minecraft minecraft;
    public int width;
    public int height;
    protected Font font;
    private boolean initialized;

    protected Screen(Component title) { this.title = title; }

    public Minecraft getMinecraft() { return minecraft; }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(guiGraphics, mouseX, mouseY, partialTick);
    }
    /**
     * Draws nothing in this stub; the game's screen paints a dimmed or blurred backdrop, or the
     * panorama when no world is loaded.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { if (minecraft != null) minecraft.setScreen(null); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }
    protected <T extends GuiEventListener> T addWidget(T listener) { children.add(listener); return listener; }
    protected void clearWidgets() { renderables.clear(); children.clear(); }
    @Override public List<? extends GuiEventListener> children() { return children; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this)).isCanceled()) init();
            initialized = true;
        } else {
            rebuildWidgets();
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }
    protected void rebuildWidgets() { clearWidgets(); setFocused(null); init(); }
    protected void init() {}
    public void tick() {}
    public void removed() {}
    public void added() {}
    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

    /**
     * Asks window handle 0 and only the Control keys; the game asks its own window and on macOS
     * checks the Command keys instead.
     */
    public static boolean hasControlDown() { return InputConstants.isKeyDown(0L, InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(0L, InputConstants.KEY_RCONTROL); }
    public static boolean hasShiftDown() { return InputConstants.isKeyDown(0L, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RSHIFT); }
}
