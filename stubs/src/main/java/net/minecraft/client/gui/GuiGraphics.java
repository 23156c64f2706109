// Stand-in for Minecraft's GuiGraphics: 2D GUI drawing; every call is accepted, and the text, items and tooltips drawn are recorded.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<String> strings = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();
    private int blits;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; this.bufferSource = bufferSource; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }
    public void setColor(float r, float g, float b, float a) {}
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}
    public void disableScissor() {}
    public boolean containsPointInScissor(int x, int y) { return true; }

    public void hLine(int minX, int maxX, int y, int color) {}
    public void vLine(int x, int minY, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(RenderType renderType, int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return drawString(font, text, (float) x, (float) y, color, dropShadow); }
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        strings.add(text);
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
    public void drawWordWrap(Font font, net.minecraft.network.chat.FormattedText text, int x, int y, int lineWidth, int color) { strings.add(text.getString()); }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) { blits++; }
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite, float r, float g, float b, float a) { blits++; }
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) { blits++; }
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) { blits++; }
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) { blits++; }
    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) { blits++; }
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) { blits++; }
    public void blitSprite(ResourceLocation sprite, int x, int y, int blitOffset, int width, int height) { blits++; }
    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int uPosition, int vPosition, int x, int y, int uWidth, int vHeight) { blits++; }

    public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) items.add(stack); }
    public void renderItem(ItemStack stack, int x, int y, int seed) { renderItem(stack, x, y); }
    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) { renderItem(stack, x, y); }
    public void renderItem(LivingEntity entity, ItemStack stack, int x, int y, int seed) { renderItem(stack, x, y); }
    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty()) return;
        String count = text != null ? text : stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        if (count != null) strings.add(count);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) { tooltips.add(stack.getHoverName().getString()); }
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { tooltips.add(text.getString()); }
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        lines.forEach(l -> tooltips.add(l.getString()));
    }
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) { lines.forEach(l -> tooltips.add(l.getString())); }

    /** What was drawn through this object (for tests). */
    public List<String> drawnStrings() { return strings; }
    public List<ItemStack> drawnItems() { return items; }
    public List<String> drawnTooltips() { return tooltips; }
    public int blitCount() { return blits; }
}
