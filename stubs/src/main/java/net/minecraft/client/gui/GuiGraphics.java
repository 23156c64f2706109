// Stand-in for Minecraft's GuiGraphics: 2D GUI drawing; nothing is drawn, each call is recorded (what, where through the pose, texture and colour).
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<Draw> draws = new ArrayList<>();

    /**
     * One thing drawn: its kind ("blit", "fill", "text", "item", "tooltip"), what (texture, text or
     * item), where (GUI pixels through the pose), its size and its colour (ARGB; a blit's is the shader colour).
     */
    public record Draw(String kind, ResourceLocation texture, String text, ItemStack item, int x, int y, int width, int height, int color) {}

    private void record(String kind, ResourceLocation texture, String text, ItemStack item, float x, float y, int width, int height, int color) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        draws.add(new Draw(kind, texture, text, item, Math.round(at.x), Math.round(at.y), width, height, color));
    }
    private void blitted(ResourceLocation texture, int x, int y, int width, int height) {
        float[] c = RenderSystem.getShaderColor();
        int argb = 0;
        for (int i : new int[] {3, 0, 1, 2}) argb = argb << 8 | Math.min(255, Math.round(c[i] * 255));
        record("blit", texture, null, ItemStack.EMPTY, x, y, width, height, argb);
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; this.bufferSource = bufferSource; }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public void flush() { bufferSource.endBatch(); }
    public void setColor(float r, float g, float b, float a) { RenderSystem.setShaderColor(r, g, b, a); }
    /**
     * Empty here, so nothing is clipped and draws outside the rectangle are still recorded;
     * Minecraft's clips to it.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}
    public void disableScissor() {}

    public void fill(int minX, int minY, int maxX, int maxY, int color) { fill(minX, minY, maxX, maxY, 0, color); }
    /**
     * The z argument is dropped, unlike Minecraft, which draws the fill at that depth.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
        record("fill", null, null, ItemStack.EMPTY, Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY), color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return drawString(font, text, (float) x, (float) y, color, dropShadow); }
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record("text", null, text, ItemStack.EMPTY, x, y, font.width(text), font.lineHeight, color);
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) { blitted(sprite.getName(), x, y, width, height); }
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) { blitted(texture, x, y, width, height); }
    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) { blitted(texture, x, y, width, height); }
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) { blitted(sprite, x, y, width, height); }

    public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) record("item", null, null, stack, x, y, 16, 16, -1); }
    public void renderItem(ItemStack stack, int x, int y, int seed) { renderItem(stack, x, y); }
    /**
     * Only the count text is recorded; Minecraft also draws the durability bar and cooldown
     * overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (stack.isEmpty()) return;
        String count = text != null ? text : stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        if (count != null) drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
    }

    /**
     * Uses only the hover name, where Minecraft shows the item's full tooltip lines and its
     * tooltip image.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) { renderComponentTooltip(font, List.of(stack.getHoverName()), mouseX, mouseY); }
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { renderComponentTooltip(font, List.of(text), mouseX, mouseY); }
    /**
     * The image is ignored here, unlike Minecraft.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) { renderComponentTooltip(font, lines, mouseX, mouseY); }
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        // Each line is recorded at the same point with no background; Minecraft draws a box and
        // stacks the lines.
        for (Component line : lines) record("tooltip", null, line.getString(), ItemStack.EMPTY, mouseX + 12, mouseY - 12, font.width(line.getString()), font.lineHeight, -1);
    }

    /** Everything drawn through this object, in order (for the host and tests). */
    public List<Draw> draws() { return draws; }
    public List<String> drawnStrings() { return draws.stream().filter(d -> d.kind().equals("text")).map(Draw::text).toList(); }
    public List<ItemStack> drawnItems() { return draws.stream().filter(d -> d.kind().equals("item")).map(Draw::item).toList(); }
}
