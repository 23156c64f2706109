/*
 * Draws a larger item count over packed slots in the backpack screen. After each slot is rendered,
 * it checks that the backpack menu is in packing mode and that packed items are merged rather than
 * kept as separate stacks. It then reads the PackedDisplayCount integer from the item's custom
 * data and draws that number in place of the vanilla count when it exceeds the real stack size.
 */
package it.callefen.modular_backpacks.mixin;

import it.callefen.modular_backpacks.client.gui.BackpackScreen;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {
    @Inject(method = "renderSlot", at = @At("TAIL"))
    private void modularBackpacks$renderPackedCount(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci) {
        renderPackedCount(guiGraphics, slot);
    }

    private void renderPackedCount(GuiGraphics guiGraphics, Slot slot) {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.screen instanceof BackpackScreen screen)) return;
        BackpackMenu menu = screen.getMenu();
        // With the separate-stacks option on, real stack counts are shown and no overlay is drawn.
        if (!(menu.isPackingMode() && !ModConfig.COMMON.packedItemsSeparateStacks.get())) return;

        // Keep packed-count overlays only for main/buffer packed slots.
        if (slot == null
                || slot.index < menu.getPackingMainMenuStart()
                || slot.index > menu.getPackingBufferMenuSlot()
                || !slot.hasItem()) {
            return;
        }

        ItemStack stack = slot.getItem();
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return;
        CompoundTag tag = customData.copyTag();
        if (!tag.contains("PackedDisplayCount", Tag.TAG_INT)) return;

        int totalCount = tag.getInt("PackedDisplayCount");
        // Example: a slot holding 64 with PackedDisplayCount 300 shows "300", while a value of 64
        // or less leaves the vanilla count alone.
        if (totalCount <= stack.getCount()) return;

        Font font = mc.font;

        guiGraphics.pose().pushPose();
        // Raising z by 300 draws the text above the item and its vanilla count; the push and pop
        // keep the shift from carrying over to later slots.
        guiGraphics.pose().translate(0, 0, 300);
        guiGraphics.renderItemDecorations(font, stack.copyWithCount(1), slot.x, slot.y, String.valueOf(totalCount));
        guiGraphics.pose().popPose();
    }
}
