/*
 * While ToolboxScrollHandler reports that the toolbox module is held, draws a carousel under the
 * crosshair. It covers every slot of the toolbox modules in the equipped backpack's four module
 * slots, combined into one global index. The selected index belongs to ToolboxScrollHandler; each
 * frame the overlay clamps it, then eases animatedSlot toward it with wrap-around so the strip
 * scrolls the short way round. Once the motion settles, the selected item's count fades in. Each
 * helper rebuilds the backpack and toolbox handlers from the item stacks, so slot counts and
 * contents come from the current stacks on every frame.
 */
package it.callefen.modular_backpacks.client;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.items.ToolboxItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public class ToolboxPreviewOverlay {

    private static final ResourceLocation TOOLBOX_SELECTION = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/toolbox_selection.png");
    private static final ResourceLocation TOOLBOX_MODULE_MARKER = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "textures/gui/backpack/toolbox_marker.png");
    /**
     * Fractional carousel centre. It is static, so it carries over between frames and between
     * selection sessions.
     */
    private static float animatedSlot = 0.0f;
    /**
     * The last selection seen, used to spot a change and restart the animation from a wrapped
     * position.
     */
    private static int lastSelectedSlot = 0;
    private static final float ANIMATION_IDLE_EPSILON = 0.03f;
    /**
     * Opacity of the count text, from 0 to 1, eased toward 1 only while the animation is idle.
     */
    private static float countAlpha = 0.0f;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!ToolboxScrollHandler.isSelecting()) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        // x centres a 16 px item horizontally, and y sits a little below the crosshair.
        int x = guiGraphics.guiWidth() / 2 - 8;
        int y = guiGraphics.guiHeight() / 2 + 14;

        int totalSlots = getTotalToolboxSlots(mc.player);
        if (totalSlots <= 0) return;

        // Clamping before the read keeps the index in range if toolboxes or slots were removed
        // since the last scroll.
        ToolboxScrollHandler.clampSelectedSlot(totalSlots);
        int selectedSlot = ToolboxScrollHandler.getSelectedSlot();
        if (selectedSlot != lastSelectedSlot) {
            // Start the animation from the nearest wrapped position so it takes the short way round
            int diff = Math.floorMod(selectedSlot - lastSelectedSlot + (totalSlots / 2), totalSlots) - (totalSlots / 2);
            // With 8 slots, moving from 7 to 0 gives floorMod(-3, 8) - 4 = 1, so animatedSlot
            // starts at -1 and eases up to 0 instead of sweeping back across from 7.
            animatedSlot = selectedSlot - diff;
            lastSelectedSlot = selectedSlot;
        }
        // Each frame closes 25% of the remaining gap, so the speed depends on frame rate and the
        // value only approaches the target.
        animatedSlot += (selectedSlot - animatedSlot) * 0.25f;
        boolean animationIdle = isSelectionAnimationIdle(selectedSlot);
        countAlpha += ((animationIdle ? 1.0f : 0.0f) - countAlpha) * 0.25f;

        // The 52 px background starts at x - 18, so its centre (x + 8) lines up with the centre of
        // the selected item.
        guiGraphics.blit(TOOLBOX_SELECTION, x - 18, y - 5, 0, 0, 52, 24, 52, 24);
        guiGraphics.pose().pushPose();
        // Raising z to 100 keeps the outline and items in front of the background texture.
        guiGraphics.pose().translate(0.0f, 0.0f, 100.0f);

        long time = mc.level == null ? 0L : mc.level.getGameTime();
        // The phase advances one step per game tick over the 68-pixel slot perimeter. Two 16-pixel
        // segments half a lap apart (34) chase each other round the outline.
        int phase = (int) (time % 68L);
        drawSnakeSlotOutline(guiGraphics, x - 1, y - 1, phase, 0xFFFFFFFF);
        drawSnakeSlotOutline(guiGraphics, x - 1, y - 1, phase + 34, 0xFFFFFFFF);

        // Colour markers appear only when more than one toolbox module is installed.
        boolean showMarkers = getToolboxCount(mc.player) > 1;

        for (int slot = 0; slot < totalSlots; slot++) {
            float distance = wrappedSlotDistance(slot, animatedSlot, totalSlots);
            // Only slots within 1.35 of the centre are drawn, which in practice means the selected
            // slot and its immediate neighbours.
            if (Math.abs(distance) > 1.35f) {
                continue;
            }

            // Items shrink and drop as they move from the centre. At distance -1 the scale is 0.8,
            // the x offset -14.5 and the y offset +2; at +0.5 the scale is 0.9, the x offset +9
            // and the y offset +1. Left neighbours sit closer than right ones.
            float abs = Math.min(Math.abs(distance), 1.0f);
            float scale = 1.0f - (abs * 0.2f);
            float spacing = distance < 0.0f ? 14.5f : 18.0f;
            float itemX = x + (distance * spacing);
            float itemY = y + (abs * 2.0f);
            ToolboxPreviewEntry entry = getSelectedToolboxPreviewEntry(mc.player, slot);
            ItemStack stack = entry.stack();
            if (stack.isEmpty()) {
                continue;
            }
            renderPreviewItem(guiGraphics, stack, itemX, itemY, scale, entry.moduleIndex(), showMarkers);
            // The count is shown only for the selected slot, only when the stack holds more than
            // one item, and only once the fade has become visible.
            if (countAlpha > 0.02f && slot == selectedSlot && stack.getCount() > 1) {
                String countText = String.valueOf(stack.getCount());
                int alpha = (int) (countAlpha * 255.0f);
                // The alpha goes in the top byte and the RGB stays white.
                int color = (alpha << 24) | 0xFFFFFF;
                // Right-aligns the count against the slot's right edge at x + 17, in the same
                // place as a vanilla slot count.
                int countX = x + 17 - Minecraft.getInstance().font.width(countText);
                int countY = y + 9;
                guiGraphics.pose().pushPose();
                // z 200 draws the count in front of the item rendered at z 100.
                guiGraphics.pose().translate(0.0f, 0.0f, 200.0f);
                guiGraphics.drawString(Minecraft.getInstance().font, countText, countX, countY, color, true);
                guiGraphics.pose().popPose();
            }
        }
        guiGraphics.pose().popPose();
    }

    /**
     * Maps module indices 0 to 3 to fixed ARGB colours. Any other index, including the -1 of
     * ToolboxPreviewEntry.EMPTY, falls back to white.
     */
    private static int getModuleSlotColor(int moduleIndex) {
        return switch (moduleIndex) {
            case 0 -> 0xFFFF5555;
            case 1 -> 0xFF55AAFF;
            case 2 -> 0xFF55FF55;
            case 3 -> 0xFFFFDD55;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * The 68 perimeter positions are split into four runs of 17 around an 18×18 square. Positions
     * 0–16 run along the top edge left to right, 17–33 down the right edge, 34–50 along the bottom
     * edge right to left, and 51–67 up the left edge. Each corner is covered once. A segment is 16
     * consecutive positions starting at phase, wrapped with floorMod.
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

    private static boolean isSelectionAnimationIdle(int selectedSlot) {
        // The animation counts as settled once it is within 0.03 of a slot of the target.
        return Math.abs(animatedSlot - selectedSlot) <= ANIMATION_IDLE_EPSILON;
    }

    /**
     * Shifts the offset into about [-slots/2, slots/2] so the strip wraps. With 6 slots, slot 5
     * and centre 0.2 give 4.8, which is over 3, so the result is -1.2: slot 5 is drawn just left
     * of slot 0.
     */
    private static float wrappedSlotDistance(int slot, float center, int slots) {
        float distance = slot - center;
        while (distance > slots / 2.0f) {
            distance -= slots;
        }
        while (distance < -slots / 2.0f) {
            distance += slots;
        }
        return distance;
    }

    private static void renderPreviewItem(GuiGraphics guiGraphics, ItemStack stack, float x, float y, float scale, int moduleIndex, boolean showMarker) {
        if (stack.isEmpty()) {
            return;
        }

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0f);
        guiGraphics.pose().scale(scale, scale, 1.0f);
        if (showMarker) {
            int markerColor = getModuleSlotColor(moduleIndex);
            // setColor tints the marker texture with the module colour split into 0–1 channels.
            // The colour is reset straight after so the item itself is not tinted.
            guiGraphics.setColor(((markerColor >> 16) & 0xFF) / 255.0f, ((markerColor >> 8) & 0xFF) / 255.0f, (markerColor & 0xFF) / 255.0f, ((markerColor >> 24) & 0xFF) / 255.0f);
            // The marker sits at (6, -2) in the translated and scaled item space, so it shrinks
            // and moves with the item.
            guiGraphics.blit(TOOLBOX_MODULE_MARKER, 6, -2, 0, 0, 4, 5, 4, 5);
            guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        guiGraphics.renderItem(stack, 0, 0);
        guiGraphics.pose().popPose();
    }

    /**
     * Counts the module slots (0–3) of the equipped backpack that hold a ToolboxItem. Returns 0 if
     * no backpack is equipped.
     */
    private static int getToolboxCount(Player player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return 0;
        }

        ItemStackHandler backpackHandler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
        int count = 0;
        for (int moduleIndex = 0; moduleIndex < 4; moduleIndex++) {
            if (backpackHandler.getStackInSlot(moduleIndex).getItem() instanceof ToolboxItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sum of slot counts across all toolbox modules, or 0 without a backpack or toolbox.
     * ToolboxScrollHandler also uses this to wrap its index.
     */
    public static int getTotalToolboxSlots(Player player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return 0;
        }

        ItemStackHandler backpackHandler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
        int total = 0;
        for (int moduleIndex = 0; moduleIndex < 4; moduleIndex++) {
            ItemStack moduleStack = backpackHandler.getStackInSlot(moduleIndex);
            if (moduleStack.getItem() instanceof ToolboxItem) {
                ItemStackHandler toolboxHandler = ToolboxItem.createInventory(moduleStack, player.registryAccess());
                total += toolboxHandler.getSlots();
            }
        }
        return total;
    }

    /**
     * Walks the module slots in index order and subtracts each toolbox's size until the global
     * index falls inside one. With 9 slots in module 0 and 5 in module 2, global slot 11 resolves
     * to module 2, local slot 2. The returned stack is a copy.
     */
    private static ToolboxPreviewEntry getSelectedToolboxPreviewEntry(Player player, int globalSlot) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return ToolboxPreviewEntry.EMPTY;
        }

        ItemStackHandler backpackHandler = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false);
        int runningSlot = 0;
        for (int moduleIndex = 0; moduleIndex < 4; moduleIndex++) {
            ItemStack moduleStack = backpackHandler.getStackInSlot(moduleIndex);
            if (!(moduleStack.getItem() instanceof ToolboxItem)) {
                continue;
            }

            ItemStackHandler toolboxHandler = ToolboxItem.createInventory(moduleStack, player.registryAccess());
            int slots = toolboxHandler.getSlots();
            if (globalSlot < runningSlot + slots) {
                int localSlot = globalSlot - runningSlot;
                // A negative local slot is only possible when globalSlot itself is negative.
                if (localSlot < 0 || localSlot >= slots) {
                    return ToolboxPreviewEntry.EMPTY;
                }
                return new ToolboxPreviewEntry(toolboxHandler.getStackInSlot(localSlot).copy(), moduleIndex);
            }
            runningSlot += slots;
        }
        return ToolboxPreviewEntry.EMPTY;
    }

    private record ToolboxPreviewEntry(ItemStack stack, int moduleIndex) {
        /**
         * The empty stack makes callers skip the entry, and the -1 index selects the default
         * marker colour.
         */
        private static final ToolboxPreviewEntry EMPTY = new ToolboxPreviewEntry(ItemStack.EMPTY, -1);
    }
}
