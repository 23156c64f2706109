// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory; here its survival-inventory tab (the player's own slots).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
        player.containerMenu = this.menu;
        this.imageHeight = 136;
        this.imageWidth = 195;
    }
    @Override protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {}
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
    @Override public void removed() { super.removed(); if (minecraft != null && minecraft.player != null) minecraft.player.containerMenu = minecraft.player.inventoryMenu; }

    /** The creative menu; its slots view the player's inventory menu slots (armor, offhand, main inventory). */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        private final AbstractContainerMenu inventoryMenu;

        public ItemPickerMenu(Player player) {
            super(null, 0);
            this.inventoryMenu = player.inventoryMenu;
            // Copies the inventory menu's slots, unlike the game, whose picker has a five-by-nine
            // item grid plus the hotbar.
            for (Slot s : inventoryMenu.slots) addSlot(new Slot(s.container, s.getContainerSlot(), s.x, s.y));
        }
        @Override public boolean stillValid(Player player) { return true; }
        @Override public ItemStack quickMoveStack(Player player, int index) {
            // Empties any valid slot; the game clears only the last nine.
            if (index >= 0 && index < slots.size()) { Slot slot = slots.get(index); if (slot.hasItem()) slot.setByPlayer(ItemStack.EMPTY); }
            return ItemStack.EMPTY;
        }
        @Override public ItemStack getCarried() { return inventoryMenu.getCarried(); }
        @Override public void setCarried(ItemStack stack) { inventoryMenu.setCarried(stack); }
    }
}
