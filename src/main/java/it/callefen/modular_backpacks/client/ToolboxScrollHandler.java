/*
 * Holds the client-side state for choosing a toolbox slot. While the toolbox module chosen through
 * ModuleSelectionHandler is active and no screen is open, the mouse wheel steps the static
 * selectedSlot through the global slot range, and the wheel event is consumed. The tick handler
 * detects when the module is released, then sends the chosen index to the server, plays the swap
 * sound and starts a short cooldown. ToolboxPreviewOverlay reads and clamps the same index when
 * drawing.
 */
package it.callefen.modular_backpacks.client;

import it.callefen.modular_backpacks.items.ToolboxItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.ServerboundCycleToolboxPacket;
import it.callefen.modular_backpacks.registry.SoundRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

@EventBusSubscriber(modid = "modular_backpacks", value = Dist.CLIENT)
public class ToolboxScrollHandler {

    /**
     * Whether selection was active on the previous tick. It is cleared when there is no player or
     * a screen is open, so those cases end selection without sending anything.
     */
    private static boolean wasSelecting = false;
    private static int selectedSlot = 0;
    /**
     * Client ticks left during which a release will not send another swap.
     */
    private static int swapCooldown = 0;

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.screen != null) return;
        if (!isSelecting()) return;

        double scroll = event.getScrollDeltaY();
        if (scroll == 0) return;

        int totalSlots = ToolboxPreviewOverlay.getTotalToolboxSlots(mc.player);
        if (totalSlots <= 0) return;

        // Scrolling up steps back and scrolling down steps forward, wrapping round. With 8 slots,
        // scrolling up from 0 gives 7.
        selectedSlot = Math.floorMod(selectedSlot + (scroll > 0 ? -1 : 1), totalSlots);
        // Cancelling stops the same scroll from also changing the hotbar slot.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The cooldown runs down before the early returns, so it expires even while a screen is
        // open.
        if (swapCooldown > 0) {
            swapCooldown--;
        }
        if (mc.player == null) {
            wasSelecting = false;
            return;
        }
        if (mc.screen != null) {
            wasSelecting = false;
            return;
        }

        boolean selecting = isSelectedToolboxModuleHeld(mc);
        // Releasing the toolbox module commits the currently highlighted slot
        if (wasSelecting && !selecting && swapCooldown <= 0) {
            int totalSlots = ToolboxPreviewOverlay.getTotalToolboxSlots(mc.player);
            if (totalSlots > 0) {
                // The index is wrapped again because the slot count may have shrunk since the last
                // scroll.
                selectedSlot = Math.floorMod(selectedSlot, totalSlots);
                Networking.sendToServer(new ServerboundCycleToolboxPacket(selectedSlot));
                // The pitch is randomised between 0.85 and 1.15.
                mc.player.playNotifySound(SoundRegistry.TOOLBOX_SWAP.value(), SoundSource.PLAYERS, 0.7f, 0.85f + (mc.player.getRandom().nextFloat() * 0.3f));
                swapCooldown = 5;
            }
        }
        // Updating this after the check means each release is acted on only once.
        wasSelecting = selecting;
    }

    public static boolean isSelecting() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        if (mc.screen != null) return false;
        return isSelectedToolboxModuleHeld(mc);
    }

    private static boolean isSelectedToolboxModuleHeld(Minecraft mc) {
        int moduleSlot = ModuleSelectionHandler.getSelectedModuleSlot();
        if (!ModuleSelectionHandler.isSelectedModuleActive(moduleSlot)) {
            return false;
        }
        ItemStack stack = ModuleSelectionHandler.getModuleStack(moduleSlot);
        return stack.getItem() instanceof ToolboxItem;
    }

    public static int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * With no slots, the index resets to 0 rather than wrapping by zero.
     */
    public static void clampSelectedSlot(int totalSlots) {
        if (totalSlots <= 0) {
            selectedSlot = 0;
            return;
        }
        selectedSlot = Math.floorMod(selectedSlot, totalSlots);
    }
}
