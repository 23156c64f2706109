/*
 * Draws the module selector on the HUD while the handler reports it open. It shows a dark strip
 * below the crosshair holding each filled slot's item. The selected item has two white dashes
 * circling its outline, and items farther from the selection are drawn smaller. Slot and stack
 * data are read from ModuleSelectionHandler every frame, so this class keeps only the animation
 * state.
 */
package it.callefen.modular_backpacks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Client HUD overlay for module slot selection.
 */
@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public final class ModuleSelectionOverlay {

    /**
     * animatedSelectedSlot is a fractional slot position that eases toward the selection, and
     * lastSelectedSlot detects when the selection changes.
     */
    private static float animatedSelectedSlot = 0.0F;
    private static int lastSelectedSlot = 0;

    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "modular_backpacks",
        "textures/gui/backpack/module_selection.png"
    );

    private ModuleSelectionOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!ModuleSelectionHandler.isSelectorOpen()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int selectedSlot = ModuleSelectionHandler.getSelectedModuleSlot();

        // On a change, the animation restarts from the previous slot rather than its current eased
        // position.
        if (selectedSlot != lastSelectedSlot) {
            animatedSelectedSlot = lastSelectedSlot;
            lastSelectedSlot = selectedSlot;
        }

        // Moves a quarter of the remaining distance each frame: from 0 toward 2 it goes 0.5,
        // 0.875, 1.156, and so on.
        animatedSelectedSlot += (selectedSlot - animatedSelectedSlot) * 0.25F;

        int centerX = guiGraphics.guiWidth() / 2;
        int centerY = (guiGraphics.guiHeight() / 2) + 14;

        // A strip 64 pixels wide fits the four 16-pixel item cells starting at centerX - 33.
        guiGraphics.fill(centerX - 33, centerY + 1, centerX + 31, centerY + 19, 0x88333333);
        guiGraphics.pose().pushPose();
        // Raised in depth so the items and outline draw over other HUD elements.
        guiGraphics.pose().translate(0.0F, 0.0F, 200.0F);

        for (int slot = 0; slot < 4; slot++) {
            ItemStack stack = ModuleSelectionHandler.getModuleStack(slot);
            if (stack.isEmpty()) continue;

            // Scale is 1.0 at the animated position and shrinks linearly to 0.8 at a distance of
            // one slot or more.
            float distance = Math.abs(slot - animatedSelectedSlot);
            distance = Math.min(distance, 1.0F);
            float scale = 1.0F - (distance * 0.2F);
            float itemX = centerX - 33 + (slot * 16.0F);
            float itemY = centerY + 2;

            if (slot == selectedSlot) {
                int outlineX = Math.round(itemX - 1.0F);
                int outlineY = Math.round(itemY - 1.0F);
                long time = mc.level == null ? 0L : mc.level.getGameTime();
                // 68 is the number of perimeter steps of the 18-by-18 outline (4 × 17). The second
                // dash is offset by 34, half the perimeter, so it sits on the opposite side.
                int phase = (int) (time % 68L);
                drawSnakeSlotOutline(guiGraphics, outlineX, outlineY, phase, 0xFFFFFFFF);
                drawSnakeSlotOutline(guiGraphics, outlineX, outlineY, phase + 34, 0xFFFFFFFF);
            }

            renderItem(guiGraphics, stack, itemX, itemY, scale);
        }

        guiGraphics.pose().popPose();
    }

    /**
     * Draws 16 one-pixel dots along the outline, starting at the phase. Positions 0..16 run along
     * the top left to right, 17..33 down the right, 34..50 along the bottom right to left, and
     * 51..67 up the left.
     */
    private static void drawSnakeSlotOutline(GuiGraphics guiGraphics, int x, int y, int phase, int color) {
        int left = x;
        int top = y;
        int right = x + 17;
        int bottom = y + 17;
        int length = 16;

        for (int i = 0; i < length; i++) {
            int p = Math.floorMod(phase + i, 68);
            int px;
            int py;

            if (p < 17) {
                px = left + p;
                py = top;
            } else if (p < 34) {
                px = right;
                py = top + (p - 17);
            } else if (p < 51) {
                px = right - (p - 34);
                py = bottom;
            } else {
                px = left;
                py = bottom - (p - 51);
            }

            guiGraphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Scales the 16-pixel item around its centre (8, 8) so shrinking keeps it centred in its cell.
     */
    private static void renderItem(GuiGraphics guiGraphics, ItemStack stack, float x, float y, float scale) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + 8.0F, y + 8.0F, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.pose().translate(-8.0F, -8.0F, 0.0F);
        guiGraphics.renderItem(stack, 0, 0);
        guiGraphics.pose().popPose();
    }
}
